package com.tencent.common.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QrHelperTest {
    @Test
    public void theImageViewShowsACodeThatReadsBackAsTheContent() throws Exception {
        String content = QrHelper.generateQrContent(-1, QrHelper.CodePosition.ControllerVersionError, 2004264, 1001);
        assertTrue(content, content.startsWith(
                "http://tvgame.example/portal.html?pos=ControllerVersionError&version=2004264&channel=1001"));
        assertFalse(content.contains("gameId"));

        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        QrHelper.loadQRImageToImageView(content, new Handler(Looper.getMainLooper()), view);
        for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        // The view shows the code alone, so it is read as a pure barcode: the finder search misses some
        // codes, such as the one made on a machine without an IPv4 address.
        assertEquals(content, new QRCodeReader().decode(image,
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText());
    }
}
