package com.teltavel.plugin.popup;

import java.io.Closeable;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

public final class Util {
    private static final ByteString UTF_8_BOM = bytes(0xef, 0xbb, 0xbf);
    private static final ByteString UTF_16_BE_BOM = bytes(0xfe, 0xff);
    private static final ByteString UTF_16_LE_BOM = bytes(0xff, 0xfe);
    private static final ByteString UTF_32_BE_BOM = bytes(0x00, 0x00, 0xfe, 0xff);
    private static final ByteString UTF_32_LE_BOM = bytes(0xff, 0xfe, 0x00, 0x00);

    private Util() {
    }

    /**
     * The charset named by a byte-order mark at the start of source, which is then skipped; the
     * given charset when there is none. UTF-32LE is tested before UTF-16LE, whose mark it starts with.
     */
    public static Charset readBomAsCharset(BufferedSource source, Charset charset) {
        if (source.rangeEquals(0, UTF_8_BOM)) {
            source.skip(UTF_8_BOM.size());
            return Charsets.UTF_8;
        }
        if (source.rangeEquals(0, UTF_32_BE_BOM)) {
            source.skip(UTF_32_BE_BOM.size());
            return Charset.forName("UTF-32BE");
        }
        if (source.rangeEquals(0, UTF_32_LE_BOM)) {
            source.skip(UTF_32_LE_BOM.size());
            return Charset.forName("UTF-32LE");
        }
        if (source.rangeEquals(0, UTF_16_BE_BOM)) {
            source.skip(UTF_16_BE_BOM.size());
            return Charset.forName("UTF-16BE");
        }
        if (source.rangeEquals(0, UTF_16_LE_BOM)) {
            source.skip(UTF_16_LE_BOM.size());
            return Charset.forName("UTF-16LE");
        }
        return charset;
    }

    /** Closes closeable, ignoring checked exceptions; a RuntimeException still passes. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception ignored) {
        }
    }

    /**
     * Reads source to its end and discards the bytes; true when the end came within the time. The
     * time is checked between reads, so one blocking read is not cut short.
     */
    public static boolean a(Source source, int timeout, TimeUnit unit) {
        long deadline = System.nanoTime() + unit.toNanos(timeout);
        Buffer skipped = new Buffer();
        while (source.read(skipped, 8192) != -1) {
            skipped.skip(skipped.size);
            if (System.nanoTime() - deadline >= 0) {
                return false;
            }
        }
        return true;
    }

    private static ByteString bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return new ByteString(result);
    }
}
