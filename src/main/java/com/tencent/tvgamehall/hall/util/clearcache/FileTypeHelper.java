package com.tencent.tvgamehall.hall.util.clearcache;

import com.tencent.commonsdk.log.TvLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

public class FileTypeHelper {
    public final static String TAG = FileTypeHelper.class.getSimpleName();

    /**
     * Keys are uppercase hex of a file's leading bytes, in the form bytesToHexString builds.
     */
    private final static HashMap<String, FileType> mFileTypes = new HashMap<String, FileType>();

    public enum FileType {
        APK_TYPE, 
        APK_DOWNLOAD_TEMP_TYPE, 
        IMAGE_TYPE, 
        TXT_TYPE, 
        ZIP_TYPE,
        VIDEO_TYPE,
        UNKNOW_TYPE
    }

    static {
        mFileTypes.put("FFD8FF", FileType.IMAGE_TYPE); //JPEG (jpg)
        mFileTypes.put("89504E47", FileType.IMAGE_TYPE); //PNG (png)
        mFileTypes.put("47494638", FileType.IMAGE_TYPE); //GIF (gif)
        mFileTypes.put("49492A00", FileType.IMAGE_TYPE); //TIFF (tif)
        mFileTypes.put("424D", FileType.IMAGE_TYPE); //Windows Bitmap(bmp)
        //大部分txt文件
        mFileTypes.put("7B5C727466", FileType.TXT_TYPE); //.rtf
        mFileTypes.put("3C3F786D6C", FileType.TXT_TYPE); //.xml
        mFileTypes.put("68746D6C3E", FileType.TXT_TYPE); //.html
        mFileTypes.put("44656C69766572792D646174653A", FileType.TXT_TYPE); //.eml
        mFileTypes.put("D0CF11E0", FileType.TXT_TYPE); //.doc/.xls/.wps/.unk
        mFileTypes.put("255044462D312E", FileType.TXT_TYPE); //.pdf

        //zip
        mFileTypes.put("504B0304", FileType.ZIP_TYPE);
        mFileTypes.put("52617221", FileType.ZIP_TYPE); //.rar
        mFileTypes.put("1F8B08", FileType.ZIP_TYPE); //.gz
        //视频文件
        mFileTypes.put("57415645", FileType.VIDEO_TYPE); //A WAVE file, a RIFF file which is generally uncompressed Pulse Code Modulation format
        mFileTypes.put("41564920", FileType.VIDEO_TYPE); //a RIFF file that contains compressed data, typically encoded with an MPEG-4 codec
        mFileTypes.put("2E7261FD", FileType.VIDEO_TYPE); // A RealAudio sound file
        mFileTypes.put("2E524D46", FileType.VIDEO_TYPE); // A RealMedia streaming media file
        mFileTypes.put("000001BA", FileType.VIDEO_TYPE); //A MPEG video file
        mFileTypes.put("000001B3", FileType.VIDEO_TYPE); // A MPEG video file
        mFileTypes.put("6D6F6F76", FileType.VIDEO_TYPE); // A Quick Time Movie file
        mFileTypes.put("3026B2758E66CF11", FileType.VIDEO_TYPE); //A Windows Media file
        mFileTypes.put("4D546864", FileType.VIDEO_TYPE); //A MIDI file
    }
    
    /**
     * Reads as many leading bytes as the longest key holds (14) as hex digits; a shorter file gives
     * fewer. If the open or the read fails, the result is null.
     */
    private static String getFileHeader(File file) {
        TvLog.log(TAG, "getFileHeader", false);

        String value = null;
        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
            byte[] b = new byte[14];
            int n = is.read(b, 0, b.length);
            value = bytesToHexString(Arrays.copyOf(b, Math.max(n, 0)));
        } catch (Exception e) {
            // 读取失败时返回已得到的值
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {}
            }
        }
        return value;
    }

    /**
     * Masking with 0xFF keeps negative bytes from sign-extending. Single digits get a leading
     * zero, so {0x0A, (byte)0xFF, 0x00} becomes "0AFF00". Null or empty input gives null.
     */
    private static String bytesToHexString(byte[] src) {
        TvLog.log(TAG, "bytesToHexString", false);

        StringBuilder stringBuilder = new StringBuilder();
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {            
            String hv = Integer.toHexString(src[i] & 0xFF).toUpperCase();
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }
    
    /**
     * A header that starts with a key takes precedence over the file name, except for ".apk": an
     * APK is a zip. Otherwise the suffix decides, case-sensitively, so "a.TXT" is UNKNOW_TYPE. A
     * null header matches no key, and the name check still runs.
     */
    public static FileType getFileType(File file) {
        TvLog.log(TAG, "getFileType", false);

        FileType type = null;
        String fileHeadValue = getFileHeader(file);
        for (String key : mFileTypes.keySet()) {
            if (fileHeadValue != null && fileHeadValue.startsWith(key)) {
                type = mFileTypes.get(key);
            }
        }
        if (type == null || file.getName().endsWith(".apk")) {
            type = FileType.UNKNOW_TYPE;
            String fileName = file.getName();
            if (fileName.endsWith(".txt")) {
                type = FileType.TXT_TYPE;
            } else if (fileName.endsWith(".apk")) {
                type = FileType.APK_TYPE;
            } else if (fileName.endsWith(".dltmp")) {
                type = FileType.APK_DOWNLOAD_TEMP_TYPE;
            }
        }
        return type;
    }
}
