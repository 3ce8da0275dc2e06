/*
 * Provides custom on-screen keyboards for a web view. init registers keyboard listeners by type
 * string, switchListener picks the current one, and showKeyboard, hideKeyboard and release act
 * through it. The number keyboard inflates a KeyboardView at the bottom of the activity's content
 * the first time it is shown. It turns each key press into a down/up KeyEvent pair sent to the web
 * view. Until init runs with an Activity, listenerMap is null, so registering and switching do
 * nothing and every keyboard call becomes a no-op.
 */
package h5input;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.alipay.mobile.nebula.callback.H5InputOperator;
import com.alipay.mobile.nebula.provider.H5InputBoardProvider;
import com.alipay.mobile.nebula.webview.APWebView;
import com.alipay.mobile.nebulamyweb.R;

import java.util.HashMap;

public class H5KeyboardProvider implements H5InputBoardProvider {
    /**
     * Null until switchListener finds a registered listener; every delegating method treats null
     * as nothing to do.
     */
    public OnKeyboardEventListener currentListener = null;
    /**
     * The one instance is registered under both the null key and "number", so both types share a
     * single KeyboardView.
     */
    public OnKeyboardEventListener numberKeyboardListener = new OnKeyboardEventListener() {

        // Null before the first onShow and again after onRelease; the other methods decide what to
        // do from whether it is set.
        public KeyboardView keyboardView;

        @Override
        public View getKeyboard() {
            return keyboardView;
        }

        @Override
        public boolean isKeyboardShown() {
            return (keyboardView != null && keyboardView.getVisibility() == View.VISIBLE);
        }

        @Override
        public void setTextChanged(boolean hasTextChange) {

        }

        @Override
        public boolean onHide() {
            // Returns true whenever a view exists, even if it was already hidden.
            if (keyboardView == null){
                return false;
            } else {
                if (keyboardView.getVisibility() == View.VISIBLE){
                    keyboardView.setVisibility(View.GONE);
                }
                return true;
            }
        }

        @Override
        public boolean onRelease() {
            if (keyboardView == null){
                return false;
            }else{
                // Detaching the view from its parent is what makes the next onShow inflate and
                // attach a fresh one.
                ViewParent parent = keyboardView.getParent();
                if (parent instanceof  ViewGroup){
                    ((ViewGroup)parent).removeView(keyboardView);
                }

                keyboardView = null;
                return true;
            }
        }

        @Override
        public boolean onShow(Activity activity, APWebView webView) {
            // The view is built once and then reused, so key events keep going to the webView
            // passed on this first call until onRelease.
            if (keyboardView == null){
                Keyboard keyboard = new Keyboard(activity, R.xml.h5_myweb_input_num);
                View view = LayoutInflater.from(activity).inflate(R.layout.mp_myweb_nebulauc_h5_keyboard, null);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                params.bottomMargin = 0;
                // WRAP_CONTENT with bottom-centre gravity pins the keyboard to the bottom edge of
                // the activity's content frame.
                params.gravity = Gravity.BOTTOM | Gravity.CENTER;
                view.setBackground(new BitmapDrawable());
                activity.addContentView(view, params);

                keyboardView = (KeyboardView)view.findViewById(R.id.keyboard_view);
                keyboardView.setKeyboard(keyboard);
                keyboardView.setEnabled(true);
                // Key preview popups are turned off, so a press shows no enlarged key.
                keyboardView.setPreviewEnabled(false);

                keyboardView.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {
                    @Override
                    public void onKey(int primaryCode, int[] keyCodes) {
                        // -3 is Keyboard.KEYCODE_DONE; with an operator set the keyboard is
                        // resized and hidden and the confirm is reported, otherwise the provider
                        // just hides it.
                        if (primaryCode == -3){
                            if (inputOperator != null){
                                inputOperator.resizeAndHideKeyboard();
                                inputOperator.onKeyboardConfirm();
                            }else{
                                hideKeyboard();
                            }
                        }

                        // Key codes from the XML layout go straight through as KeyEvent codes: a
                        // key with code 8 sends an ACTION_DOWN then an ACTION_UP for code 8; the
                        // done key also sends its pair after hiding.
                        webView.dispatchKeyEvent(buildKeyEvent(69889, KeyEvent.ACTION_DOWN, primaryCode));
                        webView.dispatchKeyEvent(buildKeyEvent(69889, KeyEvent.ACTION_UP, primaryCode));
                    }

                    @Override
                    public void onPress(int primaryCode) {

                    }

                    @Override
                    public void onRelease(int primaryCode) {

                    }

                    @Override
                    public void onText(CharSequence text) {

                    }

                    @Override
                    public void swipeLeft() {

                    }

                    @Override
                    public void swipeRight() {

                    }

                    @Override
                    public void swipeDown() {

                    }

                    @Override
                    public void swipeUp() {

                    }
                });
            }

            // A newly inflated view is already visible; this branch re-shows a view that onHide
            // set to GONE.
            int visibility = keyboardView.getVisibility();
            if (visibility == View.GONE || visibility == View.INVISIBLE){
                keyboardView.setVisibility(View.VISIBLE);
            }

            return true;
        }
    };

    /**
     * Optional; while null, the done key only hides the keyboard.
     */
    public H5InputOperator inputOperator;

    public Activity activity;
    public APWebView webView;
    /**
     * HashMap allows the null key that init uses as the default type.
     */
    public HashMap<String, OnKeyboardEventListener> listenerMap;


    @Override
    public View getCurrentKeyboard() {
        if (currentListener == null){
            return null;
        }else{
            return currentListener.getKeyboard();
        }
    }

    @Override
    public void hideKeyboard() {
        if (currentListener == null){
            return;
        }
        currentListener.onHide();
    }

    @Override
    public void init(Context context, APWebView apWebView) {
        // A non-Activity context leaves the activity, web view and map null, so the provider stays
        // inert.
        if ( !(context instanceof Activity)){
            return;
        }

        activity = (Activity)context;
        webView = apWebView;

        this.listenerMap = new HashMap<String, OnKeyboardEventListener>();

        // Registering under null lets switchListener(null) pick the number keyboard.
        registerListener(null, numberKeyboardListener);
        registerListener("number", numberKeyboardListener);
    }

    @Override
    public boolean hasVisibleKeyboard() {
        return currentListener != null && currentListener.isKeyboardShown();
    }

    @Override
    public void release() {
        // Hiding runs before onRelease, so the view is set GONE and then detached.
        hideKeyboard();

        if (currentListener != null){
            currentListener.onRelease();
        }

        currentListener = null;

        // The map is cleared but kept, so registering still works after release.
        if (listenerMap != null) {
            listenerMap.clear();
        }

        activity = null;
        webView = null;
    }

    @Override
    public void registerListener(String s, OnKeyboardEventListener onKeyboardEventListener) {
        if (listenerMap == null)
            return;

        // A second put with the same key replaces the earlier listener.
        listenerMap.put(s, onKeyboardEventListener);
    }

    @Override
    public void setKeyboardFlag(boolean b) {

    }

    @Override
    public void switchListener(String s) {
        if (listenerMap == null){
            return;
        }

        // An unknown key gives null, which hides the old keyboard and leaves no current listener.
        OnKeyboardEventListener listener = listenerMap.get(s);
        // Identity check: switching to the listener already in use keeps its keyboard visible.
        if (listener != currentListener) {
            hideKeyboard();
        }

        currentListener = listener;
    }

    public void setInputOperator(H5InputOperator operator){
        inputOperator = operator;
    }

    public void notifyTextChanged(boolean hasTextChanged){
        if (currentListener != null){
            currentListener.setTextChanged(hasTextChanged);
        }
    }
    public void showKeyboard() {
        if (currentListener == null){
            return;
        }

        // Uses the activity and web view stored by init; after release both are null.
        currentListener.onShow(activity, webView);
    }

    public final KeyEvent buildKeyEvent(int source, int action, int keyCode){
        long eventTime = SystemClock.uptimeMillis();
        // Down and event times match; repeat, meta state, scan code and flags are 0, and device id
        // -1 is KeyCharacterMap.VIRTUAL_KEYBOARD.
        return new KeyEvent(eventTime, eventTime, action, keyCode, 0, 0, -1, 0,0, source);
    }
}
