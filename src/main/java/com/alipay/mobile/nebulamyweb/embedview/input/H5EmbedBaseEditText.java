/*
 * Hosts a native text field whose look and behavior are set from string values: "rgb(r, g, b)"
 * colors, sizes with a two-character unit suffix, alignment words and IME action names. The
 * setters at the end turn each value into the matching Android setting. Every keyboard connection
 * is wrapped so that a one-character backward delete, or a delete key press, is handled by editing
 * the text directly. A back key press is reported to an optional listener before the keyboard sees
 * it. Selection helpers clamp requested positions to the text length and log failures instead of
 * throwing.
 */
package com.alipay.mobile.nebulamyweb.embedview.input;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import com.alipay.mobile.nebula.util.H5DimensionUtil;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebula.util.H5Utils;

public class H5EmbedBaseEditText extends EditText {
    public static final String LOG_TAG = "H5EmbedBaseEditText";
    /**
     * Optional; when null, back key presses are not reported to anyone.
     */
    public H5OnSoftKeyboardListener softKeyboardListener;
    /**
     * Created once by setMaxLength and reused on every later call; it drops inserted text that
     * carries underline spans rather than limiting length.
     */
    public InputFilter maxLengthFilter;

    public H5EmbedBaseEditText(Context context) {
        super(context);
    }

    public H5EmbedBaseEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public H5EmbedBaseEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final int convertRGBStr2Color(String colorStr) {
        int color;
        try {
            // Drops the first four characters and the last one, then splits on comma-space, so
            // "rgb(255, 0, 0)" becomes "255, 0, 0" and yields red; any other shape, such as
            // missing parts or non-numeric values, throws and falls back to black.
            String str = colorStr.substring(4, colorStr.length() - 1);
            String[] arrStr = str.split(", ");
            color = Color.rgb(Integer.parseInt(arrStr[0]), Integer.parseInt(arrStr[1]), Integer.parseInt(arrStr[2]));
        } catch (Throwable throwable) {
            H5Log.e(LOG_TAG, "convertRGBStr2Color, ", throwable);
            color = Color.parseColor("#000000");
        }
        return color;
    }

    public final float getTextSizeInPx(String fontSize) {
        try {
            if (!TextUtils.isEmpty(fontSize)) {
                int len = fontSize.length();
                if (len > 2) {
                    // Cuts off the last two characters as a unit suffix and treats the rest as dp,
                    // so "16px" becomes 16 dp converted to pixels; null, empty, too-short or
                    // unparsable input ends at the 17 dp default below.
                    float size = H5Utils.parseFloat(fontSize.substring(0, len - 2));
                    return H5DimensionUtil.dip2px(H5Utils.getContext(), size);
                }
            }
        } catch (Throwable e) {
            H5Log.e(LOG_TAG, "getTextSizeInPx ", e);
        }
        return H5DimensionUtil.dip2px(H5Utils.getContext(), 17);
    }

    public final void safeSetSelection(int length) {
        try {
            // Exceptions from setSelection, such as a position outside the text, are logged and
            // ignored so they never reach the caller.
            this.setSelection(length);
        } catch (Throwable e) {
            H5Log.e(LOG_TAG, "safeSetSelection ", e);
        }
    }

    // Places the cursor at pos; -1 or a position past the end selects the end of the text
    public void clampSelection(int len, int pos) {
        if (pos < 0) {
            // Any negative position other than -1 is passed on as -1, leaving the outcome to
            // safeSetSelection's error handling; with len 5, pos 3 places the cursor at 3 and pos
            // 9 at 5.
            if (pos != -1) {
                len = -1;
            }
        } else if (pos <= len) {
            len = pos;
        }
        safeSetSelection(len);

    }

