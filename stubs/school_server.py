#!/usr/bin/env python3
"""Stand-in for the driving school's server, for the app's tests and its start under Robolectric.

It is not the school's server: it answers the XML-RPC methods and HTTP requests the app makes,
computed from school_data.json and from what the app has sent since it started (kept in memory).
Each XML-RPC call is logged on stdout as a line "method [params as JSON]".
HTTPS on 127.0.0.1:443 with server.pem, a certificate for www.alpha.example, www.beta.example and
localhost; the JVM finds it through the hosts file and truststore.p12 beside this file.

    python3 stubs/school_server.py [port [data]]

data: a JSON object whose entries take the place of those in school_data.json (a test's other school).
"""
import base64
import json
import os
import ssl
import sys
import time
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlparse
from xmlrpc.client import loads
from xmlrpc.server import SimpleXMLRPCDispatcher

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = json.load(open(os.path.join(HERE, "school_data.json"), encoding="utf-8"))
DATA.update(json.loads(sys.argv[2]) if len(sys.argv) > 2 else {})
QUESTIONS = DATA["questions"]
QUESTION_DEFAULTS = dict.fromkeys(["deleted", "hidden", "picture_check", "only_mofa", "number_q", "video_check",
                                   "answer1_correct", "answer2_correct", "answer3_correct"], "0")
QUESTION_DEFAULTS.update(dict.fromkeys(["add_text", "answer1", "answer2", "answer3", "digit", "digit_unit",
                                        "digit2", "digit_unit2", "explication"], ""))
PUPILS = {p["uid"]: dict(p, registry="0", language="0", dealcheck="0/50", progress="0", sheets={}, last5={},
                         answers={}) for p in DATA["pupils"]}
request_host = ""


def pupil(uid):
    return PUPILS[str(uid)]


def media_names():
    names = set()
    for uid, q in QUESTIONS.items():
        if q.get("picture_check") == "1":
            names.add("image_%s.jpg" % uid)
        if q.get("video_check") == "1":
            names.update(["video_%s.mp4" % uid, "image_%s_s.jpg" % uid, "image_%s_e.jpg" % uid])
    return names | {n["image"] for n in DATA["news"].values() if "image" in n}


# ---- XML-RPC: one function a method of the app's XMLRPCManager ----

def checkUser(code):
    for p in PUPILS.values():
        if p["code"] == code and p["host"] == request_host:
            return {"name": p["name"], "uid": p["uid"], "lockToDomain": DATA["schoolHost"]}
    return None


def getAllowancePupil(uid):
    return str(uid) if pupil(uid)["appRights"] else "0"


def getDateDrivingSchool():
    return DATA["school"]


def getRegistry(uid):
    return pupil(uid)["registry"]


def setRegistry(uid):
    pupil(uid)["registry"] = "1"


def updateCounter(school_uid, uid, os_name, os_version):
    pupil(uid)["device"] = "%s %s" % (os_name, os_version)


def getClassPupil(uid):
    return pupil(uid)["classes"]


def setMobilVersion(uid, version):
    pupil(uid)["mobilVersion"] = version


def setMobilType(uid, model):
    pupil(uid)["mobilType"] = model


def getAllowanceLanguage(school_uid):
    return DATA["languageAllowance"] if str(school_uid) == DATA["school"]["uid"] else "0"


def getLanguage(uid):
    return pupil(uid)["language"]


def setLanguage(uid, language_uid):
    pupil(uid)["language"] = str(language_uid)


def setClass(uid, class_uids):
    pupil(uid)["classes"] = "_".join(DATA["classes"][c] for c in class_uids.split(","))
    return "1"


def updateAnalyse(sheets):
    for sheet in sheets.values():
        pupil(sheet["user_id"])["sheets"][sheet["tstamp"]] = {k: v for k, v in sheet.items() if k != "user_id"}


def updateLast5Analyse(sheets):
    for sheet in sheets.values():
        pupil(sheet["user_id"])["last5"][sheet["tstamp"]] = sheet["questions"]


def setDealCheck(uid, dealcheck):
    pupil(uid)["dealcheck"] = dealcheck


def getDealCheck(uid):
    return pupil(uid)["dealcheck"]


def setProgress(uid, progress):
    pupil(uid)["progress"] = progress


def getAnalyse(uid, since, mode):
    """Mode 0: the sheets the app sent; mode 1: the sheets done on the school's web site."""
    sheets = pupil(uid)["sheets"].values() if mode == 0 else DATA["webSheets"].get(str(uid), [])
    return [s for s in sheets if int(s["tstamp"]) > int(since)]


