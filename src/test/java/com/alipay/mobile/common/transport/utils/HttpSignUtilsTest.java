/*
 * Checks how the signing helper turns a URL into the string it signs, and which headers a signed
 * request gets from the app key, secret and workspace in application metadata. The header test
 * recomputes the expected sign with HttpSignUtils.sign from the header's own timestamp.
 */
package com.alipay.mobile.common.transport.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.alipay.mobile.common.transport.http.TransportRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpSignUtilsTest {

    @Test
    public void signUrlIsThePathWithSortedQuery() {
        // Parameters sort by name, and both the empty value c= and the bare a come out as the name
        // alone, so c=&b=2&a gives a&b=2&c.
        assertEquals("/p?a&b=2&c", HttpSignUtils.buildSignUrl("https://gw.test/p?c=&b=2&a"));
        // Here a parameter with a second = leaves only the path.
        assertEquals("/p", HttpSignUtils.buildSignUrl("https://gw.test/p?x=1=2"));
        // A URL with no path gives "/", and so does text that does not parse as a URL.
        assertEquals("/", HttpSignUtils.buildSignUrl("https://gw.test"));
        assertEquals("/", HttpSignUtils.buildSignUrl("not a url"));
    }

    @Test
    public void signedRequestGetsAppWorkspaceTimestampAndSignHeaders() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString("appkey", "APP1");
        // The secret under mpaas_appsec is the key passed to sign in the check below.
        meta.putString("mpaas_appsec", "secret");
        meta.putString("WorkspaceId", "default");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        TransportRequest request = new TransportRequest("https://gw.test/p?b=2&a=1");
        // Set in lowercase here while the expected sign uses POST, so the method must reach
        // signing upper-cased.
        request.method = "post";
        request.signed = true;

        HttpSignUtils.signRequestHeaders(app, request);

        // The timestamp is whatever the call set; parsing it back lets the check reproduce the
        // sign.
        String timestamp = request.headers.get("x-mmtc-timestamp");
        assertEquals("APP1", request.headers.get("AppId"));
        assertEquals("default", request.headers.get("workspaceId"));
        // The query is given sorted as a=1&b=2 while the request used b=2&a=1, so the sign must
        // not depend on parameter order.
        assertEquals(HttpSignUtils.sign(app, "secret", "https://gw.test/p?a=1&b=2", "POST", Long.parseLong(timestamp)),
                request.headers.get("x-mmtc-sign"));
    }
}
