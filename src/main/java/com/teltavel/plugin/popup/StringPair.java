package com.teltavel.plugin.popup;

/**
 * A certification to send: key is the ID number, value the real name.
 */
public class StringPair {

    /**
     * Both fields are final and set only by the constructor.
     */
    public final String key;
    public final String value;

    public StringPair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
