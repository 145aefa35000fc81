-- Tables and seed rows of the app's database, run once when it is created (SQLITEHelper).
CREATE TABLE IF NOT EXISTS language (
    languageuid INTEGER PRIMARY KEY,
    flag        TEXT NOT NULL,
    name        TEXT NOT NULL
);
CREATE TABLE IF NOT EXISTS tx_questionary_topic (
    uid     INTEGER PRIMARY KEY,
    name    TEXT NOT NULL,
    sl_name TEXT
);
CREATE TABLE IF NOT EXISTS tx_questionary_class (
    uid                            INTEGER PRIMARY KEY,
    name                           TEXT NOT NULL,
    title                          TEXT,
    addon                          INTEGER NOT NULL DEFAULT 0,
    accept_failure_points          INTEGER NOT NULL DEFAULT 10,
    exception_five_points_question INTEGER NOT NULL DEFAULT 0,
    total_basic                    INTEGER NOT NULL DEFAULT 0,
    total_additive                 INTEGER NOT NULL DEFAULT 0,
    exclude_class                  TEXT NOT NULL DEFAULT '0',
    parent_class                   INTEGER NOT NULL DEFAULT 0
);
CREATE TABLE IF NOT EXISTS tx_questionary_questions (
    uid INTEGER PRIMARY KEY,
    tstamp INTEGER, deleted INTEGER NOT NULL DEFAULT 0, hidden INTEGER NOT NULL DEFAULT 0,
    questions_nr TEXT, question TEXT, add_text TEXT,
    answer1 TEXT, answer1_correct INTEGER DEFAULT 0,
    answer2 TEXT, answer2_correct INTEGER DEFAULT 0,
    answer3 TEXT, answer3_correct INTEGER DEFAULT 0,
    picture INTEGER NOT NULL DEFAULT 0, failure_points INTEGER NOT NULL DEFAULT 0,
    class TEXT, topic INTEGER NOT NULL,
    digit TEXT DEFAULT '', digit_unit TEXT DEFAULT '', digit2 TEXT DEFAULT '', digit_unit2 TEXT DEFAULT '',
    explication TEXT NOT NULL DEFAULT '',
    only_mofa INTEGER NOT NULL DEFAULT 0, sheet INTEGER NOT NULL DEFAULT 0,
    number_q INTEGER NOT NULL DEFAULT 0, video_check INTEGER NOT NULL DEFAULT 0,
    is_marker INTEGER NOT NULL DEFAULT 0,
    sl_question TEXT, sl_add_text TEXT, sl_answer1 TEXT, sl_answer2 TEXT, sl_answer3 TEXT,
    sl_answer1_correct INTEGER, sl_answer2_correct INTEGER, sl_answer3_correct INTEGER,
    sl_digit TEXT, sl_digit2 TEXT, sl_digit_unit TEXT, sl_digit_unit2 TEXT,
    sl_questionUID INTEGER
);
CREATE TABLE IF NOT EXISTS tx_questionary_questions_class_mm (
    uid_local   INTEGER NOT NULL,
    uid_foreign INTEGER NOT NULL
);
CREATE INDEX IF NOT EXISTS idx_qmm_local ON tx_questionary_questions_class_mm(uid_local);
CREATE INDEX IF NOT EXISTS idx_qmm_foreign ON tx_questionary_questions_class_mm(uid_foreign);
CREATE TABLE IF NOT EXISTS passedSheet (
    timestamp               INTEGER PRIMARY KEY,
    questionMD5             TEXT,
    topicUID                INTEGER,
    sheet                   INTEGER,
    isMobile                INTEGER,
    isRight                 INTEGER,
    failurePoints           INTEGER,
    fivePointsErrorCount    INTEGER,
    totalQuestionCount      INTEGER,
    falseAnswerCount        INTEGER,
    isForeign               INTEGER,
    totalPoints             INTEGER,
    internAdditionalSheetNr INTEGER
);
CREATE TABLE IF NOT EXISTS passedSheetQuestions (
    timestamp          INTEGER,
    questionUID        INTEGER,
    answer1Position    INTEGER,
    answer2Position    INTEGER,
    answer3Position    INTEGER,
    givenManualAnswer1 TEXT,
    givenManualAnswer2 TEXT,
    answer1IsSelected  INTEGER,
    answer2IsSelected  INTEGER,
    answer3IsSelected  INTEGER,
    isRight            INTEGER
);
CREATE TABLE IF NOT EXISTS notSendData (
    kind  INTEGER NOT NULL,
    value TEXT
);
CREATE TABLE IF NOT EXISTS unloadMedia (
    media TEXT PRIMARY KEY,
    type  TEXT NOT NULL
);
CREATE TABLE IF NOT EXISTS news (
    uid       INTEGER PRIMARY KEY,
    headertxt TEXT,
    bodytxt   TEXT,
    isVisible INTEGER NOT NULL DEFAULT 1,
    hasRead   INTEGER NOT NULL DEFAULT 0,
    image     TEXT
);
CREATE TABLE IF NOT EXISTS fl_question (
    uid         INTEGER PRIMARY KEY,
    questionTxt TEXT, answer1 TEXT, answer2 TEXT, answer3 TEXT,
    rightanswer INTEGER, givenanswer INTEGER NOT NULL DEFAULT 0,
    createdate  INTEGER, b64image TEXT,
    declined    INTEGER NOT NULL DEFAULT 0,
    answerdate  TEXT
);
CREATE TABLE IF NOT EXISTS user_classes (
    classID   INTEGER PRIMARY KEY,
    className TEXT
);
CREATE TABLE IF NOT EXISTS analyse_percent (
    class_uid           INTEGER,
    topic_uid           INTEGER,
    percent             REAL,
    add_total_questions INTEGER
);
INSERT INTO language (languageuid, flag, name) VALUES (0, 'de', 'Deutsch');
INSERT INTO language (languageuid, flag, name) VALUES (1, 'en', 'Englisch');
INSERT INTO tx_questionary_topic (uid, name) VALUES (1, 'Gefahrenlehre');
INSERT INTO tx_questionary_topic (uid, name) VALUES (2, 'Verhalten im Straßenverkehr');
INSERT INTO tx_questionary_topic (uid, name) VALUES (3, 'Vorfahrt, Vorrang');
INSERT INTO tx_questionary_topic (uid, name) VALUES (4, 'Verkehrszeichen');
INSERT INTO tx_questionary_topic (uid, name) VALUES (5, 'Umweltschutz');
INSERT INTO tx_questionary_class VALUES (1, 'AM', 'Kleinkrafträder', 0, 10, 1, 20, 10, '0', 0);
INSERT INTO tx_questionary_class VALUES (2, 'A1', 'Leichtkrafträder', 0, 10, 1, 20, 10, '3,4', 0);
INSERT INTO tx_questionary_class VALUES (3, 'A2', 'Krafträder bis 35 kW', 0, 10, 1, 20, 10, '2,4', 0);
INSERT INTO tx_questionary_class VALUES (4, 'A', 'Krafträder', 0, 10, 1, 20, 10, '2,3', 0);
INSERT INTO tx_questionary_class VALUES (5, 'B', 'Personenkraftwagen', 0, 10, 1, 20, 10, '0', 0);
INSERT INTO tx_questionary_class VALUES (6, 'BE', 'Pkw mit Anhänger', 1, 10, 1, 10, 10, '0', 5);
INSERT INTO tx_questionary_class VALUES (7, 'C1', 'Lkw bis 7,5 t', 1, 10, 1, 10, 20, '8', 0);
INSERT INTO tx_questionary_class VALUES (8, 'C', 'Lkw', 1, 10, 1, 10, 27, '7', 0);
INSERT INTO tx_questionary_class VALUES (9, 'CE', 'Lkw mit Anhänger', 1, 10, 1, 10, 20, '0', 8);
INSERT INTO tx_questionary_class VALUES (10, 'D1', 'Kleinbusse', 1, 10, 1, 10, 25, '11', 0);
INSERT INTO tx_questionary_class VALUES (11, 'D', 'Busse', 1, 10, 1, 10, 30, '10', 0);
INSERT INTO tx_questionary_class VALUES (12, 'L', 'Zugmaschinen bis 40 km/h', 0, 10, 1, 20, 10, '0', 0);
INSERT INTO tx_questionary_class VALUES (13, 'G', 'Grundstoff', 0, 10, 1, 20, 0, '0', 0);
INSERT INTO tx_questionary_class VALUES (14, 'Mofa', 'Mofa', 0, 6, 0, 15, 5, '0', 0);
INSERT INTO tx_questionary_class VALUES (15, 'T', 'Zugmaschinen bis 60 km/h', 0, 10, 1, 20, 10, '0', 0);
