package com.tencent.common.qr;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码：生成控制端下载页的二维码内容，并在后台线程画出二维码图片。
 */
public class QrHelper {
    private static final String PORTAL_URL = "http://tvgame.example/portal.html";
    private static final int QR_SIZE = 300;

    /** 二维码显示的位置，写进内容里供扫码端区分。 */
    public enum CodePosition {
        FirstInstallAnimation, ControllerVersionError
    }

    /**
     * 控制端下载页地址，带上二维码位置、大厅版本号、渠道号、游戏 id（小于 0 时不带）
     * 和电视的局域网 IPv4 地址（控制端据此连接电视，取不到时不带）。
     */
    public static String generateQrContent(int gameId, CodePosition position, int versionCode, int channelId) {
        StringBuilder content = new StringBuilder(PORTAL_URL).append("?pos=").append(position.name())
                .append("&version=").append(versionCode).append("&channel=").append(channelId);
        if (gameId >= 0) {
            content.append("&gameId=").append(gameId);
        }
        String ip = getLocalIpv4();
        if (ip != null) {
            content.append("&ip=").append(ip);
        }
        return content.toString();
    }

    /** 在新线程里画二维码，再通过 handler 设置到 imageView 上。 */
    public static void loadQRImageToImageView(final String content, final Handler handler, final ImageView imageView) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = createQrBitmap(content);
                if (bitmap != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        }, "QrHelper").start();
    }

    private static Bitmap createQrBitmap(String content) {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String getLocalIpv4() {
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(intf.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }
}
