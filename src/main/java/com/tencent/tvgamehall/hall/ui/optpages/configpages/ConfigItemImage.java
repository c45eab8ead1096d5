/*
 * A configurable page tile that shows an image file stored in the app's "Resources/" download
 * directory. The base class supplies optConfigInfo. updateUI draws the normal image (img) and, for
 * focusable items, installs a click listener that passes the info to toAction; setSelection swaps
 * in the selected-state image (imgSelect). While optConfigInfo is null, both only show a toast.
 * Both go through changeImage, which leaves the current image in place when the file is missing or
 * cannot be decoded.
 */
package com.tencent.tvgamehall.hall.ui.optpages.configpages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.FilePathHelper;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.R;

import java.io.File;

public class ConfigItemImage extends OPTConfigItemBase {
    private final String TAG = ConfigItemImage.class.getSimpleName();

    private View mRootView = null;

    private ImageView mItemImage = null;

    private String downloaPath = "";

    public ConfigItemImage(Context context) {
        super(context);
        // Paths are built by plain concatenation: download path for 0L + "Resources/" + the
        // configured file name, e.g. img "a.png" gives "<download path>Resources/a.png".
        downloaPath = FilePathHelper.getInstance().getDownloadFilePath(0L) + "Resources/";
        initUI();
    }

    @Override
    public void updateUI() {
        TvLog.log(TAG, "updateUI", true);
        if (optConfigInfo != null && mItemImage != null) {
            TvLog.log(TAG, "updateUI mItemImage = " + mItemImage + " image = " + optConfigInfo.img, true);
            String imagePath = downloaPath + optConfigInfo.img;
            changeImage(imagePath);
            if (optConfigInfo.isFocusable) {
                setOnClickListener(new MyOnClickListener());
            }
        } else
            Util.ShowToast(getContext(), "updateUI ConfigItemTest err info or mItemImage is null");
    }

    @Override
    public void setSelection() {
        TvLog.log(TAG, "setSelection", true);
        // An empty imgSelect only shows a toast and keeps the current image.
        if (optConfigInfo != null && mItemImage != null && !optConfigInfo.imgSelect.equals("")) {
            TvLog.log(TAG, "updateUI mItemImage = " + mItemImage + " select image = " + optConfigInfo.imgSelect , true);
            String imagePath = downloaPath + optConfigInfo.imgSelect;
            changeImage(imagePath);
        } else
            Util.ShowToast(getContext(), "setSelection ConfigItemTest err mItemBackgound = null");
    }

    private void initUI() {
        mRootView = inflate(getContext(), R.layout.opt_config_item_image, null);
        addView(mRootView);
        mItemImage = (ImageView) mRootView.findViewById(R.id.opt_config_item_image);
        // Blocking descendant focus keeps focus on the tile itself rather than the inner
        // ImageView, so selection and click act on the item.
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    private class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (optConfigInfo != null)
                toAction(optConfigInfo);
            else
                TvLog.log(TAG, "onClick optConfigInfo is null", false);
        }
    }

    private void changeImage( String imagePath) {
        if (mItemImage == null) {
            TvLog.log(TAG, "changeImage : mItemImage is null.",false);
            return;
        }
        File file = new File(imagePath);
        // A missing file or a failed decode is only logged; the previously shown bitmap stays.
        if(file.exists()) {
            Bitmap bm = null;
            try {
                bm = BitmapFactory.decodeFile(imagePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(bm != null)
                mItemImage.setImageBitmap(bm);
            else {
                TvLog.log(TAG, "changeImage : " + imagePath + " is not image file.",false);
            }
        } else {
            TvLog.log(TAG, "changeImage : " + imagePath + " is not exist.",false);
        }
    }

}
