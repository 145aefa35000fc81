/*
 * Holds one exam question: its texts, three answers with correctness flags and positions, an
 * explanation, media flags, the user's selections and answer state, and manually entered answer
 * strings. Sheet reads questionUID and points from each question and sets isBasicQuestion on it.
 */
package de.obrator.easytheory.Objects;

public class Question {
    public Integer questionUID;
    public String questionNumber;
    public Integer topicUID;
    public String questionText;
    public String questionAddText;
    public String answer1Text;
    public String answer2Text;
    public String answer3Text;
    public Integer answer1IsRight;
    public Integer answer2IsRight;
    public Integer answer3IsRight;
    public Integer answer1Position;
    public Integer answer2Position;
    public Integer answer3Position;
    public String explanationText;

    /**
     * Sheet adds this to its totalPoints by unboxing, so any question handed to a sheet must have
     * points set, or the addition throws NullPointerException.
     */
    public Integer points;

    public Integer hasPicture;
    public Integer classuid;

    public Integer slQuestionUID;

    public Boolean isRightAnswerd;
    public Boolean isBasicQuestion;

    //user selections
    public Integer answer1IsSelected;
    public Integer answer2IsSelected;
    public Integer answer3IsSelected;
    public Boolean allreadyAnswerd;
    public Boolean showQuestion;
    public Integer isFormulaQuestion;
    public Integer isMarker;
    public Boolean resolvedShown;
    public Integer hasVideo;
    public Integer videoCount;

    public String manualAnswer1Suffix;
    public String manualAnswer2Suffix;
    public String manualUserAnswer1;
    public String manualUserAnswer2;
    public String manualRightAnswer1;
    public String manualRightAnswer2;

}
