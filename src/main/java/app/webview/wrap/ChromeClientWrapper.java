/*
 * Adapts the SDK's WebChromeClient callbacks to an APWebChromeClient delegate, so page events from
 * the SDK WebView reach code written against APWebView and android.webkit types. Each override
 * checks the delegate for null and then forwards the call. The stored APWebView replaces the SDK
 * view argument. SDK result and callback objects are converted by InterfaceAdapter.adapt, by
 * anonymous android.webkit adapters or by FileChooserParamsWrapper. The onShowCustomView and
 * onHideCustomView pair also runs a fullscreen video flow: show lazily builds customViewContainer
 * over the activity content and hides the web view, and hide reverses it, with both reading two
 * config switches on every call.
 */
package app.webview.wrap;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.widget.FrameLayout;

import com.alipay.mobile.nebula.provider.H5ConfigProvider;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebula.webview.APJsPromptResult;
import com.alipay.mobile.nebula.webview.APJsResult;
import com.alipay.mobile.nebula.webview.APWebChromeClient;
import com.alipay.mobile.nebula.webview.APWebView;
import com.alipay.mywebview.sdk.ConsoleMessage;
import com.alipay.mywebview.sdk.JsPromptResult;
import com.alipay.mywebview.sdk.JsResult;
import com.alipay.mywebview.sdk.PermissionRequest;
import com.alipay.mywebview.sdk.ValueCallback;
import com.alipay.mywebview.sdk.WebChromeClient;
import com.alipay.mywebview.sdk.WebView;

public class ChromeClientWrapper extends WebChromeClient {

    /**
     * Given to the delegate in place of the SDK WebView argument; its getView() is hidden and
     * shown again during fullscreen video.
     */
    public APWebView webView;

    /**
     * Receiver of every forwarded callback; may be null, in which case methods return null or
     * false or do nothing.
     */
    public APWebChromeClient delegate;


    /**
     * Holds the fullscreen video view; created by the first onShowCustomView that runs in an
     * Activity context and reused afterwards, and while it is null onHideCustomView skips its
     * restore steps.
     */
    public FrameLayout customViewContainer;

    public ChromeClientWrapper(APWebView webView, APWebChromeClient delegate) {
        this.webView = webView;
        this.delegate = delegate;
    }

