/*
 * ListCursor that can also give a cursor at a given position.
 */
package com.teltavel.plugin.popup;

public interface PositionedCursor<T> extends ListCursor<T> {

    ListCursor<T> cursorAt(int position);
}
