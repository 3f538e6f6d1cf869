package com.teltavel.plugin.popup;

/**
 * Parameter type that only tells constructors apart; null is passed for it.
 */
public final class DefaultConstructorMarker {
}
