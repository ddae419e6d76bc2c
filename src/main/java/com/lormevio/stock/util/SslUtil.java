/*
 * Builds a TLS socket factory together with the trust manager it uses, from optional CA
 * certificate streams and an optional BKS key store. With CAs given, server chains are checked
 * first against the system trust store and then against those CAs. Without them, only the system
 * store is used. Client keys come from the BKS store only when both the stream and the password
 * are present. Any failure during setup surfaces as an AssertionError rather than a checked
 * exception.
 */
package com.lormevio.stock.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * ssl util
 */
public class SslUtil {

    /**
     * create ssl config
     *
     * @param caStreams ca input stream
     * @param bks       bks input stream
     * @return ssl config
     */
    public static SslConfig createSslConfig(InputStream[] caStreams, InputStream bks, String password) {
        try {
            SslConfig sslConfig = new SslConfig();

            // create socket factory
            TrustManager[] trustManagers = createTrustManagers(caStreams);
            KeyManager[] keyManagers = createKeyManagers(bks, password);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            X509TrustManager trustManager;
            // createTrustManagers returns null for a null or empty array, which selects the
            // system-only branch.
            if (trustManagers != null) {
                trustManager = new CompositeTrustManager(getX509TrustManager(trustManagers));
            } else {
                // no custom CA given: fall back to the system trust store
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore initializes the factory with the platform's default trusted CAs.
                factory.init((KeyStore) null);
                trustManager = getX509TrustManager(factory.getTrustManagers());
            }
            // When no BKS store was given, null key managers make SSLContext fall back to its
            // default key managers. A null SecureRandom selects the default randomness source.
            sslContext.init(keyManagers, new TrustManager[]{trustManager}, null);
            SSLSocketFactory socketFactory = sslContext.getSocketFactory();

            sslConfig.socketFactory = socketFactory;
            // The same trust manager installed in the context is exposed, so callers get the
            // matching pair.
            sslConfig.trustManager = trustManager;
            return sslConfig;
        } catch (Exception e) {
            // Every setup failure, such as a malformed certificate or a wrong password, becomes an
            // Error that catch (Exception) blocks do not catch.
            throw new AssertionError("证书错误。" + e);
        }
    }

    /**
     * create trust managers
     *
     * @param caInputStreams ca input streams
     * @return trust managers
     */
    private static TrustManager[] createTrustManagers(InputStream... caInputStreams) throws IOException, CertificateException, KeyStoreException, NoSuchAlgorithmException {
        if (caInputStreams == null || caInputStreams.length <= 0) {
            return null;
        }

        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null) creates an empty in-memory store to receive the certificates.
        keyStore.load(null);

        for (int i = 0, len = caInputStreams.length; i < len; i++) {
            InputStream inputStream = caInputStreams[i];
            // Aliases are ca0, ca1 and so on by array position, giving each stream its own entry.
            // Each stream is closed here after reading, so callers must not reuse it.
            keyStore.setCertificateEntry("ca" + i, cf.generateCertificate(inputStream));
            if (inputStream != null) {
                inputStream.close();
            }
        }

        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(keyStore);
        return trustManagerFactory.getTrustManagers();
    }

    /**
     * create key managers
     *
     * @param bksInputStream bks input stream
     * @param password       input stream password
     * @return key managers
     */
    private static KeyManager[] createKeyManagers(InputStream bksInputStream, String password) throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException, UnrecoverableKeyException {
        if (bksInputStream == null || password == null) {
            return null;
        }

        KeyStore keyStore = KeyStore.getInstance("BKS");
        // The same password unlocks the store and, below, its private keys. This stream is not
        // closed here.
        keyStore.load(bksInputStream, password.toCharArray());

        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, password.toCharArray());
        return keyManagerFactory.getKeyManagers();
    }

    /**
     * Get Trust Manager
     *
     * @param trustManagers trust managers
     * @return trust manager
     */
    public static X509TrustManager getX509TrustManager(TrustManager[] trustManagers) {
        // Returns the first X509TrustManager in the array, or null if there is none.
        for (TrustManager trustManager : trustManagers) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        return null;
    }

    /**
     * all ssl config
     */
    public static class SslConfig {
        /**
         * Pairs the socket factory with the exact trust manager its context was initialized with.
         */
        public SSLSocketFactory socketFactory;
        public X509TrustManager trustManager;
    }

    private static class CompositeTrustManager implements X509TrustManager {
        private X509TrustManager defaultTrustManager;
        private X509TrustManager customTrustManager;

        /**
         * Only the custom manager is passed in. The system default is loaded here the same way
         * createSslConfig loads its fallback.
         */
        public CompositeTrustManager(X509TrustManager customTrustManager) throws NoSuchAlgorithmException, KeyStoreException {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            defaultTrustManager = getX509TrustManager(factory.getTrustManagers());
            this.customTrustManager = customTrustManager;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // Example: a chain signed by a public CA passes this first check. A chain signed only
            // by one of the given CAs fails it and is then accepted by the custom manager. If both
            // reject, the custom manager's CertificateException propagates.
            try {
                defaultTrustManager.checkServerTrusted(chain, authType);
            } catch (CertificateException ce) {
                customTrustManager.checkServerTrusted(chain, authType);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
