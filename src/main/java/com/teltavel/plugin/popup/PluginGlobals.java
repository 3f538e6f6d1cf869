/*
 * Builds the plugin's shared services at start and keeps them in one instance that other classes
 * reach, as CertificationActivity does for the float window manager. start fills most fields,
 * registers the float window manager for callbacks, then loads config in the background and marks
 * the manager ready afterwards.
 */
package com.teltavel.plugin.popup;

import android.app.Application;
import android.content.Context;

import bolts.Task;

import com.teltavel.plugin.main.logic.EpNetworkTime;
import com.teltavel.plugin.main.logic.packconfig.model.PackConfig;

/**
 * The plugin's one set of globals, filled by {@link #start(Application)}.
 */
public final class PluginGlobals {

    public static final PluginGlobals INSTANCE = new PluginGlobals();

    public Context context;
    public FloatWindowManager floatWindowManager;
    public ActivityTracker activityTracker;
    public LogReporter logReporter;
    public ConfigManager configManager;
    public CertificationManager certificationManager;
    public HttpClient httpClient;
    public EpNetworkTime networkTime;
    /**
     * Not set by start; volatile so readers on other threads see a later write.
     */
    public volatile PackConfig packConfig;
    public AppConfig appConfig;
    public NativeLibLocator nativeLibLocator;

    public Context getContext() {
        return context;
    }

    /**
     * The plugin's start: the host calls it once, on its main thread, with its Application.
     */
    public static void start(Application application) {
        PluginGlobals globals = INSTANCE;
        globals.context = application;
        // The default client, with ten-second connect, read and write timeouts.
        globals.httpClient = new HttpClient.HttpClientBuilder().build();
        globals.networkTime = new EpNetworkTime();
        globals.appConfig = new AppConfig(application);
        globals.nativeLibLocator = new NativeLibLocator(application);
        globals.logReporter = new LogReporter();
        globals.configManager = new ConfigManager();
        globals.certificationManager = new CertificationManager();
        globals.activityTracker = new ActivityTracker();
        // Created after the services it may use, then registered for activity lifecycle and
        // component callbacks.
        globals.floatWindowManager = new FloatWindowManager();
        application.registerActivityLifecycleCallbacks(globals.floatWindowManager);
        application.registerComponentCallbacks(globals.floatWindowManager);
        // loadConfigAndInit runs on the Bolts background executor; continueWith calls markReady
        // once it completes, whether it succeeded or failed.
        Task.call(FloatWindowManager::loadConfigAndInit, Task.BACKGROUND_EXECUTOR)
                .continueWith(globals.floatWindowManager::markReady);
    }
}
