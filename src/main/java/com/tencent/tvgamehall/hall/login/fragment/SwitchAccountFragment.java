/*
 * Two-tile screen for a user who is already signed in: the first tile opens the QR screen with the
 * current account type, and the second logs out and opens it with no account type. onCreate reads
 * the account type from the arguments before the view exists. initUI fills each tile's stub: a
 * user-info block in the first and a logout icon in the second. setLoginItemContent, which the
 * base class calls from onCreateView, sets texts and colours and fetches the avatar. The avatar
 * either comes back at once or arrives later through the listener, and both paths end in
 * setUserInfo.
 */
package com.tencent.tvgamehall.hall.login.fragment;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.Constant;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.util.HallApplicationColorTheme;
import com.tencent.tvgamehall.helper.thumbnail.OnGetBitmapListener;
import com.tencent.tvgamehall.helper.thumbnail.ThumbnailManager;
import com.tencent.tvgamehall.login.TvLoginFgHelper;

public class SwitchAccountFragment extends TwoLoginItemFragment {
    private static final String TAG = SwitchAccountFragment.class.getSimpleName();
    /**
     * The fragment's arguments must carry an int under this key; onCreate converts it to an
     * account type.
     */
    public static final String KEY_ACCOUNT_TYPE = "key_account_type";

    private Constant.AccountType mAccountType;

    private View mClickedView;
    private View mUserInfoView;
    private ImageView mUserIcon;
    private TextView mUserNick;

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TvLog.log(TAG, "mClickListener mAccountType="+ String.valueOf(mAccountType), false);
            mClickedView = v;
            // Tiles are told apart by identity. Any view other than the first tile is treated as
            // the logout tile, which logs out before opening the QR screen.
            if (mClickedView == mFirstLoginItem) {
                mListener.switchToQrFragment(mAccountType);
            } else {
                TvLoginFgHelper.getInstance().logout(false);
                mListener.switchToQrFragment(Constant.AccountType.ACCOUNT_NONE);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here; a missing key reads as 0 from getInt.
        int userAccountType = getArguments().getInt(KEY_ACCOUNT_TYPE);
        mAccountType = Constant.AccountType.valueOf(userAccountType);
    }

    @Override
    protected View initUI(LayoutInflater inflater, ViewGroup container) {
        View view = super.initUI(inflater, container);
        // The shared layout's title is not used by this screen.
        mTitleView.setVisibility(View.GONE);
        ViewStub stub = (ViewStub)mFirstLoginItem.findViewById(R.id.stub);
        // If the stub is not found, mUserInfoView, mUserIcon and mUserNick stay unset, yet
        // setUserInfo dereferences them.
        if (stub != null) {
            stub.setLayoutResource(R.layout.user_info_layout);
            mUserInfoView = stub.inflate();
            mUserIcon = (ImageView) mUserInfoView.findViewById(R.id.icon);
            mUserNick = (TextView) mUserInfoView.findViewById(R.id.nick);
            // The block stays hidden until setUserInfo receives a bitmap.
            mUserInfoView.setVisibility(View.GONE);
        }
        ViewStub stub1 = (ViewStub)mSecondLoginItem.findViewById(R.id.stub);
        if (stub1 != null) {
            stub1.setLayoutResource(R.layout.logout_image_view);
            View userinfoview = stub1.inflate();
            ((ImageView)userinfoview).setImageResource(R.drawable.ic_logout);
        }
        return view;
    }

    @Override
    public void setLoginItemContent() {
        TvLog.log(TAG,"setLoginItemContent 0", false);
        TvLoginFgHelper helper = TvLoginFgHelper.getInstance();
        final Resources r = getResources();
        mFirstLoginItem.setText(r.getString(R.string.switch_login));
        mFirstLoginItem.setItemBackgroudColor(HallApplicationColorTheme.LoginQQBackgroudColor);
        // A non-null return means the avatar was available at once. On null, mGetThumbnailListener
        // may deliver it later.
        Bitmap headImage = ThumbnailManager.getThumbnail(helper.getImgUrl(), mGetThumbnailListener);
        if (headImage != null) {
            setUserInfo(headImage, TvLoginFgHelper.getInstance().getNick());
        }
        mSecondLoginItem.setItemBackgroudColor(HallApplicationColorTheme.LoginWeChatBackgroudColor);
        mSecondLoginItem.setText(r.getString(R.string.logout));

        // Both tiles share one listener, which branches on the clicked view.
        mFirstLoginItem.setOnClickListener(mClickListener);
        mSecondLoginItem.setOnClickListener(mClickListener);
    }

    private OnGetBitmapListener mGetThumbnailListener = new OnGetBitmapListener() {
        @Override
        public void onGetThumbnail(int serialId, boolean result, String key,
                                   final Bitmap bm) {
            TvLog.log(TAG, "onGetThumbnail isSuccess=" + result, false);
            // Only a successful, non-null result updates the UI. If the fragment is detached,
            // getActivity() is null and the update is dropped.
            if (result && bm!= null) {
                if (getActivity() != null) {
                    // The view changes are posted to the UI thread because the callback is not
                    // assumed to run on it.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setUserInfo(bm, TvLoginFgHelper.getInstance().getNick());
                        }
                    });
                }
            }
        }
    };

    /**
     * A null argument keeps the previous icon or nickname, but the block is made visible in every
     * case.
     */
    private void setUserInfo(Bitmap headImage, String nickName) {
        if(headImage != null) {
            mUserIcon.setImageBitmap(headImage);
        }
        if(nickName != null) {
            mUserNick.setText(nickName);
        }
        mUserInfoView.setVisibility(View.VISIBLE);
    }

}
