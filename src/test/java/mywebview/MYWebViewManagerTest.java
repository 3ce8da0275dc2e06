package mywebview;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.mywebview.MYWebViewHelper;

import com.alipay.mobile.nebulamyweb.sdk_shell.util.MYWebConfigUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MYWebViewManagerTest {

    @Test
    public void bothFacadesFindTheMYWebUserAgentOfTheConfigUtil() {
        Context context = RuntimeEnvironment.getApplication();
        String myweb = "MYWeb/" + MYWebConfigUtil.getMYWebSDKVersion();
        assertTrue(MYWebViewManager.getUserAgent(context, false).contains(myweb));
        assertTrue(MYWebViewHelper.getUserAgent(context, false).contains(myweb));
    }
}
