/*
 * Robolectric tests that drive the tiny local storage bridge actions through
 * MriverEngine.sendToNative and check each answer's success, data or error fields. Each test
 * starts an app under its own app id with start, then sends one action at a time with call, which
 * blocks until the answer arrives on the shared queue. The tests cover set, get, remove and clear
 * on one app, the key list and size report, the error codes for missing parameters and overlong
 * values, and which apps see each other's values: a child started with a parentAppId, and mini
 * services started under one parent.
 */
package com.mpaas.mriver.jsapi.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.alibaba.ariver.app.api.App;
import com.alibaba.fastjson.JSONObject;
import com.mpaas.mriver.api.engine.MriverEngine;
import com.mpaas.mriver.api.integration.Mriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import sdk.init.MriverLauncher;

@RunWith(RobolectricTestRunner.class)
public class VelreRiaStorageBridgeExtensionTest {

    /**
     * Every answer from every call lands here through answers::add, and call takes one answer per
     * request, so each call receives the answer to its own action as long as answers arrive one
     * per request.
     */
    private final BlockingQueue<JSONObject> answers = new LinkedBlockingQueue<>();

    @Before
    public void init() {
        // Runs before every test so the launcher is set up on the fresh Robolectric application
        // before any app is started.
        MriverLauncher.init(RuntimeEnvironment.getApplication());
    }

    /**
     * key and data go into the parameters only when non-null, so a test can omit a parameter
     * entirely with null or send it present but empty with an empty string.
     */
    private JSONObject call(App app, String action, String key, String data) throws InterruptedException {
        JSONObject params = new JSONObject();
        if (key != null) {
            params.put("key", key);
        }
        if (data != null) {
            params.put("data", data);
        }
        MriverEngine.sendToNative(app, action, params, answers::add);
        // poll returns null after ten seconds without an answer, and the caller's getter on that
        // null then fails the test with a NullPointerException.
        JSONObject answer = answers.poll(10, TimeUnit.SECONDS);
        return answer;
    }

    /**
     * parentAppId is added only when given, so a null parent starts a standalone app.
     */
    private static App start(String appId, String parentAppId) {
        Bundle params = new Bundle();
        if (parentAppId != null) {
            params.putString("parentAppId", parentAppId);
        }
        return Mriver.startApp(RuntimeEnvironment.getApplication(), appId, params);
    }

    @Test
    public void tinyLocalStorageSetGetRemoveClear() throws InterruptedException {
        App app = start("2021000000000010", null);
        assertEquals(Boolean.TRUE, call(app, "setTinyLocalStorage", "token", "abc").getBoolean("success"));
        assertEquals("abc", call(app, "getTinyLocalStorage", "token", null).getString("data"));
        assertEquals(Boolean.TRUE, call(app, "removeTinyLocalStorage", "token", null).getBoolean("success"));
        // After the remove, the test expects the same get to fail with error 11 rather than return
        // data.
        assertEquals(11, call(app, "getTinyLocalStorage", "token", null).getIntValue("error"));
        // The answer to this set is taken off the queue so it cannot be mistaken for the clear's
        // answer, but it is not checked.
        call(app, "setTinyLocalStorage", "a", "1");
        assertEquals(Boolean.TRUE, call(app, "clearTinyLocalStorage", null, null).getBoolean("success"));
        assertEquals(11, call(app, "getTinyLocalStorage", "a", null).getIntValue("error"));
    }

    @Test
    public void infoListsKeysAndTracksSizeAcrossReplaceAndRemove() throws InterruptedException {
        App app = start("2021000000000011", null);
        call(app, "setTinyLocalStorage", "k", "12345");
        call(app, "setTinyLocalStorage", "k", "1234567890");
        call(app, "setTinyLocalStorage", "m", "x");
        // The first 5-character value of k is replaced, so only 13 characters are expected: 13 /
        // 1024 is about 0.0127 KB, which shows as 0.01.
        JSONObject info = call(app, "getTinyLocalStorageInfo", null, null);
        assertArrayEquals(new Object[]{"k", "m"}, info.getJSONArray("keys").toArray());
        // (1 + 10) + (1 + 1) chars, in KB with two decimals
        assertEquals(0.01f, info.getFloatValue("currentSize"), 0.0001f);
        // Removing both keys must bring the size to exactly zero, since the next check uses a
        // delta of 0, so the size has to shrink on remove and not only grow on set.
        call(app, "removeTinyLocalStorage", "k", null);
        call(app, "removeTinyLocalStorage", "m", null);
        assertEquals(0f, call(app, "getTinyLocalStorageInfo", null, null).getFloatValue("currentSize"), 0f);
    }

    @Test
    public void refusesMissingParamsAndOverlongValues() throws InterruptedException {
        App app = start("2021000000000012", null);
        // data is null here, so the parameter is absent, and error 2 is expected.
        assertEquals(2, call(app, "setTinyLocalStorage", "k", null).getIntValue("error"));
        // An empty key is expected to be refused with the same error 2 as a missing one.
        assertEquals(2, call(app, "getTinyLocalStorage", "", null).getIntValue("error"));
        // 200 * 1024 + 1 = 204801 characters, one more than 200 K characters, and error 14 is
        // expected for it.
        char[] value = new char[200 * 1024 + 1];
        java.util.Arrays.fill(value, 'v');
        assertEquals(14, call(app, "setTinyLocalStorage", "k", new String(value)).getIntValue("error"));
    }

    @Test
    public void storageIsKeptPerResolvedAppId() throws InterruptedException {
        App parent = start("2021000000000013", null);
        call(parent, "setTinyLocalStorage", "shared", "p");
        // The child names the parent's id, so reading the parent's key from it shows that storage
        // is looked up under the resolved parent id.
        App child = start("2021000000000014", "2021000000000013");
        assertEquals("p", call(child, "getTinyLocalStorage", "shared", null).getString("data"));
        App other = start("2021000000000015", null);
        // An unrelated app without a parent must not see the parent's value.
        assertEquals(11, call(other, "getTinyLocalStorage", "shared", null).getIntValue("error"));
    }

    @Test
    public void miniServicesKeepTheirOwnStorageApartFromTheirParent() throws InterruptedException {
        App parent = start("2021000000000016", null);
        Bundle params = new Bundle();
        params.putString("parentAppId", "2021000000000016");
        // Both mini services reuse this one Bundle, so they share the same parent and source.
        params.putString("tinySource", "miniservice");
        App first = Mriver.startApp(RuntimeEnvironment.getApplication(), "2021000000000017", params);
        App second = Mriver.startApp(RuntimeEnvironment.getApplication(), "2021000000000018", params);
        call(first, "setTinyLocalStorage", "k", "first");
        call(second, "setTinyLocalStorage", "k", "second");
        // first still reads its own value after second wrote the same key, so each mini service
        // has its own storage.
        assertEquals("first", call(first, "getTinyLocalStorage", "k", null).getString("data"));
        // The parent must not see a key written by its mini services.
        assertEquals(11, call(parent, "getTinyLocalStorage", "k", null).getIntValue("error"));
    }
}
