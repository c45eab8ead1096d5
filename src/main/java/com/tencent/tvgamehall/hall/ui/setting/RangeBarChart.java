/*
 * Draws one vertical rounded bar per data item, each spanning from the item's low value up to its
 * top value on a vertical scale fitted to the data. setData stores a RangeBarDataSet, widens the
 * scale around its extremes and invalidates. draw then lays out the slots on first use after a
 * size or data change and paints the bars from left to right. The scale, slot width, bar height
 * and start coordinates are fields shared by setData, onSizeChanged, calculateFontHeight and draw.
 */
package com.tencent.tvgamehall.hall.ui.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.util.RangeBarDataSet;

@SuppressLint("HandlerLeak")
public class RangeBarChart extends View {

    private Paint mTextPaint = null;

    private Paint mBarPaint = null;

    private RangeBarDataSet mDataSet = null;

    private int mTextColor = Color.WHITE;
    
    private int mBarColor = Color.WHITE;

    private int mRadius = 8;
    
    private float mBarWidth = 0;
    
    private boolean mDeriveBarWidth = false;
    
    private float mBarHeight = 0;
    
    private float mItemBarWidth = 0;
   
    private float mTextSize = 25.0f;
    
    private boolean setTextSizeAgain = true;

    private float mBeginXCoord = 10;
    
    private float mBeginYCoord = 0;
    
    private int mFontHeight = 0;
    
    private float mPaintVerticalTextOffset = 0;
    
    private float mPaintHorizontalTextOffset = 0;
    
    private int Max_Threshold_Temperature = 20;
    
    private int Min_Threshold_Temperature = 0;
    
    private static final int Differ_Threshold_Temperature = 1;
    
    /**
     * Starts at 20 for the default range of 0 to 20 and is recomputed by
     * resetThresholdTemperature.
     */
    private float Span_Threshold_Temperature = Max_Threshold_Temperature - Min_Threshold_Temperature;

    private int mWidth = 0;
    
    private int mHeight = 0;
    
    private float left;
    
    private float top;
    
    private float bottom;

    private Handler mHandler = null;

