/*
 * Unit tests for the byte layer. They cover Segment's linked ring, compaction and sharing;
 * SegmentPool's size cap; SegmentedByteString's equality with a contiguous ByteString; sub-range
 * writes into a Buffer; CacheSource copying reads into a cache sink; and ForwardingSource's
 * delegation. Sinks and delegates are dynamic proxies that record or count method names, so the
 * tests check which calls were made without real implementations.
 */
package com.teltavel.plugin.popup;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;

public class BytesTest {
    private static final Charset UTF_8 = Charsets.UTF_8;

    private static Buffer buffer(String text) {
        byte[] bytes = text.getBytes(UTF_8);
        return new Buffer().write(bytes, 0, bytes.length);
    }

    // "abc" from offset 2 of one array, "defg" from offset 0 of another: directory {3, 7, 2, 0}.
    private static SegmentedByteString split() {
        // The directory lists each segment's cumulative end position first, then each segment's
        // start offset within its own array.
        return new SegmentedByteString(new byte[][] {"xxabc".getBytes(), "defg".getBytes()}, new int[] {3, 7, 2, 0});
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler handler) {
        // Every call on the returned object goes to the handler, which decides both what to record
        // and what to return.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler);
    }

    @Test
    public void segmentsLinkInARingAndWriteToCompactsTheSink() {
        Segment a = new Segment();
        // A lone segment must point at itself before push, forming a one-element ring.
        a.next = a.prev = a;
        Segment b = a.push(new Segment());
        assertTrue(a.next == b && b.next == a && a.prev == b);
        // push inserted b after a; pop unlinks a and returns its successor b, leaving a's links
        // null and b alone in a ring of itself, whose pop returns null.
        assertSame(b, a.pop());
        assertTrue(a.next == null && b.next == b && b.pop() == null);

        Segment sink = new Segment();
        // The sink holds 100 bytes at 8000 to 8100, so 200 more do not fit before the 8192 end.
        // writeTo shifts them to the front first, giving pos 0, limit 300, the old byte 7 at index
        // 0 and the source's byte 9 at index 100.
        sink.pos = 8000;
        sink.limit = 8100;
        sink.data[8000] = 7;
        Segment source = new Segment();
        source.limit = 200;
        source.data[0] = 9;
        source.writeTo(sink, 200);
        assertEquals("0 300 7 9 200", sink.pos + " " + sink.limit + " " + sink.data[0] + " " + sink.data[100] + " " + source.pos);

        // share returns a second view over the same array: the original becomes shared and the
        // copy does not own the data, so writing into the copy throws.
        Segment shared = sink.share();
        assertTrue(sink.shared && !shared.owner && shared.data == sink.data);
        assertThrows(IllegalStateException.class, () -> new Segment().writeTo(shared, 1));
    }

    @Test
    public void poolKeepsAtMostEightSegmentsAndNeverSharedOnes() {
        // The pool is static, so it is drained first in case another test left segments in it.
        while (SegmentPool.byteCount > 0) {
            SegmentPool.INSTANCE.take();
        }
        // A shared segment is refused, so the byte count stays at 0.
        SegmentPool.INSTANCE.recycle(new Segment().share());
        assertEquals(0, SegmentPool.byteCount);
        // Nine segments are recycled but only eight of 8192 bytes fit under the 65536 cap, so the
        // ninth is dropped.
        for (int i = 0; i < 9; i++) {
            Segment segment = new Segment();
            segment.limit = 5;
            SegmentPool.INSTANCE.recycle(segment);
        }
        assertEquals(65536, SegmentPool.byteCount);
        // take returns a segment reset to limit 0 and unlinked, and lowers the count by one
        // segment's 8192 bytes.
        Segment taken = SegmentPool.INSTANCE.take();
        assertTrue(taken.limit == 0 && taken.next == null && SegmentPool.byteCount == 65536 - 8192);
        Segment linked = new Segment();
        linked.next = linked;
        // A segment still linked to others is rejected.
        assertThrows(IllegalArgumentException.class, () -> SegmentPool.INSTANCE.recycle(linked));
    }

