/*
 * Hosts a native single-line edit field as an embedded view inside a web page and keeps it in step
 * with the page's script. Render messages carry style, value and selection; focus and blur
 * messages drive the soft keyboard; typing comes back to the page as keydown, keyup, input,
 * linechange, focus and blur events through the event dispatcher. initView creates the helpers on
 * the calling thread and posts creation of the field to the main thread, and updateEditText copies
 * the cached style fields onto it. showInput focuses the field and requests the keyboard with a
 * result receiver, which on success watches the content view's layout and scrolls the web view,
 * adding to scrollOffset. Every blur trigger ends in blurEditText, which, once the field has been
 * shown, resets listeners and scrolls the web view back, while destroyEditText drops the field,
 * listeners, receiver and helpers so the next getView2 builds a new one.
 */
package com.alipay.mobile.nebulamyweb.embedview.input;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.nebula.keyboard.H5KeyboardManager;
import com.alipay.mobile.nebula.provider.H5AlipayFontProvider;
import com.alipay.mobile.nebula.util.H5DimensionUtil;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebula.view.H5BaseEmbedView;

import java.lang.ref.WeakReference;
import java.util.Map;

public class H5EmbedEditText extends H5BaseEmbedView implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener, View.OnLayoutChangeListener, View.OnTouchListener, TextView.OnEditorActionListener, H5OnSoftKeyboardListener {

    public static final String TAG = "H5EmbedEditText";
    public static final String DISABLED = "disabled";
    public static final String FONT_SIZE = "fontSize";
    public static final String FONT_FAMILY = "fontFamily";
    public static final String COLOR = "color";
    public static final String VALUE = "value";
    public static final String PLACE_HOLDER_VALUE = "placeHolderValue";
    public static final String PLACE_HOLDER_COLOR = "placeHolderColor";
    public static final String PLACE_HOLDER_SIZE = "placeHolderSize";
    public static final String MAX_LENGTH = "maxlength";
    public static final String TEXT_ALIGN = "textAlign";
    public static final String SELECTION_START = "selectionStart";
    public static final String SELECTION_END = "selectionEnd";
    public static final String RETURN_TYPE = "returnType";
    public static final String CURSOR = "cursor";
    public static final String CAN_RETURN = "canReturn";
    public static final String CAN_PASTE = "canPaste";

    /**
     * Static, so it is shared by every instance; updateEditText and destroyEditText both set it to
     * 0 and it is used as the delay for posting the style update.
     */
    public static int renderDelay = 0;
    public H5ResultReceiver resultReceiver;
    public H5EmbedBaseEditText editText;
    public Context context;
    public View webView;
    public View contentView;
    public H5InputMethodHelper keyboardHelper;
    /**
     * Sum of every vertical scroll applied to the web view after the keyboard appeared;
     * resetEditText scrolls back by this amount and onTouch adds it to touch y.
     */
    public int scrollOffset = 0;
    public int viewHeight = 0;
    /**
     * Window-coordinate bounds of the field, cached by the first click and cleared by reset and
     * destroy; while null, onTouch never blurs.
     */
    public RectF editTextRect = null;
    public H5EmbedEditTextEventDispatcher eventSender;
    public H5BridgeContext bridgeContext;
    public String elementId;
    public boolean disabled = false;
    public boolean canPaste = true;
    public String value = "";
    public String fontSize = "17px";
    public String fontFamily = "";
    public String color = "rgb(0, 0, 0)";
    public String placeHolderValue = "";
    public String placeHolderColor = "rgb(0, 0, 0)";
    public String placeHolderSize = "17px";
    /**
     * -1 for maxLength, selectionStart, selectionEnd and cursor means the page has not supplied a
     * value.
     */
    public int maxLength = -1;
    public String textAlign = "start";
    public int selectionStart = -1;
    public int selectionEnd = -1;
    public String returnType = "done";
    public int cursor = -1;
    public boolean canReturn = true;
    /**
     * Stays false unless set elsewhere; while false, onTextChanged never sends linechange events.
     */
    public boolean notifyLineChange = false;

    public int lineCount = 1;  //最初是一行, line change 回调的时候更新行数

