/*
 * Animates a float from one value to another over a set time, showing each rounded step as a
 * megabyte count in the text.
 */
package com.tencent.tvgamehall.hall.ui.setting;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

public class CountView extends TextView {
	float number;

	public CountView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void showNumberWithAnimation(float number1, float number2,
			Animator.AnimatorListener stateListener, int time) {

		// The animator updates the "number" property through setNumber on each frame, so renaming
		// setNumber stops the text from changing.
		ObjectAnimator objectAnimator = ObjectAnimator
				.ofFloat(this, "number", number1, number2);
		objectAnimator.setDuration(time);
		objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		objectAnimator.start();
		if (stateListener != null) {
			objectAnimator.addListener(stateListener);
		}

	}

	public float getNumber() {
		return number;
	}

	public void setNumber(float number) {
		this.number = number;
		// Rounds to no decimal places, so 12.6 shows as "13MB".
		setText(String.format("%1$.0f", number) + "MB");
	}
}
