package com.teltavel.plugin.popup;

import java.security.cert.X509Certificate;

/**
 * Finds the trusted CA certificate that signed a certificate.
 */
public interface TrustRootIndex {

    /** The trusted CA that issued and signed cert, or null. */
    X509Certificate findTrustedIssuer(X509Certificate cert);
}