    /**
     * One-shot flag: when set, the next onLayoutChange clears it and returns without checking the
     * keyboard.
     */
    public boolean skipLayoutChange = false;
    /**
     * Starts at the full screen height so the first onLayoutChange only records the height; the
     * blur check skips both 0 and the full screen height.
     */
    public int lastVisibleHeight = H5DimensionUtil.getScreenHeight(H5Utils.getContext());
    /**
     * True once updateEditText has applied the selection; cleared by resetEditText so the next
     * update applies it again.
     */
    public boolean rendered = false;

    @Override
    public View getSpecialRestoreView(int ownerWidth, int ownerHeight, String type, String url, Map<String, String> params) {
        H5Log.d(TAG, "getSpecialRestoreView viewId: " + type + ", type : " + url + ", width: " + ownerWidth + ", height: " + ownerHeight + ", params: " + params);
        // Destroying first leaves editText null, so initView always runs here and the restored
        // view gets new helpers and a new field.
        destroyEditText();
        if(editText == null) {
            initView(ownerHeight, type, params);
        }
        // Applies the cached style, value and selection from the last render message to the field
        // being rebuilt; the posted task skips work if editText is still null when it runs.
        updateEditText();
        return editText;
    }

    @Override
    public View getView2(int ownerWidth, int ownerHeight, String type, String url, Map<String, String> params) {
        H5Log.d(TAG, "getView viewId: " + type + ", type : " + url + ", width: " + ownerWidth + ", height: " + ownerHeight);
        // The type string doubles as the element id used in every event sent back to the page,
        // until a render message supplies another.
        elementId = type;
        if(editText == null) {
            initView(ownerHeight, type, params);
        }
        return editText;
    }

    @Override
    public Bitmap getSnapshot(int ownerWidth, int ownerHeight, String viewId, String param, Map<String, String> param1) {
        return null;
    }

    @Override
    public View getWebViewContent() {
        return webView;
    }

    public final void showInput() {
        // Clears any custom keyboard driven by the page script and any other native input before
        // this field takes focus.
        hideInput();

        // A field that already has focus is left alone, so repeated focus messages do not request
        // the keyboard or register the focus event twice.
        if (editText == null || editText.hasFocus()) {
            return;
        }

        editText.setOnEditorActionListener(this);
        editText.setOnSoftKeyboardListener(this);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

        // The content view is stored here, and blurEditText does nothing until it is set, so a
        // blur before the first showInput only clears the manager flag.
        contentView = mH5Page.get().getContentView();
        H5KeyboardManager.getInstance().setInPageRenderInputShowing(true);
        // 通知webview弹出输入框
        keyboardHelper.showSoftInput(editText, 0, resultReceiver);

        eventSender.dispatchEvent(bridgeContext, elementId, "focus", 0, "0", "", "");


        if (contentView != null) {
            // Taps anywhere on the content view now reach onTouch, which blurs on a press outside
            // the cached field bounds.
            contentView.setOnTouchListener(this);
        }

        // Registers at most one receiver, so repeated calls are harmless; it is removed in
        // resetEditText and destroyEditText.
        registerHideReceiver();
    }

    public final void hideInput() {
        if (mH5Page != null && mH5Page.get().getWebView() != null) {
            StringBuilder sb = new StringBuilder();
            // Builds a script call that asks the page bridge to hide its own custom input method.
            sb.append("javascript:").append("AlipayJSBridge.call('hideCustomInputMethod4NativeInput');");
            mH5Page.get().getWebView().evaluateJavascript(sb.toString(), null);
        }
        H5KeyboardManager.getInstance().hideNativeInput();
    }

    /**
     * 回车类的输入法动作
     */
    public final boolean isValidEnterType(int actionId) {
        // Only these five enter-style IME actions count; others, such as previous or none, fall
        // through onEditorAction and return false.
        return EditorInfo.IME_ACTION_GO == actionId
                || EditorInfo.IME_ACTION_DONE == actionId
                || EditorInfo.IME_ACTION_SEARCH == actionId
                || EditorInfo.IME_ACTION_SEND == actionId
                || EditorInfo.IME_ACTION_NEXT == actionId;
    }


    @Override
    public void onBackPressed() {
    }

    @Override
    public void onEmbedViewAttachedToWebView(int ownerWidth, int ownerHeight, String type, String url, Map<String, String> params) {
        H5Log.d(TAG, "onEmbedViewAttachedToWebView viewId " + type);
    }

