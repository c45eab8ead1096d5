package com.tencent.common.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps "key=value" lines in an APK's zip comment (the end of central directory record), where
 * the installed game can read its channel. The entries and their signatures stay untouched.
 */
public class ApkExternalInfoTool {
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_SIZE = 22;

    /** Sets key to value in the comment, keeping the other lines. */
    public static void updateExternalInfo(File apk, String key, String value) throws IOException {
        RandomAccessFile file = new RandomAccessFile(apk, "rw");
        try {
            long eocd = findEndOfCentralDirectory(file);
            file.seek(eocd + EOCD_SIZE - 2);
            int commentLength = file.read() | (file.read() << 8);
            byte[] comment = new byte[commentLength];
            file.readFully(comment);

            Map<String, String> lines = new LinkedHashMap<String, String>();
            for (String line : new String(comment, StandardCharsets.UTF_8).split("\n")) {
                int eq = line.indexOf('=');
                if (eq > 0) {
                    lines.put(line.substring(0, eq), line.substring(eq + 1));
                }
            }
            lines.put(key, value);
            StringBuilder text = new StringBuilder();
            for (Map.Entry<String, String> line : lines.entrySet()) {
                text.append(line.getKey()).append('=').append(line.getValue()).append('\n');
            }
            byte[] newComment = text.toString().getBytes(StandardCharsets.UTF_8);
            if (newComment.length > 0xffff) {
                throw new IOException("comment too long");
            }
            file.seek(eocd + EOCD_SIZE - 2);
            file.write(newComment.length & 0xff);
            file.write(newComment.length >> 8);
            file.write(newComment);
            file.setLength(eocd + EOCD_SIZE + newComment.length);
        } finally {
            file.close();
        }
    }

    private static long findEndOfCentralDirectory(RandomAccessFile file) throws IOException {
        long length = file.length();
        for (long pos = length - EOCD_SIZE; pos >= 0 && pos >= length - EOCD_SIZE - 0xffff; pos--) {
            file.seek(pos);
            int signature = file.read() | (file.read() << 8) | (file.read() << 16) | (file.read() << 24);
            if (signature == EOCD_SIGNATURE) {
                file.seek(pos + EOCD_SIZE - 2);
                int commentLength = file.read() | (file.read() << 8);
                if (pos + EOCD_SIZE + commentLength == length) {
                    return pos;
                }
            }
        }
        throw new IOException("not a zip file");
    }
}
