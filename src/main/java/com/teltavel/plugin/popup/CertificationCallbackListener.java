package com.teltavel.plugin.popup;

/**
 * Takes the certification state read from the assistant, applies it and checks again.
 */
public class CertificationCallbackListener implements ValueListener {

    public final FloatWindowManager manager;

    public CertificationCallbackListener(FloatWindowManager manager) {
        this.manager = manager;
    }

    @Override
    public void onChanged(int state) {
        // Only 0 and above is applied; -1 and -2 leave the stored state as it is, but the check
        // still runs.
        if (state >= 0) {
            AntiAddictionManager.applyCertificationResult(state);
        }
        manager.scheduleCheck();
    }
}
