/*
 * Holds a topic's id, its name and a second name, fl_topicName.
 */
package de.obrator.easytheory.Objects;

public class Topic {

    public Integer topicID;
    public String topicName;
    public String fl_topicName;

}
