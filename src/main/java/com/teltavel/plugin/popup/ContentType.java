package com.teltavel.plugin.popup;

/**
 * A Content-Type header value a request can carry.
 */
public enum ContentType {
    /**
     * Names the charset so that the body is read as UTF-8.
     */
    JSON("application/json; charset=utf-8");

    public final String value;

    ContentType(String value) {
        this.value = value;
    }
}
