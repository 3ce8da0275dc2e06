/*
 * Stand-in for KProgressHUD (com.kaopiz:kprogresshud, not on Maven Central), which the app keeps as a renamed copy in
 * com.mivitro.hud and calls under shortened names: q setCancellable, x setLabel, D show, p the cancel listener,
 * k the HUD's spinner (the SDK hides it while a message shows for its time). A dialog without a frame holding a
 * rounded BackgroundLayout with the spinner and an optional label.
 */
package com.mivitro.hud;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KProgressHUD {
    private final Dialog dialog;
    private final BackgroundLayout background;
    private final ProgressBar spinner;
    private final TextView label;
    private boolean cancellable;

    public KProgressHUD(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        background = new BackgroundLayout(context);
        background.setOrientation(LinearLayout.VERTICAL);
        background.setGravity(Gravity.CENTER);
        background.setColor(context.getResources().getColor(com.mivitro.logassitant.R.color.kprogresshud_default_color));
        background.setCornerRadius(10);
        int padding = DensityUtil.dpToPx(16, context);
        background.setPadding(padding, padding, padding, padding);
        spinner = new ProgressBar(context);
        background.addView(spinner);
        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setVisibility(View.GONE);
        background.addView(label);
        dialog.setContentView(background);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public View k() {
        return spinner;
    }

    public KProgressHUD q(boolean isCancellable) {
        cancellable = isCancellable;
        dialog.setCancelable(isCancellable);
        return this;
    }

    public KProgressHUD p(DialogInterface.OnCancelListener listener) {
        dialog.setCancelable(listener != null || cancellable);
        dialog.setOnCancelListener(listener);
        return this;
    }

    public KProgressHUD x(String text) {
        label.setText(text);
        label.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        return this;
    }

    public KProgressHUD D() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
        return this;
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
