/*
 * Stores, once at class load, whether assertions are enabled for this class.
 */
package com.teltavel.plugin.popup;

public final class AssertionConfig {
    public static final boolean assertionsEnabled = AssertionConfig.class.desiredAssertionStatus() ;
}
