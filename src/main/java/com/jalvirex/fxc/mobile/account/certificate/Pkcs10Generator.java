package com.jalvirex.fxc.mobile.account.certificate;

import android.content.Context;

import com.jalvirex.fxc.mobile.account.certificate.util.CertificateBase64Util;

import org.bouncycastle.jce.PKCS10CertificationRequest;

import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;

import javax.security.auth.x500.X500Principal;

/**
 * Makes a new RSA key pair for a user and the PKCS#10 request, in base64, that asks for its
 * certificate.
 */
public class Pkcs10Generator {
    public static Pkcs10Generator create(Context context, String license) {
        return new Pkcs10Generator();
    }

    public String generatePkcs10(Context context, String userId, String algorithm, int keyBits)
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(keyBits);
        KeyPair pair = generator.generateKeyPair();
        PKCS10CertificationRequest request = new PKCS10CertificationRequest(algorithm,
                new X500Principal("CN=" + userId), pair.getPublic(), null, pair.getPrivate());
        return CertificateBase64Util.encodeBase64(request.getEncoded());
    }
}
