/*
 * Represents a byte string held as slices of several byte arrays rather than one array; the
 * superclass receives the empty string's data, so the bytes live only in segments and directory.
 * directory locates every logical byte, and size, getByte, rangeEquals, hashCode, digest and write
 * walk the slices through it without joining them. hex, base64, toString and toAsciiLowercase
 * first join all slices into one array through joinSegments and then delegate to a plain
 * ByteString.
 */
package com.teltavel.plugin.popup;

import java.security.MessageDigest;

public final class SegmentedByteString extends ByteString {
    /**
     * Each entry holds one slice's bytes. An empty array makes size() read directory[-1] and
     * throw.
     */
    public final transient byte[][] segments;
    /**
     * Holds 2 * segments.length ints. The first half gives each slice's cumulative end in the
     * logical string, and the second half gives where that slice starts inside its own array. Two
     * slices of 3 and 4 bytes, starting at 2 and at 0, give [3, 7, 2, 0].
     */
    public final transient int[] directory;

    public SegmentedByteString(byte[][] segments, int[] directory) {

        super(ByteString.EMPTY.data);

        if (segments == null) {
            Intrinsics.throwParameterIsNullNPE("segments");
            throw null;
        } else if (directory == null) {
            Intrinsics.throwParameterIsNullNPE("directory");
            throw null;
        } else {
            this.segments = segments;
            this.directory = directory;
        }
    }

    @Override
    public ByteString digest(String algorithm) {
        try {
            if (algorithm == null) {
                Intrinsics.throwParameterIsNullNPE("algorithm");
                throw null;
            }
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            byte[][] segments = this.segments;
            int segmentsLen = segments.length;

            int i = 0;
            int offset;
            // offset keeps the previous cumulative end, so segmentSize - offset is this slice's
            // length; [3, 7, ...] gives lengths 3 and 4.
            for (offset = 0; i < segmentsLen; ++i) {
                int segmentOffset = this.directory[segmentsLen + i];
                int segmentSize = this.directory[i];

                digest.update(segments[i], segmentOffset, segmentSize - offset);
                offset = segmentSize;

            }
            byte[] digestBytes = digest.digest();
            Intrinsics.checkExpressionValueIsNotNull(digestBytes, "digest.digest()");
            return new ByteString(digestBytes);
        } catch (Throwable thrown) {
            // Checked exceptions such as NoSuchAlgorithmException are rethrown unchanged without
            // being declared.
            throw sneakyThrow(thrown);
        }
    }

