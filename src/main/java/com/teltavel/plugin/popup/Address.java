package com.teltavel.plugin.popup;

import javax.net.ssl.SSLSocketFactory;

/**
 * Where a route leads; a null sslSocketFactory means plain HTTP.
 */
public final class Address {
    public final SSLSocketFactory sslSocketFactory;

    /**
     * The factory is kept as given, without any check.
     */
    public Address(SSLSocketFactory sslSocketFactory) {
        this.sslSocketFactory = sslSocketFactory;
    }
}
