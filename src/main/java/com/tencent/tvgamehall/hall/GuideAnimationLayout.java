/*
 * Drives a full-screen, step-by-step guide overlay whose screens are picked by a numeric type
 * passed to show(), which tears down the previous screen, cancels pending handler work and stops
 * audio before inflating the next layout into guideAddlinear. The first-run screens chain
 * themselves: show() starts an intro frame animation, changeAnimation waits for its total frame
 * time, swaps to a second animation and starts a sound through playMedia, and the sound's
 * completion listener moves on (star flight to the QR code for type 1, a looping stop animation
 * for types 2 and 3, and onFinish for type 4). View references found during show() are kept in
 * fields so later calls such as changeThirdExTv, changeGameLoginTv or changeWxqrState can update
 * the current screen. All delayed steps go through the single mHandler, and at most one
 * MediaPlayer is held at a time, with pause and resume rebuilding it at the saved position.
 */
package com.tencent.tvgamehall.hall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.common.clientdata.ClientDataRequester;
import com.tencent.common.qr.QrHelper;
import com.tencent.common.qr.QrHelper.CodePosition;
import com.tencent.common.tlog.TLogReporter;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.guide.GameGuideActivity;
import com.tencent.tvgamehall.helper.WxAuthManager;

/**
 * The integer type constants below double as show() screen types and as playMedia sound ids; 1 to
 * 4 form the first-run chain, 5 and 6 are opened on demand, and 7 and 8 host the Wx login QR code.
 */
public class GuideAnimationLayout extends RelativeLayout {

	protected static final String TAG = "GuideAnimationLayout";
	public static final int FRIST_SHOW_QRCODE = 1;// 首次显示二维码的类型
	public static final int FRIST_SHOW_CONNECT = 2;// 首次显示炫彩连接首页
	public static final int FRIST_SHOW_LOGIN = 3;// 首次显示登录页
	public static final int FRIST_SHOW_LOGINOK = 4;// 首次显示登录成功
	public static final int SHOW_QRCODE = 5;// 点击扫描显示
	public static final int SHOW_LOGIN = 6;// 点击头像登录
	public static final int FRIST_SHOW_WX_AUTH = 7;// 微信首次登录
	public static final int SHOW_WX_AUTH = 8;//微信重新登录

	/**
	 * Receives onFinish once the type-4 sound completes, but only while flipFinishable is true.
	 */
	private GuideViewCallBack viewCallBackListener;
	/**
	 * Star travel offsets computed in showQrcodeStar from GameGuideActivity's size and this view's
	 * screen size.
	 */
	private int toXDelta;// 星星图标的位移距离
	private int toYDelta;// 星星图标的位移距离
	/**
	 * Target of the last playMedia call, kept so resumeSound can replay the same sound with the
	 * same completion action.
	 */
	private ImageView img;// 帧动画

	private int screenHeight;
	private int screenWidth;
	/**
	 * Sound id of the last playMedia call (1 to 4), reused by resumeSound when sound3Id is 0.
	 */
	private int soundId;// 音频Id
	/**
	 * Background resource applied in playMedia's completion branch for types 2 and 3, kept for
	 * resumeSound.
	 */
	private int stopImgResource;// 停止动画
	private LayoutInflater mLayoutInflater;
	private LinearLayout guideAddlinear;
	private Handler mHandler = new Handler();
	private ImageView guideImgGrcode;// 二维码图片
	private RelativeLayout guideQrcodeLinear;// 二维码布局
	private FrameLayout guideFirstFrame;// "QQ扫一扫"帧动画
	private TextView guideQrcodeTv;// 二维码布局 “QQ扫一扫游戏”
	private ImageView guideFirstStar;// 星星图标
	private ImageView guideThirdStar;// 星星图标
	private ImageView guideFirstStopImg;// 停止帧动画
	private AnimationDrawable animationDrawable1;// 动画对象
	private ImageView userImage;// 用户头像
	private ImageView userLayoutImg;// 对勾那个layout布局中的img
	private TextView userNick;// 登录联系人
	private RelativeLayout guideUserLayout;
	private ImageView guide_third_img;// 点击扫描那个图

	private MediaPlayer mediaPlayer;
	private TextView guideSixExplainTv;// 点击"授权炫彩访问手机中的游戏列表"
	private TextView guideThirdExplainTv;// 点击"QQ登录"
	private RelativeLayout thirdFirstLayout;
	private ImageView guideSixImg;// 点击“允许”按钮的那张图
	private String soundUrl;
	/**
	 * Playback offset in milliseconds saved by pauseSound; stopSound resets it to 0, and
	 * resumeSound only acts when it is above 0.
	 */
	private int position;// 音频播放
	private int sound3Id;// play3Media 音频Id，0 表示未使用

	/**
	 * Gates the onFinish callback at the end of the type-4 sound; setFlipFinishable(false) lets
	 * that screen stay up instead of finishing.
	 */
	private boolean flipFinishable = true;

	/**
	 * Called from playMedia's completion listener after the FRIST_SHOW_LOGINOK sound ends.
	 */
	public interface GuideViewCallBack {// 动画完成后的监听
		public void onFinish();
	}

