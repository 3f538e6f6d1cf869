/*
 * Checks AntiAddictionManager against a plug-in started on the local test server with a config
 * whose on_off switch is turned off. Each test reads back the certification state from the global
 * certification manager, the log lines and MMKV's default store. Together they check that marking,
 * syncing, applying and saving a certification each leave the expected state, dialog, log tag or
 * stored value.
 */
package com.teltavel.plugin.popup;

import static com.teltavel.plugin.example.HostExample.awaitDialog;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.util.Base64;

import com.teltavel.plugin.example.HostExample;
import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** AntiAddictionManager (job 9), on a started plug-in with anti-addiction off so no check interferes. */
public class AntiAddictionTest extends PluginTestBase {

    @Before
    public void start() throws Exception {
        // The replace only changes the config if CONFIG contains exactly "\"on_off\":true" with no
        // spaces; otherwise the server gets it unchanged.
        serve("config.json", CONFIG.replace("\"on_off\":true", "\"on_off\":false"));
        startServer();
        startPlugin();
    }

    private static int state() {
        return PluginGlobals.INSTANCE.certificationManager.getState();
    }

    /** The last log line after one more event, so it carries the tag as it is now. */
    private String nextLog() throws Exception {
        PluginGlobals.INSTANCE.logReporter.recordEvent("e", null);
        List<String> lines = logLines();
        // Only the last line is looked at, so a tag written earlier in the test cannot make an
        // assertion pass.
        return lines.get(lines.size() - 1);
    }

    @Test
    public void markAdultAndMinorStoreTagAndShowTheirDialog() throws Exception {
        Robolectric.buildActivity(HostExample.GameActivity.class).setup();
        AntiAddictionManager.markAdult();
        Dialog notice = awaitDialog(null);
        assertTrue(notice instanceof NoticeDialog);
        // State 1 goes with the adult tag, and state 0 below goes with the minor tag.
        assertEquals(1, state());
        assertTrue(nextLog().contains("\"tag\":\"成年人\""));
        notice.dismiss();
        AntiAddictionManager.markMinor();
        assertTrue(awaitDialog(notice) instanceof MinorPromptDialog);
        assertEquals(0, state());
        assertTrue(nextLog().contains("\"tag\":\"未成年人\""));
    }

    @Test
    public void assistantAnswersMinusThreeUntilInstalledThenWhatWasSynced() throws Exception {
        // A copy-on-write list, because the status callbacks are awaited instead of being assumed
        // to run on the test thread.
        List<Integer> states = new CopyOnWriteArrayList<>();
        // Before the assistant is installed the answer is -3; after version 534 is installed and
        // an adult certification is synced, the second fetch answers 1.
        AntiAddictionManager.fetchAntiAddictionStatus(app, states::add);
        HostExample.installAssistant(app, 534);
        AntiAddictionManager.syncCertification("张三", ADULT);
        AntiAddictionManager.fetchAntiAddictionStatus(app, states::add);
        await(() -> states.size() == 2);
        assertEquals(List.of(-3, 1), states);
    }

    @Test
    public void appliedResultIsStoredFlaggedAndReported() throws Exception {
        AntiAddictionManager.applyCertificationResult(1);
        assertEquals(1, state());
        // The false default means this passes only if applyCertificationResult actually stored
        // true.
        assertTrue(MMKV.defaultMMKV().decodeBool("certificationChannel", false));
        List<String> lines = logLines();
        String last = lines.get(lines.size() - 1);
        assertTrue(last.contains("\"event\":\"local_mod_fast_verification_success\""));
        assertTrue(last.contains("\"tag\":\"成年人\""));
    }

    @Test
    public void savedCertificationIsBase64AndEmptyStaysEmpty() {
        MMKV kv = MMKV.defaultMMKV();
        AntiAddictionManager.saveCertification(true, ADULT, "张三");
        assertTrue(kv.decodeBool("delayCertificationState", false));
        // Base64 flag 0 is Base64.DEFAULT; the stored ID and name must decode back to exactly what
        // was saved.
        assertEquals(ADULT, new String(Base64.decode(kv.decodeString("certificationId", ADULT), 0), UTF_8));
        assertEquals("张三", new String(Base64.decode(kv.decodeString("certificationName", ""), 0), UTF_8));
        AntiAddictionManager.saveCertification(false, "", "");
        // The true default for decodeBool and the null defaults for decodeString make these checks
        // fail unless the save wrote false and empty strings, not merely left the keys unset.
        assertFalse(kv.decodeBool("delayCertificationState", true));
        assertEquals("", kv.decodeString("certificationId", null));
        assertEquals("", kv.decodeString("certificationName", null));
    }
}
