/*
 * One row of a game's ranking list, showing rank, nickname, score and avatar, with the viewing
 * account's own row highlighted. The constructor takes that account's uin and inflates the row.
 * initData stores a GameHotInfo and update renders it, so update must follow initData or it only
 * shows an error toast. Avatars come from ThumbnailManager: a cached bitmap is shown at once, and
 * otherwise the listener fills it in later.
 */
package com.tencent.tvgamehall.hall.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.bgservice.gamehotinfo.GameHotInfo;
import com.tencent.tvgamehall.helper.thumbnail.OnGetBitmapListener;
import com.tencent.tvgamehall.helper.thumbnail.ThumbnailManager;

public class GameHotInfoItemView extends LinearLayout {
	private final String TAG = GameHotInfoItemView.class.getSimpleName();
	private long mUin;
	private View mRootView = null;
    private TextView hotIndexView;
    private ImageView userIconView;
    private TextView userNameView;
    private TextView userScoreView;
    
    private GameHotInfo mGameHotInfo;
	
	public GameHotInfoItemView(long uin, Context context) {
		super(context);
		mUin=uin;
		initUI();
	}
	
	protected void initUI()
	{
		mRootView = inflate(getContext(), R.layout.game_rank_list_item, null);
		addView(mRootView);
		hotIndexView = (TextView) mRootView.findViewById(R.id.game_rank_item_index);
		userIconView = (ImageView) mRootView.findViewById(R.id.game_rank_item_user_icon);
		userNameView = (TextView) mRootView.findViewById(R.id.game_rank_item_user_name); 
		userScoreView = (TextView) mRootView.findViewById(R.id.game_rank_item_user_score);
	}
	
	public void initData(GameHotInfo info)
	{
        TvLog.log(TAG, "initData", true);
        if(info != null) {
        	mGameHotInfo = info;
        } else {
            // A null info keeps any previously stored record.
            Util.ShowToast(getContext(), "initData GameHotInfoItemView err info == null");
        }
	}
	
	public void update() {
        TvLog.log(TAG, "update", true);
        if(mGameHotInfo != null) {
			int rank = mGameHotInfo.getScoreRanking();
			try {
				// Ranks print with at least two digits, for example 7 as "07" and 12 as "12".
				hotIndexView.setText(String.format("%02d", rank));
				if (rank <= 3) {
					// 1/2/3名的名次的背景加颜色
					hotIndexView.setBackgroundColor(0xff66cd00);
				}
				userNameView.setText(mGameHotInfo.getUserNick());

				// Thousands separators are added by reversing. "1234567" becomes "7654321", commas
				// go in at indices 3 and 7 ("765,432,1"), and reversing back gives "1,234,567".
				// The index steps by 4 because each comma shifts the rest by one, and scores of
				// three digits or fewer stay unchanged.
				String c = mGameHotInfo.getUserScore();
				StringBuilder sb = new StringBuilder(c);
				sb.reverse();
				for (int i = 3; i < sb.length(); i += 4) {
					sb.insert(i, ',');
				}
				sb.reverse();
				c = sb.toString();
				userScoreView.setText(c);
				// 设置用户头像
				setDetailImage(mGameHotInfo.getUserIcon());
				String gameuin = mGameHotInfo.getUin();
				// The record's uin string is compared with the decimal form of the stored account,
				// so an account of 10001 matches "10001".
				if (gameuin != null && gameuin.equals(Long.toString(mUin))) {
					// 高亮本人账号的记录
					userNameView.setTextColor(0xff66cd00);
					userScoreView.setTextColor(0xff66cd00);
				}
			} catch (NullPointerException e) {
				TvLog.logErr(TAG, "NullPointerException=" + e.toString(), true);
			}
		} else {
			Util.ShowToast(getContext(), "update GameHotInfoItemView err info == null");
		}
	}
	

    /**
     * 获取用户的头像图标</br>
     * 设置图片需要调用设置回调函数
     * 
     * @param userIconUrl
     *            用户icon获取的连接
     */
    private void setDetailImage(String userIconUrl) {
    	if (userIconUrl != null) {
    		// Every "&s=40" in the URL becomes "&s=100"; URLs without it pass unchanged.
    		userIconUrl =  userIconUrl.replace("&s=40", "&s=100");
    	}
    	TvLog.log(TAG, "setDetailImage userIconView= " + userIconView + " userIconUrl=" + userIconUrl, false);
        // A null URL leaves the current avatar untouched, including one from an earlier record.
        if (userIconUrl != null) {
            Bitmap bitmap = ThumbnailManager.getThumbnail(userIconUrl, mOnGetThumbnailListener);
            if (bitmap != null) {
                // 设置图片
            	userIconView.setImageBitmap(bitmap);
            } else {
            	userIconView.setImageResource(R.drawable.detailrank_usericon);
            }
        }
    }
    
    private OnGetBitmapListener mOnGetThumbnailListener = new OnGetBitmapListener() {
        @Override
        public void onGetThumbnail(int transID, boolean isSuccess, String url, Bitmap bmp) {
            // The callback applies whatever bitmap arrives, falling back to the default avatar
            // when the load returns none.
            if (bmp != null) {
            	userIconView.setImageBitmap(bmp);
            } else {
            	userIconView.setImageResource(R.drawable.detailrank_usericon);
            }
        }
    };
    
}
