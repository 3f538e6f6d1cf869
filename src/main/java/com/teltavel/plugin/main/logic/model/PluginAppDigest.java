/*
 * Gson model of apk_digest_list. Each ApkDigest holds a package name and a version, both as
 * strings.
 */
package com.teltavel.plugin.main.logic.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PluginAppDigest {

    @SerializedName("apk_digest_list")
    public List<ApkDigest> apkDigestList;

    public static class ApkDigest {
        @SerializedName("package_name")
        public String packageName;

        @SerializedName("version")
        public String version;
    }
}
