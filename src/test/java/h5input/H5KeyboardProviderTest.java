/*
 * A Robolectric test of H5KeyboardProvider's number keyboard. init gets a stub APWebView that
 * records each dispatched KeyEvent, and an H5InputOperator that records hide and confirm. The test
 * switches to "number", shows the keyboard and presses 7 and then the enter key through the
 * KeyboardView's action listener. It checks the key events sent and the order of operations, then
 * that hiding leaves no keyboard visible.
 */
package h5input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;

import com.alipay.mobile.nebula.callback.H5InputOperator;
import com.alipay.mobile.nebula.webview.APWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class H5KeyboardProviderTest {

    /** Presses the key with this label, or with none the enter key (top right, an icon). */
    private static void press(KeyboardView view, String label) throws Exception {
        // getOnKeyboardActionListener is protected in KeyboardView, so reflection is used to reach
        // the listener and press keys as the view would.
        Method listener = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
        listener.setAccessible(true);
        // Index 3 is the enter key; the loop replaces it when a key's label matches, so a null
        // label keeps the enter key.
        Keyboard.Key pressed = view.getKeyboard().getKeys().get(3);
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            if (label != null && label.equals(String.valueOf(key.label))) {
                pressed = key;
            }
        }
        ((KeyboardView.OnKeyboardActionListener) listener.invoke(view)).onKey(pressed.codes[0], pressed.codes);
    }

    @Test
    public void numberKeyboardShowsTypesDigitsAndConfirms() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<KeyEvent> sent = new ArrayList<>();
        List<String> operations = new ArrayList<>();
        H5KeyboardProvider provider = new H5KeyboardProvider();
        provider.init(activity, new APWebView() {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                // Returns the add result, true, so every event reads as handled.
                return sent.add(event);
            }

            @Override
            public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
            }

            @Override
            public View getView() {
                return null;
            }
        });
        provider.setInputOperator(new H5InputOperator() {
            @Override
            public void resizeAndHideKeyboard() {
                operations.add("hide");
            }

            @Override
            public void onKeyboardConfirm() {
                operations.add("confirm");
            }
        });
        provider.switchListener("number");
        provider.showKeyboard();
        assertTrue(provider.hasVisibleKeyboard());

        KeyboardView view = (KeyboardView) provider.getCurrentKeyboard();
        press(view, "7");
        // The digit arrives as a pair of events: the first with KEYCODE_7, the second an
        // ACTION_UP.
        assertEquals(KeyEvent.KEYCODE_7, sent.get(0).getKeyCode());
        assertEquals(KeyEvent.ACTION_UP, sent.get(1).getAction());
        press(view, null);
        // Enter hides the keyboard before it confirms.
        assertEquals("[hide, confirm]", operations.toString());

        provider.hideKeyboard();
        assertFalse(provider.hasVisibleKeyboard());
    }
}
