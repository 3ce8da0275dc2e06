/*
 * Robolectric tests that run requests against a LoopbackServer. One sends an ApHttpRequest through
 * ApHttpClientManager. One sends an Apache HttpPost with a prepared BasicHttpContext through
 * DtnRpcClient. One checks that an empty URL is refused. Each server is opened in
 * try-with-resources, so it is closed even when an assertion fails. Its requests and bodies lists
 * let the tests check what actually arrived.
 */
package ap.http.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alipay.mobile.common.transport.http.HttpException;
import com.alipay.mobile.common.transport.monitor.DataContainer;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import app.rpc.http.DtnRequest;
import app.rpc.http.DtnRpcClient;
import net.NetContext;
import nettest.LoopbackServer;
import response.HttpResponse2;

@RunWith(RobolectricTestRunner.class)
public class ApHttpClientTest {

    @Test
    public void postsTheRequestAndReturnsTheResponse() throws Exception {
        // The handler adds a Result-Status header before sending, so the test can see a custom
        // response header carried into HttpResponse2.
        try (LoopbackServer server = new LoopbackServer(exchange -> {
            exchange.getResponseHeaders().add("Result-Status", "1000");
            LoopbackServer.send(exchange, 200, "pong");
        })) {
            ApHttpRequest request = new ApHttpRequest(server.url("/gw"));
            request.addHeader("operationType", "test.ping");
            request.setBody("ping".getBytes("UTF-8"));

            HttpResponse2 response = (HttpResponse2) ApHttpClientManager.getInstance().execute(request);

            assertEquals(200, response.getStatusCode());
            assertEquals("1000", response.getHeaders().getHead("Result-Status"));
            assertEquals("pong", LoopbackServer.read(response.getBodyStream()));
            assertEquals("ping", server.bodies.get(0));
            assertEquals("test.ping", server.requests.get(0).getFirst("operationType"));
            assertEquals(ApHttpRequest.REQUEST_TYPE, request.T("operationType"));
        }
    }

    @Test
    public void dtnClientSendsAnApacheRequestThroughTheApClient() throws Exception {
        try (LoopbackServer server = new LoopbackServer(exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            LoopbackServer.send(exchange, 200, "{\"ok\":true}");
        })) {
            DtnRequest dtnRequest = new DtnRequest(server.url("/rpc"));
            dtnRequest.method = "POST";
            NetContext netContext = new NetContext(new DataContainer());
            BasicHttpContext context = new BasicHttpContext();
            // The assertions below read netContext and dtnRequest.statistics, the same two objects
            // placed here, so both must be in the context the client gets.
            context.setAttribute("NET_CONTEXT", netContext);
            context.setAttribute("originRequest", dtnRequest);
            HttpPost post = new HttpPost(server.url("/rpc"));
            post.addHeader("RpcId", "7");
            post.addHeader("Operation-Type", "test.op");
            post.setEntity(new ByteArrayEntity("{}".getBytes("UTF-8")));

            HttpResponse response = DtnRpcClient.getInstance().execute(post, new HttpHost("127.0.0.1"), context);

            assertEquals(200, response.getStatusLine().getStatusCode());
            assertEquals("application/json", response.getEntity().getContentType().getValue());
            assertEquals("{\"ok\":true}", EntityUtils.toString(response.getEntity()));
            assertEquals("test.op", server.requests.get(0).getFirst("operation-type"));
            assertEquals("{}", server.bodies.get(0));
            assertEquals("dtn", netContext.getDataContainer().getDataItem("NETTUNNEL"));
            // REQ_SIZE is the body length in bytes: "{}" is 2 bytes, so "2".
            assertEquals("2", netContext.getDataContainer().getDataItem("REQ_SIZE"));
            // HRC holds the HTTP status as text, here "200".
            assertEquals("200", dtnRequest.statistics.get("HRC"));
        }
    }

    @Test
    public void emptyUrlIsRefusedWithCode10() {
        // Returning from the catch is the pass path. Any other throwable, or another code, fails
        // the assertions, and falling out of the try means nothing was thrown.
        try {
            ApHttpClientManager.getInstance().execute(new ApHttpRequest(""));
        } catch (Throwable t) {
            assertTrue(t instanceof HttpException);
            assertEquals(10, ((HttpException) t).getCode());
            return;
        }
        throw new AssertionError("no HttpException");
    }
}
