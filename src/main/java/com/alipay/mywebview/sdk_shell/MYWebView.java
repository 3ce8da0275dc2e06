/*
 * Adapts the MYWeb SDK WebView to the container's APWebView interface, so the container can drive
 * it like any other web engine. The constructor builds a WebViewConfig, creates the inner
 * WebViewEx, binds the App and Page, and installs a render-process client that terminates a hung
 * renderer or falls back to in-process mode. Most interface methods forward straight to mWebView,
 * while creation, loads and destroy are also reported to WebViewManager. setPage decides whether
 * an NXMYWorker is bound and registered in the engine router, and it must run before
 * setWebChromeClient for the chrome client to receive that worker. Static fields track the first
 * instance in the process and hold an optional pre-created instance for multi process mode.
 */
package com.alipay.mywebview.sdk_shell;

import android.app.Activity;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.PixelCopy;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;

import androidx.annotation.Nullable;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.Worker;
import com.alibaba.ariver.kernel.api.track.EventTracker;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVConfigService;
import com.alibaba.ariver.kernel.common.utils.ExecutorUtils;
import com.alibaba.ariver.kernel.common.utils.FileUtils;
import com.alibaba.ariver.kernel.common.utils.RVKernelUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.pipeline.TaskControlManager;
import com.alipay.mobile.nebulax.integration.mpaas.myweb.MYWebStatesHandler;
import com.alipay.mywebview.adapter.APWebViewAdapter;
import com.alipay.mywebview.sdk.ServiceWorkerClient;
import com.alipay.mywebview.sdk.ServiceWorkerController;
import com.alipay.mywebview.sdk.WebBackForwardList;
import com.alipay.mywebview.sdk.WebMessage;
import com.alipay.mywebview.sdk.WebMessagePort;
import com.alipay.mywebview.sdk.WebResourceRequest;
import com.alipay.mywebview.sdk.WebResourceResponse;
import com.alipay.mywebview.sdk.WebView;
import com.alipay.mywebview.sdk.WebViewConfig;
import com.alipay.mywebview.sdk.WebViewRenderProcess;
import com.alipay.mywebview.sdk.WebViewRenderProcessClient;
import com.alipay.mywebview.sdk.extension.EmbedViewConfig;
import com.alipay.mywebview.sdk.extension.IEmbedView;
import com.alipay.mywebview.sdk.extension.IEmbedViewContainer;
import com.alipay.mywebview.sdk.setup.SdkVersionConstants;
import com.alipay.mywebview.sdk_shell.multiprocess.WebViewManager;
import com.alipay.mywebview.sdk_shell.myworker.NXMYWorker;
import com.alipay.mywebview.sdk_shell.util.MYWebConfigUtil;
import com.alipay.mywebview.sdk_shell.util.MYWebCoreUtils;
import com.mpaas.mriver.myweb.UCNumberInputKeyboard;
import com.mpaas.mriver.nebula.api.webview.APDownloadListener;
import com.mpaas.mriver.nebula.api.webview.APHitTestResult;
import com.mpaas.mriver.nebula.api.webview.APWebBackForwardList;
import com.mpaas.mriver.nebula.api.webview.APWebChromeClient;
import com.mpaas.mriver.nebula.api.webview.APWebMessage;
import com.mpaas.mriver.nebula.api.webview.APWebMessagePort;
import com.mpaas.mriver.nebula.api.webview.APWebSettings;
import com.mpaas.mriver.nebula.api.webview.APWebView;
import com.mpaas.mriver.nebula.api.webview.APWebViewClient;
import com.mpaas.mriver.nebula.api.webview.APWebViewListener;
import com.mpaas.mriver.nebula.api.webview.APWebViewPerformance;
import com.mpaas.mriver.nebula.api.webview.H5ScrollChangedCallback;
import com.mpaas.mriver.nebula.api.webview.IH5EmbedViewJSCallback;
import com.mpaas.mriver.nebula.api.webview.WebViewType;

import config.ConfigReader;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Web container backed by the MYWeb WebView.
 */
public class MYWebView implements APWebView, APWebViewPerformance {

    private static final String TAG = "MYWebView";

    //myworker js code
    private static final String INIT_MYWORKER_JS_PRE = "window.mywebmyworker = new MYWorker(\"myworkerjs.js\", \"MYWorker";
    /**
     * INIT_MYWORKER_JS_PRE ends inside the MYWorker constructor's second string argument, and this
     * tail starts with the closing quote and parenthesis, so a name suffix must be placed between
     * the two. The script posts a renderReady message carrying window.APVIEWID. It drops worker
     * postMessage messages whose viewId is set and differs from the page's, forwards the rest to
     * the JS bridge trigger as a 'message' event with clientId 'native_' plus a timestamp, and
     * passes any other message to port.callNative.
     */
    private static final String INIT_MYWORKER_JS_POST = "\");var firstMsgFromWorker = true;\n" +
            "console.log(\"AlipayJSBridgeReady\");\n" +
            "console.log(\"MYWorker created \" + !!window.mywebmyworker);\n" +
            "var renderReadyMsg = {action: \"renderReady\", viewId: window.APVIEWID};\n" +
            "mywebmyworker.port.postMessage(renderReadyMsg);\n" +
            "AlipayJSBridge.startupParams.hasNativeCanvas=false;\n" +
            "mywebmyworker.port.onmessage = function (event) {\n" +
            "        var msg = event.data;\n" +
            "        if (msg.handlerName === 'postMessage') {\n" +
            "          if (msg.data.viewId != undefined && msg.data.viewId != window.APVIEWID) {\n" +
            "            console.log(\"MYWorker session not match\", msg.data.viewId, window.APVIEWID, JSON.stringify(msg));\n" +
            "            return;\n" +
            "          }\n" +
            "          if (firstMsgFromWorker) {\n" +
            "            console.log(\"FirstMsgFromWorker\");" +
            "            firstMsgFromWorker = false;\n" +
            "          }\n" +
            "          var clientId = 'native_' + Date.now();\n" +
            "          var resp = {\n" +
            "            clientId: clientId,\n" +
            "            param:  msg,\n" +
            "            func: 'message',\n" +
            "            keepCallback: false\n" +
            "          };\n" +
            "\n" +
            "          resp.func && AlipayJSBridge.trigger(resp.func, resp.param, resp.clientId)\n" +
            "        } else {\n" +
            "          mywebmyworker.port.callNative(\"MYWorker-h5container.message: \" + msg);\n" +
            "        }\n" +
            "};";

