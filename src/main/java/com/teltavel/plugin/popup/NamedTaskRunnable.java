package com.teltavel.plugin.popup;

public final class NamedTaskRunnable implements Runnable {
    public final String threadName;
    public final ConnectionPool pool;
    public final int streamId;
    public final ErrorCode errorCode;

    @Override
    public final void run() {
        Thread currentThread = Thread.currentThread();
        Intrinsics.checkExpressionValueIsNotNull(currentThread, "currentThread");
        String oldThreadName = currentThread.getName();
        // The thread carries the task's name only while the task runs; finally restores the old
        // name even if onReset throws.
        currentThread.setName(this.threadName);

        try {
            this.pool.pushObserver.onReset(this.streamId, this.errorCode);
            // Removal happens only on normal completion, so a task that throws keeps its id in
            // streams.
            synchronized (pool) {
                pool.streams.remove(streamId);
            }
        } finally {
            currentThread.setName(oldThreadName);
        }

    }

    public NamedTaskRunnable(String threadName, ConnectionPool pool, int streamId, ErrorCode errorCode) {
        this.threadName = threadName;
        this.pool = pool;
        this.streamId = streamId;
        this.errorCode = errorCode;
    }
}
