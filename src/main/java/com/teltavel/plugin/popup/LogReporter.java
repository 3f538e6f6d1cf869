package com.teltavel.plugin.popup;

import com.aliyun.sls.android.producer.Log;
import com.aliyun.sls.android.producer.LogProducerClient;

/**
 * Sends the plugin's events and logs, each with the device info, through the log client.
 */
public class LogReporter {

    public static volatile boolean initialized;

    public LogProducerClient client;
    public DeviceInfo appInfo;
    public String userTag;

    /**
     * Adds the device info and the user's tag to the log and hands it to the client; without a
     * client the log is dropped.
     */
    public void report(Log log) {
        // Read once into a local so the null check and the fields use the same object.
        DeviceInfo info = appInfo;
        if (info != null) {
            log.putContent("platform", info.platform);
            // The only numeric field; every log content is a string.
            log.putContent("channel_code", String.valueOf(info.channelCode));
            log.putContent("channel_name", info.channelName);
            log.putContent("model", info.model);
            log.putContent("os_version", info.osVersion);
            log.putContent("sdk_version", info.sdkVersion);
            log.putContent("android_id", info.androidId);
            log.putContent("package_name", info.packageName);
            log.putContent("app_name", info.appName);
            log.putContent("first_start", info.firstStart);
            log.putContent("helper_installed", info.helperInstalled);
            log.putContent("host_package_name", info.hostPackageName);
            log.putContent("version_name", info.versionName);
            log.putContent("plugin_version", info.pluginVersion);
            log.putContent("uuid", info.uuid);
        }
        // Until a tag is set, logs go out untagged.
        if (userTag != null) {
            log.putContent("tag", userTag);
        }
        // Read into a local so the check and the call use the same client.
        LogProducerClient logClient = client;
        if (logClient != null) {
            logClient.addLog(log);
        }
    }

    /**
     * Tags the user (adult or minor) in every later log.
     */
    public void tag(String tag) {
        // A later call replaces the tag; null stops tagging.
        userTag = tag;
    }

    /**
     * Reports a prompt's event, with the action taken on it when there is one.
     */
    public void recordEvent(String event, String action) {
        Log log = new Log();
        log.putContent("event", event);
        // A null action is left out rather than sent empty.
        if (action != null) {
            log.putContent("action", action);
        }
        report(log);
    }
}
