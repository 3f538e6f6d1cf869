package com.teltavel.plugin.popup;

/**
 * Receives the response of a call started with {@link Call#enqueue(Callback)}, on the call's
 * background thread.
 */
public interface Callback {

    /**
     * Called once with the response of any HTTP status; a failed connection calls nothing.
     */
    void onResponse(Call call, Response response);
}
