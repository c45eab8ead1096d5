/*
 * Hosts the game box screen: it inflates a layout whose FocusParentLayout keeps a fixed view at
 * child 0, then gets one GameItemFirstView per app from AppManager and a small spacer view after
 * them. update(mode) rebuilds that list. When the box is empty, it compares two cached hash
 * strings with the ones in shared preferences and skips the rebuild if neither changed. When no
 * apps come back, it shows either the retry layout or, on channel 1004, a developer message. The
 * retry button shows a progress dialog and asks AppManager for app info, and update dismisses the
 * dialog. Focus, mouse and package-name lookups are passed to the focus parent, with item
 * positions counted from child 1.
 */
package com.tencent.tvgamehall.hall.ui.gamebox;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.data.AppInfoEx;
import com.tencent.common.util.TencentSharePrefence;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.hall.util.CustomProgressDialog;
import com.tencent.tvgamehall.hall.widget.FocusParentLayout;
import com.tencent.tvgamehall.helper.AppManager;
import com.tencent.tvgamehall.helper.MouseFocusManager;

import java.util.List;

/**
 * 游戏盒子界面
 *
 */
public class HallGameBoxLayout extends FrameLayout {

	public static final String TAG = HallGameBoxLayout.class.getSimpleName();

	private LinearLayout loadingErrorLayout; /* 设备加载资源失败展示 */
	private Button tryloadButton;
	/**
	 * Created lazily by startProgressDialog and set back to null on dismiss, so each show after a
	 * stop builds a new dialog with the new message.
	 */
	private CustomProgressDialog progressDialog = null;
	private FocusParentLayout mFocusParentView;
	private TextView developer_msg;	//开发者频道下显示的内容
	private View mFragmentView = null;

