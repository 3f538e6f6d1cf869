package com.teltavel.plugin.popup;

import java.io.IOException;

/**
 * The connection failed: not made, broken, or timed out.
 */
public final class NetworkException extends IOException {

    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
