/*
 * Checks that SyncRpcManager.sendSyncMsgInRpc sends a protobuf GlobalMessageRpcRequestPB to the
 * gateway URL named in the app's "mpaasapi" meta-data and returns the data bytes of the reply. A
 * LoopbackServer plays the gateway: it answers every call with the same serialized
 * GlobalMessageRpcResponsePB and records the request headers and body for the asserts.
 */
package rpc2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.alipay.mobile.common.netsdkextdepend.rpc.GlobalMessageRpcRequestPB;
import com.alipay.mobile.common.netsdkextdepend.rpc.GlobalMessageRpcResponsePB;
import com.alipay.mobile.common.transport.utils.ProtobufUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;

import nettest.LoopbackServer;
import okio.ByteString;

@RunWith(RobolectricTestRunner.class)
public class SyncRpcManagerTest {

    @Test
    public void globalMessageGoesAsProtobufRpcToTheGateway() throws Exception {
        GlobalMessageRpcResponsePB reply = new GlobalMessageRpcResponsePB();
        reply.success = true;
        reply.data = ByteString.of(new byte[]{9, 8});
        // The reply is serialized once up front, so the handler, which runs on the server's
        // thread, only writes fixed bytes.
        final byte[] replyBytes = ProtobufUtil.serialize(reply);
        try (LoopbackServer gateway = new LoopbackServer(exchange -> {
            exchange.sendResponseHeaders(200, replyBytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(replyBytes);
            }
        })) {
            Application app = RuntimeEnvironment.getApplication();
            // The manager finds the gateway through application meta-data, so the test edits the
            // package info that Robolectric keeps for this app.
            PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
            info.applicationInfo.metaData = new Bundle();
            info.applicationInfo.metaData.putString("mpaasapi", gateway.url("/mgw.htm"));

            byte[] result = new SyncRpcManager().sendSyncMsgInRpc(6001, new byte[]{1, 2, 3});

            assertArrayEquals(new byte[]{9, 8}, result);
            // The Operation-Type header names the RPC, and the body decodes back to a request that
            // carries the op code passed in.
            assertEquals("getGlobalMessage", gateway.requests.get(0).getFirst("Operation-Type"));
            GlobalMessageRpcRequestPB sent = (GlobalMessageRpcRequestPB) ProtobufUtil.deserialize(
                    GlobalMessageRpcRequestPB.class, gateway.bodies.get(0).getBytes("ISO-8859-1"));
            assertEquals(Integer.valueOf(6001), sent.opCode);
            // A call with op code 1 and a one-byte payload returns null, even though the gateway
            // would send the same reply again.
            assertNull(new SyncRpcManager().sendSyncMsgInRpc(1, new byte[]{1}));
        }
    }
}