    /**
     * Starts as the constructor's context and is replaced by reBindContext; handleSoftInputMode,
     * setWebViewClient and getCurrentPageSnapshot each test or cast it as an Activity.
     */
    private Context mContext;

    /**
     * Set only by destroy; reload is the only method that checks it.
     */
    private boolean mIsWebViewDestroyed = false;


    /**
     * When non-null, WebViewEx.coreOnScrollChanged reports scroll deltas here instead of calling
     * the default handler.
     */
    private H5ScrollChangedCallback mScrollChangedCallback;
    /**
     * Once disableCanGoBack sets it, canGoBack reports false; no code here resets it.
     */
    boolean mDisableCanGoBack = false;
    /**
     * Cleared by disableScroll or setScrollable(false); while false, WebViewEx.coreOverScrollBy
     * ignores every overscroll.
     */
    private boolean mScrollable = true;
    private WebView mWebView;
    private MYWebSettings mWebSettings;
    private MYWebViewClient mWebViewClient;
    private MYWebChromeClient mWebChromeClient;
    private APWebViewListener mAPWebViewListener;
    private App mNebulaXApp;
    private Page mNebulaXPage;
    /**
     * Created only in setInputListener, that is, when a web view client is set while mContext is
     * an Activity, so every user null-checks it.
     */
    private UCNumberInputKeyboard mUCNumberInputKeyboard;
    private boolean mIsFirstCreateWebView; // 第一次创建 WebView
    /**
     * Volatile because preCreateForMultiProcess may read it on a different thread from the one
     * that constructs a view; every constructor call sets it, including the pre-created one.
     */
    private static volatile boolean sHasCreatedWebView = false;
    private static boolean sIsFirstCreateWebView = true; // 全局第一次创建 WebView
    /**
     * Set at most once per instance by initMYWorker, and captured by setWebChromeClient at the
     * moment that method is called.
     */
    private NXMYWorker mNXMYWorker;


    private static int renderProcessGoneCount = 0;

    /**
     * Shared by all instances, so the same unresponsive process object reported twice, even
     * through different views, is handled only once.
     */
    private static WebViewRenderProcess sLastUnresponsiveProcess = null;

    /**
     * Uses no bundle and preCreateWebView false, so MYWebConfigUtil still applies per-app render
     * configuration.
     */
    public MYWebView(Context context, @Nullable App app, @Nullable Page page) {
        this(context, app, page, null, false);
    }

    public MYWebView(Context context, @Nullable  App app, @Nullable Page page, @Nullable final Bundle bundle, boolean preCreateWebView) {
        RVLogger.d(TAG, "MYWebView app is " + app + ", " + this);
        // Set first, so a pre-create request that runs later sees that a view already exists and
        // skips its own creation.
        sHasCreatedWebView = true;
        mContext = context;
        // Has an effect only for an Activity; a pre-created view built on a MutableContextWrapper
        // gets the soft input mode later through reBindContext.
        handleSoftInputMode(mContext);
        final WebViewConfig myWebViewConfig = new WebViewConfig();

        // Yields 0 without an app id, 1 for app ids found in the GPU surface config, and 2
        // otherwise.
        int rendViewType = getRenderViewTypeByConfig(app);

        myWebViewConfig.renderViewType = rendViewType;


        // A pre-created view has no app or bundle yet, so the per-app render configuration is
        // skipped.
        if (!preCreateWebView) {

            MYWebConfigUtil.configForMYRender(myWebViewConfig, app, bundle);

        }

        if (app != null) {
            myWebViewConfig.appId = app.getAppId();
        }

        // mWebView must be assigned before setApp and setPage run, because setPage calls methods
        // on it.
        WebViewEx myWebView = new WebViewEx(context, myWebViewConfig);
        mWebView = myWebView;

        if (app != null) {
            setApp(app);
        }

        // When only a page is given, its app is bound first; setPage then overwrites mNebulaXApp
        // with page.getApp() either way.
        if (page != null) {
            if (app == null) {
                setApp(page.getApp());
            }
            setPage(page);
        }
        mWebView.setWebViewRenderProcessClient(new WebViewRenderProcessClient() {
            @Override
            public void onRenderProcessResponsive(WebView webview, WebViewRenderProcess renderProcessGoneDetail) {
                LoggerFactory.getTraceLogger().debug(TAG, "onRenderProcessResponsive " + renderProcessGoneDetail
                + " currentUrl: " + webview.getLastCommittedUrl());
                // Clears the shared handled flag that onRenderProcessUnresponsive sets, so later
                // state handling sees the renderer as healthy again.
                MYWebStatesHandler.handled = false;
            }

            @Override
            public void onRenderProcessUnresponsive(WebView webView, WebViewRenderProcess renderProcessGoneDetail) {
                // Compares by identity, so only a repeat report of the very same process object is
                // skipped.
                if (sLastUnresponsiveProcess == renderProcessGoneDetail) {
                    LoggerFactory.getTraceLogger().debug(TAG, "onRenderProcessUnresponsive " + renderProcessGoneDetail
                            + " already handled.");
                    return;
                }
                sLastUnresponsiveProcess = renderProcessGoneDetail;
                LoggerFactory.getTraceLogger().debug(TAG, "onRenderProcessUnresponsive " + renderProcessGoneDetail
                        + " currentUrl: " + webView.getLastCommittedUrl()
                        + " lastResponsiveUrl: " + MYWebViewClient.getLastResponsiveUrl()
                        + " app: " + mNebulaXApp);
                try {
                    // The shared flag is raised before recovery starts, so it stays set even if
                    // the log call below throws.
                    MYWebStatesHandler.handled = true;
                    if (mNebulaXApp != null) {
                        mNebulaXApp.getAppId();
                    }
                } catch (Throwable t) {
                    RVLogger.e(TAG, "log exception error: " + t.getMessage());
                }
                // Recovery is on unless the config key is explicitly false.
                boolean enableRestore = RVProxy.get(RVConfigService.class).getConfigBoolean("mywebiew_restore_render", true);
                if (enableRestore) {

                    // Killing the hung renderer is tried first; only when terminate reports
                    // failure does the view switch to in-process mode.
                    boolean result = renderProcessGoneDetail.terminate();
                    RVLogger.e(TAG, "terminate result: " + result);
                    if (!result) {
                        RVLogger.e(TAG, "terminate failed, will switch to in process mode.");
                        if (mWebView != null) {
                            result = mWebView.switchToInProcessMode();
                            RVLogger.e(TAG, "terminate failed, switch to in process mode. result=" + result);
                        }
                    }
                }
            }
        });
        // The settings wrapper is built on the SDK settings of the view just created and is the
        // object that getSettings returns.
        mWebSettings = new MYWebSettings(mWebView.getSettings());

        //是否第一次初始化H5Webview
        mIsFirstCreateWebView = sIsFirstCreateWebView;
        // Only the first instance in the process reads true, and that includes a pre-created view,
        // which takes the flag before any real page does.
        sIsFirstCreateWebView = false;

        // Content debugging is turned on for debug builds only; setWebContentsDebuggingEnabled can
        // change it later, since it is static and affects every view.
        if (RVKernelUtils.isDebug()) {
            WebView.setWebContentsDebuggingEnabled(true);//开启debug调试功能
        }
        mWebSettings.setDomStorageEnabled(true);
        // Reports "create" to WebViewManager; loads report "load" and destroy reports "destroy" on
        // the same WebView object.
        WebViewManager.getInstance().changeWebViewState(mWebView, "create");
    }

