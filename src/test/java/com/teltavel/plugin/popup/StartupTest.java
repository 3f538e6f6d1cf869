/*
 * Checks the plug-in's start-up against the test server. It covers reaching markReady, loading the
 * config (including its key-encoded asset form), syncing the network time and saving it, the
 * config fetch's fallbacks, URL building, ROM detection and ABI detection. Each test starts the
 * server and plug-in itself, after arranging the input it needs: a fake APK, saved preferences,
 * system properties or ELF files. Start-up reads that input, so it must be in place first. Static
 * state the base class does not reset, such as the ROM enum's versions, is cleared at the top of
 * the test that depends on it.
 */
package com.teltavel.plugin.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.teltavel.plugin.example.HostExample;
import com.teltavel.plugin.main.logic.EpNetworkTime;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StartupTest extends PluginTestBase {

    @Test
    public void startReachesMarkReadyWithEverythingInstalled() throws Exception {
        startServer();
        startPlugin();
        PluginGlobals globals = PluginGlobals.INSTANCE;
        assertEquals("10001", globals.packConfig.gameId);
        assertTrue(globals.networkTime.synced);
        assertNotNull(globals.configManager.remoteConfig);
        assertTrue(globals.configManager.remoteConfig.antiAddictionSetting.onOff);
        // Start-up records the first start both in memory and in MMKV, where appFirstStart is now
        // false.
        assertTrue(globals.certificationManager.firstStart);
        assertFalse(MMKV.defaultMMKV().decodeBool("appFirstStart", true));
    }

    @Test
    public void libmmkvIsExtractedWhenTheApkHoldsIt() throws Exception {
        File apk = File.createTempFile("host", ".apk");
        // Start-up opens the APK at sourceDir, so this zip stands in for it with one 3-byte native
        // library.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("lib/arm64-v8a/libmmkv.so"));
            zip.write(new byte[] {1, 2, 3});
        }
        app.getApplicationInfo().sourceDir = apk.getPath();
        startServer();
        startPlugin();
        // A 3-byte result means the entry was copied whole into the locator's lib directory.
        assertEquals(3, new File(PluginGlobals.INSTANCE.nativeLibLocator.libDir, "libmmkv.so").length());
    }

    @Test
    public void keyEncodedConfigReadsLikeThePlainOne() throws Exception {
        byte[] plain = app.getAssets().open("modplugin/mod_config").readAllBytes();
        // Byte i of the config is XORed with key[i % 3]; for example, byte 4 uses key[1].
        byte[] key = {0x21, (byte) 0x9c, 0x5e};
        ByteArrayOutputStream encoded = new ByteArrayOutputStream();
        // The encoded asset starts with this four-byte header, placed before the XORed body.
        encoded.write(new byte[] {0x64, 0x64, 0x6a, 0x6d});
        for (int i = 0; i < plain.length; i++) {
            encoded.write(plain[i] ^ key[i % key.length]);
        }
        // After the body, each key byte is written followed by two bytes of 7, and then a single 9
        // ends the file.
        for (byte k : key) {
            encoded.write(new byte[] {k, 7, 7});
        }
        encoded.write(9);
        File apk = File.createTempFile("assets", ".zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/modplugin/mod_config"));
            zip.write(encoded.toByteArray());
        }
        // A fresh AssetManager that sees only the zip. Reading 0x64 first shows it returns the
        // encoded bytes, not the app's plain asset.
        AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        assertEquals(0x64, assets.open("modplugin/mod_config").read());

        startServer();
        startPlugin();
        PluginGlobals globals = PluginGlobals.INSTANCE;
        // The JSON of the config from the normal start is the reference for the reload.
        String plainConfig = new Gson().toJson(globals.packConfig);
        globals.packConfig = null;
        // loadConfigAndInit reads assets through globals.context, so swapping the context points
        // the reload at the encoded asset.
        globals.context = new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
        FloatWindowManager.loadConfigAndInit();
        assertEquals(plainConfig, new Gson().toJson(globals.packConfig));
        // The first start was recorded by the first load.
        assertFalse(globals.certificationManager.firstStart);
    }

    @Test
    public void timeIsSyncedFromTheServerSavedAndAdvancesByElapsedRealtime() throws Exception {
        startServer();
        startPlugin();
        EpNetworkTime time = PluginGlobals.INSTANCE.networkTime;
        SharedPreferences prefs = app.getSharedPreferences("ModPluginTimeSynPrefs", 0);
        // The synced time is a whole second, so the server's time has second precision.
        assertEquals(0, time.networkTimeAtSync % 1000);
        assertTrue(Math.abs(time.networkTimeAtSync - System.currentTimeMillis()) < 60_000);
        // Both halves of the pair are saved, so a later start can estimate the time from them.
        assertEquals(time.networkTimeAtSync, prefs.getLong("networkTime", 0));
        assertEquals(time.lastSyncTime, prefs.getLong("localTime", 0));
        long now = time.getCurrentTime();
        SystemClock.sleep(5000);
        // Robolectric's SystemClock is simulated, so the sleep advances elapsed realtime by
        // exactly 5000 ms and the network time moves with it.
        assertEquals(now + 5000, time.getCurrentTime());
    }

    @Test
    public void withASavedPairYoungerThanAnHourTheTimeIsEstimatedFromIt() throws Exception {
        // The saved pair is ten minutes old, younger than the hour limit.
        long savedLocal = System.currentTimeMillis() - 600_000;
        SharedPreferences prefs = app.getSharedPreferences("ModPluginTimeSynPrefs", 0);
        prefs.edit().putLong("networkTime", 5_000_000).putLong("localTime", savedLocal).commit();
        startServer();
        long before = System.currentTimeMillis();
        startPlugin();
        EpNetworkTime time = PluginGlobals.INSTANCE.networkTime;
        // Undoes the estimate: networkTimeAtSync = 5,000,000 + (local time at the estimate −
        // savedLocal). The local time solved for must therefore fall within this start.
        long localAtEstimate = time.networkTimeAtSync - 5_000_000 + savedLocal;
        assertTrue(time.synced && before <= localAtEstimate && localAtEstimate <= System.currentTimeMillis());
        // An estimate does not overwrite the saved pair.
        assertEquals(5_000_000, prefs.getLong("networkTime", 0));
    }

    @Test
    public void fetchTakesTheServerThenTheCacheThenNothing() throws Exception {
        startServer();
        startPlugin();
        ConfigManager hook = PluginGlobals.INSTANCE.configManager;
        String fresh = CONFIG.replace("\"on_off\":true", "\"on_off\":false");
        serve("config.json", fresh);
        // 0 means the config came from the server, which now serves on_off false.
        assertEquals(0, new ConfigFetcher().fetch(0));
        assertFalse(hook.remoteConfig.antiAddictionSetting.onOff);
        File cache = new File(PluginGlobals.INSTANCE.appConfig.rootDir, "diskCache/epPluginConfigData.json");
        // The cache holds the served JSON byte for byte.
        assertEquals(fresh, new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8));

        server.stop();
        hook.remoteConfig = null;
        // With the server stopped, 1 means the cached copy was used.
        assertEquals(1, new ConfigFetcher().fetch(0));
        assertFalse(hook.remoteConfig.antiAddictionSetting.onOff);
        assertTrue(cache.delete());
        hook.remoteConfig = null;
        // 3 means neither the server nor the cache gave a config, and remoteConfig stays null.
        assertEquals(3, new ConfigFetcher().fetch(0));
        assertNull(hook.remoteConfig);
    }

    @Test
    public void buildUrlFillsBaseUrlPluginIdAndFiveMinuteTimestamp() throws Exception {
        startServer();
        startPlugin();
        EpNetworkTime time = PluginGlobals.INSTANCE.networkTime;
        time.networkTimeAtSync = 1_700_000_123_456L;
        time.elapsedTimeAtSync = SystemClock.elapsedRealtime();
        // 1,700,000,123,456 ms is 1,700,000,123 s. Floored to a multiple of 300 s, that gives
        // 1,700,000,100.
        assertEquals("http://127.0.0.1:38517/config/popup-plugin?t=1700000100", new ConfigFetcher().buildUrl());
    }

    @Test
    public void romIsFoundFromSystemPropertiesWithItsMajorVersion() throws Exception {
        // The enum constants keep their versions across tests, so they are cleared before
        // detection runs.
        for (RomType type : RomType.values()) {
            type.majorVersion = 0;
            type.fullVersion = null;
        }
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V14");
        ShadowSystemProperties.override("ro.build.version.incremental", "V14.0.5.0.TKHCNXM");
        startServer();
        startPlugin();
        DeviceInfo info = PluginGlobals.INSTANCE.logReporter.appInfo;
        // "V14" gives major version 14. The channel name joins the ROM name with the incremental
        // build.
        assertEquals(14, info.channelCode);
        assertEquals("MIUIV14.0.5.0.TKHCNXM", info.channelName);

        // An emptied property no longer matches, so detection moves on to the next ROM.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "");
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_12.0.1");
        assertEquals(RomType.EMUI, DeviceProvider.detect(null));
        ShadowSystemProperties.override("ro.build.version.emui", "");
        ShadowSystemProperties.override("ro.build.version.opporom", "V11.2");
        assertEquals(RomType.ColorOS, DeviceProvider.detect(null));
        // EmotionUI_12.0.1 gives major version 12, and V11.2 gives 11.
        assertEquals("12 11", RomType.EMUI.majorVersion + " " + RomType.ColorOS.majorVersion);
        ShadowSystemProperties.override("ro.build.version.opporom", "");
        assertEquals(RomType.NONE, DeviceProvider.detect(null));
    }

    /** A class loader as Android's, with a public findLibrary: "c" is at the given path. */
    public static class LibcLoader extends ClassLoader {
        private final File libc;

        LibcLoader(File libc) {
            this.libc = libc;
        }

        @Override
        public String findLibrary(String name) {
            // Only libc resolves; any other name gets null.
            return "c".equals(name) ? libc.getPath() : null;
        }
    }

    @Test
    public void abiComesFromTheLargestLibraryThenLibcAndAnUnknownMachineThrows() throws Exception {
        File libDir = new File(app.getApplicationInfo().nativeLibraryDir);
        // The only library has machine value 62. Detection picks it and caches it in sEabi.
        HostExample.writeElf(new File(libDir, "libbig.so"), 62, 128);
        startServer();
        startPlugin();
        assertEquals(62, NativeAbiDetector.sEabi);
        assertEquals(62, new NativeAbiDetector().getEabi());

        for (File file : libDir.listFiles()) {
            assertTrue(file.delete());
        }
        HostExample.writeElf(new File(libDir, "libmips.so"), 8, 64);
        File libc = File.createTempFile("libc", ".so");
        HostExample.writeElf(libc, 40, 64);
        PluginGlobals.INSTANCE.context = new ContextWrapper(app) {
            @Override
            public ClassLoader getClassLoader() {
                return new LibcLoader(libc);
            }
        };
        // Resetting both fields to MAX_VALUE makes detection run again instead of returning the
        // cached value.
        NativeAbiDetector.sEabi = NativeAbiDetector.sFallbackEabi = Integer.MAX_VALUE;
        // The one library left has machine value 8. The result comes from libc instead, 40.
        assertEquals(40, new NativeAbiDetector().getEabi());
        HostExample.writeElf(libc, 8, 64);
        NativeAbiDetector.sEabi = NativeAbiDetector.sFallbackEabi = Integer.MAX_VALUE;
        // With libc also at 8, no value is accepted and detection throws.
        assertThrows(IllegalStateException.class, () -> new NativeAbiDetector().getEabi());
    }
}