    @Override
    public void onEmbedViewDestroy(int ownerWidth, int ownerHeight, String type, String url, Map<String, String> params) {
        H5Log.d(TAG, "onEmbedViewDestroy");
        destroyEditText();
    }

    @Override
    public void onEmbedViewDetachedFromWebView(int ownerWidth, int ownerHeight, String type, String url, Map<String, String> params) {
        H5Log.d(TAG, "onEmbedViewDetachedFromWebView");
    }

    @Override
    public void onEmbedViewParamChanged(int ownerWidth, int ownerHeight, String type, String url, Map<String, String> params, String[] changeTypeArray, String[] param) {
        H5Log.d(TAG, "onEmbedViewParamChanged");
    }

    @Override
    public void onEmbedViewVisibilityChanged(int ownerWidth, int ownerHeight, String type, String url, Map<String, String> params, int visibility) {
        H5Log.d(TAG, "onEmbedViewVisibilityChanged viewId " + type);
    }

    @Override
    public void onReceivedMessage(String action, JSONObject params, H5BridgeContext bridgeContext) {
        H5Log.d(TAG, "onReceivedMessage, action: " + action + ", jsonObject : " + params);
        // Only "focus" and "blur" are handled and any other action is ignored; action must be
        // non-null because equals is called on it.
        if (action.equals("focus")) {
            showInput();
        } else if (action.equals("blur")) {
            // A script-driven blur passes false, so the blur event carries "0" rather than "r".
            blurEditText(false);
        }
    }

    @Override
    public void onReceivedRender(JSONObject params, H5BridgeContext bridgeContext) {
        H5Log.d(TAG, "onReceivedRender, data : " + params);
        if (null != params) {
            // Unlike the other keys, element has no fallback to the current elementId.
            elementId = H5Utils.getString(params, "element");
            String can = H5Utils.getString(params, "canReturn", null);
            // Absent canReturn keeps the old value; a present value is true only for "Y" in any
            // case, so "N" or "yes" both give false.
            canReturn = can == null ? canReturn : "Y".equalsIgnoreCase(can);
            color = H5Utils.getString(params, "color", color);
            // cursor has no fallback to the current value: an absent key resets it to -1.
            cursor = H5Utils.parseInt(H5Utils.getString(params, "cursor", "-1"));
            disabled = H5Utils.getBoolean(params, "disabled", disabled);
            fontSize = H5Utils.getString(params, "fontSize", fontSize);
            fontFamily = H5Utils.getString(params, "fontFamily", fontFamily);
            maxLength = H5Utils.getInt(params, "maxlength", maxLength);
            placeHolderValue = H5Utils.getString(params, "placeHolderValue", placeHolderValue);
            returnType = H5Utils.getString(params, "returnType", returnType);
            selectionStart = H5Utils.getInt(params, "selectionStart", selectionStart);
            selectionEnd = H5Utils.getInt(params, "selectionEnd", selectionEnd);
            textAlign = H5Utils.getString(params, "textAlign", textAlign);
            value = H5Utils.getString(params, "value", value);

            canPaste = H5Utils.getBoolean(params, "canPaste", canPaste);
            placeHolderColor = H5Utils.getString(params, "placeHolderColor", placeHolderColor);
            placeHolderSize = H5Utils.getString(params, "placeHolderSize", placeHolderSize);
            // Every present key has overwritten its cached field, so the update always reflects
            // the latest merged state.
            updateEditText();
        }
        // The latest bridge context is stored even when params is null, and later events are sent
        // through it.
        this.bridgeContext = bridgeContext;
        JSONObject callBackResult = new JSONObject();
        // Success is reported whether or not params were present.
        callBackResult.put("success", "YES");
        bridgeContext.sendBridgeResult(callBackResult);
    }

    public void onWebViewDestroy() {
        H5Log.d(TAG, "onWebViewDestory");
        destroyEditText();
    }

    @Override
    public void onWebViewPause() {
        H5Log.d(TAG, "onWebViewPause");
    }

    @Override
    public void onWebViewResume() {
        H5Log.d(TAG, "onWebViewResume");
    }

    public HideKeyboardReceiver hideReceiver;

