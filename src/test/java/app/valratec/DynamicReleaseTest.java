/*
 * Drives the dynamic-release path end to end under Robolectric. Barcode extras or a release
 * request go in, and each test then polls the update-bundle keys and reads the install location
 * from bundles.cfg to confirm which bytes were installed. setUp clears the static singletons and
 * the restart flag so every test starts with fresh managers, and it pins the process name the code
 * reads. The gateway tests serve protobuf answers and bundle bytes from a LoopbackServer whose URL
 * goes into the app metadata. bundleZip and bsdiff build the full bundle and the binary patch that
 * the first test feeds in.
 */
package app.valratec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request.IDynamicReleaseCallback;
import com.alipay.android.phone.mobilecommon.dynamicrelease.strategy.StartTiming;
import com.alipay.mobile.common.transport.utils.ProtobufUtil;
import com.alipay.mobile.quinox.LauncherApplication;
import com.alipay.mobile.quinox.security.Md5Verifier;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.pb.UnionResourceBizType;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.pb.UnionResourceInfo;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.pb.UnionResourceItem;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.pb.UnionResourceLimit;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.pb.UnionResourceParam;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.pb.UnionResourceRequest;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.pb.UnionResourceResult;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.barcode.BarcodeReleaseApp;
import app.cyneno.KillProcessManager;
import app.cyneno.ValraTecFacade;
import app.quatedor.BundleKeys;
import nettest.LoopbackServer;
import quatedor.ValraTecDatabase;
import support.util.MpaasProperties;

