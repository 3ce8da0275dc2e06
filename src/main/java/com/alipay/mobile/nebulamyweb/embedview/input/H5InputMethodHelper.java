/*
 * Gathers the keyboard and screen measurements a native input over a web page needs, and forwards
 * show, hide, restart and cursor updates to the system input method manager. The system keyboard
 * height is cached in memory and persisted in a key-value store. The constructor loads the stored
 * value, and getSystemKeyboardHeight reads the height from the manager by reflection when the
 * cache is empty, saving any nonzero result. getShouldScrollHeight combines that height with the
 * view position, status bar, navigation bar and a sub-tab offset. A weak reference to the page's
 * web view lets hideCustomInputMethod call into page script without keeping the view alive.
 */
package com.alipay.mobile.nebulamyweb.embedview.input;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.CursorAnchorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.InputMethodManager;

import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.nebula.util.H5DimensionUtil;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebula.util.H5StatusBarUtils;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebula.webview.APWebView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

import storage.KeyValueStore;
import storage.KeyValueStoreProvider;

public class H5InputMethodHelper {
    public static final String LOG_TAG = "H5InputMethodHelper";
    public static final String NATIVE_INPUT_STORE_NAME = "h5_nativeInput";
    public static final String KEYBOARD_HEIGHT_KEY = "systemKeyboardHeight";
    public static final String NAVIGATION_GESTURE_KEY = "navigation_gesture_on";
    public static final int ZERO_VALUE = 0;
    /**
     * Fallback height used when no keyboard height is cached or readable; it is returned converted
     * to pixels but never cached.
     */
    public static final int DEFAULT_KEYBOARD_HEIGHT_DP = 267;
    /**
     * Opened lazily by whichever of loadSystemKeyboardHeight or saveSystemKeyboardHeight runs
     * first.
     */
    public KeyValueStore nativeInputStore;
    /**
     * Stays null when the constructor gets no page or an empty reference, and in that case
     * hideCustomInputMethod does nothing.
     */
    public WeakReference<APWebView> webViewRef = null;
    public InputMethodManager inputMethodManager = null;
    /**
     * Zero means unknown; set from storage at construction and from the input method manager on
     * the first nonzero reading.
     */
    public int cachedSystemKeyboardHeight = ZERO_VALUE;
    /**
     * Computed in getShouldScrollHeight and kept once nonzero; while it is zero, each call with a
     * page recomputes it.
     */
    public int subtabOffset = ZERO_VALUE;

    public H5InputMethodHelper(WeakReference<H5Page> page) {
        // Loaded first so that a height saved by an earlier instance is reused without asking the
        // input method manager.
        cachedSystemKeyboardHeight = loadSystemKeyboardHeight();
        if (page != null) {
            if (page.get() != null) {
                webViewRef = new WeakReference<APWebView>(page.get().getWebView());
            }
        }
    }

    public final boolean deviceHasNavigationBar() {
        boolean hasNavigationBar;
        try {
            // Reads the navigation bar flag from a hidden window manager service by reflection;
            // any failure, such as the class or method not existing, yields false.
            Method getWindowManagerService = Class.forName("android.view.WindowManagerGlobal")
                    .getDeclaredMethod("getWindowManagerService");
            getWindowManagerService.setAccessible(true);
            Object windowManagerService = getWindowManagerService.invoke(null);
            Method hasNavigationBarMethod = windowManagerService.getClass().getDeclaredMethod("hasNavigationBar");
            hasNavigationBarMethod.setAccessible(true);
            hasNavigationBar = (Boolean) hasNavigationBarMethod.invoke(windowManagerService);
        } catch (Throwable e) {
            H5Log.e(LOG_TAG, "deviceHasNavigationBar: ", e);
            hasNavigationBar = false;
        }
        return hasNavigationBar;
    }

    public final boolean isNavigationGestureOn(Context context) {
        // A missing setting reads as 0, which counts as off.
        return Settings.Secure.getInt(context.getContentResolver(), NAVIGATION_GESTURE_KEY, ZERO_VALUE) != ZERO_VALUE;
    }

