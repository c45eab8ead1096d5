package com.tencent.tvgamehall.bgservice;

import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.ComponentContext;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.helper.UIConnectionManager;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendBorastCastIP {
   
    private String mDeviceName;

    public String TAG = SendBorastCastIP.class.getName();

    /**
     * Each call starts another thread, so two calls give two broadcasters that share this
     * instance's cached mDeviceName.
     */
    public void lanchApp() {
       SendThread thread = new SendThread();
       thread.start();
    }

    

    private class SendThread extends Thread {
       public void run() {
           // The socket is created lazily inside the loop, so after a failure it is rebuilt on the
           // next iteration instead of ending the thread.
           DatagramSocket ds = null;
            // 创建发送广播的对象，随机端口
            while (true) {
                try {
                    if (ds == null) {
                        ds = new DatagramSocket();
                    }
                    try {
                        // 每隔1秒发送一次消息
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                   BroadcastIP(ds);
                } catch (Exception e) {
                    Log.i(TAG, e.getMessage() + "Exception e1");
                    // Closing and nulling the socket forces a fresh DatagramSocket on the next
                    // pass; the while(true) loop continues, so the thread never terminates.
                    if (ds != null) {
                        ds.close();
                        ds = null;
                    }
                }
           }

            
           
         }

        // 本机向局域网内广播自己的IP
        private void BroadcastIP(DatagramSocket ds) throws Exception {
            String LocalIP = getWIFILocalIpAdress();
            byte[] buf;
            buf = LocalIP.getBytes();
            DatagramPacket dp;
            // The limited broadcast address reaches only the local subnet, and receivers must
            // listen on port 24048; when no address is found the payload is the empty string and
            // is still sent.
            dp = new DatagramPacket(buf, buf.length, InetAddress.getByName("255.255.255.255"), 24048);
            ds.send(dp);
        }

        /**
         * Looks up phoneBrand as a top-level key, then finds phoneModel in "model" and returns the
         * "name" entry at the same index; e.g. {"X":{"model":["A","B"],"name":["n1","n2"]}} with
         * brand "X" and model "B" returns "n2". A missing brand key throws JSONException, which is
         * caught here. In that case, or when no model matches, the brand string is returned.
         */
        private String matchTvName(String phoneModel, String phoneBrand, String jsonString) {
            String tvName;
            String brand = null;
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                brand = phoneBrand;
                JSONObject brandObject = jsonObject.getJSONObject(brand);
                JSONArray modelArray = brandObject.getJSONArray("model");
                JSONArray nameArray = brandObject.getJSONArray("name");
                if (modelArray == null || nameArray == null
                        || modelArray.length() != nameArray.length()) {
                    return Util.getPhoneBrand();
                }
                for (int i = 0; i < modelArray.length(); i++) {
                    String model = modelArray.getString(i);
                    if (phoneModel.equals(model)) {
                        tvName = nameArray.getString(i);
                        return tvName;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return Util.getPhoneBrand();
        }
        
        private String getTvChineseName(String phoneModel, String phoneBrand) {
            String tvName;
            try {
                Resources resources = ComponentContext.getContext().getResources();

                InputStream is = resources.getAssets().open("brand.map");
                // The buffer is sized from available() and filled by a single read; the text is
                // decoded with the platform default charset.
                int size = is.available();
    
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                String text = new String(buffer);
                tvName = matchTvName(phoneModel, phoneBrand, text);
            } catch (Exception e) {
                TvLog.log("SendBorastCastIP", "getTvChineseName failed; msg:" + e.getMessage(), false);
                tvName = Util.getPhoneBrand();
            }
            return tvName;
        }
        
        // 获取该广播的标记
        public String getWIFILocalIpAdress() throws SocketException {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                // 只取 eth0 和 wlan0 网卡
                
                if (!intf.getName().toLowerCase().equals("eth0") && !intf.getName().toLowerCase().equals("wlan0")) {
                    continue;
                }
                
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();

                    if (!inetAddress.isLoopbackAddress()) {
                        String ipaddress = inetAddress.getHostAddress().toString();
                        // Only IPv4 addresses are taken; the first one found is used.
                        if(inetAddress instanceof Inet4Address){
                            // The name is resolved only once per instance, and only after a usable
                            // address has been found.
                            if (mDeviceName == null) {
                                mDeviceName = getTvChineseName(Util.getPhoneModel(), Util.getPhoneBrand());
                                TvLog.log("SendBorastCastIP", "getWIFILocalIpAdress mDeviceName="+mDeviceName, false);
                            }
                            String split = " ";
                            // The separator is a space for an iOS controller and "$" otherwise, so
                            // the receiver can split the name from the model.
                            if (!UIConnectionManager.getInstance().isIOSCntroller()) {
                                split = "$";
                            }
                            String deviceInfo = mDeviceName + split + Build.MODEL;
                            return ipaddress +"deviceinfo"+ deviceInfo;
                        }
                    }
                }
            }
            return "";
        }
    }

}
