/*
 * Base activity that reports each lifecycle step to the HallActivityManager singleton, logs the
 * main ones, and owns at most one progress dialog. startProgressDialog creates the dialog on first
 * use and shows it only until onDestroy runs. onDestroy stops further showing and dismisses any
 * open dialog. The class also stores the caller class name seen in onCreate and can check whether
 * an activity is on top of the most recent running task.
 */
package com.tencent.tvgamehall.hall;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.hall.util.CustomProgressDialog;

import java.util.List;

public class ActivityBase extends Activity
{
	public static final String TAG = ActivityBase.class.getSimpleName();
    private CustomProgressDialog progressDialog = null;
    private boolean ableShowProgressDialog = true;
    private String chrildName = TAG;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Takes the class name at a fixed depth of the current stack trace, so the stored name
    	// depends on the call chain that reached this onCreate.
    	chrildName = Thread.currentThread().getStackTrace()[3].getClassName();
    	// The manager is told about the activity before super.onCreate runs.
    	HallActivityManager.getInstance().onActivityCreate(this);
        super.onCreate(savedInstanceState);
    }
    
    /**
     * Returns the name captured in onCreate, or TAG if onCreate has not run yet.
     */
    public String getChrildClassName()
    {
    	return chrildName;
    }

    @Override
    protected void onResume() {
        TvLog.log(TAG, "onResume()" + getClass().getName(), false);
        HallActivityManager.getInstance().onActivityResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        HallActivityManager.getInstance().onActivityPause();
        super.onPause();
    }
    
    @Override
    protected void onStop() {
        TvLog.log(TAG, "onStop()" + getClass().getName(), false);
        HallActivityManager.getInstance().onActivityStop();
        super.onStop();
    }
    
    @Override
    public void finish() {
    	TvLog.log(TAG, getChrildClassName() + " finish", false);
    	super.finish();
    }
    
    @Override
    public void onAttachedToWindow()
    {
    	super.onAttachedToWindow();
    }
    
    @Override
    public void onDetachedFromWindow()
    {
    	super.onDetachedFromWindow();
    }
    
    @Override
    protected void onDestroy() {
        TvLog.log(TAG, "onDestroy()" + getClass().getName(), false);
        // Cleared before the dialog is dismissed, so a later startProgressDialog call only logs
        // and does not show a dialog on a destroyed activity.
        ableShowProgressDialog = false;
        HallActivityManager.getInstance().onActivityDestroy(this);
        stopProgressDialog();
        super.onDestroy();
    }
    
    /**
     * Asks for just the single most recent task and compares its top activity's class name with
     * the given activity's class name; a null or empty task list gives false.
     */
    protected boolean isTopActivity(Activity activity) {
    	ActivityManager am = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);  
    	List<ActivityManager.RunningTaskInfo> taskinfo = am.getRunningTasks(1);
    	if (taskinfo != null && taskinfo.size() > 0) {
    		TvLog.log(TAG, taskinfo.get(0).topActivity.getClassName()
    				+ "|" + activity.getClass().getName(), false);
    		if (activity.getClass().getName().equals(taskinfo.get(0).topActivity.getClassName())) {
    			return true;
    		}
    	}
    	return false;
    }
    
    public void startProgressDialog(Context context, String message) {
		// The message is set only when the dialog is created, so a second call with another
		// message keeps showing the first message until stopProgressDialog clears the dialog.
		if (progressDialog == null){
			progressDialog = CustomProgressDialog.createDialog(context);
			progressDialog.setMessage(message);
        }
		if (ableShowProgressDialog) {
			progressDialog.show();
		} else {
			TvLog.log(TAG, "startProgressDialog, this activity is onDestroy!", false);
		}
    }

    /**
     * Does nothing when no dialog exists; clearing the field lets the next start create a fresh
     * dialog with its own message.
     */
    public void stopProgressDialog(){
        if (progressDialog != null){
        	TvLog.log(TAG, "stopProgressDialog()", false);
            progressDialog.dismiss();
            progressDialog=null;
        }
    }
}
