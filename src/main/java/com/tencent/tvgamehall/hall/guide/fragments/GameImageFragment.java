/*
 * Fragment that shows a guide image whose URL arrives in the "key_guide_image_url" argument. If
 * BigBitmapCacheManager returns a cached bitmap at once, it is shown directly. Otherwise an
 * animated progress view runs until the listener delivers the bitmap. The main-thread Handler
 * defines no message cases, and onDetach clears anything queued on it.
 */
package com.tencent.tvgamehall.hall.guide.fragments;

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
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.helper.thumbnail.BigBitmapCacheManager;
import com.tencent.tvgamehall.helper.thumbnail.OnGetBitmapListener;

public class GameImageFragment extends Fragment {

    private static final String TAG = "ShowGuideImageFragment";
    AnimationDrawable animationDrawable;
    ImageView iv, tv;
    /**
     * Returns "" rather than null when there are no arguments or the key is absent.
     */
    private String getStringArgument(String key) {
        Bundle args = getArguments();
        String str = "";
        if (args != null) {
            str = args.getString(key, "");
        }
        TvLog.log(TAG, "getStringArgument key="+key+" imageUrl=" + str, false);
        return str;
    }

    FrameLayout view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TvLog.log(TAG, "onCreateView", true);
        View rootView = inflater.inflate(R.layout.guide_image_fragment, container, false);
        
        iv = (ImageView) rootView.findViewById(R.id.progress);
        tv = (ImageView) rootView.findViewById(R.id.tv);
        String guideImageURL = getStringArgument("key_guide_image_url");
        Bitmap bitmap = null;
        // An empty URL skips the lookup entirely, so only the progress animation is shown.
        if (guideImageURL != null && !guideImageURL.equals("")) {
            bitmap = BigBitmapCacheManager.getInstance().getThumbnail(guideImageURL, listener);
        }
        if (bitmap != null) {
            iv.setVisibility(View.GONE);
            tv.setVisibility(View.VISIBLE);
            tv.setImageBitmap(bitmap);
        } else {
            iv.setVisibility(View.VISIBLE);
            tv.setVisibility(View.GONE);
            // The layout must give the progress view an AnimationDrawable background; any other
            // drawable type makes this cast throw.
            animationDrawable = (AnimationDrawable) iv.getBackground();
            animationDrawable.start();
        }

        
        return rootView;
    }
    
    /**
     * Swaps the progress view for the image once a bitmap arrives; a failed or null result leaves
     * the animation running. The iv check makes a callback that arrives before onCreateView do
     * nothing.
     */
    OnGetBitmapListener listener = new OnGetBitmapListener() {
        
        @Override
        public void onGetThumbnail(int reqId, boolean isSuccess, String pathFromNet, Bitmap bitmap) {
            TvLog.log(TAG, "onGetThumbnail isSuccess:" + isSuccess, false);
            if (iv != null && bitmap != null) {
                iv.setVisibility(View.GONE);
                tv.setVisibility(View.VISIBLE);
                tv.setImageBitmap(bitmap);
            }
        }
    };
 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TvLog.log(TAG, "onCreate", false);
        
    }

    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    };
    
    @Override
    public void onDetach() {
        super.onDetach();
        // Passing null removes every pending message and callback, so none of them runs after the
        // fragment is detached.
        mHandler.removeCallbacksAndMessages(null);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        TvLog.log(TAG, "onDestroy", false);
    }
}
