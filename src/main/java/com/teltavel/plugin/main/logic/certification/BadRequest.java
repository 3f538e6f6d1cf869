package com.teltavel.plugin.main.logic.certification;

import com.google.gson.annotations.SerializedName;

/**
 * The server's reason for refusing a certification.
 */
public class BadRequest {

    /**
     * Null when the response has no message field, as Gson leaves it unset.
     */
    @SerializedName("message")
    public String message;
}
