package com.teltavel.plugin.popup;

import com.teltavel.plugin.main.logic.model.AntiAddictionSetting;
import com.teltavel.plugin.main.logic.model.EpPluginConfig;

/**
 * Holds the remote config and answers what it asks for.
 */
public class ConfigManager {

    public volatile EpPluginConfig remoteConfig;
    public UpdateChecker updateChecker;

    public boolean isForceUpdate() {
        // The volatile field is read once, so the null check and the flag use the same config.
        EpPluginConfig config = remoteConfig;
        return config != null && config.forceUpdate;
    }

    /**
     * The pack can force certification whatever the remote anti-addiction switch says.
     */
    public boolean isCertificationForced() {
        return PluginGlobals.INSTANCE.packConfig.mainPluginConfig.forceCertification;
    }

    /**
     * The anti-addiction setting, or null without a remote config.
     */
    public AntiAddictionSetting getAntiAddictionSetting() {
        EpPluginConfig config = remoteConfig;
        return config == null ? null : config.antiAddictionSetting;
    }

    /**
     * True when no play-time limits apply: the setting is there and switched off.
     */
    public boolean isAntiAddictionOff() {
        AntiAddictionSetting setting = getAntiAddictionSetting();
        // A missing setting counts as on: only an explicit off lifts the limits.
        return setting != null && !setting.onOff;
    }
}
