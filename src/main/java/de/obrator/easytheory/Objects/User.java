package de.obrator.easytheory.Objects;

/**
 * This is just a dummy Class at moment
 */
public class User {
}
