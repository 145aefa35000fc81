/*
 * Plain data holder for one news item: header, body, image string, and visibility and read flags.
 */
package de.obrator.easytheory.Objects;

public class News {

    public Integer newsUID;
    public String newsHeader;
    public String newsBody;
    public String newsImage;
    public Integer isVisible;
    public Integer hasRead;

}
