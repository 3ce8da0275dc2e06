/*
 * Runs a real HTTP server on the loopback interface for network tests. Every request to any path
 * has its headers and body recorded and is then answered by the caller's Answer callback. url()
 * builds the address to hand to the code under test, send() and read() write and read bodies, and
 * close() stops the server, so instances belong in try-with-resources.
 */
package nettest;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A loopback HTTP server for the network tests: records each request and answers with the given handler. */
public final class LoopbackServer implements AutoCloseable {
    public final HttpServer server;
    /**
     * Copy-on-write lists are used because the handler adds to them from the server's threads
     * while the test thread reads them.
     */
    public final List<Headers> requests = new CopyOnWriteArrayList<>();
    public final List<String> bodies = new CopyOnWriteArrayList<>();

    public interface Answer {
        void answer(HttpExchange exchange) throws IOException;
    }

    public LoopbackServer(final Answer answer) throws IOException {
        // Port 0 lets the system pick a free port, and url() reads back the real one; a backlog of
        // 0 asks for the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests.add(exchange.getRequestHeaders());
                // ISO-8859-1 maps each byte to exactly one char, so calling getBytes("ISO-8859-1")
                // on the stored string restores the exact request bytes.
                bodies.add(new String(exchange.getRequestBody().readAllBytes(), "ISO-8859-1"));
                answer.answer(exchange);
                // Closing the exchange after the callback ends it even when the answer wrote no
                // body.
                exchange.close();
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        // A length of -1 tells HttpServer there is no body, whereas 0 would mean a chunked body;
        // for "" it sends -1 and opens no stream.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** Reads a response body to its end in small chunks, and closes it. */
    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The 4-byte buffer makes a 10-byte body arrive in reads of 4, 4 and 2, so the reader must
        // cope with partial reads.
        byte[] buf = new byte[4];
        int n;
        // The loop stops at -1 for end of stream, and also on 0, which read returns only for a
        // zero-length buffer.
        while ((n = in.read(buf, 0, buf.length)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
