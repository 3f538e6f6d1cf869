/*
 * Gson model of the whole mod_config file. HostExample reads base_url from its main_plugin_config
 * part.
 */
package com.teltavel.plugin.main.logic.packconfig.model;

import com.google.gson.annotations.SerializedName;

/**
 * The pack config the host ships in its assets (modplugin/mod_config).
 */
public class PackConfig {

    @SerializedName("game_id")
    public String gameId;

    @SerializedName("plugin_id")
    public String pluginId;

    /**
     * A long, left 0 when the key is absent.
     */
    @SerializedName("delay_show_float_windows_time")
    public long delayShowFloatWindowsTime;

    @SerializedName("main_plugin_config")
    public MainPluginConfig mainPluginConfig;

    @SerializedName("dialog_win_type_config")
    public MainPluginConfig.DialogWinTypeConfig dialogWinTypeConfig;
}
