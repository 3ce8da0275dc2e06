package com.sollator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.sollator.sdk.ui.H5Activity;
import com.sollator.sdk.ui.RechargeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 10: the help page (given address or the built-in page) and the recharge form. */
@RunWith(RobolectricTestRunner.class)
public class H5AndRechargeJobTest {

    @Test
    public void helpPageShowsTheGivenAddressOrTheBuiltInHelp() {
        Intent intent = new Intent().putExtra("H5_URL", "https://help.example/kailu").putExtra("H5_TITLE", "帮助中心");
        Activity page = Robolectric.buildActivity(H5Activity.class, intent).setup().get();
        assertEquals("帮助中心", ((TextView) page.findViewById(R.id.h5_title_tv)).getText().toString());
        assertEquals("https://help.example/kailu", shadowOf((WebView) page.findViewById(R.id.h5_webview)).getLastLoadedUrl());

        Activity help = Robolectric.buildActivity(H5Activity.class).setup().get();
        String html = shadowOf((WebView) help.findViewById(R.id.h5_webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("手机距离设备太远"));
    }

    @Test
    public void rechargeFormShowsItsConfirmDialog() {
        Activity page = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        page.findViewById(R.id.recharge_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("立即启动", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }
}
