package com.teltavel.plugin.popup;

/**
 * A function called with a receiver and one more argument, giving R.
 */
public interface Function3<A, B, R> {
    /**
     * Despite the name, it takes two arguments: the receiver and one more.
     */
    R invoke(A receiver, B argument);
}
