/*
 * Drives the update prompt under Robolectric: the tests serve a config and digest, start the
 * server and the plug-in, open the game and act on the dialog that appears. The checks cover the
 * prompt's texts and layout, what each button does, the minors prompt coming after it, version
 * comparison, how the jump helper toggles the host's interception, and how the dialog base tracks
 * showing and handles touches on its mask.
 */
package com.teltavel.plugin.popup;

import static com.teltavel.plugin.example.HostExample.awaitDialog;
import static com.teltavel.plugin.example.HostExample.click;
import static com.teltavel.plugin.example.HostExample.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.plugin.universal.protocol.JumpInterceptControl;
import com.teltavel.plugin.example.HostExample;
import com.tencent.mmkv.MMKV;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The update prompt (job 5), the jump it makes (job 14) and the dialog base it is built on (job 15). */
public class UpdatePromptTest extends PluginTestBase {

    /** Starts the plug-in with a newer digest and that update switch on; the prompt the check shows. */
    private UpdatePromptDialog prompt(String update, boolean assistant) throws Exception {
        // Passing "false" keeps the anti-addiction switch off, unlike the minors test.
        serveUpdate(update, "false");
        startServer();
        if (assistant) {
            HostExample.installAssistant(app, 534);
        }
        startPlugin();
        // The cast fails the test with ClassCastException if the first dialog is not the update
        // prompt.
        return (UpdatePromptDialog) openGame();
    }

    /** Serves a newer digest and a config with that update switch and anti-addiction switch. */
    private void serveUpdate(String update, String onOff) throws Exception {
        // Plain string replacement on CONFIG: "toast_update":false becomes
        // "toast_update":true,"toast_update_tips":"新版本", and "on_off":true takes the onOff text;
        // text that is not found is left as it was.
        serve("config.json", CONFIG.replace("\"" + update + "\":false", "\"" + update + "\":true,\""
                + update + "_tips\":\"新版本\"").replace("\"on_off\":true", "\"on_off\":" + onOff));
        serve("digest.json", "{\"apk_digest_list\":[{\"package_name\":\"" + app.getPackageName()
                + "\",\"version\":\"1.0.1\"}]}");
    }

    /** After layout the title, the text and each shown button have a size and none overlaps another. */
    private static void assertLaidOutApart(UpdatePromptDialog dialog) {
        List<Rect> placed = new ArrayList<>();
        // Hidden views are skipped, so a dialog showing one button still passes.
        for (View view : new View[] {dialog.titleView, dialog.contentView, dialog.negativeButton, dialog.positiveButton}) {
            if (view.getVisibility() == View.VISIBLE) {
                Rect rect = new Rect();
                view.getHitRect(rect);
                assertFalse(rect.isEmpty());
                // Each rect is tested against all earlier ones, so every pair of shown views is
                // checked once.
                assertTrue(placed.stream().noneMatch(other -> Rect.intersects(rect, other)));
                placed.add(rect);
            }
        }
    }

    @Test
    public void cancelRecordsTheEventClosesAndChecksAgain() throws Exception {
        UpdatePromptDialog dialog = prompt("toast_update", false);
        assertEquals("[提示, 新版本, 取消, 前往更新]", texts(dialog).toString());
        assertLaidOutApart(dialog);
        FloatWindowManager tracker = PluginGlobals.INSTANCE.floatWindowManager;
        // The top-activity check is not queued before cancel, so the later assert shows that
        // cancel queued it.
        assertFalse(tracker.mainHandler.hasCallbacks(tracker.checkTopActivityTask));
        click(dialog, "取消");
        assertFalse(dialog.isShowing());
        assertTrue(tracker.mainHandler.hasCallbacks(tracker.checkTopActivityTask));
        assertTrue(logLines().stream().anyMatch(l -> l.contains("\"event\":\"提示更新\",\"action\":\"取消\"")));
    }

    @Test
    public void minorsPromptWaitsUntilTheUpdatePromptCloses() throws Exception {
        serveUpdate("toast_update", "true");
        startServer();
        startPlugin();
        // Stores 0 under antiAddictionState in the default MMKV before the game opens; with on_off
        // true the test expects the minors prompt to follow.
        MMKV.defaultMMKV().encode("antiAddictionState", 0);
        Dialog dialog = openGame();
        assertTrue(dialog instanceof UpdatePromptDialog);
        // Only one dialog is tracked while the update prompt shows, so the minors prompt is held
        // back.
        assertEquals(1, PluginGlobals.INSTANCE.floatWindowManager.getDialogCount(dialog.getOwnerActivity()));
        click(dialog, "取消");
        assertTrue(awaitDialog(dialog) instanceof MinorPromptDialog);
    }

