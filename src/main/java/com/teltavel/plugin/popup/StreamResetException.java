/*
 * Signals that a stream was reset, carrying a required ErrorCode that also appears in the
 * exception message.
 */
package com.teltavel.plugin.popup;

import java.io.IOException;

public final class StreamResetException extends IOException {
    public final ErrorCode errorCode;

    public StreamResetException(ErrorCode errorCode) {
        super("stream was reset: " + errorCode);
        if (errorCode != null) {
            this.errorCode = errorCode;
        } else {
            Intrinsics.throwParameterIsNullNPE("errorCode");
            throw null;
        }
    }
}
