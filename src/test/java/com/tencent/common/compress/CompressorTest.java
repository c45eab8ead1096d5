package com.tencent.common.compress;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.zip.Inflater;

import org.junit.Test;

public class CompressorTest {
    @Test
    public void zlibOutputInflatesBackToTheText() throws Exception {
        StringBuilder log = new StringBuilder();
        for (int i = 0; i < 2000; i++) {
            log.append("12:00:0").append(i % 10).append(" HallBackgroudService 日志 ").append(i).append('\n');
        }
        byte[] zipped = Compressor.zipTxt(log.toString(), Compressor.CompressType.ZLIB);

        Inflater inflater = new Inflater();
        inflater.setInput(zipped);
        byte[] out = new byte[log.length() * 4];
        int n = inflater.inflate(out);
        assertEquals(log.toString(), new String(out, 0, n, StandardCharsets.UTF_8));
    }
}
