package com.teltavel.plugin.popup;

/**
 * A function of one argument.
 */
public interface Function1<P, R> {
    /**
     * Takes p and gives the result; neither is checked for null.
     */
    R invoke(P p);
}
