/*
 * Sends protocol requests to the server through the background service, supplying the target
 * address, port, encryption flag, uin and sequence id. It is a lazily created singleton. The flag
 * set by setIsEncrypt applies to the next send only, because both send methods reset it to
 * CONTENT_ENCRYPT afterwards. Only to_SVR_PROTOCOL requests are forwarded; other types send
 * nothing, yet both methods still return true.
 */
package com.tencent.tvgamehall.protocol.socketprotocol;

import com.tencent.common.util.NetHelper;
import com.tencent.tvgamehall.hall.BgServiceHelper;
import com.tencent.tvgamehall.login.TvLoginFgHelper;

import java.net.InetAddress;
import java.util.Hashtable;

public class ProtocolManager {

    public static final int NaNPort = -1;

    Hashtable<Long, TvHallBaseProtocol> mRequestProtocolBuffer;
    private byte mIsEncrypt = CONTENT_ENCRYPT;
    public static final byte CONTENT_ENCRYPT = 0x01;

    public void setIsEncrypt(byte isEncrypt) {
        this.mIsEncrypt = isEncrypt;
    }

    public static ProtocolManager getInstance(){
        return ProtocolManagerHolder.instance;
    }

    /**
     * Holder idiom: the JVM creates the instance on the first getInstance call, and class
     * initialization makes that thread-safe without locks.
     */
    private static class ProtocolManagerHolder {
        public static final ProtocolManager  instance = new ProtocolManager();
    }

    private ProtocolManager() {
    }

    public boolean send(TvHallBaseProtocol requestProtocol, String st, String key){
        boolean result = true;
        ProtocolType pt = requestProtocol.getProtocolType();
        // Fetched from the service on every call, and 0 when no session is reported.
        long UIN = TvLoginFgHelper.getInstance().getUin();
        if (ProtocolType.to_SVR_PROTOCOL == pt) {
            InetAddress inetAddress = IpManager.getIpByProtocolType(pt);
            // A null lookup is passed on as an empty string. Otherwise InetAddress.toString gives
            // the "hostname/address" form.
            String s = inetAddress != null ? inetAddress.toString() : "";
            BgServiceHelper.getInstance().sendProtocolMsg(requestProtocol.getProtocolId(), mIsEncrypt,
                    requestProtocol.getByteBuffer(), s,
                    IpManager.getPortByProtocolType(pt), st, key, UIN, requestProtocol.getSequenceID());
        }

        // Reset even when nothing was sent, so a setIsEncrypt call never carries over to a later
        // request.
        mIsEncrypt = CONTENT_ENCRYPT;

        return result;
    }

    public boolean sendWithoutST(TvHallBaseProtocol requestProtocol, long UIN){
        boolean result = true;
        ProtocolType pt = requestProtocol.getProtocolType();

        // Unlike send, this takes the uin from the caller and passes no st or key.
        if (ProtocolType.to_SVR_PROTOCOL == pt && BgServiceHelper.getInstance() != null) {
            InetAddress inetAddress = IpManager.getIpByProtocolType(pt);
            String s = inetAddress != null ? inetAddress.toString() : "";
            BgServiceHelper.getInstance().sendProtocolMsgWithoutST(requestProtocol.getProtocolId(), mIsEncrypt,
                    requestProtocol.getByteBuffer(), s,
                    IpManager.getPortByProtocolType(pt), UIN, requestProtocol.getSequenceID());
        }

        mIsEncrypt = CONTENT_ENCRYPT;

        return result;
    }

    private static class IpManager{

        public static InetAddress getIpByProtocolType(ProtocolType protocolType){
            if(ProtocolType.to_SVR_PROTOCOL == protocolType){
                return NetHelper.convertDomainToIP("");
            } else if(ProtocolType.to_PHONE_PROTOCOL == protocolType){
                return null;
            }
            return null;
        }

        public static int getPortByProtocolType(ProtocolType protocolType){
            if(ProtocolType.to_SVR_PROTOCOL == protocolType){
                // Port 8000 in the test environment, 80 otherwise.
                return NetHelper.checkIsTestEnv() ? 8000 : 80;
            }
            // Types other than to_SVR_PROTOCOL get NaNPort (-1).
            return NaNPort;
        }
    }

}
