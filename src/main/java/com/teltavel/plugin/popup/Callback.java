package com.teltavel.plugin.popup;

/**
 * Declares no methods, so implementers add their own.
 */
public interface Callback {
}
