/*
 * Drives the minor's prompt through a full plug-in start with a chosen network time, then checks
 * the play-window logic and the buttons the prompt offers. prompt() must run first in each test.
 * It starts the server and the plug-in, stores the state, sets the clock and opens the game, then
 * returns the dialog the check shows. allowed() then rewrites the first cycle of the live
 * anti-addiction setting and moves the clock before asking that dialog.
 */
package com.teltavel.plugin.popup;

import static com.teltavel.plugin.example.HostExample.awaitDialog;
import static com.teltavel.plugin.example.HostExample.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;

import com.teltavel.plugin.main.logic.EpNetworkTime;
import com.teltavel.plugin.main.logic.model.AntiAddictionSetting;
import com.tencent.mmkv.MMKV;

import org.junit.Test;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;

/** The minor's prompt (job 7), shown by the check for a stored minor. */
public class MinorPromptTest extends PluginTestBase {

    private MinorPromptDialog prompt(int day, int hour, int minute, int second) throws Exception {
        startServer();
        startPlugin();
        // This is stored before the game opens, because the check reads it when the activity
        // appears.
        MMKV.defaultMMKV().encode("antiAddictionState", 0);
        at(day, hour, minute, second);
        return (MinorPromptDialog) openGame();
    }

    /** That local time on a day of January 2024. */
    private static long time(int day, int hour, int minute, int second) {
        return LocalDateTime.of(2024, 1, day, hour, minute, second)
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** Sets the plug-in's network time to that time. */
    private static void at(int day, int hour, int minute, int second) {
        EpNetworkTime time = PluginGlobals.INSTANCE.networkTime;
        // Pairing the target time with the current elapsed realtime makes the network clock read
        // that time now and advance from it.
        time.networkTimeAtSync = time(day, hour, minute, second);
        time.elapsedTimeAtSync = SystemClock.elapsedRealtime();
        time.synced = true;
    }

    /** Whether play is allowed at that time with one period on the listed days. */
    private static boolean allowed(MinorPromptDialog dialog, String days, String period, int day, int hour, int minute) {
        AntiAddictionSetting.CycleDTO cycle = PluginGlobals.INSTANCE.configManager.getAntiAddictionSetting().cycle.get(0);
        // The setting object is the plug-in's own, so each call overwrites its first cycle. Days
        // are day-of-week numbers: January 5, 2024 is a Friday, which is day 5.
        cycle.day = Arrays.asList(days.split(","));
        // A period such as "22:00-02:00" splits into start 22:00 (chars 0-4) and end 02:00 (from
        // char 6 on).
        cycle.start = period.substring(0, 5);
        cycle.end = period.substring(6);
        at(day, hour, minute, 0);
        return dialog.isPlayAllowedNow();
    }

    @Test
    public void playIsAllowedInSameDayOvernightAndTwoDayPeriods() throws Exception {
        MinorPromptDialog dialog = prompt(1, 12, 0, 0);
        assertTrue(allowed(dialog, "5", "20:00-21:00", 5, 20, 0));
        // The 20:00 start is inside the period. One minute before it is outside, and so is the
        // 21:00 end itself.
        assertFalse(allowed(dialog, "5", "20:00-21:00", 5, 19, 59));
        assertFalse(allowed(dialog, "5", "20:00-21:00", 5, 21, 0));
        assertFalse(allowed(dialog, "5", "20:00-21:00", 6, 20, 30));
        // An overnight period on day 5 still covers the next morning: 02:00 on the 6th is allowed,
        // 02:01 is not.
        assertTrue(allowed(dialog, "5", "22:00-02:00", 5, 23, 0));
        assertTrue(allowed(dialog, "5", "22:00-02:00", 6, 2, 0));
        assertFalse(allowed(dialog, "5", "22:00-02:00", 6, 2, 1));
        assertTrue(allowed(dialog, "5,6", "20:00-21:00", 6, 20, 30));
        // The cutoff is stored as HHMM, here 21:00 taken from the matching period.
        assertEquals(2100, dialog.cutoffTime);
        AntiAddictionSetting.CycleDTO morning = new AntiAddictionSetting.CycleDTO();
        morning.day = Arrays.asList("6");
        morning.start = "10:00";
        morning.end = "11:00";
        PluginGlobals.INSTANCE.configManager.getAntiAddictionSetting().cycle.add(morning);
        // A second cycle on the same day that does not contain 20:30 leaves the cutoff at the
        // matching period's 21:00.
        assertTrue(allowed(dialog, "6", "20:00-21:00", 6, 20, 30));
        assertEquals(2100, dialog.cutoffTime);
    }

    @Test
    public void enterWaitsUntilTheCutoffAndPromptsAgain() throws Exception {
        // Friday at 20:30:45 falls in the default config's 20:00-21:00 window for days 5-7, so the
        // prompt offers entering.
        MinorPromptDialog dialog = prompt(5, 20, 30, 45);
        assertTrue(texts(dialog).contains("进入游戏"));
        dialog.confirmView.performClick();
        assertFalse(dialog.isShowing());
        Dialog next = awaitDialog(dialog);
        // awaitDialog alone moves the clock by 100 s at most, so the wait took it to the cutoff.
        long now = PluginGlobals.INSTANCE.networkTime.getCurrentTime();
        assertTrue(now >= time(5, 21, 0, 0) && now < time(5, 21, 2, 0));
        // At the cutoff the check finds play no longer allowed, and the new prompt offers only
        // exiting.
        assertTrue(texts(next).contains("退出游戏"));
    }

    @Test
    public void withoutASettingOnlyExitIsOffered() throws Exception {
        MinorPromptDialog dialog = prompt(5, 20, 30, 0);
        dialog.dismiss();
        // Clearing the setting and re-running the check shows the prompt with no play window at
        // all.
        PluginGlobals.INSTANCE.configManager.remoteConfig.antiAddictionSetting = null;
        PluginGlobals.INSTANCE.floatWindowManager.showCertificationDialog();
        MinorPromptDialog next = (MinorPromptDialog) awaitDialog(dialog);
        assertEquals("退出游戏", next.confirmView.getText().toString());
        assertTrue(next.contentView.getText().toString().endsWith("无法进行游戏"));
    }
}
