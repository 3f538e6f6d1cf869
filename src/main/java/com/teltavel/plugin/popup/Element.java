package com.teltavel.plugin.popup;

/**
 * An inclusive range of integers with step 1. Example: (2, 4) holds 2, 3 and 4.
 */
public final class Element extends IntProgression {

    /**
     * (3, 3) holds just 3; the step is always 1.
     */
    public Element(int start, int endInclusive) {
        super(start, endInclusive, 1);
    }
}
