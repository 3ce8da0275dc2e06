/*
 * Robolectric tests of SslFactory.createCertSocketFactory against a one-connection loopback TLS
 * 1.2 server. The server is built from PKCS#12 resources under /tls, all with the password
 * changeit. setUp initialises SslFactory and sets TlsConfig's static CA list, from server.crt.b64,
 * and its protocol. A server whose key the CA list covers is reached and writes 'k'; one built
 * from other.p12 is refused. With doubleCheck on and a PfxConfig, the client presents a
 * certificate to a server that demands one. tearDown resets the static double-check fields, closes
 * the server and stops the executor, so one test's settings do not reach the next.
 */
package net.ralmero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

@RunWith(RobolectricTestRunner.class)
public class SslFactoryTest {
    /**
     * One thread accepts the server's single connection while the test thread connects;
     * shutdownNow in tearDown interrupts it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Set by serve and closed in tearDown; every test calls serve before tearDown runs.
     */
    private SSLServerSocket server;

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = SslFactoryTest.class.getResourceAsStream("/tls/" + name)) {
            return in.readAllBytes();
        }
    }

    private static KeyStore keyStore(String p12) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        // The PKCS#12 file and its private key share the password changeit, used again for the key
        // manager.
        ks.load(SslFactoryTest.class.getResourceAsStream("/tls/" + p12), "changeit".toCharArray());
        return ks;
    }

    /** A loopback TLS server presenting the key of the given PKCS#12 file; it writes "k" to each client. */
    private int serve(String p12) throws Exception {
        return serve(p12, null);
    }

    /** As above; with clientCa, the server requires a client certificate issued by it. */
    private int serve(String p12, Certificate clientCa) throws Exception {
        KeyStore ks = keyStore(p12);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        // Stays null unless a client CA is given, so the context falls back to its default trust
        // managers.
        TrustManager[] trust = null;
        if (clientCa != null) {
            KeyStore trusted = KeyStore.getInstance("PKCS12");
            // load(null, null) creates an empty store to hold just the client CA.
            trusted.load(null, null);
            trusted.setCertificateEntry("client-ca", clientCa);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trusted);
            trust = tmf.getTrustManagers();
        }
        SSLContext ctx = SSLContext.getInstance("TLSv1.2");
        ctx.init(kmf.getKeyManagers(), trust, null);
        // Port 0 picks a free port, the backlog is 1 and the socket binds to loopback only.
        server = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // With a client CA the handshake fails unless the client presents a certificate chaining
        // to it.
        server.setNeedClientAuth(clientCa != null);
        // accept blocks, so it runs on the executor; only one connection is served.
        executor.execute(() -> {
            try (SSLSocket s = (SSLSocket) server.accept()) {
                s.getOutputStream().write('k');
                s.getOutputStream().flush();
            } catch (IOException ignored) {
                // the client refused the handshake
            }
        });
        return server.getLocalPort();
    }

    @Before
    public void setUp() throws Exception {
        SslFactory.init(RuntimeEnvironment.getApplication());
        // trim drops the line break at the end of the resource so the base64 text is clean.
        TlsConfig.caCerts = new String[]{new String(resource("server.crt.b64"), StandardCharsets.US_ASCII).trim()};
        TlsConfig.setProtocol("TLSv1.2");
    }

    @After
    public void tearDown() throws IOException {
        // doubleCheck and doubleCheckConfig are static, so they are cleared after each test.
        TlsConfig.doubleCheck = false;
        TlsConfig.doubleCheckConfig = null;
        server.close();
        executor.shutdownNow();
    }

    @Test
    public void handshakeWithAServerOfTheConfiguredCa() throws Exception {
        int port = serve("server.p12");
        try (SSLSocket socket = (SSLSocket) SslFactory.createCertSocketFactory().createSocket("127.0.0.1", port)) {
            socket.startHandshake();
            // Reading the 'k' shows the handshake finished and data flowed.
            assertEquals('k', socket.getInputStream().read());
        }
    }

    @Test
    public void serverOutsideTheConfiguredCaIsRefused() throws Exception {
        // other.p12's key is not covered by the configured CA, so startHandshake throws an
        // IOException and fail is never reached.
        int port = serve("other.p12");
        try (SSLSocket socket = (SSLSocket) SslFactory.createCertSocketFactory().createSocket("127.0.0.1", port)) {
            socket.startHandshake();
            fail("handshake with an untrusted server");
        } catch (IOException expected) {
            // refused
        }
    }

    @Test
    public void serverRequiringAClientCertificateGetsTheConfiguredOne() throws Exception {
        // The server's own key and certificate serve as the client credential, and the same
        // certificate is the CA the server trusts for clients.
        KeyStore client = keyStore("server.p12");
        Certificate cert = client.getCertificate("server");
        String certB64 = java.util.Base64.getEncoder().encodeToString(cert.getEncoded());
        PfxConfig config = new PfxConfig();
        config.signAlias = "sign";
        config.signCert = certB64;
        config.signPrivateKey = (PrivateKey) client.getKey("server", "changeit".toCharArray());
        config.encryptAlias = "enc";
        config.encryptCert = certB64;
        // The same key and certificate fill both the sign and the encrypt slots.
        config.encryptPrivateKey = config.signPrivateKey;
        config.password = "changeit";
        TlsConfig.doubleCheck = true;
        TlsConfig.doubleCheckConfig = config;
        // The server trusts cert as its client CA and demands a client certificate, so this
        // handshake succeeds only if the configured one is sent.
        int port = serve("server.p12", cert);
        try (SSLSocket socket = (SSLSocket) SslFactory.createCertSocketFactory().createSocket("127.0.0.1", port)) {
            socket.startHandshake();
            assertEquals('k', socket.getInputStream().read());
        }
    }
}
