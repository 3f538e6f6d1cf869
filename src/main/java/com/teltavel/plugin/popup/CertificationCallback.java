package com.teltavel.plugin.popup;

import bolts.Task;

import com.teltavel.plugin.main.logic.certification.BadRequest;
import com.teltavel.plugin.main.logic.certification.MinorBody;

/**
 * Applies the server's answer to a certification: an accepted one is saved, synced to the
 * assistant and marks the user adult or minor; a refused one shows the server's reason.
 */
public class CertificationCallback implements ReportCallback {

    public final FloatWindowManager manager;
    public final String realName;
    public final String idCard;

    public CertificationCallback(FloatWindowManager manager, String realName, String idCard) {
        this.manager = manager;
        this.realName = realName;
        this.idCard = idCard;
    }

    @Override
    public void onSuccess(MinorBody minorBody) {
        // An answer came, so the pair is saved without the delayed mark and is not re-sent at a
        // later start.
        AntiAddictionManager.saveCertification(false, idCard, realName);
        if (AntiAddictionManager.isHostAppSupported()) {
            AntiAddictionManager.syncCertification(realName, idCard);
        }
        // The server's minor flag alone decides which mark is set.
        if (minorBody.minor) {
            AntiAddictionManager.markMinor();
        } else {
            AntiAddictionManager.markAdult();
        }
    }

    @Override
    public void onError(BadRequest badRequest, StringPair deviceInfo) {
        // An answer came, so the certification is no longer waiting to be re-sent.
        AntiAddictionManager.saveCertification(false, deviceInfo.key, deviceInfo.value);
        // A missing body or message falls back to a fixed text.
        String message = badRequest == null || badRequest.message == null ? "实名认证失败" : badRequest.message;
        // A dialog must be shown on the main thread; this callback may run elsewhere.
        Task.UI_THREAD_EXECUTOR.execute(() -> manager.showMessageDialog(message));
    }
}
