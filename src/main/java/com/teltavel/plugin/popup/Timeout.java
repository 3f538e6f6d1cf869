package com.teltavel.plugin.popup;

/**
 * The time limit of a source or sink. {@link #NONE} never runs out.
 */
public class Timeout {
    /**
     * A single shared instance, so callers may compare with it by identity.
     */
    public static final Timeout NONE = new Timeout();
}
