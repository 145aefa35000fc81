package de.obrator.easytheory.Classes;

/**
 * The body of an answer of the school server; empty when nothing came back.
 */
public class HttpAnswer {

    public String json_answer = "";
}