/**
 * A bundle released by barcode (the framework starts BarcodeReleaseApp) and handled in the tools process:
 * downloaded, checked, handed to the main process's release context and installed by the bundle manager; then a
 * newer version arrives as a binary diff against it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LauncherApplication.class)
public class DynamicReleaseTest {
    /**
     * Set in setUp from the Robolectric application; every helper reads preferences and
     * directories through it.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The tools-process name is the default here; the main-process test overrides it after
        // setUp runs.
        ShadowApplication.setProcessName(context.getPackageName() + ":tools");
        // Written with commit, which stores synchronously, so the value is in place before any
        // test creates BarcodeReleaseApp.
        context.getSharedPreferences("mpaas_config", Context.MODE_PRIVATE).edit()
                .putString(BarcodeReleaseApp.BARCODE_CONFIG_KEY, "true").commit();
        // These statics live as long as the JVM, so clearing them keeps one test's managers,
        // database, context and server-time state from carrying into the next.
        ValraTecManager.instance = null;
        ValraTecManager2.instance = null;
        ValraTecManager2.serverTimeSynced = false;
        ValraTecDatabase.instance = null;
        app.cyneno.ValraTecContext.instance = null;
        // Cleared so the wait in the first test passes only on a restart flag raised during this
        // run.
        KillProcessManager.needRestart.set(false);
    }

    @After
    public void tearDown() {
        // Runs after every test, passing or failing, to stop the kill-process work a release may
        // have started.
        KillProcessManager.getInstance(context).stopKillProcess();
    }

    @Test
    public void barcodeReleaseInstallsBundleThenAppliesDiff() throws Exception {
        byte[] v1 = bundleZip("v1 code");
        // The v2 text is longer, so the new size exceeds the old one and the tail past v1's end
        // comes from diff bytes added to zero.
        byte[] v2 = bundleZip("v2 code, longer");
        File v1File = write("demo-v1.jar", v1);
        BarcodeReleaseApp app = new BarcodeReleaseApp();
        // The first release is a full file at version 1.0 with isDiff false.
        app.onCreate(barcode("1.0", v1File, false));
        app.onStart();

        awaitUpdateKeys("demo@1.0");
        assertArrayEquals(v1, Files.readAllBytes(new File(installedLocation("demo")).toPath()));
        // Waits for the restart flag with the same 10-second, 20 ms poll as awaitUpdateKeys, then
        // asserts it was raised.
        long end = System.currentTimeMillis() + 10000;
        while (!KillProcessManager.needRestart.get() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(KillProcessManager.needRestart.get());

        // The patch is built against the v1 bytes, so getting v2 back at the end shows it was
        // applied to the installed v1.
        File patch = write("demo-1-2.patch", bsdiff(v1, v2));
        app.onRestart(barcode("2.0", patch, true));

        awaitUpdateKeys("demo@2.0");
        assertArrayEquals(v2, Files.readAllBytes(new File(installedLocation("demo")).toPath()));
    }

    /** A barcode handled in the main process installs its bundle there too. */
    @Test
    public void barcodeReleaseInTheMainProcessInstallsBundle() throws Exception {
        // Without the :tools suffix, the code under test sees the main process.
        ShadowApplication.setProcessName(context.getPackageName());
        byte[] v1 = bundleZip("v1 code");
        BarcodeReleaseApp app = new BarcodeReleaseApp();
        app.onCreate(barcode("1.0", write("demo-v1.jar", v1), false));
        app.onStart();

        awaitUpdateKeys("demo@1.0");
        assertArrayEquals(v1, Files.readAllBytes(new File(installedLocation("demo")).toPath()));
    }

    /**
     * A release request of the tools process (processBundle): the resource RPC goes to the gateway on loopback with
     * the requested bundle ids, and the bundle the server answers with is downloaded and installed.
     */
    @Test
    public void releaseRequestAsksTheGatewayAndInstallsItsAnswer() throws Exception {
        final byte[] v1 = bundleZip("v1 code");
        final byte[][] answer = new byte[1][];
        // Every path except /demo.jar, the mgw.htm gateway included, gets the protobuf answer.
        // answer is a one-slot array so the handler, built before the result exists, sees the
        // bytes set below.
        try (LoopbackServer server = new LoopbackServer(exchange -> {
            byte[] body = exchange.getRequestURI().getPath().equals("/demo.jar") ? v1 : answer[0];
            // Every response carries this server time, and the last assertion expects it stored as
            // ctoken in social_card_t.
            exchange.getResponseHeaders().add("Server-Time", "1700000000000");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        })) {
            UnionResourceItem item = new UnionResourceItem();
            item.resId = "demo";
            item.resVersion = "1.0";
            item.resStatus = 1;
            item.fileUrl = server.url("/demo.jar");
            // The MD5 and size come from the same v1 bytes the server returns, so the download
            // check passes.
            item.fileMD5 = Md5Verifier.genFileMd5sum(write("served.jar", v1));
            item.fileSize = v1.length;
            UnionResourceInfo info = new UnionResourceInfo();
            info.success = true;
            info.bizType = UnionResourceBizType.BUNDLE;
            info.version = "0";
            info.item = Collections.singletonList(item);
            UnionResourceResult result = new UnionResourceResult();
            result.success = true;
            result.info = Collections.singletonList(info);
            answer[0] = result.toByteArray();
            // Replaces the app metadata so mpaasapi points at the loopback gateway; the property
            // cache is cleared next so this value is read rather than an earlier one.
            shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                    .applicationInfo.metaData = new Bundle();
            shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                    .applicationInfo.metaData.putString("mpaasapi", server.url("/mgw.htm"));
            MpaasProperties.propertyCache.clear();

            Bundle start = new Bundle();
            start.putInt("valratec_when", StartTiming.WHEN_USER.getValue());
            start.putStringArrayList("valratec_bundles", new ArrayList<>(Arrays.asList("demo")));
            // Requests only the bundle demo at user timing with no callback, so the outcome is
            // seen through the update keys.
            ValraTecManager2.getInstance(context).processBundle(start, 3, null);

            awaitUpdateKeys("demo@1.0");
            assertArrayEquals(v1, Files.readAllBytes(new File(installedLocation("demo")).toPath()));
            List<List<String>> bundleScenes = new ArrayList<>();
            // requests and bodies are read with the same index n, one entry per request received.
            for (int n = 0; n < server.requests.size(); n++) {
                if ("getUnionResource".equals(server.requests.get(n).getFirst("Operation-Type"))) {
                    UnionResourceRequest sent = (UnionResourceRequest) ProtobufUtil.deserialize(UnionResourceRequest.class,
                            server.bodies.get(n).getBytes("ISO-8859-1"));
                    for (UnionResourceParam param : sent.resourceParam) {
                        if (param.bizType == UnionResourceBizType.BUNDLE) {
                            bundleScenes.add(param.bizScene);
                        }
                    }
                }
            }
            // The BUNDLE parameter's bizScene carries the requested ids, here ["demo"].
            assertTrue(bundleScenes.contains(Arrays.asList("demo")));
            assertEquals("1700000000000", context.getSharedPreferences("social_card_t", 0).getString("ctoken", null));
        }
    }

    /**
     * The request's error answers reach the caller: a failed result as -1, one without resources as -2, and a
     * limited one as -1 once the main process holds the wait (an hour: its follow-up request stays out of the run).
     */
    @Test
    public void releaseRequestErrorsReachTheCaller() throws Exception {
        UnionResourceResult failed = new UnionResourceResult();
        failed.success = false;
        UnionResourceResult empty = new UnionResourceResult();
        empty.success = true;
        UnionResourceResult limited = new UnionResourceResult();
        limited.success = true;
        limited.limit = new UnionResourceLimit();
        limited.limit.waittime = 3600;
        limited.limit.randomtime = 1;
        UnionResourceResult unlimited = new UnionResourceResult();
        unlimited.success = true;
        unlimited.limit = new UnionResourceLimit();
        unlimited.limit.waittime = 0;
        unlimited.limit.randomtime = 0;
        // Sets an empty info list, unlike empty, which sets neither limit nor info and gets -2.
        unlimited.info = new ArrayList<>();
        final byte[][] answer = new byte[1][];
        try (LoopbackServer server = new LoopbackServer(exchange -> {
            exchange.sendResponseHeaders(200, answer[0].length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer[0]);
            }
        })) {
            shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                    .applicationInfo.metaData = new Bundle();
            shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                    .applicationInfo.metaData.putString("mpaasapi", server.url("/mgw.htm"));
            MpaasProperties.propertyCache.clear();
            // Cleared so the mDelay read at the end belongs to a listener set during this test.
            ValraTecFacade.listener = null;

            // The calls run in order against one server, and each errorOf swaps the answer bytes
            // before sending its request.
            assertEquals(-1, errorOf(failed, answer, StartTiming.WHEN_USER));
            assertEquals(-2, errorOf(empty, answer, StartTiming.WHEN_USER));
            // A limit that asks for no wait holds nothing back: -3, the result check found no resources.
            assertEquals(-3, errorOf(unlimited, answer, StartTiming.WHEN_USER));
            assertEquals(-1, errorOf(limited, answer, StartTiming.WHEN_START));
            assertEquals(3600, ValraTecFacade.listener.mDelay);
        }
    }

    /**
     * Sends one request with the given answer and timing and returns the first onError code. If
     * none arrives in 10 seconds, poll gives null, and unboxing it to int throws
     * NullPointerException.
     */
    private int errorOf(UnionResourceResult result, byte[][] answer, StartTiming when) throws Exception {
        answer[0] = result.toByteArray();
        final BlockingQueue<Integer> errors = new LinkedBlockingQueue<>();
        // A dynamic proxy implements the callback: only onError arguments are recorded, and every
        // method answers null.
        IDynamicReleaseCallback callback = (IDynamicReleaseCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IDynamicReleaseCallback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onError")) {
                        errors.add((Integer) args[0]);
                    }
                    return null;
                });
        Bundle start = new Bundle();
        start.putInt("valratec_when", when.getValue());
        start.putString("valratec_trigger", "Recovery");
        ValraTecManager2.getInstance(context).processBundle(start, 4, callback);
        return errors.poll(10, TimeUnit.SECONDS);
    }

    /**
     * Compares the keys joined by commas, so order and any extra key both matter. After 10 seconds
     * the final assertEquals reports both strings.
     */
    private void awaitUpdateKeys(String keys) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!keys.equals(String.join(",", BundleKeys.getUpdateBundleKeys(context))) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(keys, String.join(",", BundleKeys.getUpdateBundleKeys(context)));
    }

    /**
     * Builds the barcode extras as strings. The url is a file: URI of the local copy, and md5 and
     * size are taken from that same file so they match what is read.
     */
    private Bundle barcode(String version, File file, boolean diff) throws IOException {
        Bundle b = new Bundle();
        b.putString("bizType", "BUNDLE");
        b.putString("resId", "demo");
        b.putString("resVersion", version);
        b.putString("url", file.toURI().toString());
        b.putString("md5", Md5Verifier.genFileMd5sum(file));
        b.putString("size", String.valueOf(file.length()));
        b.putString("isDiff", String.valueOf(diff));
        return b;
    }

    /**
     * Reads bundles.cfg from the plugins dir and returns the path stored under the name. A missing
     * name gives null, and new File(null) then throws in the caller.
     */
    private String installedLocation(String name) throws IOException {
        Properties cfg = new Properties();
        try (FileInputStream in = new FileInputStream(new File(context.getDir("plugins", 0), "bundles.cfg"))) {
            cfg.load(in);
        }
        return cfg.getProperty(name);
    }

    /**
     * Writes into the cache dir, replacing any file of the same name.
     */
    private File write(String name, byte[] data) throws IOException {
        File f = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f;
    }

    /**
     * Stores a single entry, classes.txt, holding the UTF-8 text, so different text gives
     * different zip bytes.
     */
    static byte[] bundleZip(String code) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("classes.txt"));
            zip.write(code.getBytes("UTF-8"));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** A bsdiff 4.0 patch with one control triple: every new byte is old + diff, nothing copied from extra. */
    public static byte[] bsdiff(byte[] old, byte[] neu) throws IOException {
        // The control triple (neu.length, 0, 0) means: add all new bytes from the diff block, copy
        // no extra bytes, and seek by zero.
        byte[] ctrl = bz(concat(num(neu.length), num(0), num(0)));
        byte[] diff = new byte[neu.length];
        for (int i = 0; i < neu.length; i++) {
            // Byte arithmetic wraps mod 256, so the patcher's old + diff gives back new. For
            // example, old 0x50 and new 0x10 give diff 0xC0, and 0x50 + 0xC0 = 0x110, which keeps
            // 0x10. Past old's end the old byte counts as 0.
            diff[i] = (byte) (neu[i] - (i < old.length ? old[i] : 0));
        }
        byte[] diffBlock = bz(diff);
        byte[] extra = bz(new byte[0]);
        // The header order is magic, compressed control length, compressed diff length and new
        // size, followed by the three bzip2 blocks.
        return concat("BSDIFF40".getBytes("US-ASCII"), num(ctrl.length), num(diffBlock.length), num(neu.length), ctrl, diffBlock, extra);
    }

    /**
     * Eight bytes, least significant first: 300 (0x12C) gives 2C 01 then six zeros. No value here
     * is negative, so this matches the format's sign-and-magnitude numbers.
     */
    private static byte[] num(long v) {
        byte[] b = new byte[8];
        for (int i = 0; i < 8; i++) {
            b[i] = (byte) (v >>> (8 * i));
        }
        return b;
    }

    /**
     * Closing the compressor finishes the bzip2 stream before the bytes are taken, and even empty
     * input yields a complete stream for the extra block.
     */
    private static byte[] bz(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (BZip2CompressorOutputStream bz = new BZip2CompressorOutputStream(out)) {
            bz.write(data);
        }
        return out.toByteArray();
    }

    /**
     * Joins the arrays in argument order.
     */
    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }
}
