/*
 * Checks both ways the help page loads. With H5_URL and H5_TITLE extras, the title view shows the
 * title and the WebView loads that URL. With an empty intent, the WebView is given HTML through
 * loadDataWithBaseURL instead, and the test recognises it by one phrase of the built-in text.
 */
package com.sollator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.sollator.sdk.ui.H5Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 10: the help page (given address or the built-in page). */
@RunWith(RobolectricTestRunner.class)
public class H5JobTest {

    @After
    public void tearDown() {
        // Both pages opened through KailuTestSupport.open are destroyed here, even when an
        // assertion failed.
        KailuTestSupport.closeAll();
    }

    @Test
    public void helpPageShowsTheGivenAddressOrTheBuiltInHelp() {
        Intent intent = new Intent().putExtra("H5_URL", "https://help.example/kailu").putExtra("H5_TITLE", "帮助中心");
        Activity page = KailuTestSupport.open(H5Activity.class, intent).get();
        assertEquals("帮助中心", ((TextView) page.findViewById(R.id.h5_title_tv)).getText().toString());
        assertEquals("https://help.example/kailu", shadowOf((WebView) page.findViewById(R.id.h5_webview)).getLastLoadedUrl());

        Activity help = KailuTestSupport.open(H5Activity.class, new Intent()).get();
        // The shadow records the last loadDataWithBaseURL call, and its data field is the HTML
        // string that was passed.
        String html = shadowOf((WebView) help.findViewById(R.id.h5_webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("手机距离设备太远"));
    }
}
