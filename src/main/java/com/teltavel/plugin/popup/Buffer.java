package com.teltavel.plugin.popup;

import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Bytes in memory, held in a circular list of segments that starts at {@code head}; {@code size}
 * is the number of readable bytes. Emptied segments go back to the {@link SegmentPool}.
 */
public final class Buffer implements BufferedSource {
    public Segment head;
    public long size;

    /**
     * Appends byteCount bytes of source from offset, filling the tail segment first.
     */
    public Buffer write(byte[] source, int offset, int byteCount) {
        // Throws before anything is written when the range lies outside source.
        AppUtils.checkOffsetAndCount(source.length, offset, byteCount);
        int end = offset + byteCount;
        while (offset < end) {
            Segment tail = writableSegment();
            // 8192 is the segment capacity these checks use. With the tail at limit 8000, 500
            // bytes put 192 there and 308 in a new segment.
            int count = Math.min(end - offset, 8192 - tail.limit);
            System.arraycopy(source, offset, tail.data, tail.limit, count);
            tail.limit += count;
            offset += count;
            size += count;
        }
        return this;
    }

    /**
     * Copies byteCount bytes from offset into out without consuming them. The copied segments
     * share this buffer's arrays.
     */
    public Buffer copyTo(Buffer out, long offset, long byteCount) {
        // An out-of-range offset or count throws before out is touched.
        AppUtils.checkOffsetAndCount(size, offset, byteCount);
        if (byteCount == 0) {
            return this;
        }
        // Raised up front because the loop below appends exactly byteCount bytes.
        out.size += byteCount;
        Segment segment = head;
        // Skips whole segments before offset; offset becomes relative to the segment found.
        while (offset >= segment.limit - segment.pos) {
            offset -= segment.limit - segment.pos;
            segment = segment.next;
        }
        while (byteCount > 0) {
            Segment copy = segment.share();
            copy.pos += (int) offset;
            // Clamps the last copy so no more than byteCount bytes are shared.
            copy.limit = (int) Math.min(copy.pos + byteCount, copy.limit);
            out.append(copy);
            byteCount -= copy.limit - copy.pos;
            offset = 0;
            segment = segment.next;
        }
        return this;
    }

    /**
     * Moves up to byteCount bytes to sink. Whole segments are relinked, or merged into sink's
     * tail when they fit there; a partial segment is copied.
     */
    @Override
    public long read(Buffer sink, long byteCount) {
        // Order matters: a negative count throws even when empty, and an empty buffer returns -1
        // even for a count of 0.
        if (byteCount < 0) {
            throw new IllegalArgumentException("byteCount < 0: " + byteCount);
        }
        if (size == 0) {
            return -1;
        }
        long count = Math.min(byteCount, size);
        long remaining = count;
        while (remaining > 0) {
            Segment segment = head;
            int available = segment.limit - segment.pos;
            // A head holding more than needed is copied in part and stays here.
            if (available > remaining) {
                sink.write(segment.data, segment.pos, (int) remaining);
                segment.pos += (int) remaining;
                size -= remaining;
                break;
            }
            // A fully consumed head is unlinked and then either merged or moved whole.
            head = segment.pop();
            size -= available;
            remaining -= available;
            Segment tail = sink.head == null ? null : sink.head.prev;
            // A shared tail can't reclaim the bytes before pos, so only its room after limit
            // counts. An unshared tail at pos 100, limit 8000 takes 250 bytes: 250 + 7900 = 8150
            // fits.
            if (tail != null && tail.owner
                    && available + tail.limit - (tail.shared ? 0 : tail.pos) <= 8192) {
                segment.writeTo(tail, available);
                sink.size += available;
                // Its bytes now live in the tail, so the segment goes back to the pool.
                SegmentPool.INSTANCE.recycle(segment);
            } else {
                sink.append(segment);
                sink.size += available;
            }
        }
        return count;
    }

    @Override
    public String readString(Charset charset) {
        byte[] bytes = new byte[(int) size];
        int offset = 0;
        // readInto moves at most one segment per call, hence the loop.
        while (offset < bytes.length) {
            offset += readInto(bytes, offset, bytes.length - offset);
        }
        return new String(bytes, charset);
    }

    @Override
    public InputStream inputStream() {
        return new InputStream() {
            @Override
            public int read() {
                byte[] one = new byte[1];
                // The mask turns byte 0xff into 255 rather than -1, which would read as end of
                // stream.
                return readInto(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
            }

            @Override
            public int read(byte[] sink, int offset, int byteCount) {
                AppUtils.checkOffsetAndCount(sink.length, offset, byteCount);
                // A zero-length read answers 0 even at end of stream, as InputStream requires.
                return byteCount == 0 ? 0 : readInto(sink, offset, byteCount);
            }
        };
    }

    @Override
    public boolean rangeEquals(long offset, ByteString bytes) {
        // A negative offset or too few bytes left gives false rather than an exception.
        if (offset < 0 || size - offset < bytes.size()) {
            return false;
        }
        Segment segment = head;
        long pos = offset;
        for (int i = 0; i < bytes.size(); i++) {
            // pos is relative to the current segment; this moves across segments as bytes are
            // matched.
            while (pos >= segment.limit - segment.pos) {
                pos -= segment.limit - segment.pos;
                segment = segment.next;
            }
            if (segment.data[segment.pos + (int) pos] != bytes.getByte(i)) {
                return false;
            }
            pos++;
        }
        return true;
    }

    @Override
    public void skip(long byteCount) {
        // Too large a count throws before anything is discarded; a negative one does nothing.
        if (byteCount > size) {
            throw new IllegalArgumentException("skip " + byteCount + " of " + size + " bytes");
        }
        while (byteCount > 0) {
            Segment segment = head;
            int count = (int) Math.min(byteCount, segment.limit - segment.pos);
            segment.pos += count;
            size -= count;
            byteCount -= count;
            // Emptied segments go back to the pool as they are passed.
            if (segment.pos == segment.limit) {
                head = segment.pop();
                SegmentPool.INSTANCE.recycle(segment);
            }
        }
    }

    @Override
    public Timeout timeout() {
        return Timeout.NONE;
    }

    /** Nothing to release: the bytes stay readable. */
    @Override
    public void close() {
    }

    // Removes up to byteCount bytes of the head segment into sink; -1 when empty.
    private int readInto(byte[] sink, int offset, int byteCount) {
        Segment segment = head;
        if (segment == null) {
            return -1;
        }
        // At most the head segment's bytes, so one call may return fewer than asked.
        int count = Math.min(byteCount, segment.limit - segment.pos);
        System.arraycopy(segment.data, segment.pos, sink, offset, count);
        segment.pos += count;
        size -= count;
        if (segment.pos == segment.limit) {
            head = segment.pop();
            SegmentPool.INSTANCE.recycle(segment);
        }
        return count;
    }

    // The tail segment when this buffer owns it and it has room, else a new tail from the pool.
    private Segment writableSegment() {
        Segment tail = head == null ? null : head.prev;
        // A segment this buffer doesn't own can't be written, and a full one has no room, so a
        // fresh pool segment takes over.
        if (tail == null || !tail.owner || tail.limit == 8192) {
            tail = SegmentPool.INSTANCE.take();
            append(tail);
        }
        return tail;
    }

    // Links segment at the tail; the first segment forms a ring with itself.
    private void append(Segment segment) {
        if (head == null) {
            segment.next = segment;
            segment.prev = segment;
            head = segment;
        } else {
            // push links after the tail, which in the ring sits just before head.
            head.prev.push(segment);
        }
    }
}