    @Test
    public void updateOpensTheAssistantWhenInstalled() throws Exception {
        UpdatePromptDialog dialog = prompt("toast_update", true);
        click(dialog, "前往更新");
        assertFalse(dialog.isShowing());
        Intent intent = shadowOf(app).getNextStartedActivity();
        // With the assistant installed, the button opens the assistant's own update link for this
        // package rather than the download page.
        assertEquals("ghzhushou://game/update?package=" + app.getPackageName(), intent.getDataString());
    }

    @Test
    public void forceUpdateHasOneButtonAndStaysAfterOpeningTheDownloadPage() throws Exception {
        UpdatePromptDialog dialog = prompt("force_update", false);
        assertEquals("[提示, 新版本, 前往更新]", texts(dialog).toString());
        assertLaidOutApart(dialog);
        click(dialog, "前往更新");
        // A forced update keeps the prompt open after the button; with no assistant, the download
        // page on the test server is started.
        assertTrue(dialog.isShowing());
        assertEquals("http://127.0.0.1:38517/assistant.apk", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void compareVersionRules() {
        assertEquals(1, UpdateChecker.compareVersion("1.2.1", "1.2"));
        assertEquals(-1, UpdateChecker.compareVersion("1.2", "1.10"));
        assertEquals(0, UpdateChecker.compareVersion("1.2.0.0", "1.2"));
        assertEquals(0, UpdateChecker.compareVersion("beta", "beta"));
        assertThrows(NumberFormatException.class, () -> UpdateChecker.compareVersion("1.a", "1.0"));
    }

    @Test
    public void openUriStartsTheViewWithHostInterceptionOffAroundIt() throws Exception {
        startServer();
        startPlugin();
        // Interception starts on, so the recorded calls show openUri turning it off and then back
        // on.
        JumpInterceptHelper.interceptEnabled = true;
        JumpInterceptControl.calls.clear();
        JumpInterceptHelper.openUri(Uri.parse("https://example.com/a"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/a", intent.getDataString());
        // Masking checks only that NEW_TASK is set, whatever other flags the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // false then true: interception is off while the activity starts and is restored after.
        assertEquals(List.of(false, true), JumpInterceptControl.calls);
    }

    @Test
    public void dialogIsTrackedWhileShownAndRefusesOutsideListeners() throws Exception {
        UpdatePromptDialog dialog = prompt("toast_update", false);
        FloatWindowManager tracker = PluginGlobals.INSTANCE.floatWindowManager;
        Activity game = dialog.getOwnerActivity();
        assertEquals(1, tracker.getDialogCount(game));
        dialog.hide();
        dialog.show();
        assertEquals(2, dialog.showCount);
        dialog.dismiss();
        // The tracker count is read only after pending main-looper tasks run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, tracker.getDialogCount(game));
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, tracker.getDialogCount(game));
        // Outside show, dismiss and cancel listeners are refused, null included.
        assertThrows(UnsupportedOperationException.class, () -> dialog.setOnShowListener(null));
        assertThrows(UnsupportedOperationException.class, () -> dialog.setOnDismissListener(null));
        assertThrows(UnsupportedOperationException.class, () -> dialog.setOnCancelListener(null));
    }

    @Test
    public void touchOnTheMaskOutsideDismissesOnlyWhenAsked() throws Exception {
        UpdatePromptDialog dialog = prompt("toast_update", false);
        MotionEvent outside = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
        // With cancelOnTouchOutside still off, a touch at 0,0, which the test takes as outside the
        // root layout, leaves the dialog shown.
        dialog.maskView.dispatchTouchEvent(outside);
        assertTrue(dialog.isShowing());
        dialog.config.cancelOnTouchOutside = true;
        // A touch just inside the root layout's corner does not dismiss, even with the option on.
        dialog.maskView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                dialog.rootLayout.getLeft() + 1, dialog.rootLayout.getTop() + 1, 0));
        assertTrue(dialog.isShowing());
        dialog.maskView.dispatchTouchEvent(outside);
        assertFalse(dialog.isShowing());
    }
}
