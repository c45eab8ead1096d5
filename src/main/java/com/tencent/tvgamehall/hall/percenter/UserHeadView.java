/*
 * An ImageView subclass that adds nothing and only passes each of the three standard constructor
 * forms to its superclass.
 */
package com.tencent.tvgamehall.hall.percenter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class UserHeadView extends ImageView{
    public UserHeadView(Context context) {
        super(context);
    }

    public UserHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserHeadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
