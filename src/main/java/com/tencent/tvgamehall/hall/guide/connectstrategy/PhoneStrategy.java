/*
 * Builds a phone-controller guide page: a title with a highlighted bracketed name, and an image
 * view that QrHelper loads from a content string. That string is built from the app's version code
 * and channel id, and the handler created during view construction is handed along with it.
 */
package com.tencent.tvgamehall.hall.guide.connectstrategy;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.qr.QrHelper;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.R;

public class PhoneStrategy extends ConnectStrategyBase {

	private TextView mTitleView;
	private ImageView mQrImageView;
	private View mLogoView;
	private Handler mHandler;

	private void setTitleText(Resources res) {
		// Span 2..10 covers the bracketed name, both brackets included.
		SpannableString spannableString = new SpannableString("使用【腾讯游戏手柄】畅玩游戏");
		spannableString
				.setSpan(
						new ForegroundColorSpan(res
								.getColor(R.color.connect_phone_title_mark_color)),
						2, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTitleView.setText(spannableString);
	}

	private void setQrImage(Context ctx) {
		// Content is built from -1, the FirstInstallAnimation position, the version code read
		// through the context and the channel id.
		String contentStr = QrHelper
				.generateQrContent(
						-1,
						QrHelper.CodePosition.FirstInstallAnimation,
						Util.getVersionCode(ctx),
						Util.getChannelId());
		QrHelper.loadQRImageToImageView(contentStr, mHandler, mQrImageView);
	}

	@Override
	public View createConnectGuideUI(Fragment fragment, LayoutInflater inflater,
			ViewGroup container) {
		View retView = inflater.inflate(R.layout.guide_connect_phone, container, false);
		mTitleView = (TextView) retView.findViewById(R.id.connect_phone_text);
		mQrImageView = (ImageView) retView.findViewById(R.id.qr_code_img);
		mLogoView = retView.findViewById(R.id.logo_view);
		// Created before setQrImage, which passes it on; it binds to the calling thread's looper.
		mHandler = new Handler();
		setTitleText(fragment.getResources());
		setQrImage(fragment.getActivity());
		return retView;
	}

}