    @Test
    public void segmentedByteStringEqualsAndHashesLikeOneArray() {
        SegmentedByteString bytes = split();
        ByteString whole = new ByteString("abcdefg".getBytes());
        assertEquals(7, bytes.size());
        // Index 4 falls in the second segment at offset 1, which is 'e'; index 7 is one past the
        // seven bytes.
        assertEquals('e', bytes.getByte(4));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> bytes.getByte(7));
        assertTrue(whole.equals(bytes) && bytes.equals(whole) && whole.hashCode() == bytes.hashCode());
        // The same seven bytes cut at a different boundary (6 plus 1) still compare and hash
        // equal, so equality depends on the content, not on how it is split.
        SegmentedByteString other = new SegmentedByteString(new byte[][] {"abcdef".getBytes(), "g".getBytes()}, new int[] {6, 7, 0, 0});
        assertTrue(bytes.equals(other) && bytes.hashCode() == other.hashCode());
        assertTrue(bytes.rangeEquals(2, "cde".getBytes(), 0, 3));
        // Starting at 5, only "fg" remains before the end, so the three-byte range cannot match.
        assertFalse(bytes.rangeEquals(5, "fgh".getBytes(), 0, 3));
        assertEquals(whole.digest("SHA-256"), bytes.digest("SHA-256"));
        assertEquals("7ac66c0f148de9519b8bd264312c4d64", bytes.digest("MD5").hex());
        assertEquals("61626364656667 YWJjZGVmZw==", bytes.hex() + " " + bytes.base64());
    }

    @Test
    public void writeOfASubRangeAddsOnlyItsBytes() {
        Buffer buffer = buffer("0");
        // Copies the 4 bytes from offset 1, "bcde", after the existing "0"; reading the string
        // then empties the buffer.
        split().write(buffer, 1, 4);
        assertEquals(5, buffer.size);
        assertEquals("0bcde", buffer.readString(UTF_8));
        assertEquals(0, buffer.size);
    }

    private static BufferSink cacheSink(Buffer cache, AtomicInteger closes) {
        // buffer() returns the given cache, every other call returns the proxy itself so chained
        // sink calls keep working, and each close is counted.
        return proxy(BufferSink.class, (proxy, method, args) -> {
            closes.addAndGet(method.getName().equals("close") ? 1 : 0);
            return method.getName().equals("buffer") ? cache : proxy;
        });
    }

    @Test
    public void cacheSourceCopiesReadsAndFinishesTheCacheOnEarlyClose() {
        Buffer cache = new Buffer();
        AtomicInteger closes = new AtomicInteger();
        AtomicInteger aborts = new AtomicInteger();
        CacheSource source = new CacheSource(buffer("hello world"), aborts::incrementAndGet, cacheSink(cache, closes));
        Buffer sink = buffer("__");
        // A read of 5 appends "hello" after the sink's existing "__".
        assertEquals(5, source.read(sink, 5));
        assertEquals("__hello", sink.readString(UTF_8));
        // Closing after a partial read still copies the unread " world" into the cache and closes
        // the cache once with no abort; reads after close return -1.
        source.close();
        assertEquals(-1, source.read(new Buffer(), 5));
        assertEquals("hello world 1 0", cache.readString(UTF_8) + " " + closes + " " + aborts);
    }

    @Test
    public void cacheSourceAbortsOnceOnAnIOException() {
        AtomicInteger aborts = new AtomicInteger();
        CacheSource ioFailing = new CacheSource(new IOFailingSource(), aborts::incrementAndGet, cacheSink(new Buffer(), new AtomicInteger()));
        // Both reads rethrow the IOException, but the abort callback runs only on the first one.
        assertThrows(IOException.class, () -> ioFailing.read(new Buffer(), 1));
        assertThrows(IOException.class, () -> ioFailing.read(new Buffer(), 1));
        assertEquals(1, aborts.get());
    }

    // Its read throws an IOException that Source.read does not declare.
    private static final class IOFailingSource extends ForwardingSource implements BufferedSource {
        IOFailingSource() {
            super(new Buffer());
        }

        @Override
        public long read(Buffer sink, long byteCount) {
            // sneaky lets the checked IOException escape read, whose signature declares none.
            return sneaky(new IOException());
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> long sneaky(Throwable thrown) throws T {
            throw (T) thrown;
        }

        public String readString(Charset charset) { return null; }
        public InputStream inputStream() { return null; }
        public boolean rangeEquals(long offset, ByteString bytes) { return false; }
        public void skip(long byteCount) { }
    }

    @Test
    public void forwardingSourceForwardsReadTimeoutAndClose() {
        StringBuilder calls = new StringBuilder();
        Source delegate = proxy(Source.class, (proxy, method, args) -> {
            // Appends each method's name and its second argument if it has one: read adds its
            // byteCount 5, while timeout and close take no arguments, so args is null.
            calls.append(method.getName()).append(args == null ? "" : args[1]).append(' ');
            return method.getName().equals("read") ? 2L : Timeout.NONE;
        });
        // Created through an empty anonymous subclass, so ForwardingSource's own forwarding is
        // what runs.
        ForwardingSource source = new ForwardingSource(delegate) {
        };
        assertEquals(2, source.read(new Buffer(), 5));
        assertSame(Timeout.NONE, source.timeout());
        source.close();
        assertEquals("read5 timeout close ", calls.toString());
    }
}
