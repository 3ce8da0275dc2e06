/*
 * Checks MYWebViewHelper.initMYWeb against the plugin directory. With no archive, init fails. With
 * a zip named after SdkVersionConstants.PRODUCT_VERSION in app_plugins_lib, init succeeds, unpacks
 * the library into the loader's target directory and writes the unzip flag file. The @After method
 * clears MYWebInitState's static flags, and the test also clears them between its two init calls.
 */
package com.alipay.mobile.nebulamyweb.sdk_shell;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.mywebview.MYWebViewHelper;

import com.alipay.mywebview.sdk.setup.MYWebViewSdkLoader;
import com.alipay.mywebview.sdk.setup.SdkVersionConstants;
import com.mpaas.myweb.api.MYWebInitState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MYWebViewInitTest {

    @After
    public void forgetInit() {
        MYWebInitState.sIsInited = false;
        MYWebInitState.sInitResult = false;
    }

    @Test
    public void initLoadsTheInstalledKernelArchiveAndFailsWithoutOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(MYWebViewHelper.initMYWeb(context));

        // Clears the first call's flags so that the second call runs init again instead of reusing
        // the failed result.
        forgetInit();
        // app_plugins_lib sits beside the files directory, under the app's data directory.
        File pluginDir = new File(context.getFilesDir().getParent(), "app_plugins_lib");
        pluginDir.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(
                new File(pluginDir, SdkVersionConstants.PRODUCT_VERSION)))) {
            // One entry holding one byte is enough, because the test only checks that it is
            // unpacked as a file.
            zip.putNextEntry(new ZipEntry("libalipaywebview.so"));
            zip.write(1);
            zip.closeEntry();
        }
        assertTrue(MYWebViewHelper.initMYWeb(context));
        File unzipDir = MYWebViewSdkLoader.getUnzipTargetDir(context);
        assertTrue(new File(unzipDir, "libalipaywebview.so").isFile());
        assertTrue(MYWebViewSdkLoader.getUnzipFlagFile(unzipDir).exists());
    }
}
