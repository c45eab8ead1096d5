/*
 * Turns touch messages of type 60 from the background service into a virtual mouse cursor, and
 * reports cursor moves, presses and clicks to one registered listener. Once the singleton exists,
 * a connection listener registers the message stub when the service connects. Each decoded message
 * becomes a TouchInfo scaled to screen pixels and is handled by onGetTouchInfo. A down records the
 * start point, and a single-pointer move shifts mCurScreenX/Y by the scaled delta, kept on screen.
 * An up counts as a click only if it is within 20 px of the down and no long move has cancelled
 * it. Views can also place the cursor directly through checkMousePosition or setLocation.
 */
package com.tencent.tvgamehall.helper;

import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.common.aidl.IGameHallServiceMsgCallbackListener;
import com.tencent.common.protocol.MotionEventProtocol;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.hall.BgServiceHelper;
import com.tencent.tvgamehall.hall.HallApplication;

import org.json.JSONException;

public class MouseFocusManager
{
    public static final String TAG = MouseFocusManager.class.getSimpleName();
    /**
     * Half-width in pixels of the box around the down point inside which an up still counts as a
     * click; the test is strict, so an offset of exactly 20 is not a click.
     */
    private static final int CLICK_THRESHOLD_VALUE = 20;
    private static MouseFocusManager instance;
    private MotionEventProtocol.RequestMsg mCurrentRequestMsg;
    private MouseFocusStateChangedListener mMouseFocusStateChangedListener;
    private int mScreenH;
    private int mScreenW;
    /**
     * Cursor position in screen pixels, starting at (300, 300) until the first move or
     * setLocation; onGetTouchInfo bounds x by mScreenH and y by mScreenW.
     */
    private int mCurScreenX = 300;
    private int mCurScreenY = 300;
    private long mCurrentTime = 0;
    private boolean moveClickCancelable = true;
    /**
     * Distance in scaled touch pixels from the down point; once a move exceeds it on either axis,
     * the pending click is cancelled while moveClickCancelable is true.
     */
    private int mThresholdDistance = 90;
    private BgServiceHelper.OnNetServiceStateChangedListener mOnNetServiceStateChangedListener = new BgServiceHelper.OnNetServiceStateChangedListener()
    {
        @Override
        public void onServiceDisconnected()
        {
            TvLog.log(TAG, "onServiceDisconnected", true);
        }

        @Override
        public void onServiceConnected()
        {
            TvLog.log(TAG, "onServiceConnected", true);
            // The stub is registered whenever this callback runs rather than in the constructor,
            // so it is attached only once the service is connected.
            BgServiceHelper.getInstance().registerBgServiceListener(60,
                    MouseFocusManager.class.getName(),
                    mGameHallServiceMsgCallbackListenerStub);
        }
    };

