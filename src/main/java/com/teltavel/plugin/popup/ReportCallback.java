package com.teltavel.plugin.popup;

import com.teltavel.plugin.main.logic.certification.BadRequest;
import com.teltavel.plugin.main.logic.certification.MinorBody;

/**
 * The server's answer to a certification sent by {@link DeviceReporter}.
 */
public interface ReportCallback {

    /**
     * Receives the server's body for an accepted certification.
     */
    void onSuccess(MinorBody minorBody);

    /**
     * @param badRequest the server's reason, or null when the answer had no body
     */
    void onError(BadRequest badRequest, StringPair deviceInfo);
}