    public final InputMethodManager getInputMethodManager() {
        if (inputMethodManager == null) {
            // Looked up once and reused; later calls skip the system service lookup.
            inputMethodManager = (InputMethodManager) H5Utils.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        return inputMethodManager;
    }

    public final int loadSystemKeyboardHeight() {
        if (nativeInputStore == null) {
            nativeInputStore = KeyValueStoreProvider.getStore(H5Utils.getContext(), NATIVE_INPUT_STORE_NAME);
        }
        return nativeInputStore.getInt(KEYBOARD_HEIGHT_KEY, ZERO_VALUE);
    }

    public final int getNavigationBarHeight() {
        // On vivo devices, reports no bar when the system says there is none or gesture navigation
        // is on, before measuring anything.
        if (Build.BRAND.toLowerCase().equals("vivo") || Build.MANUFACTURER.toLowerCase().equals("vivo")) {
            if (!deviceHasNavigationBar() || isNavigationGestureOn(H5Utils.getContext())) {
                return ZERO_VALUE;
            }
        }
        int navHeight = 0;
        WindowManager wm = (WindowManager) H5Utils.getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return navHeight;
        }
        Display display = wm.getDefaultDisplay();
        if (display == null) {
            return navHeight;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        display.getMetrics(metrics);
        int visibleHeight = metrics.heightPixels;
        Point activityRect = new Point();
        Point screenRect = new Point();
        display.getSize(activityRect);
        display.getRealSize(screenRect);
        // The bar height is the full display height minus the app-visible height, so 2400 real and
        // 2280 visible give 120; an equal or smaller difference gives 0.
        if (realHeight > visibleHeight) {
            navHeight = realHeight - visibleHeight;
        }
        return navHeight;
    }

    public int getShouldScrollHeight(H5Page param, View webView, int editHeight) {
        if (webView == null)
            return ZERO_VALUE;
        int[] location = new int[2];
        webView.getLocationOnScreen(location);
        H5Log.d(LOG_TAG,"getShouldScrollHeight location : " + location[1]);
        H5Log.d(LOG_TAG,"getShouldScrollHeight getScreenHeight : " + H5DimensionUtil.getScreenHeight(H5Utils.getContext()));
        H5Log.d(LOG_TAG,"getShouldScrollHeight getSystemKeyboardHeight : " +  getSystemKeyboardHeight());
        int shouldScrollHeight = ZERO_VALUE;
        if (param != null) {
            // Sub-tab pages get a 52 dp offset; when the page is null, the previous offset is
            // kept.
            boolean isSubtab = TextUtils.equals("subtab", H5Utils.getString(param.getParams(), "fragmentType"));
            if (subtabOffset == 0) {
                subtabOffset = isSubtab ? H5DimensionUtil.dip2px(H5Utils.getContext(), 52) : 0;
            }
        }
        // Measures how far the field's bottom reaches below the keyboard top: at y 1500, height
        // 100, screen 2000 and keyboard 800, 1500 + 100 - 1200 gives 400, and then the sub-tab,
        // status bar and navigation bar heights are added. A negative result means the field is
        // already above the keyboard and yields 0.
        shouldScrollHeight = location[1] + editHeight -
                (H5DimensionUtil.getScreenHeight(H5Utils.getContext()) - getSystemKeyboardHeight());
        H5Log.d(LOG_TAG,"getShouldScrollHeight delta : " + shouldScrollHeight);
        if (shouldScrollHeight >= 0) {
            shouldScrollHeight += subtabOffset + H5StatusBarUtils.getStatusBarHeight(H5Utils.getContext()) + getNavigationBarHeight();
        } else {
            shouldScrollHeight = 0;
        }
        return shouldScrollHeight;
    }

    public int getSystemKeyboardHeight() {
        H5Log.debug(LOG_TAG,"getSystemKeyboardHeight mCachedSystemInputHeight : " + cachedSystemKeyboardHeight);
        // A nonzero cache skips the reflective lookup entirely.
        if (cachedSystemKeyboardHeight != 0) {
            return cachedSystemKeyboardHeight;
        }
        try {
            // getInputMethodWindowVisibleHeight is not part of the public API, so it is looked up
            // by reflection; a zero reading is neither cached nor saved.
            Method m = getInputMethodManager().getClass()
                    .getMethod("getInputMethodWindowVisibleHeight");
            m.setAccessible(true);
            int systemInputHeight = (int) m.invoke(getInputMethodManager());
            H5Log.debug(LOG_TAG,"getInputMethodWindowVisibleHeight " + systemInputHeight);
            if (systemInputHeight != ZERO_VALUE) {
                cachedSystemKeyboardHeight = systemInputHeight;
                saveSystemKeyboardHeight(systemInputHeight);
                return systemInputHeight;
            }
        } catch (Throwable e) {
            H5Log.e(LOG_TAG,"getSystemKeyboardHeight exception", e);
        }
        // Reached on a zero reading or any failure, returning the 267 dp default in pixels.
        return H5DimensionUtil.dip2px(H5Utils.getContext(), DEFAULT_KEYBOARD_HEIGHT_DP);
    }

    public boolean isInputActive(View editText) {
        boolean result = false;
        InputMethodManager inputMethodManager = getInputMethodManager();
        // True only when the manager exists and reports the given view as the one it is serving.
        if (inputMethodManager != null && inputMethodManager.isActive(editText)) {
            result = true;
        }
        H5Log.d(LOG_TAG,"isActive: " + result);
        return result;
    }

    public boolean isNumericKeyboardType(String keyboardType) {
        // These three type names count as numeric keyboards; any other value, including null, does
        // not.
        return TextUtils.equals("idcard", keyboardType) || TextUtils.equals("digit", keyboardType)
                || TextUtils.equals("number", keyboardType);
    }

    public void hideSoftInput(IBinder windowToken, int flags, ResultReceiver resultReceiver) {
        H5Log.d(LOG_TAG,"hideSoftInputFromWindow");
        // Failures from the manager are logged rather than thrown, and showSoftInput does the
        // same.
        try {
            InputMethodManager inputMethodManager = getInputMethodManager();
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(windowToken, flags, resultReceiver);
            }
        } catch (Throwable e) {
            H5Log.e(LOG_TAG,"hideSoftInputFromWindow : ", e);
        }
    }

