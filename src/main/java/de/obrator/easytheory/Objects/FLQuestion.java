/*
 * Plain data holder for a question with three answer texts, the right and given answers as
 * integers, and an image string.
 */
package de.obrator.easytheory.Objects;

public class FLQuestion {
    public Integer flquUid;
    public Integer createDate;
    public String questionTxt;
    public String answer1;
    public String answer2;
    public String answer3;
    public Integer rightAnswer;
    public Integer givenAnswer;
    public String b64Image;
}
