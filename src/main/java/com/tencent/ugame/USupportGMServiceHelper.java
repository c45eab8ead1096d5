package com.tencent.ugame;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.tencent.ugame.uinputsupport.aidl.IUinputClient;
import com.tencent.ugame.uinputsupport.aidl.IUinputService;
import com.tencent.ugame.uinpututil.U;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds to the service with action "com.tencent.ugame.uinputservice" and forwards input to it as
 * underscore-joined strings.
 */
public class USupportGMServiceHelper implements IUinputSupport {

    private final static String TAG = USupportGMServiceHelper.class.getSimpleName();
    static final String ACTION = "com.tencent.ugame.uinputservice";


    private ServiceConnection mCnn;
    private List<IOnServiceStateChangeListener> mListeners;
    private IUinputService mUinputService;

    private USupportGMServiceHelper (){
        mCnn = null;
        mListeners = new ArrayList<IOnServiceStateChangeListener>();
        mUinputService = null;
        mCnn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                U.log(TAG, "onServiceDisconnected");
                mUinputService = null;
                onServerDisconnected();
            }

            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                U.log(TAG, "onServiceConnected");
                mUinputService = IUinputService.Stub.asInterface(service);
                onServerConnected();

            }
        };
    }

    /**
     * Each call creates a new helper with its own connection, listener list and service reference.
     * prepare and release must therefore go to the same object.
     */
    public static USupportGMServiceHelper getInstance (){
        return new USupportGMServiceHelper();
    }

    private void bindService(Context ctx){
        U.log(TAG, "bindService");
        // The guard uses mUinputService, which is set only once onServiceConnected arrives.
        if(mUinputService == null) {
            Intent intent = new Intent(ACTION);
            // The service is another app's: bind it by the package that answers the action.
            ResolveInfo info = ctx.getPackageManager().resolveService(intent, 0);
            if (info != null) {
                ctx.bindService(intent.setPackage(info.serviceInfo.packageName), mCnn, Context.BIND_AUTO_CREATE);
            }
        }else {
            U.log(TAG, "aready bindService");
        }
    }

    private void unbindService(Context ctx){
        U.log(TAG, "unbindService");
        // Unbinds only when connected. An IllegalArgumentException from unbinding is logged, and
        // the reference is cleared either way.
        if(mUinputService == null){
            U.log(TAG, "aready unbindService");
        }else {
            try {
                ctx.unbindService(mCnn);
            }catch (IllegalArgumentException e) {
                U.log(TAG, "unbindService:" + e.toString());
            }
        }
        mUinputService = null;
    }

    @Override
    public void addListener(IOnServiceStateChangeListener l) {
        U.log(TAG, "addListener l=" + l);
        if(l!=null) {
            synchronized (mListeners) {
                if (!mListeners.contains(l)) {
                    mListeners.add(l);
                }
            }
            // A listener added after connection gets an immediate connected callback, called
            // outside the lock.
            if(mUinputService!=null) {
                l.onServiceConnected();
            }
        }
    }

    @Override
    public void removeListener(IOnServiceStateChangeListener l) {
        U.log(TAG, "removeListener");
        if(l!=null) {
            synchronized (mListeners){
                mListeners.remove(l);
            }
        }
    }

    @Override
    public void killProcess(String pkg) {

    }

    public void onServerDisconnected(){
        U.log(TAG, "onServerDisconnected");
        // Callbacks run while holding the mListeners lock during iteration. A listener must not
        // add or remove listeners from inside its callback.
        synchronized (mListeners){
            if(!mListeners.isEmpty()) {
                for (IOnServiceStateChangeListener l : mListeners) {
                    l.onServiceDisconnected();
                }
            }
        }
    }

    public void onServerConnected(){
        U.log(TAG, "onServerConnected");
        synchronized (mListeners){
            if(!mListeners.isEmpty()) {
                for (IOnServiceStateChangeListener l : mListeners) {
                    U.log(TAG, "onServerConnected l="+l);
                    l.onServiceConnected();
                }
            }
        }
    }

    public boolean isServerConnected(){
        return mUinputService != null;
    }


    private IUinputClient listener = new IUinputClient.Stub() {
        @Override
        public void handleMsg(int arg0, String arg1) throws RemoteException {
            handlerMsg(arg0, arg1);
        }};

    /**
     * 输入点击事件
     */
    @Override
    public void input(int act, int x, int y){
        U.log(TAG, "input a:"+act+" x:"+x + " y:"+y);
        // Sent as "act_x_y" with code 1; for example, act 0 at (100, 200) sends "0_100_200". Keys
        // use "act_key" with code 2, and getInfo uses code 3.
        String data = "" + act + "_" + x + "_" + y;
        if(mUinputService!=null) {
            try {
                // While not connected, the input is dropped without notice.
                mUinputService.handleMsg(1, data, listener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void input(int act, int key) {
        U.log(TAG, "input key:"+key);
        String data = Integer.toString(act) + "_" + key;
        if(mUinputService!=null) {
            try {
                mUinputService.handleMsg(2, data, listener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void getInfo(String key) {
        U.log(TAG, "getInfo:" + key);
        if(mUinputService!=null) {
            try {
                mUinputService.handleMsg(3, key, listener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    // 接收服务端抛出的消息
     protected void handlerMsg(int arg0, String arg1){
         // Replies from the service are only logged.
         Log.d("USupportServiceHelper", "handlerMsg ret:"+arg0+" msg:"+arg1);
    }


    @Override
    public void prepare(Context ctx) {
        bindService(ctx);
    }

    @Override
    public void release(Context ctx) {
        unbindService(ctx);
    }

    @Override
    public boolean isReady() {
        return isServerConnected();
    }
}
