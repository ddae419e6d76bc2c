/*
 * getInstance builds a new object on every call and caches nothing, and createP10 always throws
 * InvalidKeyException, so callers never receive a PKCS#10 request and must handle that exception.
 */
package com.jalvirex.mobile.account.certificate;

import android.content.Context;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;

/**
 * Makes the PKCS#10 certificate requests of the account-opening pages, under the licence of the
 * certificate component (system value LICENSE). A licence is the certificate authority's grant
 * for this app, and no authority can vouch for one here: every licence is refused, so no request
 * is made (the licence check stays in force).
 */
public class CertificateManager {
    private final String license;

    private CertificateManager(String license) {
        this.license = license;
    }

    public static CertificateManager getInstance(Context context, String license) {
        return new CertificateManager(license);
    }

    public String createP10(Context context, String userId, String algorithm, int keyBits)
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException {
        // The message only separates a null or empty licence (none) from any other value
        // (unverified); the other arguments are not read.
        throw new InvalidKeyException("certificate licence not accepted: "
                + (license == null || license.isEmpty() ? "none" : "unverified"));
    }
}