    /**
     * Reads the landscape switch through the config provider on every call. Only the value "no",
     * in any letter case, returns false; a missing provider or any other value, null included,
     * returns true. For example "NO" gives false and "yes" gives true.
     */
    public final boolean isVideoLandscapeAllowed() {
        // 配置屏蔽h5横屏后，是否还能横屏
        H5ConfigProvider configProvider = (H5ConfigProvider)H5Utils.getProvider(H5ConfigProvider.class.getName());
        if (configProvider != null) {
            String landscape = configProvider.getConfigWithProcessCache("h5_myweb_video_landscape");
            if ("no".equalsIgnoreCase(landscape)) {
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Same rule for the fullscreen switch: false only for a case-insensitive "no", otherwise true.
     * When false, the custom-view callbacks still reach the delegate but change no layout or
     * window flags.
     */
    public final boolean isVideoFullscreenAllowed() {
        // 是否允许全屏播放
        H5ConfigProvider configProvider = (H5ConfigProvider)H5Utils.getProvider(H5ConfigProvider.class.getName());
        if (configProvider != null) {
            String fullscreen = configProvider.getConfigWithProcessCache("h5_myweb_video_fullscreen");
            if ("no".equalsIgnoreCase(fullscreen)) {
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        if (delegate != null) {
            return delegate.getDefaultVideoPoster();
        }

        return null;
    }

    @Override
    public View getVideoLoadingProgressView() {
        if (delegate != null) {
            return delegate.getVideoLoadingProgressView();
        }

        return null;
    }

    @Override
    public void getVisitedHistory(final ValueCallback<String[]> valueCallback) {
        if (delegate != null) {
            // The SDK callback is wrapped in a platform ValueCallback so the delegate can answer
            // with the android.webkit type; the inner null check covers a null callback. With no
            // delegate the callback is never answered.
            delegate.getVisitedHistory(new android.webkit.ValueCallback<String[]>() {
                @Override
                public void onReceiveValue(String[] strings) {
                    if (valueCallback != null) {
                        valueCallback.onReceiveValue(strings);
                    }
                }
            });
        }
    }

    @Override
    public void onCloseWindow(WebView window) {
        if (delegate != null) {
            delegate.onCloseWindow(this.webView);
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        if (delegate != null) {
            // Rebuilds the message as a platform ConsoleMessage, mapping the level by enum
            // constant name; valueOf throws IllegalArgumentException for an SDK level name with no
            // platform constant of the same name.
            return delegate.onConsoleMessage(new android.webkit.ConsoleMessage(consoleMessage.message(), consoleMessage.sourceId(),
                    consoleMessage.lineNumber(), android.webkit.ConsoleMessage.MessageLevel.valueOf(consoleMessage.messageLevel().name())));
        }

        return false;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        if (delegate != null) {
            // resultMsg is passed through unchanged, so the delegate is the one that must complete
            // it when it returns true.
            return delegate.onCreateWindow(this.webView, isDialog, isUserGesture, resultMsg);
        }

        return false;
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        if (delegate != null) {
            delegate.onGeolocationPermissionsHidePrompt();
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        if (delegate != null) {
            delegate.onGeolocationPermissionsShowPrompt(origin, InterfaceAdapter.adapt(GeolocationPermissions.Callback.class, callback));
        }
    }

    @Override
    public void onHideCustomView() {
        if (delegate != null) {
            // The delegate runs before the view restore below, so it sees the fullscreen layout
            // still in place.
            delegate.onHideCustomView();
        }

        // The switch is read again here rather than remembered from onShowCustomView, so the
        // restore follows its value at hide time.
        if (isVideoFullscreenAllowed()) {
            if (this.customViewContainer != null) {
                Context context = this.customViewContainer.getContext();

                // The container was created with the web view's Activity context, so this normally
                // finds the same Activity that entered fullscreen.
                if (context instanceof Activity) {
                    Activity activity = (Activity)context;

                    if (isVideoLandscapeAllowed()) {
                        // Portrait is requested only when landscape is allowed, mirroring the
                        // landscape request made on show.
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }

                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                    // Web view shown, container hidden, then emptied, so the next onShowCustomView
                    // adds its view into an empty container.
                    this.webView.getView().setVisibility(View.VISIBLE);
                    this.customViewContainer.setVisibility(View.GONE);
                    this.customViewContainer.removeAllViews();
                }
            }
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        if (delegate != null) {
            // The return value from the delegate tells the SDK whether the alert is handled;
            // false, also with no delegate, leaves it to the SDK default.
            return delegate.onJsAlert(this.webView, url, message, InterfaceAdapter.adapt(APJsResult.class, result));
        }

        return false;
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        if (delegate != null) {
            return delegate.onJsBeforeUnload(this.webView, url, message, InterfaceAdapter.adapt(APJsResult.class, result));
        }

        return false;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        if (delegate != null) {
            return delegate.onJsConfirm(this.webView, url, message, InterfaceAdapter.adapt(APJsResult.class, result));
        }

        return false;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (delegate != null) {
            // Same pattern as the other dialogs, with defaultValue passed through and the result
            // adapted to APJsPromptResult so the delegate can confirm with text.
            return delegate.onJsPrompt(this.webView, url, message, defaultValue, InterfaceAdapter.adapt(APJsPromptResult.class, result));
        }

        return false;
    }

    @Override
    public void onPermissionRequest(final PermissionRequest request) {
        if (delegate != null) {
            // The anonymous platform PermissionRequest forwards each of its four methods to the
            // SDK request, so a grant or deny from the delegate reaches the SDK.
            delegate.onPermissionRequest(new android.webkit.PermissionRequest() {
                @Override
                public Uri getOrigin() {
                    return request.getOrigin();
                }

                @Override
                public String[] getResources() {
                    return request.getResources();
                }

                @Override
                public void grant(String[] resources) {
                    request.grant(resources);
                }

                @Override
                public void deny() {
                    request.deny();
                }
            });
        }
    }

    @Override
    public void onPermissionRequestCanceled(final PermissionRequest request) {
        if (delegate != null) {
            // A new adapter is built here, so the delegate gets a different object from the one it
            // received in onPermissionRequest and cannot match the two by identity.
            delegate.onPermissionRequestCanceled(new android.webkit.PermissionRequest() {
                @Override
                public Uri getOrigin() {
                    return request.getOrigin();
                }

                @Override
                public String[] getResources() {
                    return request.getResources();
                }

                @Override
                public void grant(String[] resources) {
                    request.grant(resources);
                }

                @Override
                public void deny() {
                    request.deny();
                }
            });
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (delegate != null) {
            delegate.onProgressChanged(this.webView, newProgress);
        }
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        if (delegate != null) {
            delegate.onReceivedIcon(this.webView, icon);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (delegate != null) {
            delegate.onReceivedTitle(this.webView, title);
        }
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        if (delegate != null) {
            delegate.onReceivedTouchIconUrl(this.webView, url, precomposed);
        }
    }

    @Override
    public void onRequestFocus(WebView view) {
        if (delegate != null) {
            delegate.onRequestFocus(this.webView);
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (delegate != null) {
            // The delegate is told first with an adapted CustomViewCallback; the fullscreen layout
            // below runs whatever the delegate does.
            delegate.onShowCustomView(view, InterfaceAdapter.adapt(APWebChromeClient.CustomViewCallback.class, callback));
        }

        if (isVideoFullscreenAllowed()) {
            // Without an Activity context, for example an application context, no fullscreen
            // change is made.
            Context context = this.webView.getView().getContext();

            if (context instanceof Activity) {
                Activity activity = (Activity)context;

                // Created once and added to android.R.id.content with MATCH_PARENT so it covers
                // the content area. If that view is not a ViewGroup, the container is still kept
                // but never attached, and later calls do not try to attach it again.
                if (this.customViewContainer == null) {
                    this.customViewContainer = new FrameLayout(context);
                    View rawView = activity.findViewById(android.R.id.content);

                    if (rawView instanceof ViewGroup) {
                        ViewGroup activityContentView = (ViewGroup)rawView;
                        activityContentView.addView(this.customViewContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                }

                if (isVideoLandscapeAllowed()) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }

                // Fullscreen flag, hiding the web view, showing the container and adding the video
                // view, each undone by onHideCustomView. addView throws IllegalStateException if
                // view already has a parent.
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                this.webView.getView().setVisibility(View.GONE);
                this.customViewContainer.setVisibility(View.VISIBLE);
                this.customViewContainer.addView(view);
            }

        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        if (delegate != null) {
            // Multi-file requests also go to delegate.openFileChooser, here with true where the
            // single-Uri openFileChooser below passes false, and with the SDK params wrapped in
            // FileChooserParamsWrapper.
            delegate.openFileChooser(new android.webkit.ValueCallback<Uri[]>() {
                @Override
                public void onReceiveValue(Uri[] uris) {
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(uris);
                    }
                }
            }, true, new FileChooserParamsWrapper(fileChooserParams));

            // True tells the SDK the chooser is handled, so filePathCallback is answered later
            // through the wrapper; with no delegate, false is returned and the callback is
            // untouched.
            return true;
        }

        return false;
    }

    @Override
    public void openFileChooser(final ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        if (delegate != null) {
            // acceptType and capture are not passed to the delegate; only the Uri callback and the
            // false flag are.
            delegate.openFileChooser(new android.webkit.ValueCallback<Uri>() {
                @Override
                public void onReceiveValue(Uri uri) {
                    if (uploadFile != null) {
                        uploadFile.onReceiveValue(uri);
                    }
                }
            }, false);
        }
    }

}
