/*
 * Alert-style TransparentDialog with an optional head icon, title, message and up to two buttons.
 * The setters only store values in fields. onCreate inflates alert_dialog and setupView applies
 * those fields once, so values set after onCreate do not reach the views. A click goes through
 * mButtonHandler, which sends a copy of the stored listener message to ButtonHandler and then
 * always queues a dismiss. The listener therefore runs first, and every click closes the dialog.
 */
package com.tencent.tvgamehall.hall.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.tvgamehall.R;

import java.lang.ref.WeakReference;

public class TransparentAlertDialog extends TransparentDialog{
	/**
	 * Target of the per-button listener messages and of the dismiss message, so both kinds are
	 * handled in order on one looper.
	 */
	private final Handler mHandler = new ButtonHandler(this);
	
	private ImageView mHeadImageView;
	private Drawable mHeadIcon;
	private int mHeadIconResId;
	private boolean mHideHeadIcon;
	
	private TextView mTitleView;
	private CharSequence mTitle;
	
	private TextView mMessageView;
	private CharSequence mMessage;
	
	private Button mButtonPositive;
	private CharSequence mButtonPositiveText;
	private Message mButtonPositiveMessage;
	
	private Button mButtonNegative;
	private CharSequence mButtonNegativeText;
	private Message mButtonNegativeMessage;

	private Context mContext;

	public TransparentAlertDialog(Context context) {
		this(context, 0);
	}

