package com.teltavel.plugin.popup;

import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * A source that holds its bytes in memory, so they can be inspected before they are read.
 */
public interface BufferedSource extends Source {

    /** Removes all bytes and decodes them with {@code charset}. */
    String readString(Charset charset);

    /** A stream that reads from this source. */
    InputStream inputStream();

    /** Whether the bytes from {@code offset} start with {@code bytes}; nothing is consumed. */
    boolean rangeEquals(long offset, ByteString bytes);

    /** Discards {@code byteCount} bytes. */
    void skip(long byteCount);
}
