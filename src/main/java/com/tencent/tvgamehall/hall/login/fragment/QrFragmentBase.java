/*
 * Base fragment for a QR login page. It keeps one root view across view recreation and shows a
 * spinner with animated dotted loading text until a QR bitmap arrives, then swaps them for the
 * image. All timed work runs on a main-looper Handler, which onDetach empties. A focus request
 * made before the view exists is stored and replayed in onViewCreated. Subclasses build the view
 * in initUI, which must set the shared view fields.
 */
package com.tencent.tvgamehall.hall.login.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.Constant.AccountType;

/**
 * 二维码登录界面基类
 *
 */
public abstract class QrFragmentBase extends Fragment {
    private static final String TAG = "QrFragmentBase";
    public static final String KEY_HIDE_SWITCH_ENTRY = "key_hide_switch_entry";

    public static final int QR_WIDTH = 300;
    public static final int QR_HEIGHT = 300;

    protected ImageView mQrImageView;
    protected View mLoadingView;
    protected TextView mLoadingTextView;
    private CharSequence mLoadingText;
    /**
     * Dot step of the loading text, cycling through 1, 2 and 3 and then back to 0.
     */
    private int mCount;
    protected TextView mTextTitleView;
    protected TextView mGuideFirstText;
    protected TextView mGuideSecondText;
    protected TextView mGuideThirdText;
    private View mRootView;
    /**
     * Counts delayed retries while the fragment is not added; reset on success and when giving up.
     */
    private int mRetrySetQrImgCount = 0;
    private static final int MSG_UPDATE_QRIMAGE = 10;
    /**
     * -1 here and 0 in mNextFocusUpId mean no pending focus request.
     */
    private int mPendingPos = -1;
    private int mNextFocusUpId;

    protected boolean getBooleanArgument(String key) {
        Bundle args = getArguments();
        boolean ret = false;
        if (args != null) {
            ret = args.getBoolean(key, false);
        }
        TvLog.log(TAG, "getBooleanArgument key=" + key + " ret=" + ret, false);
        return ret;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TvLog.log(TAG, "onCreate", false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TvLog.log(TAG, "onDestroy", false);
    }

    /**
     * Delayed QR updates come back here with the type's int value in arg1 and the bitmap in obj,
     * and the type is rebuilt by AccountType.valueOf.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (MSG_UPDATE_QRIMAGE == msg.what) {
                setQrImageBitmap(AccountType.valueOf(msg.arg1),
                        (Bitmap) msg.obj);
            }
        }
    };
    /**
     * Assumes mLoadingView's background is an AnimationDrawable. Removing the callback before
     * posting keeps a single dot loop running however often this runs.
     */
    private Runnable mShowProgressRunnable = new Runnable() {

        @Override
        public void run() {
            mLoadingView.setVisibility(View.VISIBLE);
            AnimationDrawable frameAnim = (AnimationDrawable) mLoadingView.getBackground();
            frameAnim.start();
            mCount = 0;
            mLoadingTextView.setVisibility(View.VISIBLE);
            mHandler.removeCallbacks(mUpdateTextRunnable);
            mHandler.postDelayed(mUpdateTextRunnable, 500);
        }

    };
    private Runnable mUpdateTextRunnable = new Runnable() {

        @Override
        public void run() {
            // Shows one, two and then three dots, padded with spaces to three characters, every
            // 500 ms. It reposts itself until setQrImageBitmap or onDetach removes it.
            mCount++;
            if(mCount==1){
                mLoadingTextView.setText(mLoadingText+".  ");
            } else if (mCount == 2){
                mLoadingTextView.setText(mLoadingText+".. ");
            } else {
                mLoadingTextView.setText(mLoadingText+"...");
                mCount = 0;
            }
            mHandler.postDelayed(mUpdateTextRunnable, 500);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        TvLog.log(TAG, "onCreateView", true);
        // On a later onCreateView the cached root is detached from its old parent, since a view
        // can have only one parent. The old image is cleared so the spinner shows again.
        if (mRootView == null) {
            mRootView = initUI(inflater, container);
        } else {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
            mQrImageView.setImageBitmap(null);
        }

        mHandler.postDelayed(mShowProgressRunnable, 100);

        updateContent();

        // Read after updateContent, so the dots are appended to the text the subclass left in the
        // view.
        mLoadingText=mLoadingTextView.getText();

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Replays a focus request that requestFocus stored before the view existed, then clears
        // it.
        if (mPendingPos != -1 && mNextFocusUpId != 0) {
            requestFocus(mNextFocusUpId, mPendingPos);
            mPendingPos = -1;
            mNextFocusUpId = 0;
        }
    }

    protected abstract View initUI(LayoutInflater inflater, ViewGroup container);

    protected abstract void updateContent();

    /**
     * The default only records the request for onViewCreated and always reports success;
     * subclasses with a ready view act at once.
     */
    public boolean requestFocus(int nextFocusUpId, int focusPosition) {
        mNextFocusUpId = nextFocusUpId;
        mPendingPos = focusPosition;
        return true;
    }

    /**
     * The default ACCOUNT_NONE makes setQrImageBitmap accept only NONE bitmaps unless a subclass
     * overrides it.
     */
    protected AccountType getCurrentAccountType() {
        return AccountType.ACCOUNT_NONE;
    }

    /**
     * 显示加载提示
     */
    public void showLoadingView() {
        // Does nothing before initUI has run. Otherwise it hides the image and starts the spinner
        // synchronously, so it must be called on the main thread.
        if (mQrImageView != null) {
            mQrImageView.setImageBitmap(null);
            mQrImageView.setVisibility(View.INVISIBLE);
            mShowProgressRunnable.run();
        }
    }

    public void setQrImageBitmap(AccountType aType, Bitmap bmp) {
        TvLog.log(TAG, "setQrImageBitmap accountType=" + aType, false);
        // Null bitmaps and bitmaps for another type are ignored.
        if (aType == getCurrentAccountType() && bmp != null) {
            if (isAdded()) {
                mRetrySetQrImgCount = 0;
                mHandler.removeCallbacks(mShowProgressRunnable);
                mHandler.removeCallbacks(mUpdateTextRunnable);
                mLoadingView.setVisibility(View.GONE);
                mLoadingTextView.setVisibility(View.GONE);
                mQrImageView.setImageBitmap(bmp);
                mQrImageView.setVisibility(View.VISIBLE);
                TvLog.log(TAG, "setQrImageBitmap success.", false);
            } else {
                // Allows up to three retries 200 ms apart. A first call at 0 retries at about 200,
                // 400 and 600 ms, and if the fragment is still not added then, the bitmap is
                // dropped.
                if (mRetrySetQrImgCount < 3) {
                    TvLog.log(TAG, "setQrImageBitmap delayed.", false);
                    Message msg = mHandler.obtainMessage(MSG_UPDATE_QRIMAGE,
                            aType.getValue(), 0, bmp);
                    mHandler.sendMessageDelayed(msg, 200);
                    ++mRetrySetQrImgCount;
                } else {
                    TvLog.log(TAG, "setQrImageBitmap over.", false);
                    mRetrySetQrImgCount = 0;
                }
            }
        }
    }
}
