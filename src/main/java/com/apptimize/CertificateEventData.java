/*
 * Captures a certificate's subject name once, at construction.
 */
package com.apptimize;

import java.security.cert.X509Certificate;

/** The payload of an untrusted-debug-certificate event: the certificate's subject. */
class CertificateEventData {
    final String subject;

    CertificateEventData(X509Certificate certificate) {
        // getName gives the RFC 2253 form; a null certificate throws NullPointerException here.
        this.subject = certificate.getSubjectX500Principal().getName();
    }

    @Override
    public String toString() {
        return this.subject;
    }
}
