/*
 * Runs the plug-in under Robolectric with the host example, checking how the top-activity check
 * reacts to activities and how the game-start event is logged. The check keeps polling on the main
 * handler until an attachable activity is in front. It then shows a dialog tied to that activity,
 * tracked per activity until the activity is destroyed. gameStarts() reads the log file back to
 * count the events sent.
 */
package com.teltavel.plugin.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.teltavel.plugin.example.HostExample;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class RuntimeTest extends PluginTestBase {

    @Test
    public void checkShowsADialogOnlyOnAnAttachableActivityAndDropsItWithIt() throws Exception {
        startServer();
        FloatWindowManager manager = startPlugin();
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        // This gives the check simulated time for several runs. A plain Activity is not
        // attachable, so the check keeps polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(manager.mainHandler.hasCallbacks(manager.checkTopActivityTask));
        assertEquals(null, ShadowDialog.getLatestDialog());

        ActivityController<HostExample.GameActivity> game = Robolectric.buildActivity(HostExample.GameActivity.class).setup();
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(HostExample.texts(dialog).contains("未安装助手"));
        // Polling stops once a dialog is shown for an attachable activity.
        assertFalse(manager.mainHandler.hasCallbacks(manager.checkTopActivityTask));
        assertEquals(1, manager.getDialogCount(game.get()));
        assertEquals(1, manager.activeDialogs.get(game.get()).size());

        game.pause().stop().destroy();
        // Destroying the activity dismisses its dialog and drops its map entry, so no key outlives
        // its activity.
        assertFalse(dialog.isShowing());
        assertEquals(0, manager.getDialogCount(game.get()));
        assertFalse(manager.activeDialogs.containsKey(game.get()));

        // A class list in mod_config replaces the content test: a substring of the class name.
        PluginGlobals.INSTANCE.packConfig.mainPluginConfig.attachActivityConfig.attachClassName = List.of("app.Activ");
        // "android.app.Activity" contains "app.Activ", so the plain activity now qualifies. The
        // game activity's nested class name does not contain it.
        assertTrue(manager.isAttachActivity(plain));
        assertFalse(manager.isAttachActivity(game.get()));
    }

    @Test
    public void gameStartIsSentOnceWithTheDeviceInfoAfterTheReporterIsReady() throws Exception {
        startServer();
        // An activity before the start loads the framework once, so the ones below start quickly.
        Robolectric.buildActivity(Activity.class).setup();
        PluginGlobals.start(app);
        // The start-up waits on the network time's lock before the reporter is ready.
        synchronized (PluginGlobals.INSTANCE.networkTime) {
            // Activities created while the lock is held must not produce a game-start line.
            for (int i = 0; i < 3; i++) {
                Robolectric.buildActivity(Activity.class).setup();
            }
            Thread.sleep(200);
            assertTrue(gameStarts().isEmpty());
        }
        // Once the lock is released, exactly one game-start line appears for the four activities.
        await(() -> gameStarts().size() == 1);
        Robolectric.buildActivity(Activity.class).setup();
        // A later activity is given time to log, yet no second line is added.
        Thread.sleep(300);
        List<JsonObject> sent = gameStarts();
        assertEquals(1, sent.size());
        JsonObject content = sent.get(0);
        assertEquals(app.getPackageName(), content.get("package_name").getAsString());
        assertEquals("android 1.0.0 1.4.4 true", content.get("platform").getAsString() + " " + content.get("version_name").getAsString()
                + " " + content.get("plugin_version").getAsString() + " " + content.get("first_start").getAsString());
    }

    private List<JsonObject> gameStarts() {
        List<JsonObject> found = new ArrayList<>();
        try {
            for (String line : logLines()) {
                // Each line is a JSON object whose content member holds the event. A malformed
                // line fails the test through the catch below.
                JsonObject content = JsonParser.parseString(line).getAsJsonObject().getAsJsonObject("content");
                if ("local_mod_game_start".equals(content.get("event").getAsString())) {
                    found.add(content);
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return found;
    }
}
