package com.teltavel.plugin.popup;

/**
 * Declares no members; it marks read-only views such as {@link ArrayIterator}.
 */
public interface MappedMarker extends Marker {
}
