// Stand-in for the broker's crypto library (not served), doing its work with BouncyCastle.
// createP10 makes an RSA key pair, keeps the private key in pemPath as an "ENCRYPTED PRIVATE KEY"
// PEM (PKCS#8, PKCS#12 PBE with SHA-1 and 3-key triple DES under the password) and returns the
// PKCS#10 request for CN=dn1, O=dn2, OU=dn3 in Base64. Signature signs data (UTF-8) with that key,
// SHA256withRSA, and returns the signature in Base64. Both return null when they fail.
package com.eno.xyzq.crypto;

import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.PKCS12PBEParams;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.security.auth.x500.X500Principal;

public class CryptoModel {
    private static final Provider BC = new BouncyCastleProvider();
    private static final String PBE = PKCSObjectIdentifiers.pbeWithSHAAnd3_KeyTripleDES_CBC.getId();
    private static final String PEM_BEGIN = "-----BEGIN ENCRYPTED PRIVATE KEY-----";
    private static final String PEM_END = "-----END ENCRYPTED PRIVATE KEY-----";

    public String createP10(String dn1, String dn2, String dn3, String pemPath, String pwd) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", BC);
            generator.initialize(2048);
            KeyPair keyPair = generator.generateKeyPair();
            X500Principal subject = new X500Principal("CN=" + dn1 + ",O=" + dn2 + ",OU=" + dn3);
            PKCS10CertificationRequest request = new PKCS10CertificationRequest("SHA256withRSA", subject,
                    keyPair.getPublic(), null, keyPair.getPrivate(), BC.getName());
            savePrivateKey(keyPair.getPrivate(), pemPath, pwd);
            return Base64.toBase64String(request.getEncoded());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String Signature(String pemPath, String pwd, String data) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA", BC);
            signature.initSign(loadPrivateKey(pemPath, pwd));
            signature.update(data.getBytes(StandardCharsets.UTF_8));
            return Base64.toBase64String(signature.sign());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Cipher pbeCipher(int mode, String pwd, byte[] salt, int iterations) throws Exception {
        Cipher cipher = Cipher.getInstance(PBE, BC);
        cipher.init(mode, SecretKeyFactory.getInstance(PBE, BC).generateSecret(new PBEKeySpec(pwd.toCharArray())),
                new PBEParameterSpec(salt, iterations));
        return cipher;
    }

    private static void savePrivateKey(PrivateKey key, String pemPath, String pwd) throws Exception {
        byte[] salt = new byte[8];
        new SecureRandom().nextBytes(salt);
        int iterations = 2048;
        byte[] encrypted = pbeCipher(Cipher.ENCRYPT_MODE, pwd, salt, iterations).doFinal(key.getEncoded());
        AlgorithmIdentifier algorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.pbeWithSHAAnd3_KeyTripleDES_CBC,
                new PKCS12PBEParams(salt, iterations));
        String body = Base64.toBase64String(new EncryptedPrivateKeyInfo(algorithm, encrypted).getEncoded());
        try (FileWriter writer = new FileWriter(new File(pemPath))) {
            writer.write(PEM_BEGIN + "\n");
            for (int i = 0; i < body.length(); i += 64) {
                writer.write(body.substring(i, Math.min(body.length(), i + 64)) + "\n");
            }
            writer.write(PEM_END + "\n");
        }
    }

    private static PrivateKey loadPrivateKey(String pemPath, String pwd) throws Exception {
        String pem = new String(Files.readAllBytes(new File(pemPath).toPath()), StandardCharsets.US_ASCII);
        int begin = pem.indexOf(PEM_BEGIN);
        int end = pem.indexOf(PEM_END);
        EncryptedPrivateKeyInfo info = EncryptedPrivateKeyInfo.getInstance(
                Base64.decode(pem.substring(begin + PEM_BEGIN.length(), end).replaceAll("\\s", "")));
        PKCS12PBEParams params = PKCS12PBEParams.getInstance(info.getEncryptionAlgorithm().getParameters());
        byte[] der = pbeCipher(Cipher.DECRYPT_MODE, pwd, params.getIV(), params.getIterations().intValue())
                .doFinal(info.getEncryptedData());
        return KeyFactory.getInstance("RSA", BC).generatePrivate(new PKCS8EncodedKeySpec(der));
    }
}
