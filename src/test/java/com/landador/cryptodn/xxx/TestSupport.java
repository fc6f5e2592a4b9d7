package com.landador.cryptodn.xxx;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.landador.cryptodn.xxx.util.PreferenceStore;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.robolectric.RuntimeEnvironment;

/** Helpers the tests share. */
class TestSupport {

    static PreferenceStore prefs() {
        return new PreferenceStore(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // 400 passes of 25 ms give the ten seconds. The looper is idled between checks so that
        // posted callbacks can change the condition.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks one last time, so a condition still false after the wait fails the test.
        assertTrue(condition.getAsBoolean());
    }

    /** Starts the server as the backend's host on port 443, with a certificate that the JVM is made to trust. */
    static void startHttps(MockWebServer server, String host) throws Exception {
        // The host is the certificate's subject alternative name, so hostname checks against that
        // host succeed.
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName(host).build();
        // False means no proxy tunnel: clients connect straight to the server and send no CONNECT.
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        // Loading from null makes an empty key store, which must happen before entries can be
        // added.
        trusted.load(null, null);
        trusted.setCertificateEntry(host, certificate.certificate());
        File file = File.createTempFile("trusted", ".p12");
        try (FileOutputStream out = new FileOutputStream(file)) {
            trusted.store(out, "test".toCharArray());
        }
        // These properties change the trust store for every later TLS connection in this JVM that
        // uses the defaults, not only this server's.
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "test");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        server.start(InetAddress.getByName("127.0.0.1"), 443);
    }

    /**
     * Throws if the id matches no view or the view is not a TextView.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
