package com.teltavel.plugin.popup;

/**
 * Why an HTTP/2 stream was reset.
 */
public enum ErrorCode {
    /**
     * The names follow the HTTP/2 error codes; no wire values are kept here.
     */
    NO_ERROR,
    PROTOCOL_ERROR,
    INTERNAL_ERROR,
    FLOW_CONTROL_ERROR,
    REFUSED_STREAM,
    CANCEL
}
