package app.cyneno;

import static org.junit.Assert.assertEquals;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.rome.longlinkservice.LongLinkSyncService;
import com.alipay.mobile.rome.longlinkservice.syncmodel.SyncMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The initializer subscribes the release to long-link pushes; each pushed message key is acted on once. */
@RunWith(RobolectricTestRunner.class)
public class ValraTecSyncTest {
    @Test
    public void pushedReleaseMessagesAreTakenOncePerKey() {
        // The release request a push triggers waits this long (s), so it reaches no later test's gateway.
        LauncherApplicationAgent.getInstance().getApplicationContext().getSharedPreferences("mpaas_config", 0).edit()
                .putString("valratec_request_delay", "3600").commit();
        new ValraTecInitializer().run();
        LongLinkSyncService sync = (LongLinkSyncService) LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(LongLinkSyncService.class.getName());
        ValraTecSyncCallback callback = (ValraTecSyncCallback) sync.callbacks.get(ValraTecSyncCallback.BIZ_TYPE);

        SyncMessage message = new SyncMessage();
        message.msgData = "[{\"mk\":7,\"pl\":\"{\\\"delayTime\\\":0}\"},{\"mk\":7,\"pl\":\"{}\"},{\"mk\":8}]";
        callback.onReceiveMessage(message);

        assertEquals(1, callback.receivedKeys.size());
        assertEquals(1, sync.received.size());
    }
}
