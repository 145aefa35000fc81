package de.obrator.easytheory.Classes;

/**
 * The outcome of a server task.
 */
public enum eError {
    NO_ERROR, IO_ERROR, LOGIN_ERROR, NO_ACCESS_ERROR
}