	public HallGameBoxLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI();
	}

	/**
	 * Hashes of the last built app set and app info; update compares them with the "AppSetMD5" and
	 * "AppInfoMD5" preference values, and an empty value forces a rebuild.
	 */
	public String appSetMD5 = "";

	public String appInfoMD5 = "";

	/**
	 * UI初始化
	 */
	public void initUI() {
		TvLog.log(TAG, "HallGameBoxLayout  initUi()", false);

		// Inflated with no parent and then added, so the fragment view becomes a child of this
		// frame.
		mFragmentView = inflate(getContext(), R.layout.fragment_gamebox, null);
		this.addView(mFragmentView);
		mFocusParentView = (FocusParentLayout) mFragmentView.findViewById(R.id.focus_parent_view);
		mFocusParentView.setDefineScaleSize(1.22f);
		loadingErrorLayout = (LinearLayout) mFragmentView.findViewById(R.id.loading_error_layout);
		tryloadButton = (Button) mFragmentView.findViewById(R.id.tryload_button);

		developer_msg = (TextView) mFragmentView.findViewById(R.id.developer_msg);
		// On channel 1004 the developer message replaces the load-error layout from the start.
		if(Util.getChannelId()==1004){
			developer_msg.setVisibility(View.VISIBLE);
			loadingErrorLayout.setVisibility(View.GONE);
		}
		tryloadButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The error layout is hidden before the request; the dialog stays up until
				// update() runs and calls stopProgressDialog.
				loadingErrorLayout.setVisibility(View.GONE);

				startProgressDialog(getResources().getString(
						R.string.progressloading_msg));
				AppManager.getInstance().foregroundReqAppInfos();
			}
		});
	}
	
	public void startProgressDialog(String title) {
		// The message is set only when the dialog is created; calling again while one exists shows
		// it again with its old text.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(getContext());
			progressDialog.setMessage(title);
		}

		if (progressDialog != null) {
			progressDialog.show();
		}
	}

	public void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public void performPackageName(String packageName,boolean isPerformClick){
		// Child 0 is the fixed view, so item i is read at i+1; the last pass reads one past the
		// end, where getChildAt returns null and instanceof skips it. Example: with children
		// [fixed, A, B, spacer], B matches at i=1 and setFocus(1) is called.
		for(int i=0;i<mFocusParentView.getChildCount();i++){
			View view = mFocusParentView.getChildAt(i+1);
			if(view instanceof GameItemFirstView){
            	String mPackageName = ((GameItemFirstView)view).getPackageName();
            	if(android.text.TextUtils.equals(mPackageName, packageName)){
            		TvLog.log(TAG, "performClick game packageName:"+mPackageName+"  i="+i, false);
            		// Focus moves whether or not the click is performed, and only the first match
            		// is handled because of the break.
            		if(isPerformClick){
            		((GameItemFirstView)view).performClick();
            		}
            		setFocus(i);
            		break;
            	}
            }
		}
	}
	
	/**
	 * 从服务端返回数据出错时  显示布局，主要用于 开发者频道
	 */
	public void setLoadErrorVisible(){
		// Channel 1004 reads list 3 and other channels list 0; a non-empty list hides the error
		// layout, otherwise channel 1004 shows the developer message and the rest show the retry
		// layout.
		List<AppInfoEx> datas = null;
		//开发者频道下显示的内容
		if (Util.getChannelId() == 1004) {
			datas = AppManager.getInstance().getShowAppList(3);
		}else {
			datas = AppManager.getInstance().getShowAppList(0);
		}
		TvLog.log(TAG,"HallGameBoxLayout setLoadErrorVisible datas="+datas,false);
		if(datas!= null && !datas.isEmpty()){
			loadingErrorLayout.setVisibility(View.GONE);
		}else{
			if(Util.getChannelId()==1004){
			developer_msg.setVisibility(View.VISIBLE);
			loadingErrorLayout.setVisibility(View.GONE);
			}else{
				developer_msg.setVisibility(View.GONE);
				loadingErrorLayout.setVisibility(View.VISIBLE);
			}
		}
		TvLog.log(TAG,"loadingErrorLayout.getVisibility()="+loadingErrorLayout.getVisibility(),false);
	}
	
	/**
	 * 去掉开发者提示信息
	 */
	public void setDeveloperVisible(){
		developer_msg.setVisibility(View.GONE);

	}
	
	/**
	 * 设置开发者提示信息
	 * @param text
	 */
	public void setDevText(String text){
		TvLog.log(TAG,"setDevText  text = "+text,false);
		// Empty or null text leaves the message's current text and visibility as they were.
		if(!TextUtils.isEmpty(text)){
			developer_msg.setVisibility(View.VISIBLE);
			developer_msg.setText(text);
		}
		
	}
	
	public void updateChangeState(String packageName){
		// Uses the same i+1 offset as performPackageName, but updates every item with the package,
		// not only the first.
		for(int i=0;i<mFocusParentView.getChildCount();i++){
			View view = mFocusParentView.getChildAt(i+1);
			if(view instanceof GameItemFirstView){
            	String mPackageName = ((GameItemFirstView)view).getPackageName();
            	if(android.text.TextUtils.equals(mPackageName, packageName)){
            		((GameItemFirstView)view).update();
            	}
            }
		}
	}
	
	/**
	 * 手柄控制聚焦某个位置游戏ICON
	 * @param index
	 */
	public void setFocus(final int index){
		// Posted so the change runs after pending layout work; index is an item position shifted
		// by the start index, e.g. index 0 with start index 1 focuses child 1.
		mFocusParentView.post(new Runnable(){

			@Override
			public void run() {
				removeFocus();
				TvLog.log(TAG, "index="+index+"   mFocusParentView.getStartIndex()="+mFocusParentView.getStartIndex(),false);
				mFocusParentView.setFocusChild(index+mFocusParentView.getStartIndex());
			}
		});
		
	}

	/**
	 * 重置游戏数据MD5
	 */
	public void resetMD5() {
		// Empty values make the next update on an empty box rebuild instead of returning early.
		appSetMD5 = "";
		appInfoMD5 = "";
	}

	/**
	 * 游戏盒子UI更新
	 *
	 * @param mode
	 */
	public void update(int mode) {
		TvLog.log(TAG, "update mode="+mode, false);
		// Ends any loading dialog started by the retry button.
		stopProgressDialog();
		loadingErrorLayout.setVisibility(View.GONE);
		List<AppInfoEx> datas = null;

		TvLog.log(TAG, "mFocusParentView.getChildCount()=" + mFocusParentView.getChildCount(), false);
		// A filled box is always cut back to its fixed child 0 and rebuilt, with no hash check.
		if (mFocusParentView.getChildCount() > 1) {
			View FirstView = mFocusParentView.getChildAt(0);
			mFocusParentView.removeAllViews();
			mFocusParentView.addView(FirstView);
			mFocusParentView.initFocus();
		} else {
			String tsAppSetMd5 = TencentSharePrefence.getInstance(HallApplication.getApplication()).getString("AppSetMD5", "");
			String tsAppInfoMd5 = TencentSharePrefence.getInstance(HallApplication.getApplication()).getString("AppInfoMD5", "");
			// Only an empty box reaches this check; it rebuilds when either cached hash is empty
			// or differs from the stored one, and otherwise just makes sure the box has focus and
			// returns.
			if (TextUtils.isEmpty(appSetMD5) || TextUtils.isEmpty(appInfoMD5) || !appSetMD5.equals(tsAppSetMd5) || !appInfoMD5.equals(tsAppInfoMd5)) {
				appSetMD5 = tsAppSetMd5;
				appInfoMD5 = tsAppInfoMd5;
				TvLog.log("HallGameBoxLayout", "update(int mode)", false);
			} else {
				TvLog.log(TAG, "appSetMD5==tsAppSetMd5,appSetMD5=appSetMD5", true);
				if (!mFocusParentView.hasFocus()) {
					mFocusParentView.requestFocus();
				}
				return;
			}
		}
		// Mode 4 loads no list, so datas stays null; the box is left empty, with the login prompt
		// on channel 1004.
		if(mode != 4){
			datas = AppManager.getInstance().getShowAppList(mode);
		}
		//开发者频道下显示的内容
		if(Util.getChannelId()==1004 ){
			if(datas!= null && !datas.isEmpty()){
				setDeveloperVisible();
			}else{
				if(mode != 4){
				setDevText("暂无游戏，通过开发者平台生成游戏配置");
				}else{
					setDevText("请扫描连接并且登录后拉取列表");
				}
			}
		}
		
		if (datas != null) {
			TvLog.log(TAG, "datas.toString()" + datas.toString(), false);
		} else {
			TvLog.log(TAG, "datas is null ", false);
		}
		if (mFocusParentView.getChildCount() > 1) {
			if (datas != null) {
				int len = datas.size();

				for (int i = 0; i < len; i++) {
					View view = mFocusParentView.getChildAt(i + 1);
					if (view instanceof GameItemFirstView) {
						AppInfoEx app = datas.get(i);
						mFocusParentView.setVisibility(View.VISIBLE);
						((GameItemFirstView) view).update(app);
					}
				}
			}
		} else {
			mFocusParentView.setVisibility(View.VISIBLE);
			if ((datas != null) && (datas.size() > 0)) {
				mFocusParentView.setVisibility(View.VISIBLE);
				int size = datas.size();
				TvLog.log(TAG, "update size=" + size, false);
				for (int i = 0; i < size; i++) {
					AppInfoEx tempAppInfo = datas.get(i);
					// Null entries are skipped, so there can be fewer items than datas.size().
					if (null != tempAppInfo) {
						GameItemFirstView mGameItemFirstView = new GameItemFirstView(getContext(), null);
						mFocusParentView.addView(mGameItemFirstView);
						TvLog.log(TAG, "tempAppInfo=" + tempAppInfo + "     mFocusParentView.getVisibility()==" + mFocusParentView.getVisibility(), false);
						mGameItemFirstView.update(tempAppInfo);
						TvLog.log(TAG, "update list=" + tempAppInfo.getPackageName(),false);
					}
				}
				// An empty 50 by 50 layout is added after the items, so items fill children 1
				// through count minus 2.
				LinearLayout linearLayout = new LinearLayout(getContext());
				LinearLayout.LayoutParams tv_params = new LinearLayout.LayoutParams(50, 50);
				linearLayout.setLayoutParams(tv_params);
				mFocusParentView.addView(linearLayout);
				mFocusParentView.requestFocus();

			} else {
				TvLog.log(TAG, "appSet is null", false);
				// An empty box keeps nothing to reuse, so the next update builds it again.
				resetMD5();
				mFocusParentView.setVisibility(View.GONE);
				// On channel 1004 the developer message set above is shown instead of the retry
				// layout.
				if(Util.getChannelId()!=1004 ){
				loadingErrorLayout.setVisibility(View.VISIBLE);
				}

			}
		}

		if(datas != null && datas.size() > 0){	//第一次进入默认的获取焦点 设置
			// Posted so the new children are laid out before the first item takes focus; setFocus
			// posts again, so focus lands two message-queue turns later.
			mFocusParentView.post(new Runnable() {

				@Override
				public void run() {
					mFocusParentView.scrollBy(0, 0);
					setFocus(0);
				}
			});
		}
	}

	/**
	 * 当应用安装后通知调用更新UI，显示已安装文案
	 */
	public void updateInstalledUI(String focusPackageName) {
		int viewChildCount = mFocusParentView.getChildCount();
		// Scans from child 0; the fixed view and the spacer fail the instanceof test, and only
		// items whose stored app info has this package are marked installed.
		if (viewChildCount > 1 && focusPackageName != null) {
			for (int j = 0; j < viewChildCount; j++) {
				View view = mFocusParentView.getChildAt(j);
				if (view instanceof GameItemFirstView) {
					AppInfoEx tempAppInfo = ((GameItemFirstView) view).mAppInfo;
					if (null != tempAppInfo && tempAppInfo.getPackageName().equals(focusPackageName)) {
						((GameItemFirstView) view).updateInstalled();
					}
				}
			}
		}
	}

	/**
	 * 空间不足时重置各游戏条目的UI
	 */
	public void resetGameItemUIIfSpaceNotEnough() {
		int viewChildCount = mFocusParentView.getChildCount();
		// Resets every item that holds app info; a box with only the fixed child is left alone.
		if (viewChildCount > 1) {
			for (int j = 0; j < viewChildCount; j++) {
				View view = mFocusParentView.getChildAt(j);
				if (view instanceof GameItemFirstView) {
					AppInfoEx tempAppInfo = ((GameItemFirstView) view).mAppInfo;
					if (null != tempAppInfo) {
						((GameItemFirstView) view).resetUI();
					}
				}
			}
		}
	}

	public boolean checkFocus(int x, int y) {
		return mFocusParentView.onFocusMove(x, y);
	}

	public void onMouseClick(int x, int y) {
		TvLog.log(TAG, "X:" + x + " Y:" + y, false);
		mFocusParentView.onMouseClick(x, y);
	}

	/**
	 * 取消焦点
	 */
	public void removeFocus() {
		mFocusParentView.removeFocus();
	}

	public View getCurrentFocusView() {
		return mFocusParentView.getCurrentFocusView();
	}

	/**
	 * 处理鼠标移动事件
	 *
	 * @param mPointerCoordsArray
	 */
	public void onMouseDrag(MouseFocusManager.PointerCoords... mPointerCoordsArray) {
		mFocusParentView.onMouseDrag(mPointerCoordsArray);
	}

	/**
	 * 鼠标按下时，清除拖动数据
	 */
	public void onMouseActionDown(int x,int y) {
		// The coordinates are not used; only stored drag data is cleared.
		mFocusParentView.clearDragData();
	}
}