	/************************** 微信登录扫码界面 ******************************/
	private Context context;
	private TextView mWxQrState = null;
	private ImageView mWxQr = null;
	private IOnGuideAnimationEnd onGuideAnimationEndListener;
	/************************** End ******************************/

	public interface IOnGuideAnimationEnd {
		/**
		 * Types passed to onAnimationBegin and onAnimationEnd; the shown code reports CONNET
		 * around the QR slide-in and STARTGAME around the login-success screen.
		 */
		static enum AnimationType{
			CONNET,//开始连接炫彩
			LOGIN,//启动QQ登录界面
			AUTHORIZE,//授权游戏游戏路径
			STARTGAME;//开始体验游戏
		};
		/**
		 * Both methods run on the thread that drives mHandler and the view animations, so
		 * listeners may touch views directly.
		 */
		public void onAnimationBegin(AnimationType type);
		public void onAnimationEnd(AnimationType type);
	}
	
	/**
	 * This constructor inflates nothing, so guideAddlinear and mLayoutInflater stay null and
	 * show() returns without doing anything.
	 */
	public GuideAnimationLayout(Context context) {
		super(context);
	}

	/**
	 * 
	 * @param context
	 * @param listener 动画完成后的监听
	 * @param listener1 动画开始与结束的监听
	 */
	public GuideAnimationLayout(Context context, GuideViewCallBack listener, IOnGuideAnimationEnd listener1) {
		// Listeners may be null; every IOnGuideAnimationEnd call is null-checked, but
		// viewCallBackListener is not checked before onFinish.
		super(context);
		viewCallBackListener = listener;
		onGuideAnimationEndListener = listener1;
		this.context = context;
		mLayoutInflater = LayoutInflater.from(context);
		// Inflating with this as root attaches the layout directly, so guideAddlinear can be
		// looked up on the next line.
		inflate(getContext(), R.layout.view_guideanimation_layout, this);
		guideAddlinear = (LinearLayout) findViewById(R.id.guide_animation_addlinear);
		// Cached screen size feeds the star and QR slide offsets, e.g. a 1920x1080 screen gives
		// half-sizes of 960 and 540.
		screenHeight = Util.getScreenHeight(context);
		screenWidth = Util.getScreenWidth(context);
	}

	/**
	 * 隐藏二维码布局并显示炫彩连接首页
	 */
	public void show2() {
		// guideQrcodeLinear is only set by show(1), so this is null-checked for callers that reach
		// this without the QR screen.
		if (guideQrcodeLinear != null) {
			guideQrcodeLinear.setVisibility(View.GONE);
		}
		show(2);

	}

