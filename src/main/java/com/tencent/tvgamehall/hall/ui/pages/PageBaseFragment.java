/*
 * Base class for hall page fragments. It holds the page's tab id and a page-switch callback;
 * toPrevFragment and toNextFragment forward to that callback and return false when none is set.
 * onViewCreated finds the background container, image and mask and builds the BackgroundRecorder,
 * so changeBackground calls made before then do nothing. The base requestFocus only stores the
 * position, and onViewCreated replays it once the view exists.
 */
package com.tencent.tvgamehall.hall.ui.pages;

import android.app.Fragment;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.BackgroundRecorder;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.hall.util.HallOPTUiUtil;

public abstract class PageBaseFragment extends Fragment {
    private static final String TAG = "PageBaseFragment";

    private onPageSwitchCallback mPageSwitchCB;
    private int mCurrentPageTab;

    /**
     * -1 means no focus request is waiting.
     */
    private int mPendingPos = -1;

    private BackgroundRecorder mBackgroundRecorder;
    private View mBackgroundContainer;

    private void initBackgroundRecorder(View view) {
        mBackgroundContainer = view.findViewById(R.id.backgroud_container);
        View backgroundImage = view.findViewById(R.id.background_image);
        View maskLayer = view.findViewById(R.id.masklayer);
        mBackgroundRecorder = new BackgroundRecorder((ImageView) backgroundImage, maskLayer);
    }

    /**
     * INVISIBLE keeps the background's layout space while hiding it.
     */
    public void hideFragmentBackground() {
        if(mBackgroundContainer != null) {
            mBackgroundContainer.setVisibility(View.INVISIBLE);
        }
    }

    public void showFragmentBackground() {
        if(mBackgroundContainer != null) {
            if(mBackgroundContainer.getVisibility() != View.VISIBLE) {
                mBackgroundContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Makes the container visible first, so a background hidden by hideFragmentBackground shows
     * again with the new image.
     */
    public void changeBackground(int backgroundId, boolean hasShady) {
        if(mBackgroundRecorder != null) {
            showFragmentBackground();
            mBackgroundRecorder.change(backgroundId, hasShady);
        }
    }

    public void changeBackground(Bitmap bitmap, boolean hasShady) {
       int availMemory = Util.getAvailMemory(HallApplication.getApplication());

        if(mBackgroundRecorder != null) {
            showFragmentBackground();
            // When Util.getAvailMemory reports less than 150, the given bitmap is ignored.
            // HallOPTUiUtil.showBackground is used if it is set; otherwise bg_gamemanager is
            // decoded, and if that throws the error is printed and the background stays as it was.
            if(availMemory < 150) {
        	if(HallOPTUiUtil.showBackground != null){
        	    mBackgroundRecorder.change(HallOPTUiUtil.showBackground, hasShady);
                } else {
            		try {
            	                Resources res = getResources();
            	                mBackgroundRecorder.change(BitmapFactory.decodeResource(res, R.drawable.bg_gamemanager), hasShady);
                        } catch(Exception e) {
        		        e.printStackTrace();	
                    	}
        	}
            } else  {
                mBackgroundRecorder.change(bitmap, hasShady);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initBackgroundRecorder(view);

        // Replays a focus request made before the view existed, then resets it to -1 so it runs
        // only once.
        if(mPendingPos != -1) {
            // layout hasn't been inflated as rootView, delay request focus
            requestFocus(mPendingPos);
            mPendingPos = -1;
        }
    }

    /**
     * Each page reloads its own content here.
     */
    public abstract void updateContent();

    public int getCurrentPageTabId() {
        TvLog.log(TAG, "getCurrentPageTabId mCurrentPageTab = " + mCurrentPageTab, false);
        return mCurrentPageTab;
    }

    public boolean toPrevFragment() {
        if(mPageSwitchCB != null) {
            return mPageSwitchCB.toPrevPage(mCurrentPageTab);
        }

        return false;
    }

    public boolean toNextFragment() {
        if(mPageSwitchCB != null) {
            return mPageSwitchCB.toNextPage(mCurrentPageTab);
        }

        return false;
    }

    public void setCurrentPageTabViewId(int currPageTabId) {
        mCurrentPageTab = currPageTabId;
    }

    public void scrollToHead() {}

    public void setOnPageSwitchCallback(onPageSwitchCallback cb) {
        mPageSwitchCB = cb;
    }

    /**
     * By default the page consumes no key events.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    public void onClientConnectChanged(boolean connected) {}


    /**
     * Only records the position; it takes effect at the next onViewCreated.
     */
    public void requestFocus(int position) {
        mPendingPos = position;
    }
}
