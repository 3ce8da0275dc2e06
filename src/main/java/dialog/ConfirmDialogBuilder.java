/*
 * Builds a confirm dialog in two steps: the setters store text and listeners, then show builds the
 * view and dialog from whatever has been set. show can run again with the same settings. create
 * only returns the builder and changes nothing.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A confirm dialog of the Kailu pages: a heading, the message, an optional red note under it, and two buttons whose
 * listeners run after the dialog closes.
 */
public class ConfirmDialogBuilder {
    private final Context context;
    private String title;
    private String message;
    private String subMessage;
    private String positiveText;
    private String negativeText;
    /**
     * The listeners receive null as their view when they run, so they must not use that argument.
     */
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;

    public ConfirmDialogBuilder(Context context) {
        this.context = context;
    }

    public ConfirmDialogBuilder create() {
        return this;
    }

    public ConfirmDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ConfirmDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public ConfirmDialogBuilder setSubMessage(String subMessage) {
        this.subMessage = subMessage;
        return this;
    }

    public ConfirmDialogBuilder setPositiveButton(String text, View.OnClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public ConfirmDialogBuilder setNegativeButton(String text, View.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public AlertDialog show() {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // The padding is 20 dp converted by display density: at density 2 the sides get 40 px, the
        // top 20 px and the bottom none.
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad / 2, pad, 0);
        TextView messageView = new TextView(context);
        messageView.setText(message);
        content.addView(messageView);
        // The red note is added only when a sub-message was set; the message view is always added,
        // even when no message was set.
        if (subMessage != null) {
            TextView subView = new TextView(context);
            subView.setText(subMessage);
            subView.setTextColor(Color.RED);
            content.addView(subView);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setView(content);
        // A button appears only when its text was set; a button with text but no listener still
        // closes the dialog.
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, (d, which) -> {
                if (positiveListener != null) positiveListener.onClick(null);
            });
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, (d, which) -> {
                if (negativeListener != null) negativeListener.onClick(null);
            });
        }
        // The dialog is shown here and returned, so the caller can dismiss it or check whether it
        // is still showing.
        return builder.show();
    }
}