    private IGameHallServiceMsgCallbackListener.Stub mGameHallServiceMsgCallbackListenerStub = new IGameHallServiceMsgCallbackListener.Stub()
    {
        
        @Override
        public void onGetMsg(int connectionId, int msgType, byte encodeType, byte[] msgContent, int sequenceID, long systemtime)
                throws RemoteException
        {
            // Only message type 60 is handled; every other type is dropped without logging.
            if (60 == msgType)
            {
                // The sender's systemtime is subtracted from this nanoTime value, so a gap of
                // 4,000,000 gives a delay of 4 ms, which reaches listeners as aidlDelay.
                mCurrentTime = System.nanoTime();
                // 纳秒换算为毫秒
                int delayTime = (int) ((mCurrentTime - systemtime) / 1000000);
                try
                {
                    // mCurrentRequestMsg is replaced only when decode returns; a JSONException or
                    // a null result means the touch is ignored.
                    mCurrentRequestMsg = MotionEventProtocol.RequestMsg.decode(encodeType, msgContent);
                    if (mCurrentRequestMsg != null)
                        onGetTouchInfo(mCurrentRequestMsg, mCurrentTime, delayTime);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
    };

    private TouchInfo mBeginInfo = new TouchInfo(0, 0, 0, 0);
    private TouchInfo mMoveInfo = new TouchInfo(0, 0, 0, 0);

    /**
     * getInstance passes heightPixels as width and widthPixels as height, so mScreenW holds the
     * display height and mScreenH the display width; TouchInfo scales x by mScreenH and y by
     * mScreenW to match.
     */
    private MouseFocusManager(int width, int height)
    {
        TvLog.log(TAG, "MouseFocusManager screenH:" + width + " screenW:" + height, true);
        mScreenW = width;
        mScreenH = height;
        // Because the connection listener is added here, the first call to getInstance is enough
        // to start listening for the service.
        initMotionEventListener();
    }

    /**
     * Holds a single listener, so a second call replaces the first instead of adding to it.
     */
    public synchronized void addListener(MouseFocusStateChangedListener l)
    {
        TvLog.log(TAG, "addListener", true);
        mMouseFocusStateChangedListener = l;
    }

    /**
     * Clears the field only when l is the listener currently held, so removing an old listener
     * cannot drop a newer one.
     */
    public synchronized void removeListener(MouseFocusStateChangedListener l)
    {
        TvLog.log(TAG, "removeListener", true);
        if (mMouseFocusStateChangedListener == l)
        {
            mMouseFocusStateChangedListener = null;
        }
    }

    /**
     * Reads the display metrics once, on first use; the stored screen size is never updated
     * afterwards.
     */
    public static MouseFocusManager getInstance()
    {
        if (instance == null)
        {
            synchronized (MouseFocusManager.class)
            {
                if (instance == null)
                {
                    DisplayMetrics dm = new DisplayMetrics();
                    dm = HallApplication.getApplication().getResources().getDisplayMetrics();
                    instance = new MouseFocusManager(dm.heightPixels, dm.widthPixels);
                }
            }
        }
        return instance;
    }

    public void initMotionEventListener()
    {
        TvLog.log(TAG, "initMotionEventListener", true);
        BgServiceHelper.getInstance().addListener(mOnNetServiceStateChangedListener);
    }

    /**
     * Unregisters the type-60 stub but leaves in place the connection listener added in
     * initMotionEventListener.
     */
    public void releaseMotionEventListener()
    {
        BgServiceHelper.getInstance().unregisterBgServiceListener(60,
                MouseFocusManager.class.getName(),
                mGameHallServiceMsgCallbackListenerStub);
    }

    public int getMouseX()
    {
        return mCurScreenX;
    }

    public int getMouseY()
    {
        return mCurScreenY;
    }

    /**
     * Moves the cursor to a point near the lower right of the view and notifies the listener; does
     * nothing if the view is null or no listener is set.
     */
    public void checkMousePosition(View view)
    {

        if (view == null || mMouseFocusStateChangedListener == null)
        {
            return;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        final int viewWidth = view.getWidth();
        final int viewHeight = view.getHeight();
        // Integer halves and thirds put x at about five sixths of the width and y 20 px above the
        // bottom: a view at (100, 200) sized 120x60 gives (100+60+40, 200+60-20) = (200, 240).
        int screenX = location[0] + viewWidth / 2 + viewWidth / 3;
        int screenY = location[1] + viewHeight - 20;
        checkAndRemoveMousePosition(screenX, screenY);
    }

    /**
     * Unlike checkMousePosition, this sets the cursor without notifying the listener.
     */
    public void setLocation(int x, int y)
    {
        mCurScreenX = x;
        mCurScreenY = y;
    }

    /**
     * Overwrites the cursor and reports it as a move with both delays set to zero.
     */
    private void checkAndRemoveMousePosition(int x, int y)
    {
        mCurScreenX = x;
        mCurScreenY = y;
        if (mMouseFocusStateChangedListener != null)
        {
            mMouseFocusStateChangedListener
                    .onMouseMove(System.nanoTime(), 0, 0, new PointerCoords(mCurScreenX, mCurScreenY));
        }
    }

    private void onMouseMove(long eventTime, int aidlDelay, int socketDelay)
    {
        // The field is read once into a local, so the null check and the call use the same
        // listener even if removeListener runs in between.
        MouseFocusStateChangedListener listener = mMouseFocusStateChangedListener;
        if (listener != null)
        {
            listener.onMouseMove(eventTime, aidlDelay, socketDelay, new PointerCoords(mCurScreenX,
                    mCurScreenY));
        }
    }

    private void onMouseClick()
    {
        MouseFocusStateChangedListener listener = mMouseFocusStateChangedListener;
        if (listener != null)
        {
            // A click reports the cursor position, not the position of the touch that produced it.
            listener.onMouseClick(mCurScreenX, mCurScreenY);
        }
    }

    /**
     * Replays the current cursor position as a move with zero delays, without any touch message.
     */
    public void newMoveEvent()
    {
        onMouseMove(System.nanoTime(), 0, 0);
    }

    public void newClickEvent()
    {
        onMouseClick();
    }

    /**
     * Dispatches one decoded touch by action; actions other than down, up and move are ignored.
     */
    private void onGetTouchInfo(MotionEventProtocol.RequestMsg msg, long eventTime, int aidlDelay)
    {

        TouchInfo touchInfo = new TouchInfo(msg);

        if (touchInfo.action == MotionEvent.ACTION_DOWN)
        {
            // Both snapshots share the down message's pointer array and its canceled flag of
            // false, which re-arms click detection for the new gesture.
            mBeginInfo.copy(touchInfo);
            mMoveInfo.copy(touchInfo);
            MouseFocusStateChangedListener listener = mMouseFocusStateChangedListener;
            if (listener != null)
            {
                listener.onMouseActionDown((int) touchInfo.getX(), (int) touchInfo.getY());
            }
        } else if (touchInfo.action == MotionEvent.ACTION_UP)
        {
            // When cancelling is enabled, a gesture cancelled by a long move gives no click. The
            // test below compares the up point with the down point in scaled pixels, before
            // sensitivity is applied.
            if (!(moveClickCancelable && mBeginInfo.canceled))
            {
                if ((mBeginInfo.getX() - touchInfo.getX() < CLICK_THRESHOLD_VALUE
                        && mBeginInfo.getX() - touchInfo.getX() > -CLICK_THRESHOLD_VALUE)
                        && (mBeginInfo.getY() - touchInfo.getY() < CLICK_THRESHOLD_VALUE
                                && mBeginInfo.getY() - touchInfo.getY() > -CLICK_THRESHOLD_VALUE))
                {

                    onMouseClick();
                }
            }
        } else if (touchInfo.action == MotionEvent.ACTION_MOVE)
        {
            /*
             * 多个坐标点时整组交给监听者处理;
             * 单个坐标点时按灵敏度换算位移并移动鼠标;
             */
            if (touchInfo.mPointerCoordsArray.length > 1)
            {
                // Multi-pointer moves leave mMoveInfo unchanged, so the next single-pointer move
                // measures its delta from the last single-pointer or down position.
                MouseFocusStateChangedListener listener = mMouseFocusStateChangedListener;
                if (listener != null)
                {
                    listener.onMouseMove(eventTime, aidlDelay, msg.mLastDelayTime,
                            touchInfo.mPointerCoordsArray);
                }
            } else
            {
                // Sensitivity 150 gives 1.5, so a 10 px touch move shifts the cursor 15 px; the
                // int cast drops any fraction.
                float sensity = getMouseSensity(touchInfo.sensitivity);
                int deltaX = (int) ((touchInfo.getX() - mMoveInfo.getX()) * sensity);
                int deltaY = (int) ((touchInfo.getY() - mMoveInfo.getY()) * sensity);
                // The reference point advances even when the scaled delta rounds to zero, so slow
                // moves at low sensitivity are lost rather than accumulated.
                mMoveInfo.copy(touchInfo);
                if (deltaX != 0 || deltaY != 0)
                {
                    mCurScreenX += deltaX;
                    if (mCurScreenX < 0)
                    {
                        mCurScreenX = 0;
                    } else if (mCurScreenX > mScreenH)
                    {
                        mCurScreenX = mScreenH;
                    }
                    mCurScreenY += deltaY;
                    if (mCurScreenY < 0)
                    {
                        mCurScreenY = 0;
                    } else if (mCurScreenY > mScreenW)
                    {
                        mCurScreenY = mScreenW;
                    }
                    
                    // The cancel test uses the raw touch distance from the down point, not the
                    // cursor travel, and runs only on moves that actually shift the cursor.
                    if (moveClickCancelable && mBeginInfo.canceled == false)
                    {
                        if (Math.abs(mMoveInfo.getX() - mBeginInfo.getX()) > mThresholdDistance
                                || Math.abs(mMoveInfo.getY() - mBeginInfo.getY()) > mThresholdDistance)
                        {
                            mBeginInfo.canceled = true;
                            TvLog.log(TAG, "moveClickCanceled", false);
                        }
                    }
                    onMouseMove(eventTime, aidlDelay, msg.mLastDelayTime);
                }
            }
        }
    }

    /**
     * Converts a percentage to a multiplier; values outside the open range 0 to 2 fall back to 1,
     * so 150 gives 1.5 while 0, 200 and 250 all give 1.0.
     */
    private float getMouseSensity(int sensitivity)
    {
        float sensity = sensitivity / 100.f;
        if (sensity <= 0 || sensity >= 2)
        {
            sensity = 1.0f;
        }
        return sensity;
    }

    public static interface MouseFocusStateChangedListener
    {
        public Readable mReadable = null;

        public void onMouseClick(int x, int y);

        /**
         * pointerCoordsArray holds either the single cursor point or, for multi-pointer messages,
         * every scaled pointer with the message's mLastDelayTime as socketDelay.
         */
        public void onMouseMove(long eventTime, int aidlDelay, int socketDelay, PointerCoords... pointerCoordsArray);

        public void onMouseActionDown(int x, int y);
    }

    /**
     * Declared as an inner class because its constructors scale coordinates with the outer
     * instance's mScreenH and mScreenW; for example, an x of 0.5 with mScreenH 1920 becomes 960.
     */
    public class TouchInfo
    {
        public int action;
        public int sensitivity;
        public PointerCoords[] mPointerCoordsArray;
        /**
         * Set on mBeginInfo when a move strays beyond mThresholdDistance, and read on the next up.
         */
        public boolean canceled = false;

        public TouchInfo(int action, int sensitivity, float x, float y)
        {
            this.action = action;
            this.sensitivity = sensitivity;
            mPointerCoordsArray = new PointerCoords[1];
            mPointerCoordsArray[0] = new PointerCoords(mScreenH * x, mScreenW * y);
        }

        public TouchInfo(MotionEventProtocol.RequestMsg msg)
        {
            this.action = msg.mAction;
            this.sensitivity = msg.mMouseSensitivity;
            mPointerCoordsArray = new PointerCoords[msg.mPointerCoords.length];
            for (int i = 0, size = mPointerCoordsArray.length; i < size; i++)
            {
                mPointerCoordsArray[i] = new PointerCoords(mScreenH * msg.mPointerCoords[i].x,
                        mScreenW * msg.mPointerCoords[i].y);
            }
        }

        /**
         * Copies the array reference, not the points, so both objects then share the same
         * PointerCoords.
         */
        public void copy(TouchInfo info)
        {
            this.action = info.action;
            this.sensitivity = info.sensitivity;
            this.mPointerCoordsArray = info.mPointerCoordsArray;
            this.canceled = info.canceled;
        }

        public int getPointCount()
        {
            return mPointerCoordsArray.length;
        }

        /**
         * Reads only the first pointer; an empty pointer array would throw here.
         */
        public float getX()
        {
            return mPointerCoordsArray[0].x;
        }

        public float getY()
        {
            return mPointerCoordsArray[0].y;
        }
    }

    public static final class PointerCoords
    {
        public float x;
        public float y;

        public PointerCoords(float x, float y)
        {
            this.x = x;
            this.y = y;
        }
    }
}