	public TransparentAlertDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	public TransparentAlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mContext = context;
	}

	private static final class ButtonHandler extends Handler {
		// Button clicks use the DialogInterface.BUTTON_* constant as Message.what
		private static final int MSG_DISMISS_DIALOG = 1;
		
		/**
		 * Holds the dialog only weakly. If it has been collected, listeners receive a null dialog
		 * and the dismiss is skipped.
		 */
		private WeakReference<DialogInterface> mDialog;
		
		public ButtonHandler(DialogInterface dialog) {
			mDialog = new WeakReference<DialogInterface>(dialog);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DialogInterface.BUTTON_POSITIVE:
			case DialogInterface.BUTTON_NEGATIVE:
				((DialogInterface.OnClickListener) msg.obj).onClick(mDialog.get(), msg.what);
				break;
			case MSG_DISMISS_DIALOG:
				DialogInterface dialog = mDialog.get();
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			}
		}
	}

	private final View.OnClickListener mButtonHandler = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Message m = null;
			// Message.obtain copies the stored template so it can be sent again on later clicks; a
			// sent message cannot be reused.
			if (v == mButtonPositive && mButtonPositiveMessage != null) {
				m = Message.obtain(mButtonPositiveMessage);
			} else if (v == mButtonNegative && mButtonNegativeMessage != null) {
				m = Message.obtain(mButtonNegativeMessage);
			}
			if (m != null) {
				m.sendToTarget();
			}
			// Sent even when no listener was set, so a button with text but a null listener just
			// closes the dialog.
			mHandler.sendEmptyMessage(ButtonHandler.MSG_DISMISS_DIALOG);
		}

	};

	/**
	 * A null listener stores a null message, which leaves a click-only-dismisses button. Any value
	 * other than BUTTON_POSITIVE or BUTTON_NEGATIVE, for example BUTTON_NEUTRAL, throws
	 * IllegalArgumentException.
	 */
	public void setButton(int whichButton, CharSequence text,
			DialogInterface.OnClickListener listener) {
		Message msg = null;
		if (listener != null) {
			msg = mHandler.obtainMessage(whichButton, listener);
		}
		switch (whichButton) {
		case DialogInterface.BUTTON_POSITIVE:
			mButtonPositiveText = text;
			mButtonPositiveMessage = msg;
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			mButtonNegativeText = text;
			mButtonNegativeMessage = msg;
			break;
		default:
			throw new IllegalArgumentException("Button does not exist");
		}
	}

	/**
	 * Builds a bit mask of visible buttons. Positive only gives 1 and negative only gives 2, and
	 * either single button is centered. Both give 3, and neither is centered. None gives 0, so
	 * false is returned and setupView hides the whole button panel.
	 */
	private boolean setupButtons() {
		final int BIT_BUTTON_POSITIVE = 1;
		final int BIT_BUTTON_NEGATIVE = 2;
		int whichButtons = 0;
		
		mButtonPositive = (Button) findViewById(R.id.button1);
		mButtonPositive.setOnClickListener(mButtonHandler);
		// A button with empty or null text stays hidden even if a listener was set.
		if (TextUtils.isEmpty(mButtonPositiveText)) {
			mButtonPositive.setVisibility(View.GONE);
		} else {
			mButtonPositive.setText(mButtonPositiveText);
			mButtonPositive.setVisibility(View.VISIBLE);
			whichButtons = whichButtons | BIT_BUTTON_POSITIVE;
		}

		mButtonNegative = (Button) findViewById(R.id.button2);
		mButtonNegative.setOnClickListener(mButtonHandler);
		if (TextUtils.isEmpty(mButtonNegativeText)) {
			mButtonNegative.setVisibility(View.GONE);
		} else {
			mButtonNegative.setText(mButtonNegativeText);
			mButtonNegative.setVisibility(View.VISIBLE);
			whichButtons = whichButtons | BIT_BUTTON_NEGATIVE;
		}

		if (whichButtons == BIT_BUTTON_POSITIVE) {
			centerButton(mButtonPositive);
		} else if (whichButtons == BIT_BUTTON_NEGATIVE) {
			centerButton(mButtonNegative);
		}
		return whichButtons != 0;
	}

	/**
	 * The button's layout params must be RelativeLayout.LayoutParams, or the cast throws.
	 */
	private void centerButton(Button button) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button
                .getLayoutParams();
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        button.setLayoutParams(params);
	}

	private void setupContent(ViewGroup contentPanel) {
		mTitleView = (TextView) findViewById(R.id.alertTitle);
		// Only null hides the view; an empty string keeps it visible with no text.
		if (mTitle != null) {
			mTitleView.setText(mTitle);
		} else {
			mTitleView.setVisibility(View.GONE);
		}

		mMessageView = (TextView) findViewById(R.id.alertMessage);
		if (mMessage != null) {
			mMessageView.setText(mMessage);
		} else {
			mMessageView.setVisibility(View.GONE);
		}
	}

	/**
	 * Hiding wins over both icons, and a resource id wins over a drawable. With none set, the
	 * layout's own image stays.
	 */
	private void setHeadIcon() {
		mHeadImageView = (ImageView) findViewById(R.id.headImgView);
		if (mHideHeadIcon) {
			mHeadImageView.setVisibility(View.GONE);
		} else if (mHeadIconResId != 0) {
			mHeadImageView.setImageResource(mHeadIconResId);
		} else if (mHeadIcon != null) {
			mHeadImageView.setImageDrawable(mHeadIcon);
		}
	}
	
	private void setupView() {
		setHeadIcon();
		ViewGroup contentPanel = (ViewGroup) findViewById(R.id.contentPanel);
		setupContent(contentPanel);
		boolean hasButtons = setupButtons();
		if (!hasButtons) {
			findViewById(R.id.buttonPanel).setVisibility(View.GONE);
		}
	}
	
	private void setupDecor() {
		View decor = getWindow().getDecorView();
		// fitsSystemWindows is set on the decor only when the layout contains parentPanel.
		final View parent = getWindow().findViewById(R.id.parentPanel);
		
		if (parent != null && decor != null) {
			decor.setFitsSystemWindows(true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before setupView, since every step looks up views in it.
		setContentView(R.layout.alert_dialog);
		setupView();
		setupDecor();
	}
	
	public void setHeadIcon(int resId) {
		mHeadIconResId = resId;
	}
	
	public void setHeadIcon(Drawable d) {
		mHeadIcon = d;
	}
	
	public void hideHeadIcon(boolean hide) {
		mHideHeadIcon = hide;
	}
	
	@Override
	public void setTitle(int titleId) {
		// Resolves the text through mContext and stores it through the override below instead of
		// setting the window title.
		setTitle(mContext.getText(titleId));
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
	}

	public void setMessage(int messageId) {
		setMessage(mContext.getText(messageId));
	}

	public void setMessage(CharSequence message) {
		mMessage = message;
	}

	public void setPositiveButton(int textId, final DialogInterface.OnClickListener listener) {
		// An id of 0 is ignored, so the listener is not stored and any earlier text and listener
		// for this button stay.
		if (textId != 0) {
			setPositiveButton(mContext.getText(textId), listener);
		}
	}

	public void setPositiveButton(CharSequence text, final DialogInterface.OnClickListener listener) {
		setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
	}

	public void setNegativeButton(int textId, final DialogInterface.OnClickListener listener) {
		if (textId != 0) {
			setNegativeButton(mContext.getText(textId), listener);
		}
	}

	public void setNegativeButton(CharSequence text, final DialogInterface.OnClickListener listener) {
		setButton(DialogInterface.BUTTON_NEGATIVE, text, listener);
	}
}
