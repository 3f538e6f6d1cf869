/*
 * Delivers data pushed on one stream to the pool's push observer while the current thread carries
 * a given name. If the observer returns true, the stream is reset with CANCEL. A cancelled or
 * finished stream is then removed from the pool's stream map while holding the pool's lock. The
 * thread's earlier name is restored in finally, and an IOException ends the run without
 * rethrowing.
 */
package com.teltavel.plugin.popup;

import java.io.IOException;

/**
 * Hands data pushed on one stream to the push observer under a temporary thread name.
 */
public final class ConnectionCleanupTask implements Runnable {
   @Override
   public final void run() {
      Thread currentThread = Thread.currentThread();
      Intrinsics.checkExpressionValueIsNotNull(currentThread, "currentThread");
      String oldName = currentThread.getName();
      currentThread.setName(this.threadName);

      try {
         // A true return means cancel. For example, true with finished false still sends the
         // CANCEL reset and then removes the stream.
         boolean cancelStream = this.pool.pushObserver.onData(this.streamId, this.source, this.byteCount, this.finished);
         if (cancelStream) {
            this.pool.writer.resetStream(this.streamId, ErrorCode.CANCEL);
         }

         if (cancelStream || this.finished) {
            synchronized(this.pool) {
               this.pool.streams.remove(this.streamId);
            }
         }
      } catch (IOException ignored) {
      } finally {
         // Runs on every exit path, including when resetStream throws IOException, so the thread
         // always gets its earlier name back.
         currentThread.setName(oldName);
      }

   }

   public ConnectionCleanupTask(String threadName, ConnectionPool connectionPool, int streamId, Buffer source, int byteCount, boolean finished) {
      this.threadName = threadName;
      this.pool = connectionPool;
      this.streamId = streamId;
      this.source = source;
      this.byteCount = byteCount;
      this.finished = finished;
   }

   public final String threadName;
   public final ConnectionPool pool;
   public final int streamId;
   public final Buffer source;
   public final int byteCount;
   public final boolean finished;
}
