package com.teltavel.plugin.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartupTest extends PluginTestBase {

    @Test
    public void startReachesMarkReadyWithEverythingInstalled() throws Exception {
        startServer();
        startPlugin();
        PluginGlobals globals = PluginGlobals.INSTANCE;
        assertEquals("10001", globals.packConfig.gameId);
        assertTrue(globals.networkTime.synced);
        assertNotNull(globals.lifecycleHook.remoteConfig);
        assertTrue(globals.lifecycleHook.remoteConfig.antiAddictionSetting.onOff);
    }
}
