package com.teltavel.plugin.popup;

/**
 * Declares no members; it only marks the types that implement it.
 */
public interface Marker {
}
