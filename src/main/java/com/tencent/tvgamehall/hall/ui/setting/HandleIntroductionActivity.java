/*
 * Shows a two-page controller introduction in a ViewFlipper, with one indicator dot per page and a
 * QR code plus caption that change with the page. onCreate builds the page image ids and lists in
 * initData, then initView fills the flipper and dots, resolves the two QR targets and draws the QR
 * for page 0. Left and right D-pad presses move currentIndex within 0..pageCount-1, flip the page
 * with matching animations and redraw the QR and dots. When the window detaches, the page
 * drawables drop their view callbacks.
 */
package com.tencent.tvgamehall.hall.ui.setting;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.tencent.common.clientdata.ClientDataRequester;
import com.tencent.common.qr.QrHelper;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.ActivityBase;
import com.tencent.tvgamehall.hall.util.GameHallUtil;
import com.tencent.tvgamehall.hall.util.SharedPreferencesUtil;
import com.tencent.tvgamehall.helper.NetStateHelper;

import java.util.ArrayList;
import java.util.List;

public class HandleIntroductionActivity extends ActivityBase {

	private String TAG = HandleIntroductionActivity.class.getName();
	private ViewFlipper handleIntroViewPager;
	private LinearLayout handleIntroDotsLayout;
	private ImageView handleIntroQRImageView;
	private TextView handleIntroQRTextView;
	private int[] imagesResIds;
	/**
	 * Must not exceed imagesResIds.length, since initViewPager indexes that array up to
	 * pageCount-1; updateQR's switch only handles indexes 0 and 1.
	 */
	private int pageCount = 2;

	private List<ImageView> pageViewsList;
	private List<ImageView> dotViewsList;

	/**
	 * Index of the visible page, kept in 0..pageCount-1 by dispatchKeyEvent; it picks the QR
	 * target and the highlighted dot.
	 */
	private int currentIndex = 0;

