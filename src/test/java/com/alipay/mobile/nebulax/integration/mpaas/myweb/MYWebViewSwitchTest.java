/*
 * Checks MYWebViewSwitch.resolveMYWebStatus when the config enables the single kernel for bundle
 * version 1.2.0 but the installed bundle is 1.1.9. The config goes into the mpaas_config shared
 * preferences, and the bundle is installed through BundleManager from a one-byte jar whose file
 * name carries the version. Without a start parameter the status is DISABLED and MYWebViewHelper
 * records a version-mismatch downgrade reason. With the MYWeb start parameter set to YES the
 * status is ENABLED_WITH_DOWNGRADE.
 */
package com.alipay.mobile.nebulax.integration.mpaas.myweb;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;

import app.mywebview.MYWebViewHelper;

import com.alipay.mobile.nebulamyweb.engine.webview.mywebview.SingleKernelDowngradeReason;
import com.alipay.mobile.nebulax.engine.api.H5Param;
import com.alipay.mobile.quinox.bundle.BundleManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class MYWebViewSwitchTest {

    @After
    public void reset() {
        MYWebViewSwitch.clearForceDisable();
        // configCache and mywebEnabled are static and would otherwise carry this test's config
        // into later tests.
        MYWebViewSwitch.configCache.clear();
        MYWebViewSwitch.mywebEnabled = false;
        // Clears the downgrade reason this test records.
        MYWebViewHelper.setDowngrade(null, null);
    }

    @Test
    public void anInstalledKernelBelowTheConfiguredVersionDowngradesUntilTheStartParamAsksForMYWeb() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("mpaas_config", Context.MODE_PRIVATE).edit()
                .putString("myweb_single_kernel", "{\"enabled\":true,\"bundle_version\":\"1.2.0\"}").commit();
        // The version in the file name, 1.1.9, is one patch step below the configured
        // bundle_version 1.2.0.
        File jar = new File(context.getCacheDir(), "mywebview-android-sdk@1.1.9.jar");
        try (FileOutputStream out = new FileOutputStream(jar)) {
            out.write(1);
        }
        new BundleManager(context).updateBundles(Collections.singletonList(jar.getPath()), Collections.<String>emptyList(),
                new HashSet<String>(), true, false, null);

        Bundle syncData = new Bundle();
        assertEquals(MYWebViewSwitch.MYWebStatus.DISABLED,
                MYWebViewSwitch.resolveMYWebStatus("2021000000000001", new Bundle(), syncData));
        // The sync bundle receives 0 under the single-kernel key when the status is disabled.
        assertEquals(0, syncData.getInt(H5Param.singleKernelParam));
        // The reason records that the config was on but the bundle version did not match.
        assertEquals(SingleKernelDowngradeReason.BY_CONFIG_WITH_BUNDLE_VERSION_MISMATCH, MYWebViewHelper.downgradeReason);

        Bundle startParams = new Bundle();
        startParams.putString(H5Param.myWebViewParam, "YES");
        assertEquals(MYWebViewSwitch.MYWebStatus.ENABLED_WITH_DOWNGRADE,
                MYWebViewSwitch.resolveMYWebStatus("2021000000000001", startParams, new Bundle()));
    }
}
