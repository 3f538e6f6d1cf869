package com.teltavel.plugin.popup;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;

/**
 * An immutable sequence of bytes held in {@code data}.
 */
public class ByteString {
    public static final ByteString EMPTY = new ByteString(new byte[0]);

    public final byte[] data;
    /** The cached content hash; 0 until computed. */
    public transient int hash;

    public ByteString(byte[] data) {
        if (data == null) {
            Intrinsics.throwParameterIsNullNPE("data");
            throw null;
        }
        // The array is kept as given, not copied.
        this.data = data;
    }

    public int size() {
        return data.length;
    }

    public byte getByte(int pos) {
        return data[pos];
    }

    /** Whether byteCount bytes from offset equal those of other from otherOffset. */
    public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
        // The sides are swapped so the byte[] overload's bounds checks cover both strings.
        return other.rangeEquals(otherOffset, data, offset, byteCount);
    }

    /** Whether byteCount bytes from offset equal those of other from otherOffset; false out of range. */
    public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
        // Written as offset <= length - byteCount so large values can't overflow the sum.
        return offset >= 0 && offset <= data.length - byteCount
                && otherOffset >= 0 && otherOffset <= other.length - byteCount
                && AppUtils.arrayRangeEquals(data, offset, other, otherOffset, byteCount);
    }

    /** Appends byteCount bytes from offset to buffer. */
    public void write(Buffer buffer, int offset, int byteCount) {
        buffer.write(data, offset, byteCount);
    }

    /** This string with A-Z lowered; itself when nothing changes. */
    public ByteString toAsciiLowercase() {
        byte[] lower = null;
        for (int i = 0; i < data.length; i++) {
            byte b = data[i];
            // Bytes 0x80 and up are negative in Java, so non-ASCII bytes never fall in this range.
            if (b >= 'A' && b <= 'Z') {
                // The copy is made only at the first uppercase byte; with none, nothing is
                // allocated.
                if (lower == null) {
                    lower = data.clone();
                }
                lower[i] = (byte) (b + ('a' - 'A'));
            }
        }
        return lower == null ? this : new ByteString(lower);
    }

    /** Lowercase hexadecimal, two digits a byte. */
    public String hex() {
        char[] digits = "0123456789abcdef".toCharArray();
        char[] result = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The mask drops sign bits from the shift: byte 0xAB (-85) gives "ab".
            result[2 * i] = digits[(data[i] >> 4) & 0xf];
            result[2 * i + 1] = digits[data[i] & 0xf];
        }
        return new String(result);
    }

    public String base64() {
        return Base64.getEncoder().encodeToString(data);
    }

    /** A copy of the bytes. */
    public byte[] toByteArray() {
        return data.clone();
    }

    /** The digest of the bytes by a MessageDigest algorithm such as "MD5" or "SHA-256". */
    public ByteString digest(String algorithm) {
        try {
            return new ByteString(MessageDigest.getInstance(algorithm).digest(data));
        } catch (NoSuchAlgorithmException e) {
            // An unknown algorithm escapes as an unchecked NoSuchAlgorithmException.
            throw sneakyThrow(e);
        }
    }

    /** Equal to any ByteString with the same bytes, however they are split. */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Sizes are compared first so the range check covers both strings whole.
        return o instanceof ByteString && ((ByteString) o).size() == data.length
                && ((ByteString) o).rangeEquals(0, data, 0, data.length);
    }

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            // Content hashing to 0 is recomputed on every call; two threads may both compute it,
            // storing the same value.
            result = Arrays.hashCode(data);
            hash = result;
        }
        return result;
    }

    @Override
    public String toString() {
        // The full hex is printed, so a large string gives a long line.
        return "[size=" + data.length + " hex=" + hex() + "]";
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
