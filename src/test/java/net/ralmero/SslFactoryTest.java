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
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

@RunWith(RobolectricTestRunner.class)
public class SslFactoryTest {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private SSLServerSocket server;

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = SslFactoryTest.class.getResourceAsStream("/tls/" + name)) {
            return in.readAllBytes();
        }
    }

    /** A loopback TLS server presenting the key of the given PKCS#12 file; it writes "k" to each client. */
    private int serve(String p12) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(SslFactoryTest.class.getResourceAsStream("/tls/" + p12), "changeit".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLSv1.2");
        ctx.init(kmf.getKeyManagers(), null, null);
        server = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getLoopbackAddress());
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
        TlsConfig.caCerts = new String[]{new String(resource("server.crt.b64"), StandardCharsets.US_ASCII).trim()};
        TlsConfig.setProtocol("TLSv1.2");
    }

    @After
    public void tearDown() throws IOException {
        server.close();
        executor.shutdownNow();
    }

    @Test
    public void handshakeWithAServerOfTheConfiguredCa() throws Exception {
        int port = serve("server.p12");
        try (SSLSocket socket = (SSLSocket) SslFactory.createCertSocketFactory().createSocket("127.0.0.1", port)) {
            socket.startHandshake();
            assertEquals('k', socket.getInputStream().read());
        }
    }

    @Test
    public void serverOutsideTheConfiguredCaIsRefused() throws Exception {
        int port = serve("other.p12");
        try (SSLSocket socket = (SSLSocket) SslFactory.createCertSocketFactory().createSocket("127.0.0.1", port)) {
            socket.startHandshake();
            fail("handshake with an untrusted server");
        } catch (IOException expected) {
            // refused
        }
    }
}
