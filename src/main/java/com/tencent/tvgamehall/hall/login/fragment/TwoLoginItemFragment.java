/*
 * Base fragment that shows two ItemLoginView tiles with a zoom-and-shadow focus effect.
 * onCreateView builds the view once through initUI, which subclasses extend, and on later calls
 * reuses it after detaching it from its old parent. It then calls the setLoginItemContent hook
 * every time. One focus listener is shared by both tiles: on gaining focus it raises the tile and
 * its shadow, scales the tile up and records it; on losing focus it hides both shadows and resets
 * the scale. requestFocus from outside is applied at once if the tiles exist; otherwise it is
 * stored and replayed in onViewCreated.
 */
package com.tencent.tvgamehall.hall.login.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.login.ItemLoginView;
import com.tencent.tvgamehall.hall.ui.pages.login.OnFragmentLifeCycleListener;

public abstract class TwoLoginItemFragment extends Fragment {
    private static final String TAG = TwoLoginItemFragment.class.getSimpleName();
    /**
     * 缩放动画时长
     */
    private static final int ZOOM_ANIMATION = 200;
    /**
     * 默认的缩放大小
     */
    private static final float ZOOM_FACTOR = 1.2F;

    protected TextView mTitleView;

    protected ItemLoginView mFirstLoginItem;
    protected ItemLoginView mSecondLoginItem;
    private View mShadow1, mShadow2;
    private View mRootView;
    /**
     * Most recently focused tile; requestFocus position 0 returns focus here.
     */
    private ItemLoginView mLastFocusedView;
    /**
     * Tile that may have been scaled directly by setDefaultFocusView. The first focus loss resets
     * it to 1 and clears this field.
     */
    private ItemLoginView mDefaultFocusView;

    private Animation mItemAnimation;

    private OnFragmentLifeCycleListener mLifeCycleListener;
    /**
     * -1 means no pending focus request; onViewCreated also needs a non-zero mNextFocusUpId before
     * it replays one.
     */
    private int mPendingPos = -1;
    private int mNextFocusUpId;

    protected ISwitchToQrFragmentListener mListener;

