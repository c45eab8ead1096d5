/*
 * Receives the hall's custom download-completed and download-failed broadcasts and looks up the
 * app by the id carried in the intent. It reports a success or failure event to TLogReporter,
 * choosing the update or the first-download event by the app's update type. On completion it
 * schedules a signature check of the downloaded file half a second later on the receiver's own
 * handler. On failure it shows a storage dialog for storage-related codes, a toast for most other
 * codes, and nothing for a fixed set of codes.
 */
package com.prilalia.providers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.tencent.common.data.AppInfo;
import com.tencent.common.tlog.TLogReporter;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.hall.ui.dialog.ConfirmMouseDialogActivity;
import com.tencent.tvgamehall.hall.ui.dialog.OnDialogClickListener;
import com.tencent.tvgamehall.helper.AppManager;
import com.tencent.tvgamehall.helper.GameApkDownloadHelper;

/**
 * 接收下载完成与下载失败消息的广播接收器
 */
public class DownloadSucOrFailReceiver extends BroadcastReceiver
{
	public static final String TAG = DownloadSucOrFailReceiver.class.getSimpleName();
	/**
	 * Bound to the looper of the thread that constructs the receiver; the delayed signature check
	 * runs on that looper.
	 */
	Handler handler = new Handler();
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// Only these two custom actions are handled; any other action falls through with no
		// effect.
		if (action.equals("android.intent.action.tencenttvgame.DOWNLOAD_COMPLETED"))
		{
			// A missing id defaults to 0, and an id of 0 later blocks the signature check.
			final long mId = intent.getLongExtra("extra_download_id", 0);
            final String filePath = intent.getStringExtra("extra_download_filename");
			Log.i(TAG, "ACTION_DOWNLOAD_COMPLETE" + mId);
			final AppInfo appInfo = AppManager.getInstance().getApp((int)mId);
			// If no app matches the id, nothing is reported and no check is scheduled.
			if (appInfo != null){
				String gameName = appInfo.getAppName();
				String tvGameID = Long.toString(appInfo.getTvGameId());
				String gameVersion = Integer.toString(appInfo.getVersionCode());
				// UpdateType.None is reported as a first download; any other update type is
				// reported as an update.
				if(appInfo.mUpdateType == AppInfo.UpdateType.None){
					TLogReporter.reportTvGameEvent(TLogReporter.TVGameEvent.DownloadGameSuccess.getValue(), gameName, tvGameID, gameVersion, 0, "NULL");
				}else{
					TLogReporter.reportTvGameEvent(TLogReporter.TVGameEvent.UpdateGameSuccess.getValue(), gameName, tvGameID, gameVersion, 0, "NULL");
				}
	            // The signature check needs both a real id and a file path, and it is posted to
	            // run 500 ms later instead of inline in onReceive.
	            if(mId != 0 && filePath!=null){
                	handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							GameApkDownloadHelper.getInstance().callCheckSignature(appInfo, filePath);
						}
					}, 500);
	            }
			}
			
		}else if (action.equals("android.intent.action.tencenttvgame.DOWNLOAD_OTHER"))
		{
			final long mId = intent.getLongExtra("extra_download_id", 0);
            // Status defaults to 0 when absent. Because 0 appears in neither status list below, a
            // missing status still produces the failure toast.
            int status = intent.getIntExtra("extra_download_status", 0);
			Log.i(TAG, "ACTION_DOWNLOAD_OTHER:mId" + mId+"status"+status);
			AppInfo appInfo = AppManager.getInstance().getApp((int)mId);
			if (appInfo != null){
				String gameName = appInfo.getAppName();
				String tvGameID = Long.toString(appInfo.getTvGameId());
				String gameVersion = Integer.toString(appInfo.getVersionCode());
				if(appInfo.mUpdateType == AppInfo.UpdateType.None){
					// The failure reason embeds the raw status; for example, status 1006 is logged
					// as DOWNLOAD_LIB_ERROR(1006).
					TLogReporter.reportTvGameEvent(TLogReporter.TVGameEvent.DownloadGameFail.getValue(), gameName, tvGameID, gameVersion, 0,
							"DOWNLOAD_LIB_ERROR("+status+")");
				}else{
					TLogReporter.reportTvGameEvent(TLogReporter.TVGameEvent.UpdateGameFail.getValue(), gameName, tvGameID, gameVersion, 0,
							"DOWNLOAD_LIB_ERROR("+status+")");
				}
	            // 1006、1001、1007 为存储相关错误；490、193、194、195、196 不提示下载失败
	            if (status == 1006
	            		||status == 1001
	            		||status == 1007) {
                    // These codes match the DownloadError.getErrInfo cases for insufficient space
                    // (1006), file storage failure (1001) and missing storage device (1007). All
                    // three share the single space_not_enough title.
                    int titleID = R.string.space_not_enough;
                    ConfirmMouseDialogActivity.show(HallApplication.getApplication(),
                            HallApplication.getApplication().getResources().getString(titleID),
                            null, new OnDialogClickListener() {
                                // The dialog has no message body (null is passed), and both button
                                // callbacks only return true, so neither choice starts any further
                                // action here.
                                @Override
                                public boolean onConfirmClick() {
                                    return true;
                                }

                                @Override
                                public boolean onCancelClick() {
                                    return true;
                                }

                                @Override
                                public String getConfirmText() {
                                    return HallApplication.getApplication()
                                            .getResources().getString(R.string.confirm);
                                }

                                @Override
                                public String getCancelText() {
                                    return HallApplication.getApplication()
                                            .getResources().getString(R.string.cancel);
                                }
                            }
                    );
                } else if (status != 193
                        && status != 490
                        && status != 195
                        && status != 196
                        && status != 194) {
                    // Reached for every other status, such as 1002 or a missing status of 0, and
                    // the toast names the app.
                    Toast.makeText(HallApplication.getApplication(), "下载失败:"+ appInfo.getAppName(), Toast.LENGTH_SHORT).show();
                }
			}
		}
	}


}
