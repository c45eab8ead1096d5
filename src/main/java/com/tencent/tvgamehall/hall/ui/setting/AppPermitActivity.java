/*
 * Shows a license text fetched over HTTP, with a no-network message as fallback. The initial
 * visibility comes from NetStateHelper, and the fetch callback later overrides it. Clicking the
 * back image or the title finishes the activity. A background-service listener registered in
 * onResume and unregistered in onPause also finishes it on a matching remote message. Each key-up
 * moves MouseFocusManager's position to the centre of the focused view.
 */
package com.tencent.tvgamehall.hall.ui.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.common.aidl.IGameHallServiceMsgCallbackListener;
import com.tencent.common.protocol.SetStateProtocol;
import com.tencent.common.http.TvGameHallHttpClient;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.ActivityBase;
import com.tencent.tvgamehall.hall.BgServiceHelper;
import com.tencent.tvgamehall.hall.util.GameHallUtil;
import com.tencent.tvgamehall.helper.MouseFocusManager;
import com.tencent.tvgamehall.helper.NetStateHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class AppPermitActivity extends ActivityBase implements View.OnClickListener {

    private TextView appPermitTv;

    private LinearLayout permitLayout;
    private RelativeLayout apppermt_layout;

    private ImageView permtHead;
    private TextView showTitle;
    private ScrollView mScrollView;

    private TextView permNowifiTv;
    private Handler mHandler = new Handler();
    private String Url = "http://license-host.example/license.txt";
    private List<View> mFocusViews = new ArrayList<View>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_permt);
        initView();
    }

    private void initView() {
        apppermt_layout = (RelativeLayout) findViewById(R.id.apppermt_layout);
        GameHallUtil.setNetworkBackground(apppermt_layout, this);

        permitLayout = (LinearLayout) findViewById(R.id.permit_layout);
        permtHead = (ImageView) findViewById(R.id.permt_back_btn);
        // onClick reads these Integer tags to pick the action; both tags finish the activity.
        permtHead.setTag(0);
        permtHead.setOnClickListener(this);
        showTitle = (TextView) findViewById(R.id.set_show_title);
        showTitle.setText(getResources().getString(R.string.app_permit_title));
        showTitle.setTag(1);
        showTitle.setOnClickListener(this);
        permNowifiTv = (TextView) findViewById(R.id.perm_nowifi_tv);
        mScrollView = (ScrollView) findViewById(R.id.permt_scrollView);

        appPermitTv = (TextView) findViewById(R.id.app_permit_tv);
        mFocusViews.add(permtHead);
        mFocusViews.add(mScrollView);


        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);


        // Provisional state before the fetch answers; the response callback sets the final
        // visibility of both views.
        if (!NetStateHelper.getInstance().isNetEnabled()) {
            permNowifiTv.setVisibility(View.VISIBLE);
        } else {
            permitLayout.setVisibility(View.GONE);

        }
        // The callback posts to mHandler, which was created with the activity, so the view changes
        // run on that Handler's thread rather than the response thread.
        TvGameHallHttpClient.getInstance().executeGet(new TvGameHallHttpClient.OnResponseListener() {

			@Override
			public void onResponse(final String response) {
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// A null or empty response is treated like no network: the message is
						// shown and the license layout is hidden.
						if(!TextUtils.isEmpty(response)){
							 permNowifiTv.setVisibility(View.GONE);
		                     permitLayout.setVisibility(View.VISIBLE);
							 try {
								 appPermitTv.setText(response);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else{
							permNowifiTv.setVisibility(View.VISIBLE);
		                    permitLayout.setVisibility(View.GONE);
						}
					}
				});
			}
		}, Url, "http://portal-host.example");

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        View view = this.getWindow().getCurrentFocus();
        TvLog.log(TAG, "onKeyUp keyCode=" + keyCode + ",view=" + view, false);
        if (view != null) {
            int location[] = new int[2];
            view.getLocationOnScreen(location);
            // Centre of the focused view on screen. For example, location (100,200) with size
            // 300x80 gives (250,240).
            int x = location[0] + (view.getWidth() / 2);
            int y = location[1] + (view.getHeight() / 2);
            MouseFocusManager.getInstance().setLocation(x, y);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Precondition: every view using this listener carries an Integer tag, or unboxing fails.
        int tag = (Integer) v.getTag();
        switch (tag) {
            case 0:
                finish();
                break;
            case 1:
                finish();
                break;
            default:
                break;
        }

    }

  
    @Override
    protected void onStop() {
        super.onStop();
        TvLog.log(TAG, "onStop", false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Uses the same arguments as the registration in onResume, so the listener is active only
        // while the activity is in the foreground.
        BgServiceHelper.getInstance().unregisterBgServiceListener(40, AppPermitActivity.class.getName(),
                mGameHallBackBtnCallbackListenerStub);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TvLog.log(TAG, "onResume", false);
        BgServiceHelper.getInstance().registerBgServiceListener(40, AppPermitActivity.class.getName(),
                mGameHallBackBtnCallbackListenerStub);

    }

    private IGameHallServiceMsgCallbackListener.Stub mGameHallBackBtnCallbackListenerStub = new IGameHallServiceMsgCallbackListener.Stub() {

        @Override
        public void onGetMsg(int connection, int msgType, byte encodeType,
                             byte[] msg, int sequenceID, long time)
                throws RemoteException {
            // A decode failure leaves this null, and the message is then ignored.
            SetStateProtocol.RequestMsg ssrequest = null;
            try {
                ssrequest = SetStateProtocol.RequestMsg.decode(
                        encodeType, msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Back button pressed on the remote controller: target 2, state 8
            if (ssrequest != null
                    && ssrequest.mTarget == 2
                    && ssrequest.mState == 8) {
                finish();
            }
        }
    };
}
