/*
 * Builds one focusable tile for a push message: it inflates a layout, fills its text and image
 * from a PushMsgInfo, and wires click and focus handling onto the inner frame. A click sends a
 * report and, when the message has an action, starts an Intent carrying the message params as
 * string extras. Gaining focus records the tile's index in PushMsgFragment, shows the border,
 * scales the frame up and notifies the fragment's listener; losing focus hides the border and
 * drops the scale. Call setIndex before the tile is used, since both handlers read index.
 */
package com.tencent.tvgamehall.hall.ui.pages.pushmsg;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.data.PushMsgInfo;
import com.tencent.common.tlog.TLogReporter;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.hall.widget.SelectedBorderView;
import com.tencent.tvgamehall.helper.thumbnail.OnGetBitmapListener;
import com.tencent.tvgamehall.helper.thumbnail.ThumbnailManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PushRecommendItem extends LinearLayout {

	protected View mRootView = null;
	private static String TAG = "PushRecommendItem";
	private Context context;
	/**
	 * Stays 0 until setIndex is called.
	 */
	private int index; // 第几个
	private SelectedBorderView borderView;
	private ImageView imageView;
	private TextView textView;
	private PushMsgInfo pushMsgInfo;
	private FrameLayout recommendLayout;
	private PushMsgFragment.MoveFocusListen moveFocusListen;
	/**
	 * The initializer runs after super(), so getResources() already works here; the value becomes
	 * the inflated root's right margin in initUi.
	 */
	private int itemMarginRight = this.getResources().getDimensionPixelSize(
			R.dimen.category_item_margin_right);
	/**
	 * End scale of the focus animation: a 200px-wide frame grows to 230px.
	 */
	private final float ZOOM_FACTOR = 1.15f; // 焦点放大比例
	private final int ZOOM_ANIMATION = 300; // 放大动画时间
	private ScaleAnimation mItemAnimation; // item动画

	/**
	 * This constructor leaves context and pushMsgInfo null and never calls initUi, so the tile
	 * gets no content or handlers.
	 */
	public PushRecommendItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PushRecommendItem(Context context, PushMsgInfo pushMsgInfo,
			AttributeSet attrs, PushMsgFragment.MoveFocusListen moveFocusListen) {
		super(context);
		this.context = context;
		this.pushMsgInfo = pushMsgInfo;
		// initUi runs before moveFocusListen is stored; the focus handler reads the field only
		// when focus later changes, so it is set by then.
		initUi();
		this.moveFocusListen = moveFocusListen;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void initUi() {
		// Inflated with a null root, so the view has no layout params until addView gives it
		// default LinearLayout params; the cast below depends on addView running first.
		mRootView = inflate(context, R.layout.push_recommend_linear, null);
		addView(mRootView);

		// 设置item间隙
		LinearLayout.LayoutParams mImgViewParams = (LinearLayout.LayoutParams) mRootView
				.getLayoutParams();
		mImgViewParams.rightMargin = itemMarginRight;

		// 边框
		borderView = (SelectedBorderView) mRootView
				.findViewById(R.id.push_recommend_selected_border);
		imageView = (ImageView) mRootView.findViewById(R.id.push_recommend_img);
		textView = (TextView) mRootView
				.findViewById(R.id.push_recommend_text);
		// Needs pushMsgInfo to be set, which the four-argument constructor does before calling
		// initUi.
		textView.setText(pushMsgInfo.getMessage());
		TvLog.log(TAG, "pushMsgInfo = " + pushMsgInfo.toString(), false);
		setDetailImage(imageView);
		recommendLayout = (FrameLayout) mRootView
				.findViewById(R.id.push_recommend_frameLayout);
		recommendLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 上报埋点
				TLogReporter.reportTvAdert("NULL", "NULL", "PushRecommend",
						"index = " + index, "NULL", "NULL");
				// 跳转到目标页面逻辑
				if (!TextUtils.isEmpty(pushMsgInfo.getAction())) {
					Intent intent = new Intent(pushMsgInfo.getAction());
					TvLog.log(TAG,
							"onClick pushMsgInfo " + pushMsgInfo.toString(),
							false);
					HashMap<String, String> paramsMap = null;
					// If the params cannot be parsed, paramsMap stays null and the Intent is still
					// started, just without extras.
					try {
						paramsMap = Util.toHashMap(pushMsgInfo.getParams());
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (paramsMap != null) {
						Iterator<Map.Entry<String, String>> iter = paramsMap
								.entrySet().iterator();
						while (iter.hasNext()) {
							@SuppressWarnings("rawtypes")
							Map.Entry entry = iter.next();
							String key = entry.getKey().toString();
							String vaule = entry.getValue().toString();
							// Every pair goes in as a String extra, so the target must read
							// numeric values as strings.
							intent.putExtra(key, vaule);
							TvLog.log(TAG, "toAction Params [" + key + ":"
									+ vaule + "]", false);
						}
					} else {
						TvLog.logErr(TAG,
								"toAction err: params format error, params:"
										+ pushMsgInfo.getParams(), false);
					}
					// Needed because the activity is started from the application context, not
					// from an Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						HallApplication.getApplication().startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		});
		recommendLayout
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							// Static and shared by all tiles, so it holds the index of the most
							// recently focused one.
							PushMsgFragment.recommendIndex = index;
							borderView.setVisibility(View.VISIBLE);
							triggerItemAnim(v);
							// The listener receives the focused frame, not this LinearLayout.
							moveFocusListen.onMove(v);
						} else {
							borderView.setVisibility(View.GONE);
							viewClearAnimation(v);
						}
					}
				});
	}

	public void triggerItemAnim(View view) {
		TvLog.log(TAG, "triggerItemAnim view= " + view, false);
		if (view != null) {
			// The animation is built on first focus and reused on every later one.
			if (mItemAnimation == null) {
				// Pivot type 1 with 0.5 scales around the view's centre, from 1.0 to ZOOM_FACTOR
				// over ZOOM_ANIMATION milliseconds.
				mItemAnimation = new ScaleAnimation(1.0f, ZOOM_FACTOR, 1.0f,
						ZOOM_FACTOR, 1, 0.5f, 1, 0.5f);
				// Keeps the frame enlarged after the animation ends, until viewClearAnimation
				// resets it on focus loss.
				mItemAnimation.setFillAfter(true);
				mItemAnimation.setDuration(ZOOM_ANIMATION);
				view.startAnimation(mItemAnimation);
			} else {
				view.startAnimation(mItemAnimation);
			}
		}
	}

	public void viewClearAnimation(View view) {
		TvLog.log(TAG, "viewClearAnimation view = " + view, false);
		if (view != null) {
			view.clearAnimation();
		}
	}

	private void setDetailImage(final ImageView showImg) {
		try{
			// With no URL the layout's own image is left as is.
			if (pushMsgInfo.getImgUrl() != null) {
				Bitmap bitmap = ThumbnailManager.getThumbnail(
						pushMsgInfo.getImgUrl(), new OnGetBitmapListener() {
							@Override
							public void onGetThumbnail(int transID,
									boolean success, String request, Bitmap bmp) {
								showImg.setImageDrawable(new BitmapDrawable(context.getResources(), bmp));
							}
						});
				if (bitmap != null) {
					showImg.setImageDrawable(new BitmapDrawable(
							context.getResources(), bitmap));
				} else {
					// The placeholder is set as the background, so a bitmap that arrives later
					// through the listener draws over it as the drawable.
					showImg.setBackgroundResource(R.drawable.bg_game_item_default_img_big);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}

	}

}