	/**
	 * 点击QQ登录
	 */
	public void changeGameLoginTv() {
		// Needs the views from show(FRIST_SHOW_LOGIN); before that screen exists the text update
		// is skipped but the sound in play3Media still plays.
		if (guideThirdExplainTv != null && thirdFirstLayout != null) {
			SpannableString msp3 = new SpannableString(
					getResources().getString(
							R.string.guide_explain_third_game_login));
			// Characters 0 to 7 and 15 to the end are white, while 8 to 14 keep the default color
			// at 1.15x size; the string must have at least 15 characters or setSpan throws.
			msp3.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 8,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			msp3.setSpan(new RelativeSizeSpan(1.15f), 8, 15,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			msp3.setSpan(new ForegroundColorSpan(Color.WHITE), 15,
					msp3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			guideThirdExplainTv.setText(msp3);
		}
		if (guide_third_img != null) {
			guide_third_img.setImageResource(R.drawable.guide_third_img_2);
		}
		// Sound id 3 selects the FRIST_SHOW_LOGIN branch of play3Media, which sets sound3Id so a
		// later resume replays this clip.
		play3Media(3);
	}

	/**
	 * 授权炫彩访问手机中的游戏列表
	 */
	public void changeGameAuthorizedTv() {
		// Needs the views from show(SHOW_LOGIN); the span split is white 0 to 8, enlarged 9 to 14,
		// white from 15 on, so the text needs at least 15 characters.
		if (guideSixExplainTv != null) {
			SpannableString msp7 = new SpannableString(getResources()
					.getString(R.string.guide_explain_six_2));
			msp7.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 9,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			msp7.setSpan(new RelativeSizeSpan(1.15f), 9, 15,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			msp7.setSpan(new ForegroundColorSpan(Color.WHITE), 15,
					msp7.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			guideSixExplainTv.setText(msp7);
		}
		if (guideSixImg != null) {
			guideSixImg.setImageResource(R.drawable.guide_six_img_2);
		}
	}

	public void setFlipFinishable(boolean flipFinishable) {
		this.flipFinishable = flipFinishable;
	}

	public boolean getFlipFinishable(boolean flipFinishable) {
		return this.flipFinishable;
	}

	/**
	 * Each call fully replaces the current screen: old children are removed, pending mHandler
	 * posts are dropped and audio is released, so no delayed step from the previous screen can
	 * touch the new one.
	 */
	public void show(int type) {
		if (guideAddlinear != null && mLayoutInflater != null) {
			TvLog.log(TAG, "index=" + type + "   guideAddlinear.getChildCount()="+ guideAddlinear.getChildCount(), false);
			// System.gc() after removing views is only a hint to the VM to reclaim the old
			// screen's frame bitmaps.
			if (guideAddlinear.getChildCount() > 0) {
				guideAddlinear.removeAllViews();
				System.gc();
			}
			// Clears every Runnable queued on mHandler, including the delayed swaps from
			// changeAnimation and showFirstStopImg and anything queued through mHandler by
			// QrHelper.
			mHandler.removeCallbacksAndMessages(null);
			stopSound();
			// Forces the container to the full display size before the new screen is added.
			guideAddlinear.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels));
			// Types 5, 6 and 8 (SHOW_QRCODE, SHOW_LOGIN, SHOW_WX_AUTH) get the downloaded or
			// default background; first-run screens keep their layout backgrounds.
			if(type==5||type==6||type==8){
				setBackground(guideAddlinear);
			}
			switch (type) {
			case FRIST_SHOW_QRCODE:// 首次显示二维码
				TLogReporter.reportTvEvent(TLogReporter.TVEvent.FirstShowQRCODE.getValue(), "NULL", "NULL", "NULL");
				RelativeLayout mRelativeLayout1 = (RelativeLayout) mLayoutInflater.inflate(R.layout.guide_animation_first_view, null);
				RelativeLayout firstLayout = (RelativeLayout) mRelativeLayout1.findViewById(R.id.guide_first_layout);// 切换显示二维码
				// Unlike cases 2 to 4, the whole inflated root is added here, so the QR views
				// found below stay inside the displayed tree.
				firstLayout.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels));
				guideAddlinear.addView(mRelativeLayout1);

				RelativeLayout guideFirstExplainLinear = (RelativeLayout) mRelativeLayout1.findViewById(R.id.guide_first_explain_linear);
				TextView firstExplainTv = (TextView) mRelativeLayout1.findViewById(R.id.guide_first_explain_tv);
				
				SpannableString msp = new SpannableString(firstExplainTv.getText());
				// Spans split the first text as: 0 to 6 enlarged, 7 to 20 white, 21 to 24
				// enlarged, 25 to end white, so it needs at least 25 characters.
				msp.setSpan(new RelativeSizeSpan(1.15f), 0, 7,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				msp.setSpan(new ForegroundColorSpan(Color.WHITE), 7, 21,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				msp.setSpan(new RelativeSizeSpan(1.15f), 21, 25,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				msp.setSpan(new ForegroundColorSpan(Color.WHITE), 25, msp.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				firstExplainTv.setText(msp);

				guideFirstStopImg = (ImageView) mRelativeLayout1.findViewById(R.id.guide_first_stop_img);
				ImageView first_img = (ImageView) mRelativeLayout1.findViewById(R.id.guide_first_qq_img);
				// The layout background must be an AnimationDrawable or this cast throws; its
				// frame durations set the delay used by changeAnimation.
				animationDrawable1 = (AnimationDrawable) first_img.getBackground();
				animationDrawable1.start();

				guideImgGrcode = (ImageView) mRelativeLayout1.findViewById(R.id.guide_img_qrcode);
				guideQrcodeLinear = (RelativeLayout) mRelativeLayout1.findViewById(R.id.guide_qrcode_linear);
				guideQrcodeTv = (TextView) mRelativeLayout1.findViewById(R.id.guide_qrcode_tv);
				guideFirstFrame = (FrameLayout) mRelativeLayout1.findViewById(R.id.guide_first_frame);
				guideFirstStar = (ImageView) mRelativeLayout1.findViewById(R.id.guide_first_star);

				// These QR-related fields must be assigned before this call, because the chain it
				// starts ends in showQrcodeQrcodeStar-driven callbacks that read guideFirstStar,
				// guideImgGrcode, guideQrcodeLinear, guideQrcodeTv and guideFirstFrame.
				changeAnimation(FRIST_SHOW_QRCODE, animationDrawable1, first_img,R.anim.guide_first_2_frame, guideFirstExplainLinear,R.drawable.guide_first_2_4);

				break;
			case FRIST_SHOW_CONNECT:// 首次显示炫彩连接首页
				TLogReporter.reportTvEvent(TLogReporter.TVEvent.FirstShowConnect.getValue(), "NULL", "NULL", "NULL");
				RelativeLayout mRelativeLayout2 = (RelativeLayout) mLayoutInflater.inflate(R.layout.guide_animation_second_view, null);
				RelativeLayout secondFirstLayout = (RelativeLayout) mRelativeLayout2.findViewById(R.id.guide_second_layout);
				secondFirstLayout.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels));
				// Only the inner layout is added, which detaches it from mRelativeLayout2;
				// findViewById on that root still finds views in the moved subtree because the
				// Java references remain valid.
				guideAddlinear.addView(secondFirstLayout);
				ImageView second_img = (ImageView) mRelativeLayout2.findViewById(R.id.guide_second_qq_img);
				animationDrawable1 = (AnimationDrawable) second_img.getBackground();
				animationDrawable1.start();

				RelativeLayout guideSecondExplainLinear = (RelativeLayout) mRelativeLayout2.findViewById(R.id.guide_second_explain_linear);
				final TextView guideSecondExplain_tv = (TextView) mRelativeLayout2.findViewById(R.id.guide_second_explain_tv);
				SpannableString msp2 = new SpannableString(guideSecondExplain_tv.getText());
				
					msp2.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 4,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					msp2.setSpan(new RelativeSizeSpan(1.15f), 4, 10,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					msp2.setSpan(new ForegroundColorSpan(Color.WHITE), 10, msp2.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					guideSecondExplain_tv.setText(msp2);
				

				ImageView tvImg = (ImageView) mRelativeLayout2.findViewById(R.id.guide_second_tv_img);
				// The TV image slides in from 1500 px left and 200 px below its place to its
				// resting position over one second.
				TranslateAnimation tAnimation = new TranslateAnimation(-1500, 0f,200,0f);
				tAnimation.setDuration(1000);
				tvImg.startAnimation(tAnimation);
				// For this type the completion of the sound swaps the image to
				// guide_second_stop_frame and loops it.
				changeAnimation(FRIST_SHOW_CONNECT, animationDrawable1,second_img, R.anim.guide_second_2_frame,guideSecondExplainLinear, R.anim.guide_second_stop_frame);

				break;
			case FRIST_SHOW_LOGIN://点击qq扫描——显示qq登录帧动画
				TLogReporter.reportTvEvent(TLogReporter.TVEvent.FirstShowLogin.getValue(), "NULL", "NULL", "NULL");
				RelativeLayout mRelativeLayout3 = (RelativeLayout) mLayoutInflater.inflate(R.layout.guide_animation_third_view, null);
				thirdFirstLayout = (RelativeLayout) mRelativeLayout3.findViewById(R.id.guide_third_layout);
				thirdFirstLayout.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels));
				guideAddlinear.addView(thirdFirstLayout);
				ImageView third_img1 = (ImageView) mRelativeLayout3.findViewById(R.id.guide_third_qq_img);
				animationDrawable1 = (AnimationDrawable) third_img1.getBackground();
				animationDrawable1.start();

				guide_third_img = (ImageView) mRelativeLayout3.findViewById(R.id.guide_third_img);
				guideThirdStar = (ImageView) mRelativeLayout3.findViewById(R.id.guide_third_star);// 星星，表示炫彩登录
				guideUserLayout = (RelativeLayout) mRelativeLayout3.findViewById(R.id.guide_user_layout);
				RelativeLayout guideThirdExplainLinear = (RelativeLayout) mRelativeLayout3.findViewById(R.id.guide_third_explain_linear);
				userLayoutImg = (ImageView) mRelativeLayout3.findViewById(R.id.user_layout_img);
                //显示“QQ扫一扫登录”
				guideThirdExplainTv = (TextView) mRelativeLayout3.findViewById(R.id.guide_third_explain_tv);
				SpannableString msp3 = new SpannableString(guideThirdExplainTv.getText());
				msp3.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 3,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				msp3.setSpan(new RelativeSizeSpan(1.15f), 3, msp3.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				guideThirdExplainTv.setText(msp3);

				userImage = (ImageView) mRelativeLayout3.findViewById(R.id.guide_img_icon);
				userNick = (TextView) mRelativeLayout3.findViewById(R.id.guide_nick);
				
				// Index 3 makes changeAnimation also call showUserStar, which needs guideThirdStar
				// and guideUserLayout assigned above.
				changeAnimation(FRIST_SHOW_LOGIN, animationDrawable1,third_img1, R.anim.guide_third_2_frame,guideThirdExplainLinear, R.anim.guide_third_stop_frame);

				break;
			case FRIST_SHOW_LOGINOK://扫码登陆成功，显示“登陆成功”帧动画
				TLogReporter.reportTvEvent(TLogReporter.TVEvent.FirstShowLoginOK.getValue(), "NULL", "NULL", "NULL");
				RelativeLayout mRelativeLayout4 = (RelativeLayout) mLayoutInflater.inflate(R.layout.guide_animation_fourth_view, null);
				RelativeLayout fourthFirstLayout = (RelativeLayout) mRelativeLayout4.findViewById(R.id.guide_fourth_layout);
				fourthFirstLayout.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels));
				guideAddlinear.addView(fourthFirstLayout);
				TextView guideFourthExplainTv = (TextView) mRelativeLayout4.findViewById(R.id.guide_fourth_explain_tv);
				SpannableString msp4 = new SpannableString(guideFourthExplainTv.getText());
				// The whole login-success text is drawn at 1.5x size.
				msp4.setSpan(new RelativeSizeSpan(1.50f), 0,msp4.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				guideFourthExplainTv.setText(msp4);
				
				ImageView fourth_img11 = (ImageView) mRelativeLayout4.findViewById(R.id.guide_fourth_qq_img);
				animationDrawable1 = (AnimationDrawable) fourth_img11.getBackground();
				animationDrawable1.start();
                // STARTGAME begins as soon as this screen appears; changeAnimation reports its end
                // once the intro frames finish.
                if (onGuideAnimationEndListener != null) {
                	onGuideAnimationEndListener.onAnimationBegin(
                			IOnGuideAnimationEnd.AnimationType.STARTGAME);
                }
				// When the sound started for index 4 completes, onFinish fires if flipFinishable
				// is still true.
				changeAnimation(FRIST_SHOW_LOGINOK, animationDrawable1,
						fourth_img11, R.anim.guide_fourth_2_frame, guideFourthExplainTv, R.drawable.guide_fourth_2_1);

				break;
			case SHOW_QRCODE:
				TLogReporter.reportTvEvent(TLogReporter.TVEvent.ShowQrCode.getValue(), "NULL", "NULL", "NULL");
				RelativeLayout mRelativeLayout5 = (RelativeLayout) mLayoutInflater.inflate(R.layout.guide_animation_five_view, null);
				RelativeLayout fiveLayout = (RelativeLayout) mRelativeLayout5.findViewById(R.id.guide_five_layout);
				fiveLayout.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels));
				guideAddlinear.addView(mRelativeLayout5);
				ImageView five_guideImgGrcode = (ImageView) mRelativeLayout5.findViewById(R.id.five_guide_img_qrcode);
				//生成二维码
				String content = QrHelper.generateQrContent(-1, CodePosition.ClickHeaderLogin,Util.getVersionCode(HallApplication.getApplication()),Util.getChannelId());
				QrHelper.loadQRImageToImageView( content, mHandler, five_guideImgGrcode);
				break;
			case SHOW_LOGIN://点击炫彩头像后显示的界面
				TLogReporter.reportTvEvent(TLogReporter.TVEvent.ShowLogin.getValue(), "NULL", "NULL", "NULL");
				RelativeLayout mRelativeLayout6 = (RelativeLayout) mLayoutInflater.inflate(R.layout.guide_animation_six_view, null);
				RelativeLayout sixLayout = (RelativeLayout) mRelativeLayout6.findViewById(R.id.guide_six_layout);
				sixLayout.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels));
				guideAddlinear.addView(sixLayout);
				guideSixExplainTv = (TextView) mRelativeLayout6.findViewById(R.id.guide_six_explain_tv);
				SpannableString msp6 = new SpannableString(guideSixExplainTv.getText());
				msp6.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				msp6.setSpan(new RelativeSizeSpan(1.15f), 1, 6,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				msp6.setSpan(new ForegroundColorSpan(Color.WHITE), 6, msp6.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				guideSixExplainTv.setText(msp6);
				
				guideSixImg = (ImageView) mRelativeLayout6.findViewById(R.id.guide_six_img);
				break;
			case FRIST_SHOW_WX_AUTH:
			{
				RelativeLayout mRelativeLayout7 = (RelativeLayout) mLayoutInflater.inflate(R.layout.guide_animation_wxlogin_qr_view, null);
				RelativeLayout sevenLayout = (RelativeLayout) mRelativeLayout7.findViewById(R.id.guide_seven_layout);
				sevenLayout.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels));
				guideAddlinear.addView(sevenLayout);

				ImageView guideSevenStop_img = (ImageView) mRelativeLayout7.findViewById(R.id.guide_seven_stop_img);
				mWxQrState = (TextView) mRelativeLayout7.findViewById(R.id.guide_seven_qrcode_tv);
				mWxQr = (ImageView) mRelativeLayout7.findViewById(R.id.guide_img_wxlogin_qrcode);
				
				// The Wx first-run screen has no sound or changeAnimation step; only the stop
				// image animation runs, and the QR fields wait for changeWxqrState.
				showFirstStopImg(guideSevenStop_img);
				break;
			}
			// 微信登录扫码界面
			case SHOW_WX_AUTH:
			{
				TLogReporter.reportTvEvent(TLogReporter.TVEvent.ShowQrCode.getValue(), "NULL", "NULL", "NULL");
				RelativeLayout mRelativeLayout8 = (RelativeLayout) mLayoutInflater.inflate(R.layout.guide_animation_eight_wxlogin_view, null);
				RelativeLayout eightLayout = (RelativeLayout) mRelativeLayout8.findViewById(R.id.guide_eight_layout);
				eightLayout.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels));
				guideAddlinear.addView(mRelativeLayout8);

