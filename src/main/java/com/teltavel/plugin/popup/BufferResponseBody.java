/*
 * Wraps a Buffer as a response body. The length is fixed from buffer.size at construction, so it
 * stays the full length even after the source has been read.
 */
package com.teltavel.plugin.popup;

/**
 * A response body already read into a buffer.
 */
public final class BufferResponseBody extends ResponseBody {
    public final MediaType contentType;
    public final long contentLength;
    public final Buffer buffer;

    public BufferResponseBody(MediaType contentType, Buffer buffer) {
        this.contentType = contentType;
        this.contentLength = buffer.size;
        this.buffer = buffer;
    }

    @Override
    public BufferedSource source() {
        // Returns the buffer itself, not a copy, so reading consumes it and the body can be read
        // only once.
        return buffer;
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public long contentLength() {
        return contentLength;
    }
}
