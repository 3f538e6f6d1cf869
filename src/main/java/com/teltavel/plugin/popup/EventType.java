package com.teltavel.plugin.popup;

/**
 * The events the plugin reports.
 */
public enum EventType {
    GAME_START,
    FAST_VERIFACTION_SUCCESS
}
