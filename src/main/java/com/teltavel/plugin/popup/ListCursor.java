package com.teltavel.plugin.popup;

/**
 * Declares no members; T is the element type of the cursor.
 */
public interface ListCursor<T> {
}
