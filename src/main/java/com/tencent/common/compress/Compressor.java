package com.tencent.common.compress;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.Deflater;

/**
 * 文本压缩：ZLIB 即带 zlib 头和 Adler-32 校验的 deflate 流（java.util.zip.Inflater 可解）。
 */
public class Compressor {
    public enum CompressType {
        ZLIB
    }

    public static byte[] zipTxt(String text, CompressType type) {
        Deflater deflater = new Deflater();
        deflater.setInput(text.getBytes(StandardCharsets.UTF_8));
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            out.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        return out.toByteArray();
    }
}
