/*
 * Builds a themed alert with a title, a message, up to two text buttons and a close icon,
 * configured by chained with... calls that each return the dialog. Both constructors inflate and
 * wire the layout in init. When the dialog is shown, the chosen Effectstype animator runs on the
 * main layout, with Slidetop used when none was chosen. The static create factory records the
 * newest dialog in instance. dismiss hides both buttons, so button text must be set again before a
 * dismissed dialog is reused.
 */
package ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollator.sdk.R;
import com.sollator.sdk.utils.DensityUtil;
import com.sollator.sdk.widget.Effectstype;

import effects.BaseEffects;

public class NiftyDialog extends Dialog implements DialogInterface {
	public final String titleColor = "#393939";
	public final String overlayColor = "#11000000";
	public final String messageColor = "#393939";
	public final String buttonColor = "#FFE74C3C";
	public LinearLayout mainLayout;
	public TextView titleView,messageView;
	public ImageView cancelIcon;
	public TextView firstButton, secondButton;
	public View rootView,dividerView;

	public Effectstype effect = null;
	/**
	 * The value -1 keeps the animator's own duration, and any other value passes through Math.abs,
	 * so -300 and 300 both give 300.
	 */
	public int duration = -1;
	/**
	 * withCancelable and withCanceledOnTouchOutside share this flag, so the later of the two calls
	 * decides its value.
	 */
	public boolean cancelable = true;

	public static int count = 1;

	public static NiftyDialog instance;

	public static NiftyDialog create(Context activity) {
		return instance = new NiftyDialog(activity,
				R.style.dialog_untran);
	}

	/**
	 * Returns the height in pixels reported by the default display's metrics.
	 */
	public static int getScreenHeight(Activity activity) {
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		return metric.heightPixels; // 屏幕高度（像素）
	}

	public static int getStatusBarHeight(Context context) {
		Resources resources = context.getResources();
		// The platform's status_bar_height dimension is looked up by name, and a resource id of 0
		// means not found, so 0 is returned instead of throwing.
		int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
		return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
	}

	public NiftyDialog(Context context) {
		super(context);
		// context is set before init runs; onCreate later reads it for the width and show reads it
		// as its guard.
		this.context = context;
		init(context);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Buttons are hidden after each dismissal, so a reused dialog shows none until
		// withFirstButtonText or withSecondButtonText runs again.
		firstButton.setVisibility(View.GONE);
		secondButton.setVisibility(View.GONE);
		
	}
	
	public final void init(Context context) {
		rootView=View.inflate(context, R.layout.nifty_dialog_layout, null);
		mainLayout = (LinearLayout) rootView.findViewById(R.id.main);
		titleView = (TextView) rootView.findViewById(R.id.alertTitle);
		messageView = (TextView) rootView.findViewById(R.id.message);
		cancelIcon=(ImageView) rootView.findViewById(R.id.icon_cancel);

		firstButton = (TextView) rootView.findViewById(R.id.button1);
		secondButton = (TextView) rootView.findViewById(R.id.button2);
		dividerView=(View) rootView.findViewById(R.id.img_line);
		
		setContentView(rootView);

		// The effect is read at show time, so withEffect must be called before show for it to
		// apply.
		setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {

				if (effect == null) {
					effect = Effectstype.Slidetop;
				}

				applyEffect(effect);

			}
		});
		
		// This default listener dismisses the dialog. withCancelIconClick replaces it, so a custom
		// listener has to dismiss the dialog itself if that is wanted.
		cancelIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		
	}
	
	public NiftyDialog withCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		setCancelable(this.cancelable);
		return this;
	}

	public NiftyDialog withCanceledOnTouchOutside(boolean cancelable) {
		this.cancelable = cancelable;
		setCanceledOnTouchOutside(this.cancelable);
		return this;
	}

	public NiftyDialog withFirstButtonClick(View.OnClickListener click) {
		firstButton.setOnClickListener(click);
		return this;
	}

	public NiftyDialog withSecondButtonClick(View.OnClickListener click) {
		secondButton.setOnClickListener(click);
		return this;
	}

	public NiftyDialog withCancelIconClick(View.OnClickListener click) {
		cancelIcon.setOnClickListener(click);
		return this;
	}
	
	
	
	public final void applyEffect(Effectstype type) {
		BaseEffects animator = type.getAnimator();
		if (duration != -1) {
			animator.setDuration(Math.abs(duration));
		}
		animator.start(mainLayout);
	}

	public NiftyDialog withFirstButtonText(CharSequence text) {
		firstButton.setVisibility(View.VISIBLE);
		// The divider becomes visible only together with the first button.
		dividerView.setVisibility(View.VISIBLE);
		firstButton.setText(text);
		return this;
	}

	public NiftyDialog withSecondButtonText(CharSequence text) {
		secondButton.setVisibility(View.VISIBLE);
		secondButton.setText(text);
		return this;
	}
	
	
	
	public NiftyDialog(Context context, int themeResId) {
		super(context, themeResId);
		this.context = context;
		init(context);
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Width is fixed at 300 dp, converted to pixels by DensityUtil.dip2px, while the height
		// follows the content.
		lp.width =DensityUtil.dip2px(context, 300);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(lp);
	}


	public NiftyDialog withEffect(Effectstype type) {
		effect = type;
		return this;
	}

	/**
	 * Shows only when context is non-null, which both constructors set.
	 */
	@Override
	public void show() {
		if (context != null)
			super.show();
	}

	public NiftyDialog withTitle(CharSequence title) {
		titleView.setText(title);
		return this;
	}
	public NiftyDialog withMessage(CharSequence msg) {
		messageView.setText(msg);
		return this;
	}

	public Context context;
}
