/*
 * Holds plugin settings whose field names map to JSON keys through Gson: a forced-update flag and
 * a toast-update flag, each with its tip text, plus nested anti-addiction and other-API sections.
 * It also renders all of these as one readable line.
 */
package com.teltavel.plugin.main.logic.model;

import com.google.gson.annotations.SerializedName;
import com.teltavel.plugin.popup.StringBuilderHelper;

public class EpPluginConfig {

    /**
     * The false default holds when the key is absent, because Gson builds this class through its
     * implicit no-argument constructor, which runs the field initializers.
     */
    @SerializedName("force_update")
    public boolean forceUpdate = false;

    @SerializedName("force_update_tips")
    public String forceUpdateTips;

    @SerializedName("toast_update")
    public boolean toastUpdate = false;

    @SerializedName("toast_update_tips")
    public String toastUpdateTips;

    @SerializedName("anti_addiction")
    public AntiAddictionSetting antiAddictionSetting;

    @SerializedName("other_api")
    public OtherApi otherApi;

    @Override
    public String toString() {
        StringBuilder sb = StringBuilderHelper.newBuilder("EpPluginConfig{forceUpdate=");
        sb.append(forceUpdate);
        sb.append(", forceUpdateTips='");
        StringBuilderHelper.append(sb, forceUpdateTips, '\'', ", toastUpdate=");
        sb.append(toastUpdate);
        sb.append(", toastUpdateTips='");
        StringBuilderHelper.append(sb, toastUpdateTips, '\'', ", antiAddictionSetting=");
        // StringBuilder appends a nested section through its own toString, and a missing section
        // appears as the text null.
        sb.append(antiAddictionSetting);
        sb.append(", otherApi=");
        sb.append(otherApi);
        sb.append('}');
        return sb.toString();
    }
}
