/*
 * Binds one UDP peer, given by ip and port, to the IConnection interface. Outgoing messages are
 * posted to the inherited send handler and handed to the shared UDP server singleton. Incoming
 * ProtocolMsg objects are forwarded to the message center, tagged with this connection's id.
 * Matching and association compare only the ip string.
 */
package com.tencent.tvgamehall.bgservice;

import android.text.TextUtils;

/**
 * 该类实现了通过UDP socket承载游戏事件
 */
public class UdpSocketConnection extends IConnection {
    public static final String TAG = UdpSocketConnection.class.getSimpleName();

    private String ip;
    private int port;


    /**
     * cnnId comes from the inherited createCnnId before the peer address is stored.
     */
    public UdpSocketConnection(String ip, int port) {
        cnnId = createCnnId();
        this.ip = ip;
        this.port = port;
    }

    /**
     * Returns 0 at once, before anything is sent. The send runs later on the handler's thread, and
     * data that is not a ProtocolMsg is dropped without notice.
     */
    @Override
    public int sendMessage(final Object data,final int flag) {
        mSendMsgHandler.post(new Runnable() {
            @Override
            public void run() {
                //send data to server
                if (data instanceof  ProtocolMsg){
                    ProtocolMsg msg = (ProtocolMsg)data;
                    UDPSocketServer.getInstance().send(msg, ip, port);
                }
            }
        });
        return 0;
    }

    /**
     * Null or non-ProtocolMsg data is ignored. Otherwise its type, encoding, payload, sequence id
     * and receive time go to the message center under this connection's id.
     */
    @Override
    public void onGetMessage(Object data) {
        if (data != null && data instanceof ProtocolMsg) {
            ProtocolMsg d = (ProtocolMsg)data;
            MsgCenter.getInstance().handleMessage(cnnId, d.msgType,
                    d.encodeType, d.data, d.sequenceId, d.recvTime);
        }
    }

    /**
     * Notifies the stop listener once and then clears it, so later calls do nothing.
     */
    @Override
    public void stop() {
        if (onStopListener != null) {
            onStopListener.onStop(cnnId);
            onStopListener = null;
        }
    }

    /**
     * Expects {ip as String, port as Integer}; other element types throw ClassCastException. A
     * match needs only the ip to equal this one.
     */
    @Override
    public boolean self(Object[] data) {
        //data -> string:ip, port
        if (data!=null && data.length == 2){
            String ip = (String)data[0];
            Integer port = (Integer)data[1];
            if(TextUtils.equals(ip, this.ip))
                return true;
        }
        return false;
    }

    /**
     * True when cnnFmt equals this ip and type differs from this cnnId. So the connection never
     * reports itself as associated.
     */
    @Override
    public boolean associated(int type, String cnnFmt) {
        //如果是本链接的话，则直接返回false
        if (cnnFmt != null && type != cnnId) {
            if (cnnFmt.equals(this.ip))
                return true;
        }
        return false;
    }

    @Override
    public String associateKey() {
        return this.ip;
    }
}
