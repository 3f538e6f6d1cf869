package com.teltavel.plugin.popup;

/**
 * What every reported log says about the device, the host app and the plugin.
 */
public class DeviceInfo {
    public String platform;
    public int channelCode;
    public String channelName;
    public String model;
    public String osVersion;
    public String sdkVersion;
    public String androidId;
    public String packageName;
    public String appName;
    /**
     * Flags are kept as text because every field goes into the log as a string; only channelCode
     * is converted there.
     */
    public String firstStart;
    public String helperInstalled;
    public String hostPackageName;
    public String versionName;
    public String pluginVersion;
    public String uuid;
}
