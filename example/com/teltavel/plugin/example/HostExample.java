/*
 * Drives the plugin from the host side under Robolectric. run first starts a server at the base
 * URL found in the packaged mod_config. It then sets the host's version and native library folder,
 * installs the assistant package with its provider, and starts PluginGlobals and a resumed game
 * activity. After that it waits for each dialog the plugin shows and answers it with click, or by
 * filling the certification form. Each wait gets the dialog before it, so a dialog still on top is
 * not taken again. The server is stopped in finally however the run ends.
 */
package com.teltavel.plugin.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gh.gamecenter.AssistantProvider;
import com.google.gson.JsonParser;
import com.teltavel.plugin.popup.CertificationActivity;
import com.teltavel.plugin.popup.PluginGlobals;
import com.teltavel.plugin.stubs.PluginServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part, played under Robolectric: a game app with the assistant installed loads the
 * plugin, opens its game activity and answers each prompt the plugin shows, printing what it sees.
 * Run it with the README's start command; it is not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /** The host's game screen: a SurfaceView as content, as game engines have. */
    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The window holds nothing but this SurfaceView, so a search of the activity's view
            // tree finds only it.
            setContentView(new SurfaceView(this));
        }
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PluginServer server = startServer(app, new File("example/server"));
        try {
            // The host's package info and library folder are set before PluginGlobals.start, so
            // they are already in place whenever start runs.
            setUpHost(app);
            installAssistant(app, 534);
            PluginGlobals.start(app);
            // setup() runs create, start and resume, so the game activity is resumed before the
            // first dialog is awaited.
            ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();

            // With null as previous, any showing dialog counts as the first one.
            Dialog update = awaitDialog(null);
            click(update, "取消");

            // The dismissed update dialog is passed so that getLatestDialog returning it again is
            // not taken as the next dialog.
            Dialog message = awaitDialog(update);
            click(message, "去实名");
            // Robolectric records started activities instead of launching them, so the intent from
            // the click is taken here and replayed through buildActivity.
            Intent form = shadowOf(app).getNextStartedActivity();
            ActivityController<CertificationActivity> formController =
                    Robolectric.buildActivity(CertificationActivity.class, form).setup();
            CertificationActivity activity = formController.get();
            activity.nameInput.setText("张三");
            activity.idInput.setText("110101199001011234");
            // The enabled state is printed after both fields are filled and before the click.
            System.out.println("[host] real-name form filled, confirm enabled: " + activity.confirmButton.isEnabled());
            activity.confirmButton.performClick();
            formController.pause().stop().destroy();

            // The dialog that follows confirmation is only printed, not answered.
            awaitDialog(message);
            game.pause().stop().destroy();
        } finally {
            // Runs even when a wait throws, so the server never outlives the run.
            server.stop();
        }
    }

    /** Starts the stand-in server at mod_config's base URL, serving the JSON files of dataDir. */
    public static PluginServer startServer(Application app, File dataDir) throws Exception {
        String baseUrl;
        // Only main_plugin_config.base_url is read from the asset. If that object or key is
        // missing, an exception is thrown before any server starts.
        try (InputStreamReader reader = new InputStreamReader(app.getAssets().open("modplugin/mod_config"))) {
            baseUrl = JsonParser.parseReader(reader).getAsJsonObject()
                    .getAsJsonObject("main_plugin_config").get("base_url").getAsString();
        }
        // Serves the JSON files of dataDir under baseUrl. start must be called before the plugin
        // makes requests.
        PluginServer server = new PluginServer(baseUrl, dataDir);
        server.start();
        return server;
    }

    /** The assistant app at that version, with its content provider. */
    public static void installAssistant(Application app, int versionCode) {
        PackageInfo assistant = new PackageInfo();
        assistant.packageName = "com.gh.gamecenter";
        // AppUtils.getAppVersionCode reads this value back through getLongVersionCode, so
        // isAppInstalled for this package becomes true.
        assistant.setLongVersionCode(versionCode);
        shadowOf(app.getPackageManager()).installPackage(assistant);
        // Registers the provider under its authority so content queries for it resolve inside the
        // test.
        Robolectric.setupContentProvider(AssistantProvider.class, AssistantProvider.AUTHORITY);
    }

    /** The host's version and its native library folder, with one ARM64 library. */
    public static void setUpHost(Application app) throws Exception {
        // This edits the package info the shadow package manager hands out, so later
        // getPackageInfo calls see the new versionName.
        PackageInfo host = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        host.versionName = "1.0.0";
        // A fresh temporary folder each run, so files from earlier runs are never seen.
        File libDir = Files.createTempDirectory("host-lib").toFile();
        // Writes a 64-byte file whose header carries machine value 183.
        writeElf(new File(libDir, "libgame.so"), 183, 64);
        app.getApplicationInfo().nativeLibraryDir = libDir.getAbsolutePath();
    }

    /** A library file of that size whose ELF header names that machine type. */
    public static void writeElf(File file, int machine, int size) throws Exception {
        // The array starts zero-filled, so only the magic bytes and the machine field differ from
        // zero.
        byte[] header = new byte[size];
        header[0] = 0x7f;
        header[1] = 'E';
        header[2] = 'L';
        header[3] = 'F';
        // The machine field sits at offsets 18 and 19, low byte first. For 183, byte 18 gets 183
        // (stored as -73) and byte 19 gets 0.
        header[18] = (byte) machine;
        header[19] = (byte) (machine >> 8);
        Files.write(file.toPath(), header);
    }

    /** Lets the plugin's threads and the main looper run until a new dialog shows, and prints it. */
    public static Dialog awaitDialog(Dialog previous) throws InterruptedException {
        // Up to 200 rounds of a 50 ms sleep plus 500 ms of looper time. That is about 10 s of real
        // time and 100 s of looper clock time before giving up.
        for (int i = 0; i < 200; i++) {
            // The real sleep lets the plugin's background threads progress. idleFor then runs
            // main-looper tasks, including delayed ones due within the next 500 ms.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The dialog must be new, not the previous one, and still showing, so a dismissed
            // dialog is never returned.
            if (dialog != null && dialog != previous && dialog.isShowing()) {
                System.out.println("[host] dialog " + dialog.getClass().getSimpleName() + ": " + texts(dialog));
                return dialog;
            }
        }
        throw new IllegalStateException("no dialog showed");
    }

    /**
     * Lists the visible non-empty texts of the dialog's window in depth-first order.
     */
    public static List<String> texts(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Clicks the dialog's button that carries the label. */
    public static void click(Dialog dialog, String label) {
        // The click goes to the parent of the TextView that carries the label, not to the text
        // view itself.
        View button = find(dialog.getWindow().getDecorView(), label);
        System.out.println("[host] click " + label);
        ((View) button.getParent()).performClick();
        // Runs the work the click posted to the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String label) {
        // Depth-first search for the first exact label match. Unlike collect, it does not skip
        // invisible views.
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        // No match in this subtree, so the parent's loop goes on to the next child.
        return null;
    }
}
