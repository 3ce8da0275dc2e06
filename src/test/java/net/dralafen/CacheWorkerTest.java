/*
 * Robolectric tests of the HTTP cache path. worker builds a GET BaseHttpRequest tagged use-cache,
 * and optionally only-if-cached, then takes a worker from CacheWorkerFactory. server starts a
 * LoopbackServer that answers 200 with ETag "v1" and the given Cache-Control, or 304 when
 * If-None-Match carries that ETag. server.requests counts the network hits, and monitorData's
 * cachestate names the outcome: hit, e304 or miss. The tests cover a fresh hit, an expired entry
 * revalidated, a body closed early and so not stored, an only-if-cached miss, and a request
 * without use-cache getting a plain worker.
 */
package net.dralafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alipay.mobile.common.transport.http.o_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;

import nettest.LoopbackServer;
import response.HttpResponse2;
import transport.BaseHttpRequest;
import worker.HttpWorker;

@RunWith(RobolectricTestRunner.class)
public class CacheWorkerTest {

    private static HttpWorker worker(String url, boolean onlyIfCached) {
        BaseHttpRequest request = new BaseHttpRequest(url);
        request.setMethod("GET");
        // Without this tag the factory returns a plain worker, as the last test shows.
        request.addTag("use-cache", "true");
        if (onlyIfCached) {
            request.addTag(CacheWorker.ONLY_IF_CACHED, "true");
        }
        return CacheWorkerFactory.createWorker(new o_2(RuntimeEnvironment.getApplication()), request);
    }

    private static LoopbackServer server(final String cacheControl) throws Exception {
        return new LoopbackServer(exchange -> {
            // A revalidation gets a 304 with an empty body and the same Cache-Control.
            if ("\"v1\"".equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
                exchange.getResponseHeaders().add("Cache-Control", cacheControl);
                LoopbackServer.send(exchange, 304, "");
                return;
            }
            exchange.getResponseHeaders().add("ETag", "\"v1\"");
            exchange.getResponseHeaders().add("Cache-Control", cacheControl);
            LoopbackServer.send(exchange, 200, "cached body");
        });
    }

    @Test
    public void freshEntryIsServedWithoutTheNetwork() throws Exception {
        try (LoopbackServer server = server("max-age=600")) {
            String url = server.url("/fresh");
            HttpWorker first = worker(url, false);
            assertTrue(first instanceof CacheWorker);
            // The body is read to its end; the partial-body test shows that only a fully read body
            // gets stored.
            assertEquals("cached body", LoopbackServer.read(((HttpResponse2) first.call()).getBodyStream()));

            HttpWorker second = worker(url, false);
            HttpResponse2 hit = (HttpResponse2) second.call();

            assertEquals(200, hit.getStatusCode());
            assertEquals("cached body", LoopbackServer.read(hit.getBodyStream()));
            // One network request in total: the second call was answered from the cache.
            assertEquals(1, server.requests.size());
            assertEquals("hit", second.requestContext.monitorData.getDataItem("cachestate"));
        }
    }

    @Test
    public void expiredEntryIsRevalidatedWithItsEtag() throws Exception {
        try (LoopbackServer server = server("max-age=0")) {
            String url = server.url("/expired");
            // max-age=0 leaves this entry stale as soon as it is stored, so the next call must
            // revalidate.
            LoopbackServer.read(((HttpResponse2) worker(url, false).call()).getBodyStream());

            HttpWorker second = worker(url, false);
            HttpResponse2 revalidated = (HttpResponse2) second.call();

            assertEquals(2, server.requests.size());
            // The second request carries the stored ETag as If-None-Match.
            assertEquals("\"v1\"", server.requests.get(1).getFirst("If-None-Match"));
            // The server's 304 reaches the caller as a 200 with the cached body.
            assertEquals(200, revalidated.getStatusCode());
            assertEquals("cached body", LoopbackServer.read(revalidated.getBodyStream()));
            assertEquals("e304", second.requestContext.monitorData.getDataItem("cachestate"));
        }
    }

    @Test
    public void bodyClosedBeforeItsEndIsNotCached() throws Exception {
        try (LoopbackServer server = server("max-age=600")) {
            String url = server.url("/partial");
            InputStream body = ((HttpResponse2) worker(url, false).call()).getBodyStream();
            // Reads 3 of the 11 bytes of "cached body", then closes.
            body.read(new byte[3], 0, 3);
            body.close();

            LoopbackServer.read(((HttpResponse2) worker(url, false).call()).getBodyStream());

            // The second call went to the network, so nothing was stored from the partial read.
            assertEquals(2, server.requests.size());
        }
    }

    @Test
    public void onlyIfCachedMissAnswers404WithoutTheNetwork() throws Exception {
        try (LoopbackServer server = server("max-age=600")) {
            HttpWorker worker = worker(server.url("/missing"), true);
            HttpResponse2 response = (HttpResponse2) worker.call();

            // Nothing is cached and the network may not be used, so the worker answers 404 itself.
            assertEquals(404, response.getStatusCode());
            assertTrue(server.requests.isEmpty());
            assertEquals("miss", worker.requestContext.monitorData.getDataItem("cachestate"));
        }
    }

    @Test
    public void requestWithoutCacheUseGoesToAPlainWorker() {
        BaseHttpRequest request = new BaseHttpRequest("http://127.0.0.1/x");
        request.setMethod("GET");
        HttpWorker worker = CacheWorkerFactory.createWorker(new o_2(RuntimeEnvironment.getApplication()), request);
        assertFalse(worker instanceof CacheWorker);
        // A plain worker reports no cache state.
        assertNull(worker.reportCacheState());
    }
}
