package com.teltavel.plugin.popup;

/**
 * Why an HTTP/2 stream was reset. {@link SwitchMapHolder} relies on the ordinals: REFUSED_STREAM
 * is 4 and CANCEL is 5.
 */
public enum ErrorCode {
    NO_ERROR,
    PROTOCOL_ERROR,
    INTERNAL_ERROR,
    FLOW_CONTROL_ERROR,
    REFUSED_STREAM,
    CANCEL
}