    public RangeBarChart(Context context) {
        this(context, null);
    }
    public RangeBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(context.obtainStyledAttributes(attrs, R.styleable.RangeBarChart));
        // init runs after parseAttributes so the paints pick up the parsed color and text size.
        init(context);
    }

    public RangeBarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        parseAttributes(context.obtainStyledAttributes(attrs, R.styleable.RangeBarChart));
        init(context);
    }

    /**
     * Reads the styleable by index: 0 is text size (default 25), 1 is bar width, 2 is corner
     * radius (default 10), and 3 is one color used for both text and bars. A bar width of zero or
     * less, including an unset one, means the width is derived later from the view width. The
     * array is recycled here, so it must not be read afterwards.
     */
    private void parseAttributes(TypedArray a) {
        mTextSize = a.getDimension(0, 25.0f);
        mBarWidth = (int) a.getDimension(1, 0);
        mDeriveBarWidth = mBarWidth <= 0;
        mRadius = (int) a.getDimension(2, 10);
        mBarColor = mTextColor = a.getColor(3, Color.WHITE);
        a.recycle();
    }

    private void init(Context mContext) {
        mHandler = new UpdateUIHandler();
        // 初始化画笔
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setStyle(Paint.Style.FILL);

        // 初始化画笔
        mBarPaint = new Paint();
        mBarPaint.setAntiAlias(true);
        mBarPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mBarPaint.setColor(mBarColor);
        mBarPaint.setTextSize(mTextSize);
        mBarPaint.setStyle(Paint.Style.FILL);

        // 初始化数据
        mDataSet = new RangeBarDataSet();
      
    }

    /**
     * Every message triggers a redraw on the thread that created the view.
     */
    private class UpdateUIHandler extends Handler {
    	@Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            invalidate();
        }
    }

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// An empty data set draws nothing; returning here also keeps calculateFontHeight from
		// dividing by a size of zero.
		if (mDataSet.getSize() == 0) {
			return;
		}
		
		// Layout values are recomputed only on the first draw after a size or data change.
		if (setTextSizeAgain) {
			calculateFontHeight();
			setTextSizeAgain = !setTextSizeAgain;
		}
		
		// The first item is drawn on its own and resets left to mBeginXCoord, the origin for the
		// later bars.
		for (int i = 0; i < 1; i++) {
			left = mBeginXCoord;
			
			// Value-to-pixel mapping is y = mBeginYCoord + (Max - value) * mBarHeight / span. With
			// Max 21, span 22, bar height 200 and a top of 10, the top edge lands 100 pixels below
			// mBeginYCoord. Values at or above Max are clamped to the top.
			if (mDataSet.getIndexTopTemperature(i) < Max_Threshold_Temperature) {
				top = mBeginYCoord + ((Max_Threshold_Temperature - mDataSet.getIndexTopTemperature(i)) * mBarHeight / Span_Threshold_Temperature);
				
			} else {
				top = mBeginYCoord;
			}
			
			// The bottom edge uses the same mapping for the low value; a low at or below Min
			// clamps to the bottom of the bar area.
			if (mDataSet.getIndexLowTemperature(i) > Min_Threshold_Temperature) {
				bottom = mBeginYCoord + ((Max_Threshold_Temperature - mDataSet.getIndexLowTemperature(i)) * mBarHeight / Span_Threshold_Temperature);
			} else {
				bottom = mBeginYCoord + mBarHeight;
			}
			
			RectF rectf = new RectF(left, top, left + mBarWidth, bottom);
			canvas.drawRoundRect(rectf, mRadius, mRadius, mBarPaint);
			
			mPaintHorizontalTextOffset = (mBarWidth - mTextPaint.measureText(getText(true, i))) / 2 ;
			
			mPaintVerticalTextOffset = (mTextPaint.descent() - mTextPaint.ascent()) / 2 - mTextPaint.descent();

			mPaintHorizontalTextOffset = (mBarWidth - mTextPaint.measureText(getText(false, i))) / 2 ;
		}
		for (int i = 1; i < mDataSet.getSize(); i++) {
			// Each later bar sits one item's share of the view width to the right of the previous
			// one, starting from mBeginXCoord. With the default of 10 and a share of 75, bars sit
			// at 10, 85 and 160.
			left += mItemBarWidth;
			
			System.out.println("YYYYYYY mDataSet.getIndexTopTemperature = " + mDataSet.getIndexTopTemperature(i) + "  mDataSet.getIndexLowTemperature = " + mDataSet.getIndexLowTemperature(i));
			
			if (mDataSet.getIndexTopTemperature(i) < Max_Threshold_Temperature) {
				top = mBeginYCoord + ((Max_Threshold_Temperature - mDataSet.getIndexTopTemperature(i)) * mBarHeight / Span_Threshold_Temperature);
				
			} else {
				top = mBeginYCoord;
			}
			
			if (mDataSet.getIndexLowTemperature(i) > Min_Threshold_Temperature) {
				bottom = mBeginYCoord + ((Max_Threshold_Temperature - mDataSet.getIndexLowTemperature(i)) * mBarHeight / Span_Threshold_Temperature);
			} else {
				bottom = mBeginYCoord + mBarHeight;
			}
			
			RectF rectf = new RectF(left, top, left + mBarWidth, bottom);
			canvas.drawRoundRect(rectf, mRadius, mRadius, mBarPaint);
		}
		

	}

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mWidth = w;
        mHeight = h;
        setTextSizeAgain = true;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Consumes every touch event, so none pass to views behind the chart.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
    
    /**
     * Slot width is the view width divided by the item count: a width of 300 with 4 items gives
     * 75, and a derived bar is half that, 37.5. The bar area leaves one font height of space above
     * and one below.
     */
    private void calculateFontHeight() {
    	
    	mItemBarWidth = mWidth / mDataSet.getSize();
    	if (mDeriveBarWidth) {
    		mBarWidth = mItemBarWidth / 2;
    	}
    	
    	// 1、设置文字大小，获取理论字体高度；
        mTextPaint.setTextSize(mTextSize);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        mFontHeight = (int) Math.ceil(fm.descent - fm.ascent); 
        // 2、根据字体的理论高度和实际控件的高度设置起始高度坐标；
        mBarHeight = mHeight - mFontHeight * 2;
        mBeginYCoord = mFontHeight;
        System.out.println("YYYY  mBeginYCoord =  " + mBeginYCoord);
    }
    
    /**
     * Formats one item's top or low value with an M/S suffix.
     */
    private String getText(boolean max,int index) {
    	if (max) {
    		return mDataSet.getIndexTopTemperature(index) +"M/S";
    	} else {
    		return mDataSet.getIndexLowTemperature(index) + "M/S";
    	}
	}

	public void setData(RangeBarDataSet mTemperatureData) {
		mDataSet = mTemperatureData;
		// Forces calculateFontHeight to rerun on the next draw, since the slot width depends on
		// the item count.
		setTextSizeAgain = true;
		// 1、查找出最大值和最小值，然后设置上下阀值；
		resetThresholdTemperature(mTemperatureData);
		// 2、进行刷新；
		updateUI();
	}
	
	/**
	 * max starts at 20 and min at 0, and each is then widened by one, so the scale covers at least
	 * -1 to 21. Tops up to 30 and lows down to 5 give Max 31, Min -1 and a span of 32.
	 */
	public void resetThresholdTemperature(RangeBarDataSet mTemperatureData) {
		int max = 20;
		int min = 0;
		for (int i = 0; i < mTemperatureData.getSize(); i++) {
			if (mTemperatureData.getIndexTopTemperature(i) > max) {
				max = mTemperatureData.getIndexTopTemperature(i);
			}
			if (mTemperatureData.getIndexLowTemperature(i) < min) {
				min = mTemperatureData.getIndexLowTemperature(i);
			}
		}
		
		Max_Threshold_Temperature = max + Differ_Threshold_Temperature;
		Min_Threshold_Temperature = min - Differ_Threshold_Temperature;
		Span_Threshold_Temperature = Max_Threshold_Temperature - Min_Threshold_Temperature;
	}
	
	private void updateUI() {
		invalidate();
	}
}
