/*
 * Builds one focusable tile on a settings page from a SetInfo record. It inflates the item layout,
 * fills in the icon and title, shows an update dot or a pending-update count for certain ids, and
 * wires up focus and click handling. On focus the inner layout scales up, switches to the
 * highlighted icon, shows a border, writes its index to SettingFragment.focusIndex and notifies
 * the MoveListen; losing focus undoes the visual changes. Only the four-argument constructor runs
 * initUi, and setIndex should be called before the tile can gain focus so the shared focus index
 * is correct.
 */
package com.tencent.tvgamehall.hall.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.tlog.TLogReporter;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.ui.pages.setting.SettingFragment;
import com.tencent.tvgamehall.hall.util.HallOPTUiUtil;
import com.tencent.tvgamehall.helper.AppManager;
import com.tencent.tvgamehall.update.TvGameHallUpdate;

public class SettingItem extends LinearLayout {
    private final String TAG = "SettingItem";

    private int index;

    private ScaleAnimation mItemAnimation;
    protected View mRootView = null;
    private SettingFragment.SetInfo setInfo;

    private Context context;

    private SettingFragment.MoveListen moveListen;
    private TextView settingInfoText;
    private LinearLayout settingItemLayout;
    private TextView setTitle;
    private ImageView flagImg;
    private View setSelectedBorderView;
    private ImageView settingMessageRed;
    /**
     * Field initializers run after the LinearLayout constructor returns, so getResources is usable
     * here, and the value is ready before initUi reads it.
     */
    private int itemMarginRight = getResources().getDimensionPixelSize(R.dimen.category_item_margin_right);
    /**
     * Focused tiles grow to 115% of their size over ZOOM_ANIMATION milliseconds (300).
     */
    private final float ZOOM_FACTOR = 1.15f;
    private final int ZOOM_ANIMATION = 300;

