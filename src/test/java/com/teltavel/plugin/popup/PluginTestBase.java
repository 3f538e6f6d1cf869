package com.teltavel.plugin.popup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;

import com.teltavel.plugin.example.HostExample;
import com.teltavel.plugin.stubs.PluginServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the plug-in's tests: the stand-in server with the test's JSON, the host set
 * up as in the host example, and the plug-in's start. Static state of the plug-in is reset first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestBase {

    /** A remote config: no update prompt, anti-addiction on, play on days 5-7 from 20:00 to 21:00. */
    public static final String CONFIG = "{\"force_update\":false,\"toast_update\":false,"
            + "\"anti_addiction\":{\"on_off\":true,\"cycle\":[{\"day\":[\"5\",\"6\",\"7\"],\"start\":\"20:00\",\"end\":\"21:00\"}]},"
            + "\"other_api\":{\"plugin_app_digest_url\":\"http://127.0.0.1:38517/digest/${gameId}\","
            + "\"assistant_app_download_url\":\"http://127.0.0.1:38517/assistant.apk\"}}";
    /** IDs the stand-in server and assistant take for an adult and for a minor. */
    public static final String ADULT = "110101199001011234";
    public static final String MINOR = "110101201501011234";

    public Application app;
    public File serverDir;
    public File logFile;
    public PluginServer server;

    @Before
    public void setUpHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Static state outlives a test in this runner, so each test resets it; MAX_VALUE is the
        // value that makes the ABI be detected again.
        FloatWindowManager.gameStartStarted = false;
        LogReporter.initialized = false;
        NativeAbiDetector.sEabi = Integer.MAX_VALUE;
        NativeAbiDetector.sFallbackEabi = Integer.MAX_VALUE;
        serverDir = Files.createTempDirectory("server").toFile();
        logFile = File.createTempFile("sls", ".log");
        System.setProperty("sls.log.file", logFile.getAbsolutePath());
        // The config has to be on disk before the server starts serving serverDir.
        serve("config.json", CONFIG);
        HostExample.setUpHost(app);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
        System.clearProperty("sls.log.file");
    }

    /** Writes one of the files the stand-in server serves. */
    public void serve(String name, String json) throws Exception {
        Files.write(new File(serverDir, name).toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    public void startServer() throws Exception {
        server = HostExample.startServer(app, serverDir);
    }

    /** The plug-in's start, run until markReady. */
    public FloatWindowManager startPlugin() throws Exception {
        PluginGlobals.start(app);
        // The start runs on other threads, so ready is polled until markReady sets it.
        await(() -> PluginGlobals.INSTANCE.floatWindowManager.ready);
        return PluginGlobals.INSTANCE.floatWindowManager;
    }

    /** Opens the host's game activity and returns the first dialog the plug-in's check shows. */
    public Dialog openGame() throws Exception {
        Robolectric.buildActivity(HostExample.GameActivity.class).setup();
        return HostExample.awaitDialog(null);
    }

    /** Runs the main looper and lets the plug-in's threads work until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 20 ms real sleep and 100 ms of main-looper time: about 4 s real
        // and 20 s looper time.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Checked once more so a condition met in the last round still passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not reached");
        }
    }

    /** The log lines the log stand-in wrote. */
    public List<String> logLines() throws Exception {
        return Files.readAllLines(logFile.toPath(), StandardCharsets.UTF_8);
    }
}