    // Selects a range clamped to the text; -1 as end means the end of the text
    public void setSelectionRange(int len, int selectionStart, int selectionEnd) {
        // Both ends at -1 means no selection was requested, so the current one is kept.
        if (selectionStart == -1 && selectionEnd == -1) {
            return;
        }

        if (selectionStart == -1) {
            safeSetSelection(len);
        } else {
            if (selectionStart < 0) {
                selectionStart = 0;
            }
            if (selectionEnd == -1 || selectionEnd > len) {
                selectionEnd = len;
            } else if (selectionEnd < 0) {
                selectionEnd = 0;
            }

            // An empty or reversed range collapses to a cursor at the clamped end; with len 5,
            // start 3 and end 10 selects 3 to 5, while start 4 and end 2 puts the cursor at 2.
            if (selectionStart >= selectionEnd) {
                safeSetSelection(selectionEnd);
            } else {
                setSelection(selectionStart, selectionEnd);
            }

        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Every connection the keyboard opens goes through the wrapper, so its delete handling
        // applies to all keyboard input.
        return new EditInputConnection(super.onCreateInputConnection(outAttrs), true);
    }

    public class EditInputConnection extends InputConnectionWrapper {

        public EditInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            H5Log.e(LOG_TAG, " deleteSurroundingText : " + beforeLength + ", " + afterLength);
            // A single-character backward delete becomes a DEL key press and release sent straight
            // to the wrapped connection, skipping this class's own sendKeyEvent; the release is
            // sent only if the press succeeds, and true is returned only if both do.
            if (beforeLength == 1 && afterLength == 0) {
                return super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) &&
                        super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            H5Log.e(LOG_TAG, "sendKeyEvent : " + event.getAction() + ", " + event.getKeyCode());
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                final H5EmbedBaseEditText editText = H5EmbedBaseEditText.this;
                Editable editable = editText.getText();
                if (editable != null) {
                    String text = editable.toString();
                    int length = text.length();
                    int selectionStart = editText.getSelectionStart();
                    int selectionEnd = editText.getSelectionEnd();
                    // A reversed selection is treated as a cursor at the end of the text.
                    if (selectionStart > selectionEnd) {
                        selectionStart = selectionEnd = length;
                    }
                    // A collapsed cursor after the start widens one character back, so with "abcd"
                    // and the cursor at 2 the range 1 to 2 is removed, leaving "acd" with the
                    // cursor at 1; a selection from 1 to 3 instead leaves "ad".
                    if (selectionStart > 0 && selectionStart == selectionEnd) {
                        --selectionStart;
                    }
                    // A negative start or end maps to the text length, so nothing is removed and
                    // the cursor moves to the end.
                    if (selectionStart < 0) {
                        selectionStart = length;
                    }
                    if (selectionEnd < 0) {
                        selectionEnd = length;
                    }
                    String value = text.substring(0, selectionStart) + text.substring(selectionEnd);
                    // The whole content is replaced with the rebuilt string and the cursor set to
                    // the removal start; returning false keeps this key press from reaching the
                    // wrapped connection, while the matching release still goes through below.
                    editable.replace(0, editable.length(), value);
                    Selection.setSelection(editText.getText(), selectionStart);
                    return false;
                }
            }
            return super.sendKeyEvent(event);
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        H5Log.d(LOG_TAG, "onKeyPreIme keyCode " + keyCode + " event " + event);
        // Only the key-down of back is reported, and the event still continues to the normal
        // handling below.
        if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (softKeyboardListener != null) {
                softKeyboardListener.onKeyPreIme();
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setHintTextColor(String colorStr) {
        setHintTextColor(convertRGBStr2Color(colorStr));
    }

    /**
     * Null or unrecognized names fall back to the done action, the same as "done".
     */
    public void setImeOption(String imeType) {
        if (TextUtils.equals(imeType, "send")) {
            setImeOptions(EditorInfo.IME_ACTION_SEND);
        } else if (TextUtils.equals(imeType, "search")) {
            setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        } else if (TextUtils.equals(imeType, "next")) {
            setImeOptions(EditorInfo.IME_ACTION_NEXT);
        } else if (TextUtils.equals(imeType, "go")) {
            setImeOptions(EditorInfo.IME_ACTION_GO);
        } else if (TextUtils.equals(imeType, "done")) {
            setImeOptions(EditorInfo.IME_ACTION_DONE);
        } else {
            setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
    }

    public void setMaxLength(int maxLength) {
        // The filter is built lazily; it returns "" to discard incoming text that has any
        // underline span, and null to accept the text unchanged.
        if (maxLengthFilter == null) {
            maxLengthFilter = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                           int dend) {
                    SpannableString spannableString = new SpannableString(source);
                    Object[] spans = spannableString.getSpans(0, spannableString.length(), Object.class);
                    if (spans != null) {
                        for (Object span : spans) {
                            if (span instanceof UnderlineSpan) {
                                // Reject text that carries an underline span
                                return "";
                            }
                        }
                    }
                    return null;
                }
            };
        }
        // setFilters replaces any filters set earlier; a non-negative maxLength caps length before
        // the span check runs, while a negative one leaves length unlimited.
        if (maxLength >= 0) {
            setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(maxLength),
                    maxLengthFilter
            });
        } else {
            setFilters(new InputFilter[]{maxLengthFilter});
        }
    }

    public void setOnSoftKeyboardListener(H5OnSoftKeyboardListener softKeyboardListener) {
        this.softKeyboardListener = softKeyboardListener;
    }

    public void setTextAlign(String textAlignStr) {
        // Anything other than "center" or "right", including null, aligns left; left and right are
        // both vertically centered.
        if (TextUtils.equals("center", textAlignStr)) {
            setGravity(Gravity.CENTER);
        } else if (TextUtils.equals("right", textAlignStr)) {
            setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else {
            setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
    }

    public void setTextColor(String colorStr) {
        setTextColor(convertRGBStr2Color(colorStr));
    }

    public void setTextSize(String fontSize) {
        // The size is already converted to pixels, so it is applied in pixel units to avoid
        // scaling it a second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSizeInPx(fontSize));
    }
}