				// These fields are replaced on every Wx screen, so changeWxqrState always writes
				// to the one shown last.
				mWxQrState = (TextView) mRelativeLayout8.findViewById(R.id.guide_eight_qrcode_tv);
				//显示二维码
				mWxQr = (ImageView) mRelativeLayout8.findViewById(R.id.eight_guide_img_qrcode);
				break;
			}

			}
		}
	}

	/**
	 * Uses the bitmap held in ClientDataRequester.showBackground when present, else
	 * bg_gamemanager; View.setBackground exists only from API 16, hence the older
	 * setBackgroundDrawable branch.
	 */
	@SuppressLint("NewApi")
	public void setBackground(View view){
		if (ClientDataRequester.showBackground != null) {
	        Drawable imagebakground  = new BitmapDrawable(getResources(), ClientDataRequester.showBackground);
	        if (Build.VERSION.SDK_INT >= 16){
	            view.setBackground(imagebakground);
	        }else {
	            view.setBackgroundDrawable(imagebakground);
	        }
		}else{
			view.setBackgroundResource(R.drawable.bg_gamemanager);
		}
	}
	/**
	 * 设置显示二维码文字
	 */
	public void changeThirdExTv() {
		// Plays the type-2 sound from play3Media and reveals the scan image; the text spans are
		// white 0, enlarged 1 to 5, white from 6, so the string needs at least 6 characters.
		TvLog.log(TAG, "changeThirdExTv()   guide_third_img=" + guide_third_img
				+ "   guideThirdExplainTv=" + guideThirdExplainTv, false);
		play3Media(2);
		if (guide_third_img != null) {
			guide_third_img.setVisibility(View.VISIBLE);
		}
		if (guideThirdExplainTv != null) {
			SpannableString msp3 = new SpannableString(getResources()
					.getString(R.string.guide_explain_third_2));
			msp3.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			msp3.setSpan(new RelativeSizeSpan(1.15f), 1, 6,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			msp3.setSpan(new ForegroundColorSpan(Color.WHITE), 6,
					msp3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			guideThirdExplainTv.setText(msp3);
		}
	}

	/************************** 微信登录扫码界面 ******************************/
	/**
	 * 登录二维码
	 */
	public void changeWxqrState(WxAuthManager.State state, String param) {
		// Requires a prior show(FRIST_SHOW_WX_AUTH) or show(SHOW_WX_AUTH) so mWxQrState refers to
		// a view; states missing from the switch leave the screen unchanged.
		TvLog.log(TAG, "changeWxqrState: state=" + state + ", param=" + param, false);
		switch (state) {
		case STATE_GETTING_SIGNATURE:
		case STATE_GETTING_QRCODE:
			mWxQrState.setText(context.getString(R.string.getting_qr_code));
			break;
		case STATE_GET_QRCODE_FAILED:
			// param is the format argument of the failure string, e.g. an error reason supplied by
			// WxAuthManager.
			mWxQrState.setText(context.getString(R.string.get_qr_code_failed, param));
			break;	
		case STATE_WAITING_SCAN:
			// Here param is a file path decoded into the QR bitmap; if decoding yields null only
			// an error is logged and the waiting text is still shown.
			if (param != null && mWxQr != null) {
				Bitmap bmp = BitmapFactory.decodeFile(param);
				if (null == bmp) {
					TvLog.logErr(TAG, "changeWxqrState: decode bitmap is null", false);
				} else {
					mWxQr.setVisibility(View.VISIBLE);
					mWxQr.setImageBitmap(bmp);
				}
			}
			mWxQrState.setText(context.getString(R.string.waiting_scan));
			break;
		case STATE_WAITING_AUTH:
			mWxQrState.setText(context.getString(R.string.waiting_auth));
			break;
		case STATE_USER_CANCELED_AUTH:
			// Cancelling hides the QR image but keeps its space and the current state text.
			mWxQr.setVisibility(View.INVISIBLE);
			break;
		case STATE_AUTH_FAILED:
			mWxQrState.setText(context.getString(R.string.wx_auth_failed, param));
			break;
		}
	}
	/************************** End ******************************/
	
	/**
	 * 动画切换
	 */
	public void changeAnimation(final int index,
			AnimationDrawable animationDrawable, final ImageView img,
			final int bgResource, final View view, final int stopImgResource) {
		// The delay is one pass of the intro frames, e.g. 12 frames of 80 ms give 960 ms before
		// the swap; a looping drawable is still waited on for only one cycle.
		int duration = 0;
		for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {

			duration = duration + animationDrawable.getDuration(i);
		}
		// Posted on mHandler so a later show() can cancel it before it touches views of a removed
		// screen.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				img.setBackgroundResource(bgResource);
				AnimationDrawable startAnimationDrawable = (AnimationDrawable) img.getBackground();
				startAnimationDrawable.start();
				playMedia(index, img, stopImgResource);
				// setAnimation attaches the 500 ms fade-in so it plays when the now-visible view
				// is next drawn.
				if (view != null) {
					view.setVisibility(View.VISIBLE);
					AlphaAnimation anim= new AlphaAnimation(0.0f, 1.0f); 
					anim.setDuration(500); 
					view.setAnimation(anim);
				}
				// Index 3 also flies the star to the user area; index 4 reports STARTGAME as ended
				// once its intro frames are done.
				if (index == 3){
					showUserStar();
				}
				if (index == 4) {//“登陆成功”页面
					if (onGuideAnimationEndListener != null) {
						onGuideAnimationEndListener.onAnimationEnd(
								IOnGuideAnimationEnd.AnimationType.STARTGAME);
					}
				}
			}
		}, duration);
	}

	/**
	 * 播放星星动画
	 * 
	 * @param animationDrawable
	 * @param img
	 * @param translate
	 */
	public void showStarAnimation(AnimationDrawable animationDrawable,
			final ImageView img, final TranslateAnimation translate) {
		int duration = 0;
		for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
			duration = duration + animationDrawable.getDuration(i);
		}
		// Waits one full pass of the given frames, then slides img with the caller's translation
		// for 500 ms and keeps it at the end position.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				translate.setDuration(500);
				translate.setFillAfter(true);
				img.startAnimation(translate);
			}
		}, duration);
	}

	/**
	 * 播放音频
	 */
	public void playMedia(final int i, final ImageView img,
			final int stopImgResource) {
		// Fields are stored before stopSound so resumeSound can rebuild this sound; sound3Id is
		// zeroed so resume picks this method rather than play3Media.
		soundId = i;
		sound3Id = 0;
		this.img = img;
		this.stopImgResource = stopImgResource;
		stopSound();
		mediaPlayer = new MediaPlayer();
		// Each of the four first-run types maps to its own fixed android.resource URI for the app
		// package.
		switch (i) {
		case FRIST_SHOW_QRCODE:
			soundUrl = "android.resource://" + context.getPackageName()
					+ "/2131034114";
			break;
		case FRIST_SHOW_CONNECT:
			soundUrl = "android.resource://" + context.getPackageName()
					+ "/2131034115";
			break;
		case FRIST_SHOW_LOGIN:
			soundUrl = "android.resource://" + context.getPackageName()
					+ "/2131034116";
			break;
		case FRIST_SHOW_LOGINOK:
			soundUrl = "android.resource://" + context.getPackageName()
					+ "/2131034119";
			break;

		}
		// If setDataSource, prepare or start throws, the error is only printed and the completion
		// listener is never registered, so the next step of the chain does not run.
		try {
			mediaPlayer.setDataSource(context, Uri.parse(soundUrl));
			mediaPlayer.prepare();
			mediaPlayer.start();
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							// Completion routes by type: 4 may finish the guide, 1 starts the star
							// flight to the QR code, and the rest loop their stop animation.
							if (i == FRIST_SHOW_LOGINOK) {
								if (flipFinishable) {
									viewCallBackListener.onFinish();								
								}
							} else if (i == FRIST_SHOW_QRCODE) {
								showQrcodeStar(img);
							} else {
								img.setBackgroundResource(stopImgResource);
								AnimationDrawable startAnimationDrawable = (AnimationDrawable) img.getBackground();
								startAnimationDrawable.start();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 播放音频
	 */
	public void play3Media(final int i) {
		// Releases any current player first, then records i in sound3Id so resumeSound replays
		// through this method.
		stopSound();
		sound3Id = i;
		mediaPlayer = new MediaPlayer();
		// A local URL that shadows the field, leaving the playMedia URL stored in soundUrl
		// untouched.
		String soundUrl = "";
		switch (i) {
		case FRIST_SHOW_LOGIN:
			soundUrl = "android.resource://" + context.getPackageName()
					+ "/2131034118";
			break;
		case FRIST_SHOW_CONNECT:
			soundUrl = "android.resource://" + context.getPackageName()
					+ "/2131034117";
			break;
		}
		// No completion listener is set, so this clip plays once without advancing the guide.
		try {
			mediaPlayer.setDataSource(context, Uri.parse(soundUrl));
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 停止音频
	 */
	public void stopSound() {
		// Releasing frees the native player; setting the field to null stops pause, resume and
		// kill from using it afterwards.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// Clearing the offset makes a later resumeSound do nothing until pauseSound saves a new
		// one.
		position = 0;
	}

	public void pauseSound() {
		try {
			// stop() rather than pause() is used, so the player cannot simply restart; the saved
			// offset lets resumeSound rebuild it and seek.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				TvLog.log(TAG, "guide pauseSound", false);
				position = mediaPlayer.getCurrentPosition();
				mediaPlayer.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void resumeSound() {
		try {
			// The offset is copied first because the play method calls stopSound, which resets
			// position to 0.
			if (mediaPlayer != null && position > 0) {
				TvLog.log(TAG, "guide resumeSound", false);
				// playMedia or play3Media replaces mediaPlayer, so the seek applies to the new
				// player. The completion action of playMedia is registered again as well.
				int resumePosition = position;
				if (sound3Id != 0) {
					play3Media(sound3Id);
				} else {
					playMedia(soundId, img, stopImgResource);
				}
				mediaPlayer.seekTo(resumePosition);
				position = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void killSound() {
		try {
			if (mediaPlayer != null) {
				TvLog.log(TAG, "GuideAnimation killSound", false);
				// Stops playback without releasing the player or saving an offset.
				mediaPlayer.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showUserStar() {
		// The star starts half a screen minus 100 px right of and below its place, e.g. 860 and
		// 440 px on 1920x1080, and moves back over 800 ms.
		guideThirdStar.setVisibility(View.VISIBLE);
		// 添加位移动画
		TranslateAnimation translate = new TranslateAnimation(screenWidth / 2
				- 100, 0, screenHeight / 2 - 100, 0);
		translate.setDuration(800);
		// 添加缩放动画
		ScaleAnimation scaleanimation = new ScaleAnimation(0, 1, 0, 1,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scaleanimation.setDuration(400);

		// Only the translation is added to the set, and fill-after is off, so the star returns to
		// its layout spot at the end before being hidden.
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(translate);
		// 第二个动画是否执行完后仍保留执行完后的状态保留为false
		set.setFillAfter(false);
		set.setFillEnabled(true);
		guideThirdStar.startAnimation(set);
		// The listener is attached after startAnimation, which only schedules the animation for
		// the next frame, so onAnimationEnd still fires.
		set.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				guideUserLayout.setVisibility(View.VISIBLE);
				guideThirdStar.setVisibility(View.GONE);// 星星layout

			}
		});

	}

	/**
	 * 获取用户头像
	 * 
	 * @return
	 */
	public ImageView getUserImage() {
		// Returns the avatar view from show(FRIST_SHOW_LOGIN), or null before that screen has been
		// built.
		return userImage != null ? userImage : null;
	}
	
	public ImageView getUserLayoutImage() {
		return userLayoutImg != null ? userLayoutImg : null;
	}

	public TextView getUserNick() {
		return userNick != null ? userNick : null;

	}

	/**
	 * 显示星星表示扫描
	 */
	public void showQrcodeStar(ImageView img) {
		// Switches the image to the third frame animation before the star leaves, and needs the
		// views set by show(FRIST_SHOW_QRCODE).
		img.setBackgroundResource(R.anim.guide_first_3_frame);
		AnimationDrawable startAnimationDrawable = (AnimationDrawable) img.getBackground();
		startAnimationDrawable.start();
		guideFirstStar.setVisibility(View.VISIBLE);
		// 添加位移动画
		toXDelta = GameGuideActivity.width - screenWidth / 2 + 100;
		toYDelta = GameGuideActivity.height - screenHeight / 2 + 100;
		TranslateAnimation translate = new TranslateAnimation(0, toXDelta, 0, toYDelta);
		translate.setDuration(1000);
		// 添加缩放动画
		ScaleAnimation scaleanimation = new ScaleAnimation(0, 1, 0, 1,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scaleanimation.setDuration(1000);

		// The star moves and grows from zero to full size about its center together over one
		// second.
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(translate);
		set.addAnimation(scaleanimation);
		// 第二个动画是否执行完后仍保留执行完后的状态
		set.setFillAfter(false);
		set.setFillEnabled(true);
		guideFirstStar.startAnimation(set);
		// At the end the star is hidden and the QR layout slides in from the same offset the star
		// reached.
		set.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				guideFirstStar.setVisibility(View.INVISIBLE);
				showQrcodeImg(guideImgGrcode, guideQrcodeLinear);
			}
		});
	}

	/**
	 * 显示二维码
	 * @param qrcodeImg 
	 * @param guideQrcodeLinear 
	 */
	public void showQrcodeImg(ImageView qrcodeImg, RelativeLayout guideQrcodeLinear) {
		//生成二维码
		String content = QrHelper.generateQrContent(-1, CodePosition.FirstInstallAnimation, Util.getVersionCode(HallApplication.getApplication()), Util.getChannelId());
		// Content uses the FirstInstallAnimation position, unlike the ClickHeaderLogin one used by
		// show(SHOW_QRCODE).
		QrHelper.loadQRImageToImageView( content, mHandler, qrcodeImg);
		//显示二维码layout
		guideQrcodeLinear.setVisibility(View.VISIBLE);
		// Starts at the star's final offset and slides back to the layout's own place in 600 ms,
		// keeping that end state.
		TranslateAnimation translate = new TranslateAnimation(
				GameGuideActivity.width - screenWidth / 2 + 100, 0,
				GameGuideActivity.height - screenHeight / 2 + 100, 0);
		translate.setDuration(600);
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(translate);
		set.setFillAfter(true);
		set.setFillEnabled(true);
		guideQrcodeLinear.startAnimation(set);
		set.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				// Reports CONNET as begun when the slide starts and as ended after the QR label
				// and stop animation are shown.
				if (onGuideAnimationEndListener != null) {
					onGuideAnimationEndListener.onAnimationBegin(
							IOnGuideAnimationEnd.AnimationType.CONNET);
				}
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				// The scan frame is hidden and the QR label shown only after the slide, so the two
				// never appear together.
				guideFirstFrame.setVisibility(View.INVISIBLE);
				guideQrcodeTv.setVisibility(View.VISIBLE);
				showFirstStopImg(guideFirstStopImg);
				if (onGuideAnimationEndListener != null) {
					onGuideAnimationEndListener.onAnimationEnd(
							IOnGuideAnimationEnd.AnimationType.CONNET);
				}
			}
		});
	}


	/**
	 * The image background must be an AnimationDrawable; it plays one pass and then is replaced by
	 * the looping guide_first_stop_frame.
	 */
	public void showFirstStopImg(final ImageView guideStopImg) {
		guideStopImg.setVisibility(View.VISIBLE);
		AnimationDrawable startAnimationDrawable = (AnimationDrawable) guideStopImg.getBackground();
		startAnimationDrawable.start();
		// Same one-pass delay as changeAnimation, e.g. 5 frames of 100 ms give a 500 ms wait.
		int duration = 0;
		for (int i = 0; i < startAnimationDrawable.getNumberOfFrames(); i++) {

			duration = duration + startAnimationDrawable.getDuration(i);
		}
		// Posted on mHandler, so a show() call before the delay cancels the swap to the stop
		// animation.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				guideStopImg.setBackgroundResource(R.anim.guide_first_stop_frame);
				AnimationDrawable stopAnimationDrawable = (AnimationDrawable) guideStopImg.getBackground();
				stopAnimationDrawable.start();
			}
		}, duration);
	}


}
