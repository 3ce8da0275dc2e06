/*
 * Creates and immediately shows a centered, lightly dimmed progress dialog with an optional
 * message. The dialog has no window animation and is not cancelled by touching outside it. The
 * spinner image's AnimationDrawable background is started whenever the window's focus changes.
 */
package ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollator.sdk.R;

public class SpinnerDialog extends Dialog {
    public SpinnerDialog(Context context) {
        super(context);
    }

    public SpinnerDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Back-key cancellation follows cancelable, and onCancelListener runs when the dialog is
     * cancelled; the returned dialog is already showing.
     */
    public static SpinnerDialog create(Context context, CharSequence message, boolean cancelable, DialogInterface.OnCancelListener onCancelListener) {

        SpinnerDialog dialog = new SpinnerDialog(context, R.style.Custom_Progress);
        dialog.setTitle("");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.loadingdialog_progress);

        // A null or empty message hides the text view so that only the spinner shows, and
        // setMessage can reveal it later.
        if (message != null && message.length() != 0) {
            TextView txt = (TextView) dialog.findViewById(R.id.message);
            txt.setText(message);
        } else {
            dialog.findViewById(R.id.message).setVisibility(View.GONE);
        }

        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(onCancelListener);

        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // A dim of 0.16 on the 0 to 1 scale leaves the content behind the dialog mostly visible.
        lp.dimAmount = 0.16f;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setWindowAnimations(R.style.NoAnimationDialog);
        dialog.show();

        return dialog;
    }




    public void setMessage(CharSequence message) {
        // A null or empty message is ignored, which leaves the previous text and its visibility
        // unchanged.
        if (message != null && message.length() > 0) {
            findViewById(R.id.message).setVisibility(View.VISIBLE);
            TextView txt = (TextView) findViewById(R.id.message);
            txt.setText(message);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // This runs both when focus is gained and when it is lost; the spinner's background must
        // be an AnimationDrawable, or the cast throws ClassCastException.
        ImageView imageView = (ImageView) findViewById(R.id.spinnerImageView);
        AnimationDrawable spinner = (AnimationDrawable) imageView.getBackground();
        spinner.start();
    }
}
