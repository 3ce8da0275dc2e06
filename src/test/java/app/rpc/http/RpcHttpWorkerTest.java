package app.rpc.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alipay.mobile.common.transport.config.TransportConfigureItem;
import com.alipay.mobile.common.transport.http.s_2;
import com.alipay.mobile.common.transport.utils.w0_2;
import com.sun.net.httpserver.Headers;

import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.transport.config.ConfigManager;
import nettest.LoopbackServer;
import response.HttpResponse2;
import rpcattr.RpcAttrCache;

@RunWith(RobolectricTestRunner.class)
public class RpcHttpWorkerTest {

    /**
     * Fills in what each call needs: operation type, id, AppId header and a "[{}]" body. The
     * worker derives RpcId and the TRACEID suffix from the id.
     */
    private static s_2 rpc(s_2 request) {
        request.tags.put("operationType", "test.op");
        request.tags.put("id", "42");
        request.headers.add(new BasicHeader("AppId", "app1"));
        request.body = "[{}]".getBytes();
        return request;
    }

    @Test
    public void rpcGoesOutWithItsHeadersAndTheGatewayAnswerIsKept() throws Exception {
        ConfigManager.instance = null;
        ConfigManager config = ConfigManager.getInstance();
        config.setValue(TransportConfigureItem.RPC_SELF_ENCRYPT, "T");
        config.setValue(TransportConfigureItem.RPC_SELF_ENCRYPT_KEY, "key");
        config.setValue(TransportConfigureItem.SELF_ENCRYPT_GW_LIST, "127.0.0.1");
        config.setValue(TransportConfigureItem.RPC_SELF_ENCRYPT_GLOBAL, "T");
        config.setValue(TransportConfigureItem.RPC_ATTR_SWITCH, "T");
        try (LoopbackServer server = new LoopbackServer(exchange -> {
            // The server answers every request with the same headers: Retryable2, an RPC attribute
            // version of 5, a gateway type and a result status.
            exchange.getResponseHeaders().add("Retryable2", "1");
            exchange.getResponseHeaders().add("x-mgs-rpc-attr", "{\"version\":5}");
            exchange.getResponseHeaders().add("gwType", "mgs");
            exchange.getResponseHeaders().add("Result-Status", "1000");
            LoopbackServer.send(exchange, 200, "{\"resultStatus\":1000}");
        })) {
            RpcWorkerFactory factory = new RpcWorkerFactory(RuntimeEnvironment.getApplication());
            s_2 first = rpc(new s_2(server.url("/mgw.htm")));

            // factory.g builds a worker for the request, and call runs it in this thread and
            // returns the response.
            HttpResponse2 answer = (HttpResponse2) factory.g(first).call();

            assertEquals("{\"resultStatus\":1000}", LoopbackServer.read(answer.getBodyStream()));

            Headers sent = server.requests.get(0);
            assertEquals("42", sent.getFirst("RpcId"));
            assertTrue(sent.getFirst("TRACEID").endsWith("_42"));
            // On the first call both Retryable2 and rpc-attr-version go out as "0".
            assertEquals("0", sent.getFirst("Retryable2"));
            // With self-encryption on, the request carries x-mgs-encryption "1" and
            // X-Content-Encoding "mgss", while the server still reads the body as "[{}]".
            assertEquals("1", sent.getFirst("x-mgs-encryption"));
            assertEquals("mgss", sent.getFirst("X-Content-Encoding"));
            assertEquals("0", sent.getFirst("rpc-attr-version"));
            assertEquals("[{}]", server.bodies.get(0));
            // After the answer, w0_2 reports "test.op" for first.C; the finally block clears this.
            assertTrue(w0_2.g().h("test.op", first.C));
            // Version 5 from x-mgs-rpc-attr is cached under AppId_operationType, here
            // "app1_test.op".
            assertEquals(5, RpcAttrCache.getInstance().get("app1_test.op").getVersion());
            assertEquals("mgs", first.statistics.get("gwType"));
            assertEquals("1000", first.statistics.get("GW_RS"));
            // The request's statistics keep the gateway type, the result status as GW_RS, and the
            // trace info.
            assertEquals("test.op;-", first.statistics.get("TRACE_INFO"));

            // The same RPC over the DTN route: the gateway's answers to the first call show in its headers.
            DtnRequest second = (DtnRequest) rpc(new DtnRequest(server.url("/mgw.htm")));
            // Enabling DTN sends this request down the DTN route, which its statistics record as
            // NETTUNNEL "dtn".
            second.setDtnEnabled(true);

            factory.g(second).call();

            Headers dtnSent = server.requests.get(1);
            // These differ from the first call's "0" and "0" only through what the first call left
            // in w0_2 and RpcAttrCache.
            assertEquals("1", dtnSent.getFirst("Retryable2"));
            assertEquals("5", dtnSent.getFirst("rpc-attr-version"));
            assertEquals("[{}]", server.bodies.get(1));
            assertEquals("dtn", second.statistics.get("NETTUNNEL"));
            // On this route the answer is read from the request's own response field.
            assertEquals(200, second.response.getStatusLine().getStatusCode());
            assertEquals("{\"resultStatus\":1000}", EntityUtils.toString(second.response.getEntity()));
        } finally {
            ConfigManager.instance = null;
            w0_2.g().i("test.op");
        }
    }
}
