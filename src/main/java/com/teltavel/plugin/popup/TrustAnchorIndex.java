/*
 * Groups CA certificates by subject name when it is built and, for a given certificate, returns
 * the first CA whose subject equals that certificate's issuer and whose public key verifies its
 * signature. Linked collections keep insertion order, so candidates are tried in the order they
 * were passed. equals and hashCode depend only on the subject map.
 */
package com.teltavel.plugin.popup;

import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

/**
 * A {@link TrustRootIndex} that indexes a set of trusted certificate authority certificates.
 */
public final class TrustAnchorIndex implements TrustRootIndex {

    /**
     * Maps each subject principal to the certificates that carry it; a certificate repeated in the
     * arguments is kept only once within its set.
     */
    public final Map<X500Principal, Set<X509Certificate>> trustedIssuers;

    public TrustAnchorIndex(X509Certificate... caCerts) {
        if (caCerts == null) {
            Intrinsics.throwParameterIsNullNPE("caCerts");
            throw null;
        } else {
            Map subjectIndex = new LinkedHashMap();
            X509Certificate[] certs = caCerts;
            int count = caCerts.length;

            for (int index = 0; index < count; ++index) {

                X509Certificate caCert = certs[index];
                X500Principal principal = caCert.getSubjectX500Principal();
                Intrinsics.checkExpressionValueIsNotNull(principal, "caCert.subjectX500Principal");
                Object issuers = subjectIndex.get(principal);
                // A set is created the first time a subject appears, so several CAs that share a
                // subject end up in the same set.
                if (issuers == null) {
                    Set newIssuers = new LinkedHashSet();
                    subjectIndex.put(principal, newIssuers);
                    issuers = newIssuers;
                }

                ((Set) issuers).add(caCert);
            }

            this.trustedIssuers = subjectIndex;
        }
    }

    @Override
    public X509Certificate findTrustedIssuer(X509Certificate cert) {
        if (cert == null) {
            Intrinsics.throwParameterIsNullNPE("cert");
            throw null;
        } else {
            X500Principal subject = cert.getIssuerX500Principal();
            Set<X509Certificate> subjectIssuers = this.trustedIssuers.get(subject);
            if (subjectIssuers != null) {
                for (X509Certificate candidate : subjectIssuers) {
                    boolean verified = false;
                    try {
                        // verify throws when the signature does not match or cannot be checked;
                        // any exception counts as not signed by this candidate, and the loop moves
                        // on.
                        cert.verify(candidate.getPublicKey());
                        verified = true;
                    } catch (Exception e) {
                        // not signed by this candidate
                    }
                    if (verified) {
                        return candidate;
                    }
                }

                // Null when no candidate verifies the signature, the same result as an issuer with
                // no indexed subject.
                return null;
            } else {
                return null;
            }
        }
    }

    @Override
    public boolean equals(Object other) {
        return other == this || other instanceof TrustAnchorIndex && Intrinsics.areEqual(((TrustAnchorIndex) other).trustedIssuers, this.trustedIssuers);
    }

    @Override
    public int hashCode() {
        return this.trustedIssuers.hashCode();
    }


}