def getCockpitNews(school_uid):
    if str(school_uid) != DATA["school"]["uid"] or not DATA["news"]:
        return None
    base = "https://%s/media/" % DATA["schoolHost"]
    return {uid: dict(n, image=base + n["image"] if "image" in n else None) for uid, n in DATA["news"].items()}


def getPuzzleUids(school_uid):
    return json.dumps(sorted(DATA["puzzles"]), separators=(",", ":")) if str(school_uid) == DATA["school"]["uid"] else ""


def getPuzzle(puzzle_uid):
    with open(os.path.join(HERE, "image.jpg"), "rb") as f:
        image = base64.b64encode(f.read()).decode()
    return dict(DATA["puzzles"][str(puzzle_uid)], uid=str(puzzle_uid), imageB64=image)


def getPuzzleUserAnswer(puzzle_uid, uid):
    return pupil(uid)["answers"].get(str(puzzle_uid))


def setPuzzleUserAnswer(puzzle_uid, uid, answer):
    pupil(uid)["answers"][str(puzzle_uid)] = {"answered": str(answer), "puzzleId": str(puzzle_uid),
                                              "crdate": time.strftime("%d.%m.%Y %H:%M"), "declined": "0"}


# ---- HTTP: JSON data and media ----

def question_rows(query):
    """The German questions changed after 'since', or with 'lang' their translations."""
    since = int(query.get("since", ["0"])[0])
    if "lang" in query:
        rows = DATA["questionTranslations"].get(query["lang"][0], {})
        return {k: t for k, t in rows.items() if int(QUESTIONS[t["l10n_parent"]]["tstamp"]) > since}
    return {uid: dict(QUESTION_DEFAULTS, **q) for uid, q in QUESTIONS.items() if int(q["tstamp"]) > since}


def topic_rows(query):
    return DATA["topicTranslations"].get(query["lang"][0], {})


def progress_rows(query):
    rows = DATA["progress"].get(query.get("user", [""])[0], [])
    return {str(i + 1): row for i, row in enumerate(rows)}


class Handler(BaseHTTPRequestHandler):
    dispatcher = SimpleXMLRPCDispatcher(allow_none=True, encoding="utf-8")

    def do_POST(self):
        global request_host
        request_host = self.headers.get("Host", "").split(":")[0]
        body = self.rfile.read(int(self.headers["Content-Length"]))
        response = self.dispatcher._marshaled_dispatch(body)
        params, method = loads(body)
        print(method, json.dumps(params, ensure_ascii=False), flush=True)
        self.send(200, "text/xml", response)

    def do_GET(self):
        url = urlparse(self.path)
        query = parse_qs(url.query)
        api = {"/api/questions": question_rows, "/api/topics": topic_rows, "/api/progress": progress_rows}
        if url.path in api:
            self.send(200, "application/json", json.dumps(api[url.path](query), ensure_ascii=False).encode())
        elif url.path == "/datenschutz.html":
            with open(os.path.join(HERE, "datenschutz.html"), "rb") as f:
                self.send(200, "text/html; charset=utf-8", f.read())
        elif url.path.startswith("/media/") and url.path[7:] in media_names():
            with open(os.path.join(HERE, "video.mp4" if url.path.endswith(".mp4") else "image.jpg"), "rb") as f:
                self.send(200, "application/octet-stream", f.read())
        else:
            self.send(404, "text/plain", b"not found")

    def send(self, status, content_type, body):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, fmt, *args):
        pass


for function in [checkUser, getAllowancePupil, getDateDrivingSchool, getRegistry, setRegistry, updateCounter,
                 getClassPupil, setMobilVersion, setMobilType, getAllowanceLanguage, getLanguage, setLanguage,
                 setClass, updateAnalyse, updateLast5Analyse, setDealCheck, getDealCheck, setProgress, getAnalyse,
                 getCockpitNews, getPuzzleUids, getPuzzle, getPuzzleUserAnswer, setPuzzleUserAnswer]:
    Handler.dispatcher.register_function(function)

if __name__ == "__main__":
    server = HTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 443), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(os.path.join(HERE, "server.pem"))
    server.socket = context.wrap_socket(server.socket, server_side=True)
    print("school server stand-in on https://127.0.0.1:%d" % server.server_address[1], flush=True)
    server.serve_forever()