    private View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // Any view whose id is not login_item_1 is paired with mShadow2.
                View viewShadow = (v.getId() == R.id.login_item_1)? mShadow1 : mShadow2;
                // The shadow is raised first and the tile second, so the tile draws above its
                // shadow.
                viewShadow.bringToFront();
                v.bringToFront();
                triggerItemAnim(v, viewShadow);
                mLastFocusedView = (ItemLoginView) v;
            } else {
                // Both shadows are hidden whichever tile lost focus.
                mShadow1.clearAnimation();
                mShadow1.setVisibility(View.GONE);
                mShadow2.clearAnimation();
                mShadow2.setVisibility(View.GONE);
                if (mDefaultFocusView != null) {
                    // A scale set directly on the view outlives clearAnimation, so it is undone
                    // here explicitly.
                    mDefaultFocusView.setScaleX(1f);
                    mDefaultFocusView.setScaleY(1f);
                    mDefaultFocusView = null;
                }
                // Clearing the fill-after animation returns the tile to its normal size.
                v.clearAnimation();
            }
            ((ItemLoginView) v).showBorderImage(hasFocus);
        }
    };

    protected View initUI(LayoutInflater inflater, ViewGroup container) {
        TvLog.logV(TAG, "initUI"); 
        View view = inflater.inflate(R.layout.two_item_layout, container, false);
        mTitleView = (TextView) view.findViewById(R.id.title);

        mFirstLoginItem = (ItemLoginView) view.findViewById(R.id.login_item_1);
        mSecondLoginItem = (ItemLoginView) view.findViewById(R.id.login_item_2);

        mShadow1 = view.findViewById(R.id.shadow2);
        mShadow2 = view.findViewById(R.id.shadow1);
        // Makes the first focus loss reset the first tile's scale.
        mDefaultFocusView  = mFirstLoginItem;
        setBtnFocusChangeListener(mFocusChangeListener);
        return view;
    }

    private void setBtnFocusChangeListener(View.OnFocusChangeListener l) {
        mFirstLoginItem.setOnFocusChangeListener(l);
        mSecondLoginItem.setOnFocusChangeListener(l);
    }

    /**
     * Scales the tile directly instead of animating it, which is why the focus-loss branch resets
     * mDefaultFocusView.
     */
    private void setDefaultFocusView(ItemLoginView defaultFocusView) {
        if (defaultFocusView != null) {
            defaultFocusView.setScaleX(ZOOM_FACTOR);
            defaultFocusView.setScaleY(ZOOM_FACTOR);
            defaultFocusView.bringToFront();
            defaultFocusView.showBorderImage(true);
            mShadow1.setVisibility(View.VISIBLE);
            defaultFocusView.requestFocus();
        }
    }

    private void triggerItemAnim(View view, View viewShadow) {
        if (mItemAnimation == null) {
            // One animation is built lazily and shared by both tiles. It grows the tile from 1.0
            // to 1.2 around its centre over 200 ms, and fill-after holds it at 1.2 until the
            // animation is cleared on focus loss.
            mItemAnimation = new ScaleAnimation(1.0f, ZOOM_FACTOR, 1.0f, ZOOM_FACTOR, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            mItemAnimation.setFillAfter(true);
            mItemAnimation.setDuration(ZOOM_ANIMATION);
        }
        // A fresh fade is created on each call, so each shadow fades from 0 to 1 over the same 200
        // ms.
        final AlphaAnimation a = new AlphaAnimation(0f, 1f);
        a.setDuration(ZOOM_ANIMATION);
        viewShadow.setVisibility(View.VISIBLE);
        viewShadow.startAnimation(a);
        view.startAnimation(mItemAnimation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TvLog.logV(TAG, "onCreateView"); 
        // The root view outlives view re-creation; a reused root must leave its former parent
        // before being returned, since a view can have only one parent.
        if (mRootView == null) {
            mRootView = initUI(inflater, container);
        } else {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        }
        // Runs on every onCreateView, so subclasses set content and click listeners again each
        // time.
        setLoginItemContent();
        return mRootView;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
        if (mLifeCycleListener!=null) {
        	mLifeCycleListener.onViewCreated(this);
        }
        // Replays a request that requestFocus saved before the tiles existed. A saved request
        // whose nextFocusUpId was 0 is dropped, because that is also the "unset" value.
        if (mPendingPos != -1 && mNextFocusUpId!=0) {
        	requestFocus(mNextFocusUpId, mPendingPos);
        	mPendingPos = -1;
        	mNextFocusUpId = 0;
        }
    }
    
    @Override 
    public void onResume() {
    	TvLog.logV(TAG, "onResume");
    	super.onResume();
    }
    
    @Override
    public void onPause() {
    	TvLog.logV(TAG, "onPause");
    	super.onPause();
    }
    
    @Override
    public void onDestroyView() {
    	TvLog.logV(TAG, "onDestroyView");
    	super.onDestroyView();
    }
    
    protected void setLoginItemContent() {
    }

    public void setSwitchToQrFragmentListener(ISwitchToQrFragmentListener l) {
        mListener = l;
    }
    
	/**
	 * Position 0 restores the last focused tile, or the first tile if none; 1 focuses the first
	 * tile and 2 the second. Any other value only sets the up target. Returns true in every case.
	 */
	public boolean requestFocus(int nextFocusUpId, int focusPosition) {
		TvLog.logV(TAG, "requestFocus focusPosition="+focusPosition);
		if (mFirstLoginItem != null && mSecondLoginItem != null) {
			TvLog.logV(TAG, "requestFocus 1");
			mFirstLoginItem.setNextFocusUpId(nextFocusUpId);
			mSecondLoginItem.setNextFocusUpId(nextFocusUpId);
			switch (focusPosition) {
			case 0:
				ItemLoginView c = (mLastFocusedView != null) ? mLastFocusedView : mFirstLoginItem;
				c.requestFocus();
				break;
			case 1:
				mFirstLoginItem.requestFocus();
				break;
			case 2:
				mSecondLoginItem.requestFocus();
			default:
				break;
			}
		} else {
			// The tiles are not built yet, so the request is saved for onViewCreated; a later call
			// overwrites an earlier one.
			mNextFocusUpId = nextFocusUpId;
			mPendingPos = focusPosition;
		}
		return true;
	}
	
	/**
	 * False while the tiles do not exist yet.
	 */
	public boolean isFirstChildFocused() {
		return (mFirstLoginItem != null && mFirstLoginItem.isFocused());
	}
	
	public boolean isLastChildFocused() {
		return (mSecondLoginItem != null && mSecondLoginItem.isFocused());
	}
    
    public void setOnFragmentLifeCycleListener(OnFragmentLifeCycleListener l){
		this.mLifeCycleListener = l;	
	}
}
