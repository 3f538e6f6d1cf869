package com.teltavel.plugin.popup;

import java.io.IOException;

/**
 * Runs one cleaner pass for a stream under a temporary thread name.
 */
public final class ConnectionCleanupTask implements Runnable {
   @Override
   public final void run() {
      String oldName = this.threadName;
      Thread currentThread = Thread.currentThread();
      Intrinsics.checkExpressionValueIsNotNull(currentThread, "currentThread");
      String oldName1 = currentThread.getName();
      // The finally block restores the previous thread name even when an exception escapes.
      currentThread.setName(oldName);

      try {
         // An IOException here or from the writer is swallowed, and the stream stays in
         // pool.streams.
         boolean cancelStream = this.pool.cleaner.a(this.streamId, this.request, this.pingInterval, this.finished);
         if (cancelStream) {
            this.pool.writer.a(this.streamId, ErrorCode.CANCEL);
         }

         // Cancelled or finished streams leave the map. The pool's lock guards streams.
         if (cancelStream || this.finished) {
            synchronized(this.pool) {
               this.pool.streams.remove(this.streamId);
            }
         }
      } catch (IOException ignored) {
      } finally {
         currentThread.setName(oldName1);
      }

   }

   public ConnectionCleanupTask(String threadName, ConnectionPool connectionPool, int streamId, Buffer request, int pingInterval, boolean finished) {
      this.threadName = threadName;
      this.pool = connectionPool;
      this.streamId = streamId;
      this.request = request;
      this.pingInterval = pingInterval;
      this.finished = finished;
   }

   public final String threadName;
   public final ConnectionPool pool;
   public final int streamId;
   public final Buffer request;
   public final int pingInterval;
   public final boolean finished;
}
