/*
 * Declares an empty generic marker interface that extends BaseMarker and doesn't use T.
 */
package com.teltavel.plugin.popup;

public interface ResultMarker<T> extends BaseMarker {}
