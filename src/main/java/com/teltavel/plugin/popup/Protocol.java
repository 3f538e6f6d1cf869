package com.teltavel.plugin.popup;

/**
 * The protocol a request asks for; HttpURLConnection speaks HTTP/1.1.
 */
public enum Protocol {
    /**
     * The only value, and the builder's default.
     */
    HTTP_1_1
}
