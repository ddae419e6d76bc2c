/*
 * Gives every caller an instance holding the licence, but its request method always throws
 * InvalidKeyException, so callers never get a PKCS#10 string and must handle that exception.
 */
package com.jalvirex.fxc.mobile.account.certificate;

import android.content.Context;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;

/**
 * Makes the PKCS#10 certificate requests of the account-opening page under the licence of the
 * certificate component (system value LICENSE). No certificate authority can vouch for a licence
 * here: every licence is refused, so no request is made (the licence check stays in force).
 */
public class Pkcs10Generator {
    private final String license;

    private Pkcs10Generator(String license) {
        this.license = license;
    }

    public static Pkcs10Generator create(Context context, String license) {
        return new Pkcs10Generator(license);
    }

    public String generatePkcs10(Context context, String userId, String algorithm, int keyBits)
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException {
        // The message only tells a null or empty licence (none) apart from any other value
        // (unverified); the user id, algorithm and key size are not looked at.
        throw new InvalidKeyException("certificate licence not accepted: "
                + (license == null || license.isEmpty() ? "none" : "unverified"));
    }
}
