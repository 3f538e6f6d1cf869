/*
 * Gson model of the main_plugin_config object: URL strings, the assistant package name, the
 * force_certification flag and the attach activity config. Gson keeps field defaults, so a missing
 * member leaves its String or object null and force_certification false.
 */
package com.teltavel.plugin.main.logic.packconfig.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MainPluginConfig {

    @SerializedName("base_url")
    public String baseUrl;

    @SerializedName("network_time_url")
    public String networkTimeUrl;

    @SerializedName("plugin_config_url")
    public String pluginConfigUrl;

    @SerializedName("certification_url")
    public String certificationUrl;

    @SerializedName("halo_assistant_package_name")
    public String haloAssistantPackageName;

    @SerializedName("jump_assistant_download_url")
    public String jumpAssistantDownloadUrl;

    @SerializedName("force_certification")
    public boolean forceCertification;

    @SerializedName("attach_activity_config")
    public AttachActivityConfig attachActivityConfig;

    public static class AttachActivityConfig {
        /**
         * Activity class names (or parts of them) the dialogs attach to; empty means any game view.
         */
        @SerializedName("attach_class_name")
        public List<String> attachClassName;
    }

    /**
     * Declared inside this class, but filled from PackConfig's dialog_win_type_config, not from
     * main_plugin_config's JSON.
     */
    public static class DialogWinTypeConfig {
        /**
         * The window type the plugin's dialogs take.
         */
        @SerializedName("second_type")
        public int second_type;
    }
}