    public byte[] joinSegments() {
        byte[] result = new byte[this.size()];
        byte[][] segments = this.segments;
        int segmentsLen = segments.length;
        int i_end = 0;
        int offset = 0;
        for (int i = 0; i < segmentsLen; ++i) {
            int segmentOffset = this.directory[segmentsLen + i];
            int segmentSize = this.directory[i];
            byte[] src = this.segments[i];
            // The slice length is the cumulative end minus the previous end; offset then advances
            // by it, so the slices land back to back in result.
            int copySize = segmentSize - i_end;
            ArrayUtils.arraycopy(src, result, offset, segmentOffset, segmentOffset + copySize);
            offset += copySize;
            i_end = segmentSize;
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (o != this) {
            if (o instanceof ByteString) {
                ByteString that = (ByteString) o;
                // Compares against any ByteString of equal size byte by byte, so the same bytes
                // split differently still compare equal.
                if (that.size() == this.size() && this.rangeEquals(0, that, 0, this.size())) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // The inherited hash field caches the value, with 0 meaning not yet computed, so a string
        // whose hash really is 0 recomputes it on every call.
        int result = this.hash;
        if (result == 0) {
            byte[][] segments = this.segments;
            int segmentsLen;
            int i_start = segmentsLen = segments.length;
            result = 1;
            int offset = 0;

            int i = 0;
            for (; i < segmentsLen; ++i) {
                int segmentOffset = this.directory[i_start + i];
                int segmentSize = this.directory[i];
                byte[] s = this.segments[i];
                int end = segmentOffset + (segmentSize - offset);

                for (int pos = segmentOffset; pos < end; ++pos) {
                    // Builds the hash byte by byte starting from 1; bytes {1, 2} give 31 * (31 +
                    // 1) + 2 = 994.
                    result = 31 * result + s[pos];
                }

                offset = segmentSize;

            }
            this.hash = result;
        }
        return result;
    }

    @Override
    public int size() {
        // The last cumulative end is the total length.
        return this.directory[this.segments.length - 1];
    }

    @Override
    public byte getByte(int pos) {
        // Fails for pos outside [0, size). With directory [3, 7, 2, 0], pos 4 falls in slice 1,
        // whose previous end is 3 and array start is 0, giving index 4 - 3 + 0 = 1; pos 1 gives
        // index 1 - 0 + 2 = 3 in slice 0.
        AppUtils.checkOffsetAndCount(this.directory[this.segments.length - 1], pos, 1L);
        int segment = AppUtils.segmentIndex(this, pos);
        int segmentPos = segment == 0 ? 0 : this.directory[segment - 1];
        int segmentOffset = this.directory[this.segments.length + segment];
        return this.segments[segment][pos - segmentPos + segmentOffset];
    }

    @Override
    public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
        if (other == null) {
            Intrinsics.throwParameterIsNullNPE("other");
            throw null;
        } else if (offset >= 0 && offset <= this.size() - byteCount) {
            int end = offset + byteCount;
            int segment = AppUtils.segmentIndex(this, offset);

            int count;
            // Compares one slice-sized chunk per pass. With [3, 7, 2, 0], offset 2 and byteCount
            // 3, the first pass compares 1 byte at array index 4 of slice 0 and the second
            // compares 2 bytes from index 0 of slice 1.
            for (int i = offset; i < end; i += count) {
                int segmentOffset = segment == 0 ? 0 : this.directory[segment - 1];
                int segmentSize = this.directory[segment] - segmentOffset;
                int segmentPos = this.directory[this.segments.length + segment];
                count = Math.min(end, segmentOffset + segmentSize) - i;
                int pos = segmentPos + (i - segmentOffset);
                if (!other.rangeEquals(otherOffset, this.segments[segment], pos, count)) {
                    return false;
                }
                otherOffset += count;
                ++segment;

            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
        if (other == null) {
            Intrinsics.throwParameterIsNullNPE("other");
            throw null;
        } else if (offset >= 0 && offset <= this.size() - byteCount && otherOffset >= 0 && otherOffset <= other.length - byteCount) {
            int end = offset + byteCount;
            int segment = AppUtils.segmentIndex(this, offset);

            int count;
            for (int i = offset; i < end; i += count) {
                int segmentOffset = segment == 0 ? 0 : this.directory[segment - 1];
                int segmentSize = this.directory[segment] - segmentOffset;
                int segmentPos = this.directory[this.segments.length + segment];
                count = Math.min(end, segmentOffset + segmentSize) - i;
                int pos = segmentPos + (i - segmentOffset);
                if (!AppUtils.arrayRangeEquals(this.segments[segment], pos, other, otherOffset, count)) {
                    return false;
                }
                otherOffset += count;
                ++segment;

            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void write(Buffer buffer, int offset, int byteCount) {
        if (buffer == null) {
            Intrinsics.throwParameterIsNullNPE("buffer");
            throw null;
        } else {
            // Unlike the rangeEquals methods, offset and byteCount are not range-checked here.
            int end = offset + byteCount;
            int segment = AppUtils.segmentIndex(this, offset);

            int count;
            for (int i = offset; i < end; i += count) {
                int segmentOffset = segment == 0 ? 0 : this.directory[segment - 1];
                int segmentSize = this.directory[segment] - segmentOffset;
                int segmentPos = this.directory[this.segments.length + segment];
                count = Math.min(end, segmentOffset + segmentSize) - i;
                int segmentIdx = segmentPos + (i - segmentOffset);
                byte[] byteArray = this.segments[segment];
                // Each chunk becomes its own Segment, built from the slice's array and the chunk's
                // start and end indexes.
                Segment copy = new Segment(byteArray, segmentIdx, segmentIdx + count, true, false);
                // With an empty buffer, the first Segment links to itself as a one-element ring
                // and becomes head; later chunks are pushed after the tail, head.prev.
                if (buffer.head == null) {
                    copy.prev = copy;
                    copy.next = copy.prev;
                    buffer.head = copy.next;
                } else {
                    Segment tail = buffer.head;
                    if (tail == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    tail = tail.prev;
                    if (tail == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    tail.push(copy);
                }
                ++segment;

            }
            // The buffer size grows once, by byteCount, after all the chunks are linked.
            buffer.size += (long) byteCount;
        }
    }

    @Override
    public ByteString toAsciiLowercase() {
        // Each of these conversions joins every slice first, so it costs a fresh array of size()
        // bytes.
        return asByteString().toAsciiLowercase();
    }

    @Override
    public String hex() {
        return asByteString().hex();
    }

    @Override
    public byte[] toByteArray() {
        // Returns a new array on every call, so changes to it do not reach the slices.
        return joinSegments();
    }

    public final ByteString asByteString() {
        byte[] bytes = this.joinSegments();
        return new ByteString(bytes);

    }

    @Override
    public String base64() {
        return asByteString().base64();
    }

    @Override
    public String toString() {
        return asByteString().toString();
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
