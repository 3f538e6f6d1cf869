package com.teltavel.plugin.popup;

/**
 * The integers from first to last, both included, stepping by step.
 */
public class IntProgression {
    public final int first;
    public final int last;
    public final int step;

    /**
     * Values are stored as given; nothing is checked or normalized.
     */
    public IntProgression(int first, int last, int step) {
        this.first = first;
        this.last = last;
        this.step = step;
    }
}