    public void release() {
    }

    public void restartInput(View view) {
        H5Log.d(LOG_TAG,"restartInput");
        InputMethodManager inputMethodManager = getInputMethodManager();
        if (inputMethodManager == null)
            return;
        inputMethodManager.restartInput(view);
    }

    public void updateCursorAnchor(View view, CursorAnchorInfo cursorAnchorInfo) {
        H5Log.d(LOG_TAG,"updateCursorAnchorInfo");
        InputMethodManager inputMethodManager = getInputMethodManager();
        if (inputMethodManager == null)
            return;
        inputMethodManager.updateCursorAnchorInfo(view, cursorAnchorInfo);
    }

    public void updateExtractedText(View view, int token, ExtractedText text) {
        H5Log.d(LOG_TAG, "updateExtractedText");
        InputMethodManager inputMethodManager = getInputMethodManager();
        if (inputMethodManager == null)
            return;
        inputMethodManager.updateExtractedText(view, token, text);
    }

    public void updateSelection(View view, int selStart,
                                int selEnd, int candidatesStart, int candidatesEnd) {
        InputMethodManager inputMethodManager = getInputMethodManager();
        if (inputMethodManager == null)
            return;
        inputMethodManager.updateSelection(view, selStart, selEnd, candidatesStart, candidatesEnd);
    }

    public final void saveSystemKeyboardHeight(int systemKeyboardHeight) {
        if (nativeInputStore == null) {
            nativeInputStore = KeyValueStoreProvider.getStore(H5Utils.getContext(), NATIVE_INPUT_STORE_NAME);
        }
        // Stored under the same key that loadSystemKeyboardHeight reads, so later instances start
        // from this value.
        nativeInputStore.putInt(KEYBOARD_HEIGHT_KEY, systemKeyboardHeight);
        nativeInputStore.commit();
    }

    public void showSoftInput(View view, int flags, ResultReceiver resultReceiver) {
        H5Log.d(LOG_TAG,"showSoftInput");
        try {
            InputMethodManager inputMethodManager = getInputMethodManager();
            if (inputMethodManager != null) {
                inputMethodManager.showSoftInput(view, flags, resultReceiver);
            }
        } catch (Throwable e) {
            H5Log.e(LOG_TAG,"showSoftInput: ", e);
        }
    }

    public void hideCustomInputMethod() {
        // Asks the page's JS bridge to hide its custom input method
        if (webViewRef == null)
            return;
        // The script is prefixed with "javascript:" and evaluated without a result callback;
        // nothing runs if the web view has already been collected.
        String textToEncode = "AlipayJSBridge.call('hideCustomInputMethod4NativeInput');";
        APWebView apWebView = webViewRef.get();
        if (apWebView != null) {
            apWebView.evaluateJavascript("javascript:" + textToEncode, null);
        }
    }
}
