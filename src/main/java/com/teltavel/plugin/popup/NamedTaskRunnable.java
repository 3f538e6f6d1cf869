package com.teltavel.plugin.popup;

public final class NamedTaskRunnable implements Runnable {
    public final String threadName;
    public final ConnectionPool taskQueue;
    public final int taskId;
    public final ErrorCode task;

    @Override
    public final void run() {
        String threadName = this.threadName;
        Thread currentThread = Thread.currentThread();
        Intrinsics.checkExpressionValueIsNotNull(currentThread, "currentThread");
        String oldThreadName = currentThread.getName();
        // The thread carries the task's name only while the task runs; finally restores the old
        // name even if execute throws.
        currentThread.setName(threadName);

        try {
            this.taskQueue.cleaner.execute(this.taskId, this.task);
            // Removal happens only on normal completion, so a task that throws keeps its id in
            // streams.
            synchronized (taskQueue) {
                taskQueue.streams.remove(taskId);
            }
        } finally {
            currentThread.setName(oldThreadName);
        }

    }

    public NamedTaskRunnable(String threadName, ConnectionPool taskQueue, int taskId, ErrorCode task) {
        this.threadName = threadName;
        this.taskQueue = taskQueue;
        this.taskId = taskId;
        this.task = task;
    }
}
