/*
 * Builds a TLS context that trusts only the one certificate stored in the raw resource
 * CertificateResources.certificate. getSslContext chains the steps: loadKeyStore reads the X.509
 * certificate into an empty in-memory key store, createTrustManagerFactory wraps that store, and
 * initSslContext makes the TLS context from the resulting trust managers. Each failure is logged
 * with its step name and becomes a null result instead of an exception, and the context is rebuilt
 * on every call.
 */
package leap.network.http;

import android.content.res.Resources;

import sdk.assist.core.internal.CertificateResources;
import app.core.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class SslContextFactory {
    @SuppressWarnings("WeakerAccess")
    private static Certificate loadCertificate(Resources resources) throws IOException, CertificateException {

        // creating a CertificateFactory using the X.509 standard
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        Certificate ca;

        // The finally block closes the stream even when parsing fails. The cast used to log the
        // subject relies on the X.509 factory producing X509Certificate instances.
        InputStream caInput = openCertificateStream(resources);
        try {
            ca = certificateFactory.generateCertificate(caInput);
            Logger.logCore("ca=" + ((X509Certificate) ca).getSubjectDN());
        } finally {
            caInput.close();
        }

        return ca;
    }

    private static SSLContext initSslContext(TrustManagerFactory trustManagerFactory) throws KeyManagementException, NoSuchAlgorithmException {
        // creating an SSLContext that uses our TrustManager
        SSLContext sslContext = SSLContext.getInstance("TLS");

        TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
        // No key managers are given, so no client certificate is offered, and the null random
        // source lets the platform pick its default.
        sslContext.init(null, trustManagers, null);

        return sslContext;
    }

    private static TrustManagerFactory createTrustManagerFactory(KeyStore keyStore) throws KeyStoreException, NoSuchAlgorithmException {
        String tmAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(tmAlgorithm);
        trustManagerFactory.init(keyStore);

        return trustManagerFactory;
    }

    private static void logError(String source, Exception exception) {
        Logger.logCore(source + ": " + exception.getMessage());
    }

    private static KeyStore loadKeyStore(Resources resources) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // Loading with a null stream and password creates an empty store, which must happen before
        // any entry is added.
        keyStore.load(null, null);

        Certificate ca = loadCertificate(resources);
        // The certificate is stored under the alias "ca" as the only trusted entry.
        keyStore.setCertificateEntry("ca", ca);
        return keyStore;
    }

    private static InputStream openCertificateStream(Resources resources) {
        return resources.openRawResource(CertificateResources.certificate);
    }

    /**
     * Returns null when any step fails; HttpTask then keeps the default socket factory.
     */
    public static SSLContext getSslContext(Resources resource) {
        KeyStore keyStore;
        try {
            keyStore = loadKeyStore(resource);
        } catch (CertificateException | NoSuchAlgorithmException | IOException | KeyStoreException e) {
            logError("getKeyStore", e);
            keyStore = null;
        }
        if (keyStore == null) {
            return null;
        }

        TrustManagerFactory trustManagerFactory;
        try {
            trustManagerFactory = createTrustManagerFactory(keyStore);
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            logError("getTrustManagerFactory", e);
            trustManagerFactory = null;
        }

        if (trustManagerFactory == null) {
            return null;
        }

        try {
            return initSslContext(trustManagerFactory);
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            logError("getSSLContext", e);
            return null;
        }
    }
}
