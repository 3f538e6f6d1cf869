package com.teltavel.plugin.popup;

import java.io.Closeable;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

public final class Util {
    // UTF-32LE comes before UTF-16LE, whose mark it starts with.
    private static final ByteString[] BOMS = {
            bytes(0xef, 0xbb, 0xbf), bytes(0x00, 0x00, 0xfe, 0xff), bytes(0xff, 0xfe, 0x00, 0x00),
            bytes(0xfe, 0xff), bytes(0xff, 0xfe)};
    /**
     * Same order as BOMS: index i of one array pairs with index i of the other.
     */
    private static final Charset[] BOM_CHARSETS = {
            Charsets.UTF_8, Charset.forName("UTF-32BE"), Charset.forName("UTF-32LE"),
            Charset.forName("UTF-16BE"), Charset.forName("UTF-16LE")};

    private Util() {
    }

    /**
     * The charset named by a byte-order mark at the start of source, which is then skipped; the
     * given charset when there is none.
     */
    public static Charset readBomAsCharset(BufferedSource source, Charset charset) {
        for (int i = 0; i < BOMS.length; i++) {
            // Tested against the start of the source in array order, so the first match wins.
            if (source.rangeEquals(0, BOMS[i])) {
                // Only the mark is consumed; the text after it is left for the caller.
                source.skip(BOMS[i].size());
                return BOM_CHARSETS[i];
            }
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
            // Rethrown so runtime failures are not hidden.
            throw e;
        } catch (Exception ignored) {
        }
    }

    /**
     * Reads source to its end and discards the bytes; true when the end came within the time. The
     * time is checked between reads, so one blocking read is not cut short.
     */
    public static boolean discard(Source source, int timeout, TimeUnit unit) {
        // Compared by subtraction below, which stays right even if nanoTime wraps.
        long deadline = System.nanoTime() + unit.toNanos(timeout);
        Buffer skipped = new Buffer();
        while (source.read(skipped, 8192) != -1) {
            // Emptied after each read, so at most 8192 bytes are held at once.
            skipped.skip(skipped.size);
            // Example: a 3-second timeout puts the deadline 3,000,000,000 ns ahead.
            if (System.nanoTime() - deadline >= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Takes ints so values above 0x7f need no cast; 0xef becomes -17.
     */
    private static ByteString bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return new ByteString(result);
    }
}
