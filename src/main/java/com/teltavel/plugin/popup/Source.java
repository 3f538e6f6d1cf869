package com.teltavel.plugin.popup;

import java.io.Closeable;

/**
 * Supplies a stream of bytes. No method declares a checked exception.
 */
public interface Source extends Closeable {

    /**
     * Removes up to {@code byteCount} bytes from this source, appends them to {@code sink} and
     * returns how many; -1 when the source is exhausted.
     */
    long read(Buffer sink, long byteCount);

    /** Returns the timeout for this source. */
    Timeout timeout();

    /**
     * Narrows Closeable.close so it throws no checked exception.
     */
    @Override
    void close();
}
