package com.teltavel.plugin.popup;

/**
 * Base of the small function objects; arity is the number of arguments they take.
 */
public abstract class Lambda {
    public final int arity;

    /**
     * The arity is stored unchecked; zero and negative values are accepted.
     */
    public Lambda(int arity) {
        this.arity = arity;
    }
}
