package sdk.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.ariver.app.api.App;
import com.alibaba.fastjson.JSONObject;
import com.mpaas.core.MP;
import com.mpaas.mriver.api.app.MriverApp;
import com.mpaas.mriver.api.engine.MriverEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MriverLauncherTest {

    @Test
    public void initRegistersTheCustomBridgeAndOpenAppStartsTheMiniApp() {
        MriverLauncher.init(RuntimeEnvironment.getApplication());
        assertTrue(MP.hasInit());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MriverLauncher.openApp(activity, "2021000000000001", "deviceId=7", "pages/use/index");
        App app = MriverApp.getAppStack().peek();
        assertEquals("2021000000000001", app.getAppId());
        assertEquals("pages/use/index", app.getStartParams().getString("page"));
        assertEquals("deviceId=7", app.getStartParams().getString("query"));

        // backHome is CustomApiBridgeExtension's: it answers and closes every open app
        List<JSONObject> answers = new ArrayList<>();
        MriverEngine.sendToNative(app, "backHome", new JSONObject(), answers::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.TRUE, answers.get(0).getBoolean("success"));
        assertTrue(MriverApp.getAppStack().isEmpty());
    }
}
