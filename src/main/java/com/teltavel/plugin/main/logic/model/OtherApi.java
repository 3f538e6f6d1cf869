/*
 * Gson-mapped pair of URL strings, one for the plugin app digest and one for the assistant app
 * download.
 */
package com.teltavel.plugin.main.logic.model;

import com.google.gson.annotations.SerializedName;

public class OtherApi {

    @SerializedName("plugin_app_digest_url")
    public String pluginAppDigestUrl;

    @SerializedName("assistant_app_download_url")
    public String assistantAppDownloadUrl;
}
