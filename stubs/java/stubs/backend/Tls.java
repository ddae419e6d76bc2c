/*
 * Part of the backend stand-in (see BackendServer): its TLS. The CA whose certificate the app
 * bundles (src/main/res/raw/andjz, youyuwo, andgjj) is kept with its key in stubs/backend/ca.p12;
 * at start the server certificate is made for every name in stubs/hosts and signed by that CA.
 */
package stubs.backend;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Builds the server's SSLContext: context loads the CA key and certificate from ca.p12 in
 * BackendServer.dataDir(), then serves the server key with the CA as its chain. A new RSA key and
 * certificate are made only when the host names differ from the last call's, and the shared static
 * fields are kept consistent because context is synchronized. sign lists every name as a DNS
 * subject alternative name, uses the last name as the CN, and makes the certificate valid from a
 * day before now until a year after.
 */
final class Tls {
    private static final char[] PASSWORD = "changeit".toCharArray();
    /** The server's key and certificate, made again only when the names in stubs/hosts change. */
    private static KeyPair pair;
    private static X509Certificate cert;
    private static List<String> certNames;

    private Tls() {
    }

    static synchronized SSLContext context(List<String> hostNames) throws IOException {
        try {
            KeyStore ca = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(new java.io.File(BackendServer.dataDir(), "ca.p12"))) {
                ca.load(in, PASSWORD);
            }
            X509Certificate caCert = (X509Certificate) ca.getCertificate("ca");
            PrivateKey caKey = (PrivateKey) ca.getKey("ca", PASSWORD);

            if (!hostNames.equals(certNames)) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                pair = generator.generateKeyPair();
                cert = sign(caCert, caKey, pair, hostNames);
                certNames = hostNames;
            }

            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(null, null);
            keys.setKeyEntry("server", pair.getPrivate(), PASSWORD, new Certificate[]{cert, caCert});
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, PASSWORD);
            // The first provider's TLS: under Robolectric that is Conscrypt, the one the app's
            // client uses too.
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            // Sets up the JDK's TLS classes now, while its own EC parameters come first: a start
            // before Robolectric puts Conscrypt first (@BeforeClass) then keeps working.
            context.createSSLEngine().getSession();
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static X509Certificate sign(X509Certificate caCert, PrivateKey caKey, KeyPair pair, List<String> names)
            throws GeneralSecurityException, IOException {
        GeneralName[] altNames = new GeneralName[names.size()];
        for (int i = 0; i < altNames.length; i++) {
            altNames[i] = new GeneralName(GeneralName.dNSName, names.get(i));
        }
        long now = new Date().getTime();
        AlgorithmIdentifier algorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        tbs.setSerialNumber(new ASN1Integer(BigInteger.valueOf(now)));
        tbs.setSignature(algorithm);
        tbs.setIssuer(X500Name.getInstance(caCert.getSubjectX500Principal().getEncoded()));
        tbs.setSubject(new X500Name("CN=" + names.get(names.size() - 1)));
        tbs.setStartDate(new Time(new Date(now - 86400000L)));
        tbs.setEndDate(new Time(new Date(now + 365 * 86400000L)));
        tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(pair.getPublic().getEncoded()));
        tbs.setExtensions(new Extensions(new Extension(Extension.subjectAlternativeName, false,
                new DEROctetString(new GeneralNames(altNames)))));
        TBSCertificate certificate = tbs.generateTBSCertificate();

        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(caKey);
        signature.update(certificate.getEncoded("DER"));
        ASN1EncodableVector parts = new ASN1EncodableVector();
        parts.add(certificate);
        parts.add(algorithm);
        parts.add(new DERBitString(signature.sign()));
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(new DERSequence(parts).getEncoded("DER")));
    }
}
