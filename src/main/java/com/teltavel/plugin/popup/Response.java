/*
 * Pairs a status code with a body, both set through ResponseBuilder; isSuccessful classifies the
 * code and close releases the body.
 */
package com.teltavel.plugin.popup;

import java.io.Closeable;

/**
 * An HTTP response: the status code and the body, read in full.
 */
public final class Response implements Closeable {
    public final int code;
    public final ResponseBody body;

    public Response(ResponseBuilder builder) {
        this.code = builder.code;
        this.body = builder.body;
    }

    /** A 2xx status. */
    public boolean isSuccessful() {
        // The range is half-open: 200 and 299 succeed, 300 fails, and the builder's default of -1
        // counts as a failure.
        return code >= 200 && code < 300;
    }

    @Override
    public void close() {
        // A response built without a body closes without doing anything.
        if (body != null) {
            body.close();
        }
    }

    public static final class ResponseBuilder {
        int code = -1;
        ResponseBody body;

        public ResponseBuilder code(int code) {
            this.code = code;
            return this;
        }

        public ResponseBuilder body(ResponseBody body) {
            this.body = body;
            return this;
        }

        public Response build() {
            return new Response(this);
        }
    }
}
