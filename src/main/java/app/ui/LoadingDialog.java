/*
 * A loading indicator dialog. The constructor casts the inflated root to ImageView and its
 * drawable to AnimationDrawable, so the layout must have that shape. The animation starts on show
 * and stops on dismiss or cancel, so it runs only while the dialog is up.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.mivitro.logassitant.R;

public class LoadingDialog extends Dialog {

    public AnimationDrawable animation;

    public LoadingDialog(Context context) {
        super(context, R.style.dialog_loading);
        View loadingDialogLayout = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        animation = (AnimationDrawable) ((ImageView) loadingDialogLayout).getDrawable();
        setContentView(loadingDialogLayout);
    }

    @Override
    public void cancel() {
        // Exceptions are printed rather than thrown; if stop throws, super.cancel is not reached.
        try {
            animation.stop();
            super.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void dismiss() {
        try {
            animation.stop();
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        // Starts the animation before showing; any failure is printed, not thrown.
        try {
            animation.start();
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
