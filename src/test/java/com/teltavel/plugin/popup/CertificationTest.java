/*
 * Runs certification scenarios against the local test server and a plug-in that start launches,
 * with the assistant app installed at a chosen version or absent. Most tests open the game, then
 * check which dialog appears, what message it shows, the state held by the global certification
 * manager and the flags left in MMKV. The report test calls DeviceReporter directly, and the form
 * test drives CertificationActivity's inputs.
 */
package com.teltavel.plugin.popup;

import static com.teltavel.plugin.example.HostExample.awaitDialog;
import static com.teltavel.plugin.example.HostExample.click;
import static com.teltavel.plugin.example.HostExample.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.teltavel.plugin.example.HostExample;
import com.teltavel.plugin.main.logic.certification.BadRequest;
import com.teltavel.plugin.main.logic.certification.MinorBody;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Certification: the check's states (job 6), the request (job 8) and the real-name form (job 10). */
public class CertificationTest extends PluginTestBase {

    /** Starts the plug-in with the assistant at that version, none for 0. */
    private FloatWindowManager start(int assistant) throws Exception {
        startServer();
        if (assistant > 0) {
            HostExample.installAssistant(app, assistant);
        }
        return startPlugin();
    }

    private static int state() {
        return PluginGlobals.INSTANCE.certificationManager.getState();
    }

    @Test
    public void delayedCertificationIsResentAndAnAdultGetsTheNotice() throws Exception {
        start(0);
        // A delayed certification saved before the game opens is sent when it opens. The adult ID
        // brings the notice and state 1, and clears the delay flag; the true default proves that
        // false was written.
        AntiAddictionManager.saveCertification(true, ADULT, "张三");
        assertTrue(openGame() instanceof NoticeDialog);
        assertEquals(1, state());
        assertFalse(MMKV.defaultMMKV().decodeBool("delayCertificationState", true));
    }

    @Test
    public void messageNamesWhyTheAssistantHasNoCertification() throws Exception {
        FloatWindowManager tracker = start(0);
        Dialog dialog = openGame();
        // With no assistant the message says it is not installed; version 533 is then reported as
        // too old, and 534 as installed but not real-name verified.
        assertTrue(texts(dialog).contains("未安装助手"));
        for (String[] next : new String[][] {{"533", "助手版本过低"}, {"534", "助手未实名"}}) {
            dialog.dismiss();
            HostExample.installAssistant(app, Integer.parseInt(next[0]));
            // scheduleCheck reruns the check on the game that is already open, so the new dialog
            // reflects the version just installed.
            tracker.scheduleCheck();
            dialog = awaitDialog(dialog);
            assertTrue(texts(dialog).contains(next[1]));
        }
    }

    @Test
    public void messageStaysCountedWhenAPromptOverItCloses() throws Exception {
        FloatWindowManager tracker = start(0);
        Dialog message = openGame();
        Activity game = message.getOwnerActivity();
        // An update prompt shown and dismissed over the message must leave the game's dialog count
        // at 1.
        Dialog prompt = new UpdatePromptDialog(game, new DialogParams(game), UpdatePromptDialog.newBuilder(), null);
        prompt.show();
        prompt.dismiss();
        // Idling the main looper runs the callbacks that dismiss queued, before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, tracker.getDialogCount(game));
    }

    @Test
    public void assistantsCertificationIsOfferedAndApplied() throws Exception {
        start(534);
        // With an adult certification synced into assistant 534, opening the game offers a
        // DelayCertificationDialog; clicking 同步 applies it, giving state 1 and setting
        // certificationChannel.
        AntiAddictionManager.syncCertification("张三", ADULT);
        Dialog dialog = openGame();
        assertTrue(dialog instanceof DelayCertificationDialog);
        click(dialog, "同步");
        assertTrue(awaitDialog(dialog) instanceof NoticeDialog);
        assertEquals(1, state());
        assertTrue(MMKV.defaultMMKV().decodeBool("certificationChannel", false));
    }

    @Test
    public void storedAdultGetsTheNoticeAndTakesADifferingAssistantState() throws Exception {
        start(534);
        AntiAddictionManager.syncCertification("李四", MINOR);
        // The stored adult state came through the certificationChannel, so the notice shows first;
        // the assistant holds a minor's certification, and the state later changes to 0, which
        // await polls for.
        MMKV.defaultMMKV().encode("antiAddictionState", 1);
        MMKV.defaultMMKV().encode("certificationChannel", true);
        assertTrue(openGame() instanceof NoticeDialog);
        await(() -> state() == 0);
    }

    @Test
    public void reportHandsBackTheServersAnswer() throws Exception {
        start(0);
        List<Object> answers = new CopyOnWriteArrayList<>();
        ReportCallback callback = new ReportCallback() {
            @Override
            public void onSuccess(MinorBody minorBody) {
                answers.add(minorBody.minor);
            }

            @Override
            public void onError(BadRequest badRequest, StringPair pair) {
                answers.add(badRequest.message + " " + pair.key + " " + pair.value);
            }
        };
        // MINOR is accepted and the answer reports minor as true; the three-character "123" gets a
        // BadRequest, and its message comes back together with the pair that was sent.
        new DeviceReporter().report(new StringPair(MINOR, "李四"), callback);
        await(() -> answers.size() == 1);
        new DeviceReporter().report(new StringPair("123", "李四"), callback);
        await(() -> answers.size() == 2);
        // With the server stopped, the third report calls neither callback; joining the threads
        // named "HttpClient " makes sure it had finished before the test asserts only two answers.
        server.stop();
        new DeviceReporter().report(new StringPair(ADULT, "张三"), callback);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("HttpClient ")) {
                thread.join();
            }
        }
        assertEquals(List.of(true, "ID must be 18 characters 123 李四"), answers);
    }

    @Test
    public void formConfirmsOnlyANameAndAnEighteenCharacterIdAndSendsThem() throws Exception {
        start(0);
        click(openGame(), "去实名");
        // The form is built from the intent that clicking 去实名 started.
        CertificationActivity form = Robolectric.buildActivity(CertificationActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // The confirm button enables only with a non-blank name and an 18-character ID: a lone
        // space counts as blank, and ADULT without its first character is one short.
        form.idInput.setText(ADULT);
        assertFalse(form.confirmButton.isEnabled());
        form.nameInput.setText(" ");
        assertFalse(form.confirmButton.isEnabled());
        form.nameInput.setText("张三");
        assertTrue(form.confirmButton.isEnabled());
        form.idInput.setText(ADULT.substring(1));
        assertFalse(form.confirmButton.isEnabled());
        form.idInput.setText(ADULT);
        assertTrue(form.confirmButton.isEnabled());
        // Confirming finishes the form, and the certification it sends later sets state 1.
        form.confirmButton.performClick();
        assertTrue(form.isFinishing());
        await(() -> state() == 1);
    }
}
