/*
 * Runs ValraTecInitializer against the launcher's application context and checks two of its
 * effects. With "valratec_location" set in mpaas_config, the phone's last GPS position is saved
 * Base64-encoded in the startup_reserved preferences. The initializer also registers a
 * ValraTecSyncCallback with the long-link sync service, and that callback takes a pushed batch
 * once per message key. The config values the initializer reads are written to mpaas_config before
 * run is called.
 */
package app.cyneno;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.util.Base64;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.rome.longlinkservice.LongLinkSyncService;
import com.alipay.mobile.rome.longlinkservice.syncmodel.SyncMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The initializer subscribes the release to long-link pushes; each pushed message key is acted on once. */
@RunWith(RobolectricTestRunner.class)
public class ValraTecSyncTest {
    /** With the location switch on, the phone's last position is kept for the release requests as "longitude,latitude". */
    @Test
    public void lastKnownLocationIsKeptAsLongitudeCommaLatitude() {
        Application app = LauncherApplicationAgent.getInstance().getApplicationContext();
        app.getSharedPreferences("mpaas_config", 0).edit().putString("valratec_location", "true").commit();
        // The shadow is given the permission, an enabled GPS provider and a last location, so
        // reading the position can succeed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(116.5);
        location.setLatitude(39.75);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        new ValraTecInitializer().run();

        String kept = app.getSharedPreferences("startup_reserved", 0).getString("valratec_location", "");
        // The stored value is Base64 with NO_WRAP; decoded, it puts longitude 116.5 first and
        // latitude 39.75 second.
        assertEquals("116.5,39.75", new String(Base64.decode(kept, Base64.NO_WRAP)));
    }

    @Test
    public void pushedReleaseMessagesAreTakenOncePerKey() {
        // The release request a push triggers waits this long (s), so it reaches no later test's gateway.
        LauncherApplicationAgent.getInstance().getApplicationContext().getSharedPreferences("mpaas_config", 0).edit()
                .putString("valratec_request_delay", "3600").commit();
        new ValraTecInitializer().run();
        LongLinkSyncService sync = (LongLinkSyncService) LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(LongLinkSyncService.class.getName());
        // The callback is found in the service's callbacks map under BIZ_TYPE, where run() put it.
        ValraTecSyncCallback callback = (ValraTecSyncCallback) sync.callbacks.get(ValraTecSyncCallback.BIZ_TYPE);

        SyncMessage message = new SyncMessage();
        // Three items: two share mk 7, and the third has mk 8 with no pl. The assertions expect
        // only one key recorded and only one message in the service's received list.
        message.msgData = "[{\"mk\":7,\"pl\":\"{\\\"delayTime\\\":0}\"},{\"mk\":7,\"pl\":\"{}\"},{\"mk\":8}]";
        callback.onReceiveMessage(message);

        assertEquals(1, callback.receivedKeys.size());
        assertEquals(1, sync.received.size());
    }
}