	/**
	 * Passed to QrHelper.loadQRImageToImageView on each QR update.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Page 0 falls back to this value when the network is off at startup, because initQRUrl only
	 * replaces it while connected.
	 */
	String virControlUrl = "http://tvgame.example/portal.html";
	String buyJoystickUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		TvLog.log(TAG, "onCreate", false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_handleintro);
		GameHallUtil.setNetworkBackground(findViewById(R.id.handle_intro_bg),
				HandleIntroductionActivity.this);
		// initData must run first, because initView reads imagesResIds and adds to pageViewsList
		// and dotViewsList.
		initData();
		initView();
	}

	private void initData() {
		TvLog.log(TAG, "initData", false);
		imagesResIds = new int[] { R.drawable.handel_intro_1,
				R.drawable.handel_intro_2 };

		pageViewsList = new ArrayList<ImageView>();
		dotViewsList = new ArrayList<ImageView>();
	}

	private void initView() {
		TvLog.log(TAG, "initView", false);
		initViewPager();
		initDots();
		// The URLs and both QR views must be ready before updateQR, which reads them to draw the
		// page 0 code.
		initQRUrl();
		handleIntroQRImageView = (ImageView) findViewById(R.id.handle_intro_qr_tv);
		handleIntroQRTextView = (TextView) findViewById(R.id.handle_intro_qr_text_tv);
		updateQR();
	}

	private void initViewPager() {
		TvLog.log(TAG, "initViewPager", false);
		// Any exception is only printed, so the flipper can end up with fewer pages than pageCount
		// while the dots still show pageCount entries.
		try {
			handleIntroViewPager = (ViewFlipper) findViewById(R.id.handle_intro_viewpages_tv);
			for (int i = 0; i < pageCount; i++) {
				ImageView imageView = new ImageView(this);
				imageView.setImageResource(imagesResIds[i]);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				pageViewsList.add(imageView);
				handleIntroViewPager.addView(imageView);
			}
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	private void initDots() {
		TvLog.log(TAG, "initDots", false);
		handleIntroDotsLayout = (LinearLayout) findViewById(R.id.handle_intro_dots_tv);
		// With a single page there is nothing to navigate, so the dot row is hidden entirely.
		if (pageCount <= 1) {
			handleIntroDotsLayout.setVisibility(View.GONE);
		} else {
			handleIntroDotsLayout.setVisibility(View.VISIBLE);
			int size = (int) getResources().getDimension(
					R.dimen.handle_intro_dot_item_side);
			int leftMargin = (int) getResources().getDimension(
					R.dimen.handle_intro_dot_item_marginLeft);
			handleIntroDotsLayout.removeAllViews();
			for (int i = 0; i < pageCount; i++) {
				ImageView imageView = new ImageView(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
				// Dot 0 starts selected to match currentIndex 0; later dots get a left margin so
				// that only gaps between dots are spaced.
				if (i > 0) {
					imageView
							.setBackgroundResource(R.drawable.setting_handle_dot_nomal);
					lp.setMargins(leftMargin, 0, 0, 0);
				} else {
					imageView
							.setBackgroundResource(R.drawable.setting_handle_dot_select);
				}
				imageView.setLayoutParams(lp);
				dotViewsList.add(imageView);
				handleIntroDotsLayout.addView(imageView);
			}
		}
	}

	private void initQRUrl() {
		TvLog.log(TAG, "initQRUrl", false);
		// When online, QrHelper builds the page 0 content from the version code and channel id;
		// otherwise the field default stays.
		if (NetStateHelper.getInstance().isNetEnabled()) {
			virControlUrl = QrHelper.generateQrContent(
					-1,
					QrHelper.CodePosition.FirstInstallAnimation,
						Util.getVersionCode(getApplicationContext()), Util.getChannelId());
		}

		buyJoystickUrl = ClientDataRequester.JoystickBuyURL;
		// The value from ClientDataRequester wins; only when it is null is the stored preference
		// read, with a built-in default.
		if (buyJoystickUrl == null) {
			buyJoystickUrl = (String) SharedPreferencesUtil.getData(this,
					"JoystickBuyURL", "http://item.jd.com/1814818.html");
		}
		TvLog.log(TAG, "initQRUrl virControlUrl = " + virControlUrl
				+ ", buyJoystickUrl = " + buyJoystickUrl, false);
	}

	private void updateDotViews() {
		for (int i = 0; i < dotViewsList.size(); i++) {
			if (i == currentIndex) {
				dotViewsList.get(i).setBackgroundResource(
						R.drawable.setting_handle_dot_select);
			} else {
				dotViewsList.get(i).setBackgroundResource(
						R.drawable.setting_handle_dot_nomal);
			}
		}
	}

	private void updateQR() {
		TvLog.log(TAG, "updateQR currentIndex = " + currentIndex, false);
		String qrUrl = "";
		String qrText = "";
		// Example: currentIndex 1 selects buyJoystickUrl and the buy caption; an index outside
		// 0..1 leaves both strings empty.
		switch (currentIndex) {
		case 0:
			qrUrl = virControlUrl;
			qrText = getResources().getString(R.string.handleIntro_downHandle);
			break;
		case 1:
			qrUrl = buyJoystickUrl;
			qrText = getResources().getString(R.string.handleIntro_buyHandle);
			break;
		}
		TvLog.log(TAG, "updateQR qrUrl = " + qrUrl + ", qrText = " + qrText,
				false);
		// An empty URL skips the image load, so the previous QR image stays, but the caption is
		// still replaced.
		if (!TextUtils.isEmpty(qrUrl)) {
			QrHelper.loadQRImageToImageView(qrUrl, mHandler, handleIntroQRImageView);
		}

		handleIntroQRTextView.setText(qrText);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only key-down is handled, so one press moves one page and the matching key-up does
		// nothing.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
				if (currentIndex > 0) {
					currentIndex--;
					handleIntroViewPager.setInAnimation(
							HandleIntroductionActivity.this,
							R.anim.handle_intro_left_in);
					handleIntroViewPager.setOutAnimation(
							HandleIntroductionActivity.this,
							R.anim.handle_intro_right_out);
					// With two pages, showNext and showPrevious both land on the other child, so
					// the key direction shows only in the chosen animations.
					handleIntroViewPager.showNext();
					updateQR();
					updateDotViews();
				}

				break;

			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (currentIndex < (pageCount - 1)) {
					currentIndex++;
					handleIntroViewPager.setInAnimation(
							HandleIntroductionActivity.this,
							R.anim.handle_intro_right_in);
					handleIntroViewPager.setOutAnimation(
							HandleIntroductionActivity.this,
							R.anim.handle_intro_left_out);
					handleIntroViewPager.showPrevious();
					updateQR();
					updateDotViews();
				}

				break;

			}
		}

		// Always passes the event on, so the base class still handles every key, including the
		// arrows used here.
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Runs after the base class detaches, clearing the page drawables' callbacks so they no
		// longer reference their ImageViews.
		destoryBitmaps();
	}

	/**
	 * 释放资源
	 */
	private void destoryBitmaps() {
		for (int i = 0; i < pageViewsList.size(); i++) {
			ImageView imageView = pageViewsList.get(i);
			Drawable drawable = imageView.getDrawable();
			if (drawable != null) {
				// 解除drawable对view的引用
				drawable.setCallback(null);
			}
		}
	}
}
