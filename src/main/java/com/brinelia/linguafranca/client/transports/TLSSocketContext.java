/*
 * Each call builds everything afresh: createContext loads the certificate into a new in-memory key
 * store, turns that store into trust managers and initialises a TLSv1.2 context with them. The two
 * factory methods take that context's socket factory, one of them wrapped in TLSOnlyFactory.
 * Checked exceptions on the way are rethrown as RuntimeException, so callers only see unchecked
 * failures.
 */
package com.brinelia.linguafranca.client.transports;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.io.IOUtils;

/**
 * Provides SSL socket factories which trust the certificate loaded from a class path resource.
 */
public class TLSSocketContext {

    private static final String CERT_RESOURCE_PATH = "/certs/swisssign-root.der";

    public static SSLSocketFactory createSocketFactory() {
        return createContext().getSocketFactory();
    }

    public static SSLSocketFactory createAndroidSafeSocketFactory() {
        return new TLSOnlyFactory(createContext().getSocketFactory());
    }

    public static SSLContext createContext() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            // Null key managers mean no client certificate is offered; a null SecureRandom leaves
            // the choice of random source to the provider.
            KeyManager[] keyManagers = null;
            TrustManager[] trustManagers = createTrustManagers();
            SecureRandom secureRandom = null;
            sslContext.init(keyManagers, trustManagers, secureRandom);
            return sslContext;
        } catch (NoSuchAlgorithmException | KeyManagementException | CertificateException e) {
            throw new RuntimeException(e);
        }
    }

    private static TrustManager[] createTrustManagers() throws NoSuchAlgorithmException, CertificateException {
        TrustManagerFactory trustManagerFactory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null); // create a new empty key store

            // As the only entry, this certificate is the sole trust anchor for the trust managers
            // built from the store, so only chains ending in it are accepted.
            keyStore.setCertificateEntry("brinelia", loadCertificate());
            trustManagerFactory.init(keyStore);

        } catch (KeyStoreException | IOException e) {
            throw new RuntimeException(e);
        }
        return trustManagerFactory.getTrustManagers();
    }

    private static X509Certificate loadCertificate() throws CertificateException {
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        // The leading slash makes the path resolve from the class path root rather than relative
        // to this class's package.
        InputStream in = TLSSocketContext.class.getResourceAsStream(CERT_RESOURCE_PATH);
        try {
            return (X509Certificate) certificateFactory.generateCertificate(in);
        } finally {
            // The stream is closed whether parsing succeeds or throws, and closeQuietly swallows
            // any error from closing.
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * Private so the class is used only through its static methods.
     */
    private TLSSocketContext() {}
}
