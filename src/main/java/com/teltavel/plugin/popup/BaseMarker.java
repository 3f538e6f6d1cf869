/*
 * Declares an empty marker interface with no methods; ResultMarker extends it.
 */
package com.teltavel.plugin.popup;

public interface BaseMarker {
}
