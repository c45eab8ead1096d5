/*
 * Stand-in for the phone side and the account servers of the QQ and WeChat QR sign-ins (used by the
 * oicq.wlogin_sdk.* and com.tencent.mm.sdk.diffdev.* stand-ins and by the servers' stand-in). It
 * keeps the QR codes on show, lets a run or a test scan one (scan), draws QR images, and signs the
 * tickets and codes that the sign-in stand-ins issue so that the login check can verify them.
 */
package standin;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public final class SignIn {
    /** What the phone sends back for a scanned code: account, nick. */
    private static final Map<String, String[]> sScans = new ConcurrentHashMap<>();
    private static final Map<String, Consumer<String[]>> sWaiting = new ConcurrentHashMap<>();
    private static final Map<String, String> sLastCode = new ConcurrentHashMap<>();

    private SignIn() {
    }

    /** A new QR code of the kind ("qq" or "wx"); onScan, if given, hears the scan. */
    public static String newCode(String kind, Consumer<String[]> onScan) {
        String code = "https://signin.standin/" + kind + "/" + UUID.randomUUID();
        sLastCode.put(kind, code);
        if (onScan != null) sWaiting.put(code, onScan);
        return code;
    }

    /** The QR code of that kind shown last, or null. */
    public static String lastCode(String kind) {
        return sLastCode.get(kind);
    }

    /** The phone scans code as account (a QQ number or a WeChat user) with that nick. */
    public static boolean scan(String code, String account, String nick) {
        if (code == null || !sLastCode.containsValue(code)) return false;
        String[] user = {account, nick};
        Consumer<String[]> waiting = sWaiting.remove(code);
        if (waiting != null) waiting.accept(user);
        else sScans.put(code, user);
        return true;
    }

    /** The scan of a code, once; null while nobody has scanned it. */
    public static String[] takeScan(String code) {
        return code == null ? null : sScans.remove(code);
    }

    public static void dropCode(String code) {
        if (code != null) {
            sWaiting.remove(code);
            sScans.remove(code);
        }
    }

    public static byte[] qrImage(String content, int moduleSize) {
        try {
            BitMatrix m = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 0, 0);
            int scale = Math.max(1, moduleSize);
            BufferedImage img = new BufferedImage(m.getWidth() * scale, m.getHeight() * scale, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < img.getHeight(); y++) {
                for (int x = 0; x < img.getWidth(); x++) {
                    img.setRGB(x, y, m.get(x / scale, y / scale) ? 0x000000 : 0xffffff);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /** value plus its signature; URL-safe when value is. */
    public static String sign(String value) {
        return value + "." + mac(value);
    }

    /** The value that signed carries, or null when its signature does not hold. */
    public static String verify(String signed) {
        int dot = signed == null ? -1 : signed.lastIndexOf('.');
        if (dot < 0) return null;
        String value = signed.substring(0, dot);
        return mac(value).equals(signed.substring(dot + 1)) ? value : null;
    }

    private static String mac(String value) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec("sign-in stand-in".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] h = mac.doFinal(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 12; i++) sb.append(String.format("%02x", h[i]));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
