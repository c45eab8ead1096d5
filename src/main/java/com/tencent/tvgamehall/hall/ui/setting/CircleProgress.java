package com.tencent.tvgamehall.hall.ui.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.tvgamehall.R;

/**
 * Ring that shows a progress of a maximum, with a percent text in its middle (attributes of
 * CircleProgressBar).
 */
public class CircleProgress extends View {
	private int mMaxProgress;
	private int mMainProgress;
	private float mPaintWidth;
	private int mPaintColor;
	private float mTitleSize;
	private String mPercent = "";
	private int mPercentColor = Color.WHITE;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
		mMaxProgress = a.getInteger(R.styleable.CircleProgressBar_max, 100);
		mPaintWidth = a.getDimension(R.styleable.CircleProgressBar_Paint_Width, 10);
		mPaintColor = a.getColor(R.styleable.CircleProgressBar_Paint_Color, Color.GREEN);
		mTitleSize = a.getDimension(R.styleable.CircleProgressBar_progressTitleSize, 30);
		a.recycle();
	}

	public void setMaxProgress(int max) {
		mMaxProgress = max;
		invalidate();
	}

	public void setMainProgress(int progress) {
		mMainProgress = progress;
		invalidate();
	}

	public void setPercent(String percent, int color) {
		mPercent = percent;
		mPercentColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float inset = mPaintWidth / 2;
		mOval.set(inset, inset, getWidth() - inset, getHeight() - inset);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mPaintWidth);
		mPaint.setColor(Color.DKGRAY);
		canvas.drawArc(mOval, 0, 360, false, mPaint);
		mPaint.setColor(mPaintColor);
		float sweep = mMaxProgress <= 0 ? 0 : 360f * mMainProgress / mMaxProgress;
		canvas.drawArc(mOval, -90, sweep, false, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mPercentColor);
		mPaint.setTextSize(mTitleSize);
		mPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(mPercent, getWidth() / 2f, getHeight() / 2f + mTitleSize / 3, mPaint);
	}
}
