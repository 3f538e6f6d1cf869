/*
 * Declares an empty interface that inherits Marker's members and adds none.
 */
package com.teltavel.plugin.popup;

public interface ConfigMarker extends Marker {
}
