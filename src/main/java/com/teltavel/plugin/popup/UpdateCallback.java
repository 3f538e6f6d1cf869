package com.teltavel.plugin.popup;

import bolts.Continuation;
import bolts.Task;

/**
 * Continues the digest fetch: waits for an attachable activity, then shows the update prompt.
 */
public class UpdateCallback implements Continuation<Void, Void> {

    public final UpdateChecker updateChecker;

    public UpdateCallback(UpdateChecker updateChecker) {
        this.updateChecker = updateChecker;
    }

    @Override
    public Void then(Task<Void> task) {
        // All the work is in FloatWindowManager; this class only carries the checker into the
        // continuation.
        return FloatWindowManager.waitForActivityThenNotify(updateChecker, task);
    }
}
