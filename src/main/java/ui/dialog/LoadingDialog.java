/*
 * Builds a loading dialog through a static factory that stores the newest instance in current.
 * setMessage and back handling both act on that shared instance, and pressing back also finishes
 * the hosting Activity.
 */
package ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sollator.sdk.R;

public class LoadingDialog extends Dialog {
	public Context context = null;
	public static LoadingDialog current;

	public LoadingDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	/**
	 * Each call replaces current with a new dialog using the custom theme and layout. The dialog
	 * is returned without being displayed, so the caller must still call the instance show().
	 */
	public static LoadingDialog show(Context context) {
		current = new LoadingDialog(context, R.style.CustomProgressDialog);
		current.setContentView(R.layout.custom_progress_dialog);
		Window mDialogWindow = current.getWindow();
		WindowManager.LayoutParams lp2 = mDialogWindow.getAttributes();
	  lp2.gravity = Gravity.CENTER;
		return current;
	}

	/**
	 * This writes to current rather than this, so calling it on an older instance updates the most
	 * recently created dialog; a layout without the text view is ignored.
	 */
	public LoadingDialog setMessage(String message) {
		TextView tv = (TextView) current.findViewById(R.id.id_tv_loadingmsg);
		if (tv != null) {
			tv.setText(message);
		}
		return current;
	}
	
	
	public LoadingDialog setText(String text){
		
		return current;		
	}
	

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}

	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		// The context given to the constructor must be an Activity, or this cast throws
		// ClassCastException.
		super.onBackPressed();
		if (current != null) {
			current.dismiss();
		}
		((Activity)context).finish();
	}
}
