package com.teltavel.plugin.main.logic.certification;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to a certification.
 */
public class MinorBody {

    /**
     * False when the field is absent, the default Gson leaves.
     */
    @SerializedName("minor")
    public boolean minor;
}
