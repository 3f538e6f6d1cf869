package com.teltavel.plugin.popup;

import java.io.IOException;

/**
 * The server's answer was not a usable HTTP response.
 */
public final class HttpException extends IOException {

    /**
     * Kept apart from NetworkException so that callers can tell a bad answer from no answer.
     */
    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