    /**
     * Chooses the render view type from the app id. Example: with config text "appA,appB" and app
     * id "appA" the result is 1, and with app id "appC" it is 2. The test is String.contains on
     * the raw config text, not a match against a split list.
     */
    private int getRenderViewTypeByConfig(@Nullable App app) {
        if (app == null || app.getAppId() == null || app.getAppId().isEmpty()) {
            return 0;
        }
        String appIdList4GPUSurfaceView = ConfigReader.getConfig("myweb_gpu_surface_blacklist");
        if (appIdList4GPUSurfaceView != null && !appIdList4GPUSurfaceView.isEmpty() && appIdList4GPUSurfaceView.contains(app.getAppId())) {
            return 1;
        }
        return 2;
    }

    private void handleSoftInputMode(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * Binds this view to the worker registered under "<vhost>/index.worker.js". An NXMYWorker
     * already in the router is reused; otherwise a new one is created and replaces any other
     * worker under that id. The worker id is null when the app has no AppModel.
     */
    private void initMYWorker(App app) {
        AppModel appModel = app.getData(AppModel.class);
        String myWorkerId = null;
        if (appModel != null) {
            String libPath = appModel.getAppInfoModel().getVhost();
            myWorkerId = FileUtils.combinePath(libPath, "index.worker.js");
        }

        RVLogger.d(TAG, "MYWorker buildMyworker workerId: " + myWorkerId + " mWorker: " + mNXMYWorker);
        // The router is queried even when myWorkerId is null; a null result leads to creating a
        // new worker.
        Worker worker = app.getEngineProxy().getEngineRouter().getWorkerById(myWorkerId);
        if (mNXMYWorker == null) {
            if (worker != null && worker instanceof NXMYWorker) {
                mNXMYWorker = (NXMYWorker)worker;
            } else {
                // mMYWorker只支持绑定1个webview，已经绑定的不再绑定
                CountDownLatch countDownLatch = new CountDownLatch(1);
                // The new worker holds this view and a latch with count 1.
                mNXMYWorker = new NXMYWorker(app, myWorkerId, this, countDownLatch);
                if (worker != null) {
                    // A non-NXMYWorker under the same id is unregistered before the new worker is
                    // registered, so the id maps to exactly one worker.
                    app.getEngineProxy().getEngineRouter().unRegisterWorker(myWorkerId);
                }
                app.getEngineProxy()
                        .getEngineRouter()
                        .registerWorker(myWorkerId, mNXMYWorker);
            }
            // 同步mWorker的状态
            mNXMYWorker.setRenderReady();
        }
        RVLogger.d(TAG, "MYWorker after buildMyworker workerId: " + myWorkerId + " mWorker: " + mNXMYWorker);
        // Runs even when a worker was already bound, reinstalling the service worker client, for
        // example on each reload.
        setMYWorkerClient();
    }



    /**
     * Static pass-through to the SDK; any Throwable is logged as a warning and not propagated.
     */
    public static void onSavedMemory() {
        try {
            WebView.onSavedMemory();
        } catch (Throwable e){
            RVLogger.w(TAG, "can't call onSavedMemory !");
        }
    }

    /**
     * Holds the instance created by preCreateForMultiProcess until
     * releasePreCreateWebViewForMultiProcess destroys it and clears the field.
     */
    private static MYWebView sWebviewForMultiProcess;

    /**
     * Posts a main-thread task, after delay milliseconds when delay is positive, that builds a
     * view with no app or page and loads about:blank. It returns at once if any view has been
     * constructed, and does nothing when the config key is explicitly false.
     */
    public static void preCreateForMultiProcess(int delay) {
        if (sHasCreatedWebView) {
            RVLogger.d(TAG, "has created webview, don't need pre create.");
            return;
        }
        if (RVProxy.get(RVConfigService.class).getConfigBoolean("h5_enable_webview_for_multi_process", true)) {
            Runnable preCreateRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        MutableContextWrapper contextForPreCreate = new MutableContextWrapper(LauncherApplicationAgent.getInstance().getApplicationContext());
                        // Two calls may post two tasks before either runs; since both run on the
                        // main thread, this check lets only the first one create a view.
                        if (null == sWebviewForMultiProcess) {
                            RVLogger.d(TAG, "pre createWebView loadUrl about blank .");
                            // The application context is wrapped in a MutableContextWrapper so
                            // reBindContext can later point it at an Activity.
                            sWebviewForMultiProcess = new MYWebView(contextForPreCreate, null, null, null, true);
                            sWebviewForMultiProcess.loadUrl("about:blank");
                        }
                    } catch (Throwable e) {
                        RVLogger.d(TAG, e.toString());
                    }
                }
            };
            if (delay > 0) {
                ExecutorUtils.runOnMain(preCreateRunnable, delay);
            } else {
                ExecutorUtils.runOnMain(preCreateRunnable);
            }
        }else {
            RVLogger.d(TAG, "PrerenderNg enabled, no need create webview for multi process");
        }


    }

    /**
     * Destroys the webview pre-created for multi process mode, on the main thread.
     */
    public static void releasePreCreateWebViewForMultiProcess(){
        ExecutorUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                RVLogger.d(TAG, "destroy non isolate static webview ");
                try {
                    // The null check makes repeated release calls do nothing.
                    if (sWebviewForMultiProcess != null) {
                        sWebviewForMultiProcess.destroy(); // on main thread
                        sWebviewForMultiProcess = null;
                    }
                } catch (Throwable e) {
                    RVLogger.w(TAG, "destroy preload multi process webview error!", e);
                }
            }
        });
    }

    /**
     * Installs the number-input keyboard as the soft keyboard listener and tags the WebView with
     * this wrapper, replacing the "H5WebView" tag that WebViewEx set.
     */
    private void setInputListener() {
        Context context = mContext;
        // The unwrapped context is used only in the log message below.
        if (context instanceof MutableContextWrapper) {
            context = ((MutableContextWrapper) context).getBaseContext();
        }
        RVLogger.d(TAG, "setInputListener with context: " + context);
        // The keyboard keeps a reference to this wrapper and is released in destroy.
        mUCNumberInputKeyboard = new UCNumberInputKeyboard(this);

        mWebView.setSoftKeyboardListener( mUCNumberInputKeyboard, false);

        // 将当前 MYWebView 挂到 webview 的 tag 上
        mWebView.setTag(this);

    }

    /**
     * ServiceWorkerController is a process-wide singleton, so each call replaces the client for
     * every view. Requests whose URL ends in worker.js, worker.min.js or security-patch.min.js, or
     * starts with the fixed worker host, are answered by the topmost NXWorker, not by mNXMYWorker;
     * every other request returns null so normal loading goes on.
     */
    private void setMYWorkerClient() {
        ServiceWorkerController serviceWorkerController = ServiceWorkerController.getInstance();
        serviceWorkerController.setServiceWorkerClient(new ServiceWorkerClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebResourceRequest request) {
                String url = request.getUrl().toString();
                RVLogger.d(TAG, "MYWorker shouldInterceptRequest : " + url + " NXMYWorker: " + mNXMYWorker );
                // worker 相关脚本由 MYWorker 提供
                if (!TextUtils.isEmpty(url) &&
                        (url.startsWith("https://worker-host.example") || url.endsWith("worker.js") || url.endsWith("worker.min.js")
                                        || url.endsWith("security-patch.min.js"))) {
                    try {

                        // The lookup goes through NXMYWorker.getTopNXWorker(), the worker on top
                        // at request time, which may belong to another view.
                        android.webkit.WebResourceResponse response = NXMYWorker.getTopNXWorker().getWorkerControllerProvider().shouldInterceptRequest4Worker(url);
                        if (response != null) {
                            // The response is marked readable from any origin and not cacheable.
                            Map<String, String> headers = new HashMap<>();
                            headers.put("Access-Control-Allow-Origin", "*");
                            headers.put("Cache-Control", "no-cache");

                            response.setResponseHeaders(headers);
                        } else {
                            RVLogger.e(TAG, "shouldInterceptRequest worker response is null! " + url);
                        }

                        return new WebResourceResponse(response.getMimeType(),
                                response.getEncoding(), response.getData());
                    } catch (Throwable e) {
                        RVLogger.e(TAG, e);
                    }
                }
                // Also reached after a Throwable is logged, so a failed worker lookup falls back
                // to normal loading.
                return null;
            }
        });
    }

    @Override
    public void addJavascriptInterface(Object obj, String name) {
        mWebView.addJavascriptInterface(obj, name);
    }

    /**
     * Returns false while the back-navigation flag is set, whatever the history holds.
     */
    @Override
    public boolean canGoBack() {
        if (mDisableCanGoBack) {
            return false;
        }
        return mWebView.canGoBack();
    }

    @Override
    public boolean canGoBackOrForward(int steps) {
        return mWebView.canGoBackOrForward(steps);
    }

    @Override
    public boolean canGoForward() {
        return mWebView.canGoForward();
    }

    @Override
    public Picture capturePicture() {
        return mWebView.capturePicture();
    }

    @Override
    public void clearCache(boolean includeDiskFiles) {
        mWebView.clearCache(includeDiskFiles);
    }

    @Override
    public void clearFormData() {
        mWebView.clearFormData();
    }

    @Override
    public void clearHistory() {
        mWebView.clearHistory();
    }

    @Override
    public void clearSslPreferences() {
        mWebView.clearSslPreferences();
    }

    /**
     * Wraps the SDK copy in the container's list type.
     */
    @Override
    public APWebBackForwardList copyBackForwardList() {
        WebBackForwardList webBackForwardList = mWebView.copyBackForwardList();
        return new MYWebBackForwardList(webBackForwardList);
    }

    /**
     * Returns a pair wrapping the SDK's ports 0 and 1, or null if creating the channel throws, so
     * callers must handle null.
     */
    @Override
    public APWebMessagePort[] createWebMessageChannel() {
        APWebMessagePort[] apWebMessagePorts = null;
        try{
            WebMessagePort[] webMessagePorts =  mWebView.createWebMessageChannel();
            apWebMessagePorts = new APWebMessagePort[]{new MYWebMessagePort(webMessagePorts[0]) ,  new MYWebMessagePort(webMessagePorts[1])};
        }catch (Throwable e){
            RVLogger.w(TAG, "createWebMessageChannel exception", e);
        }
        return apWebMessagePorts;
    }

    /**
     * The flag is set first so that a later reload does nothing. The keyboard is released and
     * "destroy" is reported while the inner view is still alive, and the inner view is torn down
     * last.
     */
    @Override
    public void destroy() {
        mIsWebViewDestroyed = true;
        if (mUCNumberInputKeyboard != null) {
            mUCNumberInputKeyboard.destroy();
        }
        WebViewManager.getInstance().changeWebViewState(mWebView, "destroy");
        mWebView.destroy();
    }

    @Override
    public void disableCanGoBack() {
        mDisableCanGoBack = true;
    }

    @Override
    public void disableScroll() {
        mScrollable = false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return mWebView.dispatchKeyEvent(event);
    }

    /**
     * Adapts the platform ValueCallback to the SDK callback; a null callback stays null, so no
     * wrapper is passed.
     */
    @Override
    public void evaluateJavascript(String script, final ValueCallback<String> resultCallback) {
        com.alipay.mywebview.sdk.ValueCallback<String> valueCallback = null;
        if (resultCallback != null){
            valueCallback = new com.alipay.mywebview.sdk.ValueCallback<String>() {

                @Override
                public void onReceiveValue(String value) {
                    resultCallback.onReceiveValue(value);
                }
            };
        }
        mWebView.evaluateJavascript(script, valueCallback);
    }

    /**
     * Unlike evaluateJavascript, a wrapper is always passed, and it forwards the value to
     * resultCallback when the script finishes.
     */
    @Override
    public void execJavaScript4EmbedView(String object, final IH5EmbedViewJSCallback resultCallback) {
        mWebView.evaluateJavascript(object, new com.alipay.mywebview.sdk.ValueCallback<String>() {

            @Override
            public void onReceiveValue(String value) {
                resultCallback.onReceiveValue(value);
            }
        });
    }

    @Override
    public void flingScroll(int vx, int vy) {
        mWebView.flingScroll(vx, vy);
    }

    @Override
    public SslCertificate getCertificate() {
        return mWebView.getCertificate();
    }

    @Override
    public int getContentHeight() {
        return mWebView.getContentHeight();
    }

    @Override
    public int getContentWidth() {
        return mWebView.getContentWidth();
    }

    public String getContentsMimeType() {
        return mWebView.getContentsMimeType();
    }

    /**
     * Picks one of three paths. If the config JSON maps this app id to 1, the kernel snapshot is
     * used. Otherwise, on API 26 to 33 with the config key not false, PixelCopy copies the
     * window's visible frame into dstBmp. Any other case uses the kernel snapshot. Example: on API
     * 34 the kernel path runs.
     */
    @Override
    public boolean getCurrentPageSnapshot(Rect srcRect, Rect dstRect, Bitmap dstBmp, boolean supportInterpolation, int size) {
        boolean success = false;
        try {
            JSONObject jsonObject = RVProxy.get(RVConfigService.class).getConfigJSONObject("ta_map_use_map_view");
            if (jsonObject != null && mNebulaXApp != null && jsonObject.getIntValue(mNebulaXApp.getAppId()) == 1) { // 按 appId 配置走内核截图
                return mWebView.getCurrentPageSnapshot(srcRect, dstRect, dstBmp, supportInterpolation, size);
            }
            if (Build.VERSION.SDK_INT >= 26 && Build.VERSION.SDK_INT < 34
                    && RVProxy.get(RVConfigService.class).getConfigBoolean("myweb_current_page_snapshot", true)) {
                // A context that is not an Activity throws here, and the catch below turns that
                // into a false result.
                final Window window = ((Activity) mContext).getWindow();
                final View decorView = window.getDecorView();
                Rect visibleRect = new Rect();
                decorView.getWindowVisibleDisplayFrame(visibleRect);

                // srcRect, dstRect and size are not used on this path; the whole visible frame is
                // copied into dstBmp.
                PixelCopy.request(window, visibleRect, dstBmp, new PixelCopy.OnPixelCopyFinishedListener() {
                    @Override
                    public void onPixelCopyFinished(int copyResult) {
                        if (copyResult == PixelCopy.SUCCESS) {
                            LoggerFactory.getTraceLogger().info(TAG, "getCurrentPageSnapshot PixelCopy success");
                        } else {
                            LoggerFactory.getTraceLogger().error(TAG, "getCurrentPageSnapshot PixelCopy failure");
                        }
                    }
                }, new Handler(Looper.getMainLooper()));

                // Returns true before the asynchronous copy finishes; the copy result is only
                // logged on the main looper.
                return true;
            } else {
                return mWebView.getCurrentPageSnapshot(srcRect, dstRect, dstBmp, supportInterpolation, size);
            }
        } catch (Throwable e) {
            RVLogger.w(TAG, "getCurrentPageSnapshot exception", e);
        }
        // Reached only when an exception was caught, so it is false.
        return success;
    }

    /**
     * 获取嵌入视图的 IEmbedView
     */
    public IEmbedView getEmbedView(EmbedViewConfig embedViewConfig, IEmbedViewContainer iEmbedViewContainer) {
        EmbedViewUtils.getElementId(String.valueOf(embedViewConfig.embedViewID), embedViewConfig.objectParam); // 返回值未使用
        // setAPWebViewListener must have been called first, since the listener supplies the embed
        // view manager.
        IEmbedView iEmbedView = EmbedViewUtils.getIEmbedViewForNX(mAPWebViewListener.getEmbedViewManager(), embedViewConfig,
                iEmbedViewContainer);
        if (iEmbedView == null) {
            return null;
        }
        // An embed whose type is "web-view", in any case, marks this WebView in WebViewManager as
        // hosting an embedded H5 page.
        String type = embedViewConfig.objectParam.get("type");
        RVLogger.d(TAG, "getEmbedView embed view:" + iEmbedView.getView());
        if ("web-view".equalsIgnoreCase(type)) {
            WebViewManager.getInstance().setWebViewEmbedH5Page(mWebView);
        }

        return iEmbedView;
    }

    @Override
    public Bitmap getFavicon() {
        return mWebView.getFavicon();
    }

    /**
     * Wraps the SDK hit test result for the container.
     */
    @Override
    public APHitTestResult getHitTestResult() {
        return new MYWebHitTestResult(mWebView.getHitTestResult());
    }

    public String getLastCommittedUrl() {
        return mWebView.getLastCommittedUrl();
    }

    /**
     * Always returns an empty array; setHttpAuthUsernamePassword stores nothing either.
     */
    @Override
    public String[] getHttpAuthUsernamePassword(String host, String realm) {
        return new String[0];
    }

    @Override
    public String getOriginalUrl() {
        return mWebView.getOriginalUrl();
    }

    @Override
    public int getProgress() {
        return mWebView.getProgress();
    }

    @Override
    public float getScale() {
        return mWebView.getScale();
    }

    /**
     * Reads the core's scroll offset rather than the View's own scrollY.
     */
    @Override
    public int getScrollY() {
        return mWebView.getCoreScrollY();
    }

    @Override
    public APWebSettings getSettings() {
        return mWebSettings;
    }

    /**
     * Always delivers an empty string, and only when a callback is given.
     */
    @Override
    public void getStartupPerformanceStatistics(ValueCallback<String> callback) {
        if (callback != null) {
            callback.onReceiveValue("");
        }
    }

    @Override
    public String getTitle() {
        return mWebView.getTitle();
    }

    @Override
    public WebViewType getType() {
        return WebViewType.MYWEB;
    }

    @Override
    public String getUrl() {
        return mWebView.getUrl();
    }

    /**
     * The version string is "MYWebView/" followed by the SDK product version constant.
     */
    @Override
    public String getVersion() {
        return "MYWebView/" + SdkVersionConstants.PRODUCT_VERSION;
    }

    /**
     * Returns the inner WebViewEx, which is the view callers place in their layout.
     */
    @Override
    public View getView() {
        return mWebView;
    }

    /**
     * Returns the client the caller passed to setWebChromeClient, not the MYWeb adapter; null
     * before it is set.
     */
    public APWebChromeClient getWebChromeClient() {
        if (mWebChromeClient == null) {
            return null;
        }
        return mWebChromeClient.getAPWebChromeClient();
    }

    /**
     * Returns the caller's client from setWebViewClient, unwrapped; null before it is set.
     */
    public APWebViewClient getWebViewClient() {
        if (mWebViewClient == null) {
            return null;
        }
        return mWebViewClient.getAPWebViewClient();
    }

    @Override
    public void goBack() {
        mWebView.goBack();
    }

    @Override
    public void goBackOrForward(int steps) {
        mWebView.goBackOrForward(steps);
    }

    @Override
    public void goForward() {
        mWebView.goForward();
    }

    /**
     * Returns false when no keyboard was installed, that is, when no web view client was set with
     * an Activity context.
     */
    public boolean hideKeyboard() {
        if (mUCNumberInputKeyboard != null) {
            return mUCNumberInputKeyboard.hideAllkeyboard();
        }
        return false;
    }

    @Override
    public void invokeZoomPicker() {
        mWebView.invokeZoomPicker();
    }

    /**
     * True only for the first instance constructed in the process.
     */
    @Override
    public boolean isFirstCreateWebview() {
        return mIsFirstCreateWebView;
    }

    @Override
    public boolean isPaused() {
        return mWebView.isPaused();
    }

    /**
     * Each load method starts the load first and then reports "load"; postUrl does not report.
     */
    @Override
    public void loadData(String data, String mimeType, String encoding) {
        mWebView.loadData(data, mimeType, encoding);
        WebViewManager.getInstance().changeWebViewState(mWebView, "load");
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding,
                                    String historyUrl) {
        mWebView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        WebViewManager.getInstance().changeWebViewState(mWebView, "load");
    }

    @Override
    public void loadUrl(String url) {
        mWebView.loadUrl(url);
        WebViewManager.getInstance().changeWebViewState(mWebView, "load");
    }

    @Override
    public void loadUrl(String url, Map<String, String> extraHeaders) {
        mWebView.loadUrl(url, extraHeaders);
        WebViewManager.getInstance().changeWebViewState(mWebView, "load");
    }

    @Override
    public void onPause() {
        mWebView.onPause();
    }

    @Override
    public void onResume() {
        mWebView.onResume();
    }

    @Override
    public boolean pageDown(boolean bottom) {
        return mWebView.pageDown(bottom);
    }

    @Override
    public boolean pageUp(boolean top) {
        return mWebView.pageUp(top);
    }

    @Override
    public void postUrl(String url, byte[] postData) {
        mWebView.postUrl(url, postData);
    }

    /**
     * Every port must be a MYWebMessagePort, such as one from createWebMessageChannel. Any other
     * type throws on the cast, and the message is then logged and not sent.
     */
    @Override
    public void postWebMessage(APWebMessage message, Uri targetOrigin) {
        try {
            APWebMessagePort[] apWebMessagePorts = message.getPorts();
            WebMessagePort[] webMessagePorts = null;
            if (apWebMessagePorts != null){
                webMessagePorts = new WebMessagePort[apWebMessagePorts.length];
                for (int i = 0; i < apWebMessagePorts.length; i++) {
                    webMessagePorts[i] = ((MYWebMessagePort)apWebMessagePorts[i]). getWebMessagePort();
                }
            }
            WebMessage webMessage = new WebMessage(message.getData(), webMessagePorts);
            mWebView.postWebMessage(webMessage, targetOrigin);
        }catch (Throwable e){
            RVLogger.w(TAG, "postWebMessage exception", e);
        }
    }


    /**
     * Works only when the view was built on a MutableContextWrapper, as a pre-created view is.
     * Both wrappers get the new base, and mContext then becomes the new context itself. So a
     * second call takes the else branch unless the new context is itself a wrapper; the soft input
     * mode is applied either way.
     */
    public void reBindContext(Context context) {
        if (mContext instanceof MutableContextWrapper) {
            ((MutableContextWrapper) mContext).setBaseContext(context);
            ((MutableContextWrapper) mWebView.getContext()).setBaseContext(context);
        } else {
            RVLogger.w(TAG, "rebind context failed while context is " + mWebView.getContext().getClass().getSimpleName());
        }
        mContext = context;
        RVLogger.d(TAG, "reBindContext");
        handleSoftInputMode(context);
    }

    /**
     * Does nothing after destroy.
     */
    @Override
    public void reload() {
        if (!mIsWebViewDestroyed) {
            mWebView.reload();

            // reload 后重新绑定一次 page
            if (mNebulaXPage != null) {
                // Rebinding the page reapplies the app id, bind status and worker setup; a worker
                // already bound is kept, and only the service worker client is reinstalled.
                setPage(mNebulaXPage);
            }
        }

    }


    @Override
    public void removeJavascriptInterface(String name) {
        mWebView.removeJavascriptInterface(name);
    }

    /**
     * Returns null when the SDK restores nothing, and otherwise wraps the restored list.
     */
    @Override
    public APWebBackForwardList restoreState(Bundle inState) {
        WebBackForwardList backForwardList = mWebView.restoreState(inState);
        if (backForwardList == null) {
            return null;
        }
        return new MYWebBackForwardList(backForwardList);
    }

    /**
     * The return value is a fresh copy of the history, not what the SDK returns from saveState.
     */
    @Override
    public APWebBackForwardList saveState(Bundle outState) {
        mWebView.saveState(outState);

        return copyBackForwardList();
    }

    /**
     * Blurs the focused element through a javascript: URL on the inner view, so no "load" is
     * reported.
     */
    public void sendBlurToFocusElement() {
        try {
            if (mWebView != null) {
                mWebView.loadUrl("javascript:document.activeElement && document.activeElement.blur()");
            }
        } catch (Throwable e) {
            RVLogger.e(TAG, "sendBlurToFocusElement", e);
        }
    }

    public void sendJavaEvent(String event) {
        mWebView.sendJavaEvent(event);
    }

    @Override
    public void setAPWebViewListener(APWebViewListener mAPWebViewListener) {
        this.mAPWebViewListener = mAPWebViewListener;
    }

    /**
     * The client is updated only when both the client and the app are non-null, so a null app
     * leaves the client's previous app in place.
     */
    public void setApp(App app) {
        mNebulaXApp = app;

        if (mWebViewClient != null) {
            if (mNebulaXApp != null) {
                mWebViewClient.setApp(mNebulaXApp);
            }
        }
    }

    @Override
    public void setDownloadListener(APDownloadListener listener) {
        // Wraps the container listener so the SDK can call it.
        MYWebDownloadListener myWebDownloadListener = new MYWebDownloadListener(listener);
        mWebView.setDownloadListener(myWebDownloadListener);
    }

    @Override
    public void setHorizontalScrollBarEnabled(boolean enabled) {
        mWebView.setHorizontalScrollBarEnabled(enabled);
    }

    @Override
    public void setHorizontalScrollbarOverlay(boolean overlay) {
        mWebView.setHorizontalScrollBarEnabled(overlay);
    }


    @Override
    public void setInitialScale(int scaleInPercent) {
        mWebView.setInitialScale(scaleInPercent);
    }

    /**
     * Does nothing until setInputListener has created the keyboard.
     */
    public void setKeyboardType(String keyboardType, App app) {
        if (mUCNumberInputKeyboard != null) {
            mUCNumberInputKeyboard.setKeyboardType(keyboardType, app);
        }
    }

    @Override
    public void setNetworkAvailable(boolean networkUp) {
        mWebView.setNetworkAvailable(networkUp);
    }

    @Override
    public void setOnScrollChangedCallback(H5ScrollChangedCallback scrollChangedCallback) {
        mScrollChangedCallback = scrollChangedCallback;
    }

    /**
     * The page must be non-null, and its app replaces mNebulaXApp. When MYWebConfigUtil chooses
     * MYWorker, initMYWorker is given that app without a null check. The app is then tagged with
     * its worker type, its id is pushed to the core, and the binding is reported to
     * WebViewManager. The page is also passed to the web view client if one is already set.
     */
    public void setPage(Page page) {
        mNebulaXPage = page;
        mNebulaXApp = mNebulaXPage.getApp();
        if (MYWebConfigUtil.useMYWorker(mNebulaXApp, mNebulaXPage)) {
            initMYWorker(mNebulaXApp);
            RVProxy.get(EventTracker.class).addAttr(mNebulaXApp, "worker_type", "MYWorker");
        } else {
            if (mNebulaXApp != null) {
                RVProxy.get(EventTracker.class).addAttr(mNebulaXApp, "worker_type", "JSIWorker");
            }
        }
        if (RVProxy.get(RVConfigService.class).getConfigBoolean("mywebiew_java_bridge", true)) {
            // With the config key not false, the page id on the WebView is set to 0.
            mWebView.setXRiverPageId(0L);
        }
        if (mNebulaXApp != null) {


            String appId = mNebulaXApp.getAppId();
            MYWebCoreUtils.setAppId(mWebView, appId);
            RVLogger.d(TAG, "setPage appId:" + appId);
        }
        WebViewManager.getInstance().setWebViewBindStatus(mWebView);

        if (mWebViewClient != null) {
            mWebViewClient.setPage(mNebulaXPage);
        }
    }

    /**
     * Unlike disableScroll, this setter can switch scrolling back on.
     */
    public void setScrollable(boolean scrollable) {
        mScrollable = scrollable;
    }

    /**
     * Does nothing; overlayVerticalScrollbar always reports false.
     */
    @Override
    public void setVerticalScrollbarOverlay(boolean overlay) {
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean enabled) {
        mWebView.setVerticalScrollBarEnabled(enabled);
    }

    @Override
    public void setWebChromeClient(APWebChromeClient client) {
        // The worker is captured now, so a chrome client set before setPage binds a worker gets
        // null.
        mWebChromeClient = new MYWebChromeClient(new APWebViewAdapter(this), client, mNXMYWorker);
        mWebView.setWebChromeClient(mWebChromeClient);
    }

    @Override
    public void setWebContentsDebuggingEnabled(boolean enabled) {
        // Static SDK call, so it affects every view in the process, not just this one.
        WebView.setWebContentsDebuggingEnabled(enabled);
    }

    @Override
    public void setWebViewClient(APWebViewClient client) {
        // The page is captured now; a later setPage still reaches the client through
        // mWebViewClient.setPage.
        mWebViewClient = new MYWebViewClient(new APWebViewAdapter(this), client, mNebulaXPage);
        mWebView.setWebViewClient(mWebViewClient);

        // A pre-created view with a wrapper context gets no keyboard here; calling this again
        // after reBindContext with an Activity installs it.
        if (mContext instanceof Activity) {
            setInputListener();
        }
    }

    @Override
    public void stopLoading() {
        mWebView.stopLoading();
    }

    @Override
    public boolean zoomIn() {
        return mWebView.zoomIn();
    }

    @Override
    public boolean zoomOut() {
        return mWebView.zoomOut();
    }

    /**
     * freeMemory, savePassword, setHttpAuthUsernamePassword and setScale are all no-ops.
     */
    @Override
    public void freeMemory() {
    }

    /**
     * Always false, whatever setHorizontalScrollbarOverlay was given.
     */
    @Override
    public boolean overlayHorizontalScrollbar() {
        return false;
    }

    @Override
    public boolean overlayVerticalScrollbar() {
        return false;
    }

    @Override
    public void savePassword(String host, String username, String password) {
    }

    @Override
    public void setHttpAuthUsernamePassword(String host, String realm, String username,
                                            String password) {
    }

    @Override
    public void setScale(float scale) {
    }

    /**
     * Inner, non-static subclass, so its overrides read the outer fields mScrollChangedCallback,
     * mScrollable, mAPWebViewListener and mWebChromeClient directly.
     */
    public class WebViewEx extends WebView {
        public WebViewEx(Context context, WebViewConfig coreConfig) {
            super(context, null, 0, null, false, coreConfig);
            // setInputListener later replaces this tag with the MYWebView instance.
            setTag("H5WebView");
        }

        /**
         * With a callback, only the deltas are reported and the default handler is skipped.
         * Example: moving from (0,100) to (0,160) calls onScroll(0, 60).
         */
        @Override
        public void coreOnScrollChanged(int l, int t, int oldl, int oldt) {
            if (mScrollChangedCallback != null) {
                mScrollChangedCallback.onScroll(l - oldl, t - oldt);
            } else {
                super.onScrollChanged(l, t, oldl, oldt);
            }
        }

        /**
         * The SDK default is never called here. When scrolling is enabled, only an upward pull at
         * the very top reaches the listener. Example: deltaY -12 at scrollY 0 is forwarded, while
         * the same pull at scrollY 5 is ignored.
         */
        @Override
        public void coreOverScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int maxOverScrollX, int maxOverScrollY, int minOverScrollX, int minOverScrollY, boolean isTouchEvent) {
            if (!mScrollable) {
                return;
            }
            //滑动到顶部，去弹动
            if (deltaY < 0 && scrollY == 0) {
                if (mAPWebViewListener != null) {
                    mAPWebViewListener.overScrollBy(deltaX, deltaY, scrollX, scrollY);
                }
            }
        }

        /**
         * Wraps the call in TaskControlManager start and end and always returns false.
         */
        @Override
        public boolean handleJavaJsApi(String call, String params) {
            TaskControlManager.getInstance().start();
            if (mWebChromeClient != null) {
                mWebChromeClient.getAPWebChromeClient();
            }
            TaskControlManager.getInstance().end();
            return false;
        }

        /**
         * The default detach runs first, then the listener is told.
         */
        @Override
        public void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            if (mAPWebViewListener != null) {
                mAPWebViewListener.onDetachedFromWindow();
            }
        }
    }

}