    public final void registerHideReceiver() {
        if (hideReceiver != null) {
            return;
        }
        hideReceiver = new HideKeyboardReceiver(this);
        IntentFilter filter = new IntentFilter();
        // Lets other code in the process ask this field to blur by sending this action through the
        // local broadcast manager.
        filter.addAction("alipay.intent.action.HIDE_IN_PAGE_RENDER_KEYBOARD");
        LocalBroadcastManager.getInstance(H5Utils.getContext()).registerReceiver(hideReceiver, filter);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onCustomKeyboardHide() {
    }

    @Override
    public void onKeyPreIme() {
        // A key arriving before the IME handles it, such as back, blurs the field and hides the
        // keyboard.
        blurEditText(false);
    }

    @Override
    public void onSoftKeyboardShown() {

    }

    @Override
    public void onPushWindow() {
    }

    public final void updateEditText() {
        // Computed from the cached value before posting, so the selection is based on the value's
        // length at the time of the call. Example: value "hello" gives 5.
        final int textCursorIndex = value == null ? 0 : value.length();
        renderDelay = 0;

        H5Utils.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (editText != null) {
                    // The watcher is removed while the text is replaced so this programmatic
                    // change does not trigger onTextChanged and send keydown or input events to
                    // the page; it is added again at the end.
                    editText.removeTextChangedListener(H5EmbedEditText.this);
                    editText.setTextColor(color);
                    editText.getText().replace(0, editText.getText().length(), value);
                    editText.setTextSize(fontSize);

                    // Only this exact fontFamily value loads a typeface, from the asset path given
                    // by the font provider; any other value leaves the current typeface.
                    if("AlipayNumber".equals(fontFamily)) {
                        H5AlipayFontProvider fontProvider = (H5AlipayFontProvider) H5Utils.getProvider(H5AlipayFontProvider.class.getName());
                        if(fontProvider != null) {
                            String assetPath = fontProvider.getAlipayNumberTtfPath();
                            if(!TextUtils.isEmpty(assetPath)) {
                                try {
                                    Typeface typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                                    editText.setTypeface(typeface);
                                } catch (Throwable e) {
                                    H5Log.e(TAG, "setTypeface : ", e);
                                }
                            }
                        }
                    }

                    editText.setHint(placeHolderValue);
                    editText.setHintTextColor(placeHolderColor);
                    editText.setImeOption(returnType);
                    editText.setMaxLength(maxLength);
                    editText.setTextAlign(textAlign);
                    editText.setBackgroundColor(Color.WHITE);

                    // Selection is applied only once per render cycle, so later updates do not
                    // move the user's cursor.
                    if (!rendered) {
                        // When neither selection bound is positive, the cursor value is used.
                        // Example: value "hello", selection -1 and -1, cursor 2 calls
                        // clampSelection(5, 2).
                        if (selectionStart <= 0 && selectionEnd <= 0) {
                            editText.clampSelection(textCursorIndex, cursor);
                        } else {
                            editText.setSelectionRange(textCursorIndex, selectionStart, selectionEnd);
                        }
                        rendered = true;
                    }

                    // A disabled field gets no click listener, so tapping it never reaches onClick
                    // and showInput.
                    if (!disabled) {
                        editText.setOnClickListener(H5EmbedEditText.this);
                    } else {
                        editText.setOnClickListener(null);
                    }
                    editText.addTextChangedListener(H5EmbedEditText.this);
                }
            }
        }, renderDelay);
    }


    public final void resetEditText() {
        if (editText != null) {
            // Undoes what showInput set up and leaves the field unfocusable until the next
            // showInput.
            editText.removeTextChangedListener(this);
            editText.setOnTouchListener(null);
            editText.setOnFocusChangeListener(null);

            editText.setOnSoftKeyboardListener(null);
            editText.setOnEditorActionListener(null);

            editText.setFocusableInTouchMode(false);
            editText.setFocusable(false);
            editText.clearFocus();
        }
        if (webView != null) {
            webView.setOnTouchListener(null);
            // Scrolls back by everything the result receiver added. Example: two keyboard shows
            // that scrolled 120 each leave scrollOffset at 240, so this scrolls by -240.
            webView.scrollBy(0, -scrollOffset);
        }
        if (contentView != null) {
            contentView.removeOnLayoutChangeListener(this);
        }
        // With the rect cleared, the content view's touch listener, still installed, no longer
        // blurs until the next click caches a rect.
        editTextRect = null;
        rendered = false;
        H5Log.d(TAG, "onTouch scrollBy : " + scrollOffset);
        scrollOffset = 0;
        if(hideReceiver != null) {
            LocalBroadcastManager.getInstance(H5Utils.getContext()).unregisterReceiver(hideReceiver);
            hideReceiver = null;
        }

        // 0 makes the next onLayoutChange only record the height and not blur.
        lastVisibleHeight = 0;
    }

    public void onClick(View v) {
        if (editTextRect == null) {
            // Bounds are cached on the first click and reused until reset or destroy, so onTouch
            // compares against the position the field had before the keyboard scroll.
            editTextRect = getViewRect(editText);
        }
        H5Log.d(TAG, "onClick : " + editTextRect.left + ", " + editTextRect.top + ", " + editTextRect.right + ", " + editTextRect.bottom);

        showInput();
    }

    /**
     * Returns window-coordinate bounds. Example: a 200 by 40 view at window position (10, 300)
     * gives (10, 300, 210, 340).
     */
    public static RectF getViewRect(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);

        RectF rect = new RectF(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        return rect;
    }

    public void onFocusChange(View v, boolean hasFocus) {
        H5Log.d(TAG, "onFocusChange : " + hasFocus);
        // Gaining focus does nothing here; only losing it blurs.
        if (!hasFocus) {
            blurEditText(false);
        }
    }

    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (editText != null && isValidEnterType(actionId)) {
            String text = editText.getText().toString();
            H5Log.debug(TAG, "onEditorAction actionId isValidEnterType");
            // 13: Enter 的 keyCode
            eventSender.dispatchEvent(bridgeContext, elementId, "keydown", 13, "", "", text);
            if (canReturn) {
                // Passing true makes the blur event carry "r", which marks a blur caused by the
                // enter key.
                blurEditText(true);
            } else {
                H5Log.d(TAG, "onEditorAction prevent hide ime");
            }
            // Returning true consumes the action, so the IME's default handling of enter does not
            // also run.
            return true;
        }
        return false;
    }

    /**
     * 可见区域底部明显下移时视为键盘已收起, 执行blur
     */
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
                               int oldBottom) {
        if (skipLayoutChange) {
            skipLayoutChange = false;
            return;
        }
        // contentView is set only by showInput and cleared by destroyEditText, so layout changes
        // before any showInput are ignored.
        if (contentView == null) {
            return;
        }

        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);

        // The bottom of the visible frame moves up while the keyboard covers the window and moves
        // down when it closes.
        int visibleHeight = r.bottom;
        H5Log.d(TAG, "onLayoutChange current visible height : " + visibleHeight);
        H5Log.e(TAG, "onLayoutChange last visible height : " + lastVisibleHeight);

        // Checks only when the last height was recorded while something covered the window,
        // meaning it is neither 0 nor the full screen height.
        if (lastVisibleHeight != 0 && lastVisibleHeight != H5DimensionUtil.getScreenHeight(context)) {
            // On API 28 and above, a rise of more than 500 pixels is enough. Example: last 1400,
            // now 2340 gives 940, so the field blurs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && (visibleHeight - lastVisibleHeight) > 500) {
                blurEditText(false);
            } else if ((visibleHeight - lastVisibleHeight) >= (keyboardHelper.getSystemKeyboardHeight())) {
                blurEditText(false);
            }
        } else {
            H5Log.e(TAG, "onLayoutChange not hide");
        }

        // Always stored, even after a blur, so the next call compares against this layout.
        lastVisibleHeight = visibleHeight;
    }


    public void onTextChanged(CharSequence s, int start, int before, int count) {
        H5Log.debug(TAG, "onTextChanged s " + s + " start " + start + " before " + before + " count " + count);
        try {
            int keyCode = -1;
            String key = "";
            String newVal = s.toString();
            // The cached value follows the live text, so a later updateEditText does not undo user
            // edits.
            value = newVal;
            // Zero inserted characters is treated as a delete, including a replacement that
            // removes characters and inserts none; the page gets keydown, keyup and input with
            // keyCode 46, an empty key and the new text.
            if (count == 0) {
                //处理backspace删除的逻辑
                //仅通过s就能提取删除后的文本
                key = "";
                // 46: Delete 的 keyCode
                keyCode = 46;
                eventSender.dispatchEvent(bridgeContext, elementId, "keydown", keyCode, key, "", newVal);
                eventSender.dispatchEvent(bridgeContext, elementId, "keyup", keyCode, key, "", newVal);
                eventSender.dispatchEvent(bridgeContext, elementId, "input", keyCode, key, "", newVal);
            } else if (count == 1) {
                //处理键盘输入
                char cChar = s.charAt(start);

                // '.' maps to 190; any other single character sends its UTF-16 code as keyCode.
                // Example: 'a' gives 97, '1' gives 49.
                if (cChar == '.') {
                    // 190: '.' 的 keyCode
                    keyCode = 190;
                } else {
                    keyCode = (int) cChar;
                }
                key = String.valueOf(cChar);

                eventSender.dispatchEvent(bridgeContext, elementId, "keydown", keyCode, key, "", newVal);
                eventSender.dispatchEvent(bridgeContext, elementId, "keyup", keyCode, key, "", newVal);
                eventSender.dispatchEvent(bridgeContext, elementId, "input", keyCode, key, "", newVal);
            } else if (count > 1) {
                // Multi-character inserts, such as a paste or an IME commit, send one input event
                // with keyCode -1 and the inserted text. Example: "hello world" with start 6 and
                // count 5 gives key "world".
                key = s.toString().substring(start, start + count);
                eventSender.dispatchEvent(bridgeContext, elementId, "input", -1, key, "", newVal);
            }
            // lineCount starts at 1 and is updated only here, so an event goes out only when the
            // line count actually differs from the last one sent.
            if ((editText != null) && notifyLineChange && lineCount != editText.getLineCount()) {
                lineCount = editText.getLineCount();
                JSONObject callBackResult = new JSONObject();
                callBackResult.put("lineCount", lineCount);
                callBackResult.put("height", editText.getMeasuredHeight());
                // The line count and measured height go as a JSON string in the detail argument,
                // together with the keyCode and key of this change.
                eventSender.dispatchEvent(bridgeContext, elementId, "linechange", keyCode, key, callBackResult.toString(), newVal);
            }
        } catch (Throwable e) {
            // Any failure while building or sending events is logged and not rethrown to the
            // text-changed caller.
            H5Log.e(TAG, "onTextChanged exception ", e);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        float x = event.getRawX();
        float y = event.getRawY();

        H5Log.d(TAG, "onTouch mEditText hashCode : " + editText.hashCode());
        H5Log.d(TAG, "event.getRawX() : " + x);
        H5Log.d(TAG, "event.getRawY() : " + y);
        H5Log.d(TAG, "webView.scrollY : " + webView.getScrollY());

        // Adds the scroll applied since the rect was cached, so the touch is compared in the
        // field's position before the scroll.
        y = y + scrollOffset;
        if (editTextRect != null && !editTextRect.contains(x, y)) {
            // Only the first press outside the field blurs; moves and releases are ignored.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                H5Log.d(TAG, "onTouch ACTION_DOWN");
                blurEditText(false);
            }
        }
        // Returning false lets the content view keep handling the touch normally.
        return false;
    }

    public void blurEditText(boolean needDismiss) {
        // Both must be set, which happens only after showInput; otherwise only the keyboard
        // manager flag is cleared.
        if (null != editText && null != contentView) {
            // Reset runs before the keyboard is hidden so the listeners and scroll are already
            // undone when the IME reports RESULT_HIDDEN.
            resetEditText();
            keyboardHelper.hideSoftInput(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS, resultReceiver);
            // The event text is read after the reset, so it is the field's final content.
            eventSender.dispatchEvent(bridgeContext, elementId, "blur", 0, needDismiss ? "r" : "0", "", editText.getText().toString());
        }
        H5KeyboardManager.getInstance().setInPageRenderInputShowing(false);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void destroyEditText() {
        H5Log.d(TAG, "destroy");
        if (editText != null) {
            editText.setOnTouchListener(null);
            editText.setOnFocusChangeListener(null);
            editText.setOnClickListener(null);
            editText.setOnSoftKeyboardListener(null);
            editText.setOnEditorActionListener(null);
            // A null field makes getView2 and getSpecialRestoreView build a new one on their next
            // call.
            editText = null;
        }
        if (contentView != null) {
            contentView.setOnTouchListener(null);
            contentView.removeOnLayoutChangeListener(this);
            contentView = null;
        }
        if (hideReceiver != null) {
            LocalBroadcastManager.getInstance(H5Utils.getContext()).unregisterReceiver(hideReceiver);
            hideReceiver = null;
        }
        // Unlike resetEditText, this does not scroll the web view back or clear rendered.
        editTextRect = null;
        resultReceiver = null;
        keyboardHelper = null;
        renderDelay = 0;
    }

    public final void initView(int ownerHeight, final String type, Map<String, String> params) {
        viewHeight = ownerHeight;
        if (null != params) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                H5Log.d(TAG, "getView, params,  " + entry.getKey() + " : " + entry.getValue());
            }
        }

        context = H5Utils.getContext();
        // The helpers are created on the calling thread before the field exists, so showInput and
        // the result receiver can use them once the posted creation has run.
        keyboardHelper = new H5InputMethodHelper(mH5Page);
        // The handler on the main looper makes keyboard results arrive on the main thread.
        resultReceiver = new H5ResultReceiver(this, new Handler(Looper.getMainLooper()));
        eventSender = new H5EmbedEditTextEventDispatcher(mH5Page);
        H5Utils.runOnMain(new Runnable() {
            @Override
            public void run() {
                initEditTextOnMain(H5EmbedEditText.this, type);
            }
        });
    }

    public final void initEditText(String type) {
        if (mH5Page == null) {
            H5Log.e(TAG, "initEditText mH5Page is NULL!");
            return;
        }
        H5Page h5Page = mH5Page.get();
        // The field is built only for a page whose context wraps an Activity; otherwise editText
        // stays null and later calls skip their work.
        if (h5Page == null || h5Page.getContext() == null || !(h5Page.getContext().getContext() instanceof Activity)) {
            H5Log.e(TAG, "initEditText, h5Page is NULL or Context is NULL or Context is not Activity");
            return;
        }
        webView = h5Page.getWebView().getView();
        editText = new H5EmbedBaseEditText(h5Page.getContext().getContext());
        editText.setTag(type);
        // Starts unfocusable, so it cannot take focus until showInput makes it focusable.
        editText.setFocusable(false);
        editText.setBackgroundDrawable(null);
        editText.setBackgroundColor(Color.WHITE);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setMaxLines(1);
        editText.setCursorVisible(true);
        editText.setPadding(2, 0, 0, 0);
    }

    /**
     * Receives the IME's show and hide result; it holds the embed view weakly so a pending result
     * does not keep it alive.
     */
    public static class H5ResultReceiver extends ResultReceiver {
        public WeakReference<H5EmbedEditText> editTextRef;

        public H5ResultReceiver(H5EmbedEditText editText, Handler handler) {
            super(handler);
            editTextRef = new WeakReference<>(editText);
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            H5Log.d(TAG, "onReceiveResult : " + resultCode + ", " + (resultData == null ? "" : resultData.toString()));
            if (resultCode == InputMethodManager.RESULT_SHOWN) {
                H5Log.d(TAG, "onReceiveResult, keyboard show success");
                H5EmbedEditText embedEditText = null;
                if (editTextRef != null) {
                    embedEditText = editTextRef.get();
                }
                if (embedEditText != null) {
                    // This is the web view, not the content view; it is the view that gets
                    // scrolled.
                    final View contentView = embedEditText.getWebViewContent();
                    final View currentContentView = embedEditText.getContentView2();
                    if (currentContentView != null) {
                        // Layout watching starts only after the keyboard is confirmed shown, so
                        // onLayoutChange does not treat the opening keyboard as a close.
                        currentContentView.addOnLayoutChangeListener(embedEditText);
                    }
                    final H5EmbedBaseEditText editText = embedEditText.getEditText();
                    final H5EmbedEditText owner = embedEditText;
                    H5Utils.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if (contentView != null && editText != null && owner.getKeyboardHelper() != null) {
                                // Runs 200 milliseconds later; the helper decides how far to
                                // scroll from the page, the field and the embed height, and the
                                // amount is added to scrollOffset so reset can undo it.
                                int scrollHeight = owner.getKeyboardHelper().getShouldScrollHeight(owner.getPage(), editText, owner.getViewHeight());
                                owner.addScrollOffset(scrollHeight);
                                contentView.scrollBy(0, scrollHeight);
                                H5Log.d(TAG, "getShouldScrollHeight scrollBy : " + scrollHeight);
                            }
                        }
                    }, 200);
                }
            } else if (resultCode == InputMethodManager.RESULT_HIDDEN) {
                H5Log.d(TAG, "onReceiveResult, keyboard hide success");
                H5EmbedEditText embedEditText = null;
                if (editTextRef != null) {
                    embedEditText = editTextRef.get();
                }
                if (embedEditText != null) {
                    final View currentContentView = embedEditText.getContentView2();
                    if (currentContentView != null) {
                        // Once the keyboard is confirmed hidden, layout changes no longer trigger
                        // a blur.
                        currentContentView.removeOnLayoutChangeListener(embedEditText);
                    }
                }
            }
        }
    }

    public H5Page getPage() {
        // Null-safe: returns null when no page reference was set.
        return mH5Page != null ? mH5Page.get() : null;
    }

    public View getContentView2() {
        return contentView;
    }

    public H5EmbedBaseEditText getEditText() {
        return editText;
    }

    public void addScrollOffset(int offset) {
        // Accumulates, so several keyboard shows before a reset add up.
        scrollOffset += offset;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    @Override
    public boolean displaySoftKeyboard(String s, int i) {
        // Returning false leaves keyboard display to the caller.
        return false;
    }

    public H5InputMethodHelper getKeyboardHelper() {
        return keyboardHelper;
    }


    /**
     * Static helpers from here down pass an instance's fields and methods through without changing
     * them; setRendered returns the value it set.
     */
    public static void initEditTextOnMain(H5EmbedEditText h5EmbedEditText, String type) {
        h5EmbedEditText.initEditText(type);
    }


    public static H5EmbedBaseEditText getEditText(H5EmbedEditText h5EmbedEditText) {
        return h5EmbedEditText.editText;
    }

    public static int getMaxLength(H5EmbedEditText h5EmbedEditText) {
        return h5EmbedEditText.maxLength;
    }

    public static String getTextAlign(H5EmbedEditText h5EmbedEditText) {
        return h5EmbedEditText.textAlign;
    }

    public static boolean isRendered(H5EmbedEditText h5EmbedEditText) {
        return h5EmbedEditText.rendered;
    }

    public static boolean setRendered(H5EmbedEditText h5EmbedEditText, boolean z) {
        h5EmbedEditText.rendered = z;
        return z;
    }

    public static int getSelectionStart(H5EmbedEditText h5EmbedEditText) {
        return h5EmbedEditText.selectionStart;
    }

    public static int getSelectionEnd(H5EmbedEditText h5EmbedEditText) {
        return h5EmbedEditText.selectionEnd;
    }

    public static int getCursor(H5EmbedEditText h5EmbedEditText) {
        return h5EmbedEditText.cursor;
    }

    public static boolean isDisabled(H5EmbedEditText h5EmbedEditText) {
        return h5EmbedEditText.disabled;
    }

    public static String getColor(H5EmbedEditText h5EmbedEditText) {
        return h5EmbedEditText.color;
    }

    public static String getValue(H5EmbedEditText h5EmbedEditText) {
        return h5EmbedEditText.value;
    }

    public static String getFontSize(H5EmbedEditText h5EmbedEditText) {
        return h5EmbedEditText.fontSize;
    }

    public static String getFontFamily(H5EmbedEditText h5EmbedEditText) {
        return h5EmbedEditText.fontFamily;
    }

    public static Context getContext2(H5EmbedEditText h5EmbedEditText) {
        return h5EmbedEditText.context;
    }

    public static String getPlaceHolderValue(H5EmbedEditText h5EmbedEditText) {
        return h5EmbedEditText.placeHolderValue;
    }

    public static String getPlaceHolderColor(H5EmbedEditText h5EmbedEditText) {
        return h5EmbedEditText.placeHolderColor;
    }

    public static String getReturnType(H5EmbedEditText h5EmbedEditText) {
        return h5EmbedEditText.returnType;
    }




    /**
     * Lets a local broadcast close this field's keyboard; the weak reference means a receiver left
     * registered does not keep the embed view alive.
     */
    public static class HideKeyboardReceiver extends BroadcastReceiver {
        public WeakReference<H5EmbedEditText> editTextRef;

        public HideKeyboardReceiver(H5EmbedEditText editText) {
            editTextRef = new WeakReference<>(editText);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (editTextRef != null) {
                H5EmbedEditText text = editTextRef.get();
                if (text != null) {
                    // Passes false, so the blur event carries "0" as for any non-enter blur.
                    text.blurEditText(false);
                }
            }
        }
    }

}