    public SettingItem(Context context, SettingFragment.SetInfo setInfo, AttributeSet params,
                       SettingFragment.MoveListen moveListen) {
        super(context);
        this.context = context;
        this.setInfo = setInfo;
        initUi();
        // This is assigned after initUi, but the focus listener reads it only when focus arrives,
        // which happens after construction finishes.
        this.moveListen = moveListen;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public SettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initUi() {
        // Inflating with a null root leaves the view without layout params; addView then gives it
        // default LinearLayout.LayoutParams, which is why the cast below succeeds.
        mRootView = inflate(getContext(), R.layout.activity_setting_item,
                null);

        addView(mRootView);
        LayoutParams mImgViewParams = (LinearLayout.LayoutParams) mRootView.getLayoutParams();
        // The params object is changed in place before layout, so the right margin spaces this
        // tile from the next one without another setLayoutParams call.
        mImgViewParams.rightMargin = itemMarginRight;
        settingItemLayout = (LinearLayout) mRootView.findViewById(R.id.setting_item);

        // This is an optional background colour override. Color.parseColor throws on a string it
        // cannot parse, and the catch keeps the layout's own background in that case.
        if(!TextUtils.isEmpty(HallOPTUiUtil.setBackgroundColor)) {
            try {
                mRootView.findViewById(R.id.set_item_framelayout).setBackgroundColor(Color.parseColor(HallOPTUiUtil.setBackgroundColor));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        settingInfoText = (TextView) mRootView.findViewById(R.id.setting_info_text);
        flagImg = (ImageView) mRootView.findViewById(R.id.setting_img);
        setTitle = (TextView) mRootView.findViewById(R.id.setting_item_name);
        setSelectedBorderView = mRootView.findViewById(R.id.set_selected_border);
        settingMessageRed = (ImageView) mRootView.findViewById(R.id.setting_message_red);

        flagImg.setBackgroundResource(setInfo.image);
        setTitle.setText(setInfo.title);
        TvLog.log(TAG, "setInfo.title = " + setInfo.title,
                false);
        TvLog.log(TAG, "TvGameHallUpdate.isUpdat" + TvGameHallUpdate.isUpdat,
                false);
        // The red dot appears only on the tile with id 1, and only while TvGameHallUpdate.isUpdat
        // equals 2.
        if (setInfo.id == 1
                && TvGameHallUpdate.isUpdat == 2) {
            settingMessageRed.setVisibility(View.VISIBLE);
        }
        // On the tile with id 8, a count of 3 shows "3 款游戏需要更新". The count is fetched once for the
        // check and again for the text.
        if(setInfo.id == 8 && AppManager.getInstance().getNeedUpdateAppCount() > 0){
            settingInfoText.setVisibility(VISIBLE);
            settingInfoText.setText(AppManager.getInstance().getNeedUpdateAppCount()+" 款游戏需要更新");
        }
        // Focus and click are handled on the inner setting_item layout, not on this wrapper, so
        // the scale animation applies to that inner layout.
        settingItemLayout
                .setOnFocusChangeListener(new OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View item, boolean focus) {
                        if (focus) {
                            triggerItemAnim(item);
                            flagImg.setBackgroundResource(setInfo.imageBg);
                            setSelectedBorderView.setVisibility(View.VISIBLE);
                            // focusIndex is a static field, so the most recently focused tile
                            // overwrites the value for every tile.
                            SettingFragment.focusIndex = index;
                            moveListen.onMove(item);
                        } else {
                            viewClearAnimation(item);
                            flagImg.setBackgroundResource(setInfo.image);
                            setSelectedBorderView.setVisibility(View.GONE);
                        }
                    }
                });
        // The item id is captured once here; later changes to setInfo do not alter which screen
        // opens.
        settingItemLayout.setOnClickListener(new ItemClick(setInfo.id));

    }

    /**
     * The ScaleAnimation is built on first use and then reused. It scales from 1 to 1.15 about the
     * view's centre, and fillAfter keeps the view enlarged until viewClearAnimation clears it.
     */
    public void triggerItemAnim(View view) {
        TvLog.log(TAG, "triggerItemAnim view= " + view,
                false);
        if (view != null) {
            if (mItemAnimation == null) {

                mItemAnimation = new ScaleAnimation(1, ZOOM_FACTOR, 1, ZOOM_FACTOR,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                        0.5f);
                mItemAnimation.setFillAfter(true);
                mItemAnimation.setDuration(ZOOM_ANIMATION);
                view.startAnimation(mItemAnimation);
            } else {
                view.startAnimation(mItemAnimation);
            }

        }
    }

    /**
     * Maps an item id to an activity launch: ids 1, 2 and 4 to 8 each open their own screen, while
     * 3 and any other value fall through and do nothing. FLAG_ACTIVITY_NEW_TASK lets the stored
     * context start an activity even when it is not an Activity.
     */
    public class ItemClick implements OnClickListener {
        public int id;

        public ItemClick(int id) {
            this.id = id;
        }

        @Override
        public void onClick(View v) {
            switch (id) {
                case 1: // 软件更新
                    // Only ids 1 and 5 report a click event, and they do so before starting the
                    // activity.
                    TLogReporter.reportTvHallClick(TLogReporter.TVClickEvent.ClickHallUpdate);
                    context.startActivity(new Intent(context,
                            SettingPageUpdateTvHallActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    break;
                case 2:
                    context.startActivity(new Intent(context,
                            OptimizeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    break;
                case 4:
                    context.startActivity(new Intent(context,
                            AppPermitActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    break;
                case 5:
                    TLogReporter.reportTvHallClick(TLogReporter.TVClickEvent.ClickAboutActivity);
                    context.startActivity(new Intent(context,
                            ContactUsActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    break;
                case 6:
                    context.startActivity(new Intent(context,
                            HandleIntroductionActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    break;
                case 7:
                    context.startActivity(new Intent(context,
                            AboutUsActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    break;
                case 8:
                    context.startActivity(new Intent(context,
                            GameManagerActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Starts cls with the stored context and no intent flags, unlike the launches in ItemClick.
     */
    public void intentClass(Class<?> cls) {
        Intent intent = new Intent(context, cls);
        context.startActivity(intent);
    }

    /**
     * Clearing the animation drops the enlarged state that fillAfter kept, so the view returns to
     * normal size; a null view is ignored.
     */
    public void viewClearAnimation(View view) {
        TvLog.log(TAG, "viewClearAnimation view = "
                + view, false);
        if (view != null) {
            view.clearAnimation();
        }
    }
}
