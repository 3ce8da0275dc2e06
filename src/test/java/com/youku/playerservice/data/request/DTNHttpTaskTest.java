/*
 * Robolectric tests of DTNHttpTask.getData against a JDK HttpServer on a loopback ephemeral port.
 * The first serves a gzipped JSON body with an x-mass-use-dtn header. It checks the decoded body
 * and the connect stats, that the Host header sent is data.host rather than the address in the
 * URL, and the report string passed to the task's callback. The second reuses one task: an empty
 * URL after a good fetch yields no data and a failed connection. @After stops whichever server the
 * test started.
 */
package com.youku.playerservice.data.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.youku.upsplayer.data.GetInfoResult;
import com.youku.upsplayer.data.RequestData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DTNHttpTaskTest {
    private HttpServer server;

    @After
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void aGzippedPlayInfoIsReadAndTheDtnHeadersReported() throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress when the URL is
        // built.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        List<String> hosts = new ArrayList<>();
        server.createContext("/ups/get.json", exchange -> {
            // Records the Host header of each request, so the test can see which host name was
            // sent.
            hosts.add(exchange.getRequestHeaders().getFirst("Host"));
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            // try-with-resources closes the gzip stream first, which writes its trailer, so
            // zipped.size() below is the full compressed length.
            try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                gz.write("{\"vid\":\"v1\"}".getBytes(StandardCharsets.UTF_8));
            }
            exchange.getResponseHeaders().add("Content-Encoding", "gzip");
            exchange.getResponseHeaders().add("x-mass-use-dtn", "1");
            // The declared length is the compressed size, as sent with Content-Encoding gzip.
            exchange.sendResponseHeaders(200, zipped.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(zipped.toByteArray());
            }
        });
        server.start();

        List<String> infos = new ArrayList<>();
        RequestData data = new RequestData();
        data.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ups/get.json";
        data.host = "ups.example.com";
        data.connect_timeout = 5000;
        // infos::add receives the task's report of the DTN response headers.
        GetInfoResult result = new DTNHttpTask(infos::add).getData(data);

        assertEquals("{\"vid\":\"v1\"}", result.data);
        assertTrue(result.connectStat.connect_success);
        assertEquals(200, result.connectStat.response_code);
        assertEquals("ups.example.com", hosts.get(0));
        // Only use_dtn was sent by the server, so every other field of the report reads null.
        assertEquals("use_dtn:1;dtn_ver:null;reuselink:null;provider:null;gray_group:null", infos.get(0));
    }

    @Test
    public void anEmptyUrlAfterAFetchFailsWithoutTheEarlierBody() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/ups/get.json", exchange -> {
            // The length 2 is the byte count of "{}".
            exchange.sendResponseHeaders(200, 2);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("{}".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        // A null callback is given, so this task has nowhere to report headers.
        DTNHttpTask task = new DTNHttpTask(null);
        RequestData data = new RequestData();
        data.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ups/get.json";
        data.connect_timeout = 5000;
        assertEquals("{}", task.getData(data).data);

        // The same task and request object are reused, so the result must not carry the body of
        // the earlier fetch.
        data.url = "";
        GetInfoResult result = task.getData(data);
        assertNull(result.data);
        assertFalse(result.connectStat.connect_success);
    }
}
