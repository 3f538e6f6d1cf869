package com.teltavel.plugin.popup;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The HTTP/2 push state of a connection: the observer of pushed streams, the writer of stream
 * resets, and the ids of the pushed streams still open. Guard {@code streams} with this pool's lock.
 */
public final class ConnectionPool {
    public final PushObserver pushObserver;
    public final StreamWriter writer;
    /**
     * Iteration follows the order in which ids were added. The set does no locking of its own.
     */
    public final Set<Integer> streams = new LinkedHashSet<>();

    public ConnectionPool(PushObserver pushObserver, StreamWriter writer) {
        this.pushObserver = pushObserver;
        this.writer = writer;
    }

    /** Told about pushed streams. */
    public interface PushObserver {
        /**
         * byteCount bytes of a pushed stream's data arrived in source; last when the stream ended.
         * True cancels the stream.
         */
        boolean onData(int streamId, Buffer source, int byteCount, boolean last) throws IOException;

        /** A pushed stream was reset with errorCode. */
        void onReset(int streamId, ErrorCode errorCode);
    }

    /** Writes frames to the peer. */
    public interface StreamWriter {
        /** Resets the stream with errorCode. */
        void resetStream(int streamId, ErrorCode errorCode) throws IOException;
    }
}
