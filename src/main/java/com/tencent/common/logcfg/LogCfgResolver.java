/*
 * Turns log-collection settings, given as JSON text, into TvClientData or ControllerClientData
 * objects and caches the text in a file named clientData.txt. The resolvers that take a string
 * write it to disk first and then parse it; the no-argument resolvers read that file back,
 * creating it empty when absent, and parse what they find. Every resolver reads the same eight
 * keys with exact-type casts and returns null when the text is empty, malformed or holds the wrong
 * types. Both holder classes keep a JSONObject built at construction, which getJsonString and
 * getBytes serialise.
 */
package com.tencent.common.logcfg;

import android.text.TextUtils;

import com.tencent.common.util.FileHelper;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.FilePathHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.CharBuffer;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 日志收集配置信息解析类
 * 
 * 完成配置信息内容解析到指定的数据结构信息的功能
 *
 */
public class LogCfgResolver {

    public static String TAG = "LogCfgResolver";

    /**
     * JSON key names used by every resolver and by both holder classes, both for reading and for
     * building the JSON they serialise.
     */
    private static final String sPrintLogToLogCat           = "IsLogToLogCat";
    private static final String sPrintLocalLogToFile        = "IsLogToLocalFile";
    private static final String sActiveLogReport            = "IsActiveUpload";
    private static final String sPassiveLogReport           = "IsPassiveUpload";

    private static final String sReportDataSize             = "UploadDataSizeLimit";
    private static final String sStartTime                  = "LogBeginTime";
    /**
     * Start and end times are kept as raw strings; nothing here parses or checks their format.
     */
    private static final String sEndTime                    = "LogEndTime";
    private static final String sLogLevel                   = "LogLevel";

    /**
     * 创建TvClientData实例
     */
    public static TvClientData TvClientDataResolver (String tvClientData) {
        // Logging comes before the empty check, so a null or empty payload is still logged before
        // null is returned.
        TvLog.log(TAG, "TvClientData rspContent = " + tvClientData, false);

        if (TextUtils.isEmpty(tvClientData)) {
            return null;
        }

        // The directory comes from FilePathHelper given the text length, while the no-argument
        // resolvers pass FileHelper.MINZIPSPACE, so cached text is read back only when both calls
        // return the same directory.
        String cfgInfoPath = FilePathHelper.getInstance().getDownloadFilePath(tvClientData.length());
        cfgInfoPath += "clientData.txt";

        File cfgInfoFile = new File(cfgInfoPath);
        try {
            if (!cfgInfoFile.exists()) {
                cfgInfoFile.createNewFile();
            }

            // FileWriter truncates the file, so each call replaces the cached text instead of
            // appending to it.
            BufferedWriter output = new BufferedWriter(new FileWriter(cfgInfoFile));
            try {
                output.write(tvClientData);
                output.flush();
            } finally {
                output.close();
            }
        } catch (IOException ex) {
            // A failed write is only printed; parsing below still runs on the in-memory text, so
            // the result does not depend on the cache.
            ex.printStackTrace();
        }

        TvClientData clientData = null;
        try {
            // The text was cached before this point, so malformed content is still written to
            // disk. The casts below require exact JSON types. For example, 1024 works but 1024.0
            // (Double), 3000000000 (Long) or a JSON null throws ClassCastException, which this
            // catch handles by returning null.
            JSONObject jsonObject = new JSONObject(tvClientData);

            //发送日志信息到LogCat
            boolean printLogToLogCat = (Boolean)jsonObject.get(sPrintLogToLogCat);
            //发送日志信息到本地日志文件
            boolean printLocalLogToFile = (Boolean)jsonObject.get(sPrintLocalLogToFile);
            //向服务区上报日志信息
            boolean activeLogReport = (Boolean)jsonObject.get(sActiveLogReport);
            //返回日志信息
            boolean passiveLogReport = (Boolean)jsonObject.get(sPassiveLogReport);

            //上报日志限额
            int reportDataSize = (Integer)jsonObject.get(sReportDataSize);
            //日志收集起始时间
            String startTime = (String)jsonObject.get(sStartTime);
            //日志收集截止时间
            String endTime = (String)jsonObject.get(sEndTime);
            //日志级别信息
            String logLevel = (String)jsonObject.get(sLogLevel);

            // Reached only when all eight keys are present with the expected types; the
            // constructor then rebuilds its own JSONObject from these values.
            clientData = new TvClientData(printLogToLogCat, printLocalLogToFile,
                    activeLogReport, passiveLogReport, reportDataSize,
                    startTime, endTime, logLevel);
        } catch (JSONException | ClassCastException ex) {
            // Only these two exception types are caught here; the stack trace is printed and
            // clientData stays null.
            ex.printStackTrace();
        }

        return clientData;
    }

    /**
     * 读取配置文件获取TvClientData实例
     */
    public static TvClientData TvClientDataResolver () {
        // Reads from the FileHelper.MINZIPSPACE directory; see the string variant for when that
        // differs from where the text was written.
        final String cfgInfoPath = FilePathHelper.getInstance().getDownloadFilePath(FileHelper.MINZIPSPACE)
                + "clientData.txt";
        File cfgInfoFile = new File(cfgInfoPath);
        String content = null;
        try {
            // A missing file is created empty, and parsing an empty string throws JSONException,
            // so a call made before any payload was cached returns null and leaves the empty file
            // behind.
            if (!cfgInfoFile.exists()) {
                cfgInfoFile.createNewFile();
            }

            BufferedReader input = new BufferedReader(new FileReader(cfgInfoFile));
            // The buffer holds as many chars as the file has bytes, for example 120 for a 120-byte
            // ASCII file, and the single read call fills it from the start.
            CharBuffer buffer = CharBuffer.allocate((int)cfgInfoFile.length());
            try {
                ((Buffer) buffer).position(0);
                input.read(buffer);
            } finally {
                input.close();
            }

            // array() returns the whole backing array whatever the buffer position, so the String
            // spans every allocated slot.
            content = new String(buffer.array());
        } catch (IOException e) {
            e.printStackTrace();
        }

        // content stays null only if an IOException came before the String was built, such as when
        // the file could not be created.
        if (content == null) {
            return null;
        }

        TvClientData clientData = null;
        try {
            // Uses the same exact-type casts as the string variant, so a missing key, or a value
            // such as 1024.0 for the size, yields null.
            JSONObject jsonObject = new JSONObject(content);

            boolean printLogToLogCat = (Boolean)jsonObject.get(sPrintLogToLogCat);
            boolean printLocalLogToFile = (Boolean)jsonObject.get(sPrintLocalLogToFile);
            boolean activeLogReport = (Boolean)jsonObject.get(sActiveLogReport);
            boolean passiveLogReport = (Boolean)jsonObject.get(sPassiveLogReport);

            int reportDataSize = (Integer)jsonObject.get(sReportDataSize);
            String startTime = (String)jsonObject.get(sStartTime);
            String endTime = (String)jsonObject.get(sEndTime);
            String logLevel = (String)jsonObject.get(sLogLevel);

            clientData = new TvClientData(printLogToLogCat, printLocalLogToFile,
                    activeLogReport, passiveLogReport, reportDataSize,
                    startTime, endTime, logLevel);
        } catch (JSONException | ClassCastException ex) {
            ex.printStackTrace();
        }

        return clientData;
    }

    /**
     * 将从服务端获取的配置信息内容填充到ControllerClientData类
     */
    public static ControllerClientData ControllerClientDataResolver (String clientData) {
        // Only null is rejected here, unlike in the Tv variant; an empty string still overwrites
        // the cache file with nothing, then fails to parse and returns null.
        if (clientData == null) {
            return null;
        }

        // The Tv and controller resolvers share the file name clientData.txt, so in the same
        // directory a controller payload replaces a cached TV payload, and either no-argument
        // resolver then reads it.
        String cfgInfoPath = FilePathHelper.getInstance().getDownloadFilePath(clientData.length());
        cfgInfoPath += "clientData.txt";

        File cfgInfoFile = new File(cfgInfoPath);
        try {
            if (!cfgInfoFile.exists()) {
                cfgInfoFile.createNewFile();
            }

            BufferedWriter output = new BufferedWriter(new FileWriter(cfgInfoFile));
            try {
                output.write(clientData);
                output.flush();
            } finally {
                output.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        ControllerClientData controllerClientData = null;
        try {
            // The exact-type casts throw ClassCastException for mismatched types, which this
            // catch handles by returning null, the same as in the Tv variant.
            JSONObject jsonObject = new JSONObject(clientData);
            boolean printLogToLogCat = (Boolean)jsonObject.get(sPrintLogToLogCat);
            boolean printLocalLogToFile = (Boolean)jsonObject.get(sPrintLocalLogToFile);
            boolean activeLogReport = (Boolean)jsonObject.get(sActiveLogReport);
            boolean passiveLogReport = (Boolean)jsonObject.get(sPassiveLogReport);

            int reportDataSize = (Integer)jsonObject.get(sReportDataSize);
            String startTime = (String)jsonObject.get(sStartTime);
            String endTime = (String)jsonObject.get(sEndTime);
            String logLevel = (String)jsonObject.get(sLogLevel);

            // Built only when all eight values passed their casts; ControllerClientData then
            // rebuilds its JSONObject from them.
            controllerClientData = new ControllerClientData(printLogToLogCat, printLocalLogToFile,
                    activeLogReport, passiveLogReport, reportDataSize,
                    startTime, endTime, logLevel);
        } catch (JSONException | ClassCastException ex) {
            ex.printStackTrace();
        }
        return controllerClientData;
    }

    /**
     * 读取保存的配置信息文件内容到ControllerClientData类
     */
    public static ControllerClientData ControllerClientDataResolver () {
        // Reads the same file as the Tv no-argument resolver, with the same handling of a missing
        // or empty file.
        final String cfgInfoPath = FilePathHelper.getInstance().getDownloadFilePath(FileHelper.MINZIPSPACE)
                + "clientData.txt";
        File cfgInfoFile = new File(cfgInfoPath);
        String content = null;
        try {
            if (!cfgInfoFile.exists()) {
                cfgInfoFile.createNewFile();
            }

            BufferedReader input = new BufferedReader(new FileReader(cfgInfoFile));
            CharBuffer buffer = CharBuffer.allocate((int)cfgInfoFile.length());
            try {
                ((Buffer) buffer).position(0);
                input.read(buffer);
            } finally {
                input.close();
            }

            content = new String(buffer.array());
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (content == null) {
            return null;
        }

        ControllerClientData clientData = null;
        try {
            JSONObject jsonObject = new JSONObject(content);

            boolean printLogToLogCat = (Boolean)jsonObject.get(sPrintLogToLogCat);
            boolean printLocalLogToFile = (Boolean)jsonObject.get(sPrintLocalLogToFile);
            boolean activeLogReport = (Boolean)jsonObject.get(sActiveLogReport);
            boolean passiveLogReport = (Boolean)jsonObject.get(sPassiveLogReport);

            int reportDataSize = (Integer)jsonObject.get(sReportDataSize);
            String startTime = (String)jsonObject.get(sStartTime);
            String endTime = (String)jsonObject.get(sEndTime);
            String logLevel = (String)jsonObject.get(sLogLevel);

            clientData = new ControllerClientData(printLogToLogCat, printLocalLogToFile,
                    activeLogReport, passiveLogReport, reportDataSize,
                    startTime, endTime, logLevel);
        } catch (JSONException | ClassCastException ex) {
            ex.printStackTrace();
        }

        return clientData;
    }


    /**
     * Holds the eight settings as public fields plus a JSONObject fixed at construction;
     * getJsonString and getBytes serialise that object, so fields changed afterwards do not show
     * up in their output.
     */
    public static class TvClientData {

        public boolean printLogToLogCat;               //发送日志信息到LogCat
        public boolean printLocalLogToFile;            //发送日志信息到本地日志文件
        public boolean activeLogReport;                //向服务区上报日志信息
        public boolean passiveLogReport;               //返回日志信息

        public int reportDataSize;                  //上报日志限额

        public String startTime = null;             //日志收集起始时间
        public String endTime = null;               //日志收集截止时间
        public String logLevel = null;              //日志级别信息

        /**
         * Stays null only when the string or byte constructor fails inside new JSONObject;
         * otherwise it holds the parsed or rebuilt object.
         */
        private JSONObject mJsonClientDataObject = null;

        public TvClientData(String clientData) {
            // If parsing fails, every field keeps its default (false, 0, null); if a later getter
            // fails, fields read before it keep their values and the rest keep defaults, and no
            // exception reaches the caller.
            try {
                mJsonClientDataObject = new JSONObject(clientData);

                // getBoolean and getInt coerce compatible values, such as the string "true" or the
                // number 1024.0, so this constructor accepts input that the resolvers' casts
                // reject.
                printLogToLogCat = mJsonClientDataObject.getBoolean(sPrintLogToLogCat);
                printLocalLogToFile = mJsonClientDataObject.getBoolean(sPrintLocalLogToFile);
                activeLogReport = mJsonClientDataObject.getBoolean(sActiveLogReport);
                passiveLogReport = mJsonClientDataObject.getBoolean(sPassiveLogReport);

                reportDataSize = mJsonClientDataObject.getInt(sReportDataSize);

                // optString gives an empty string for a missing key, so these three fields are
                // non-null once the whole parse succeeds.
                startTime = mJsonClientDataObject.optString(sStartTime);
                endTime = mJsonClientDataObject.optString(sEndTime);
                logLevel = mJsonClientDataObject.optString(sLogLevel);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public TvClientData(boolean printLogToLogCat, boolean printLocalLogToFile,
                            boolean activeLogReport, boolean passiveLogReport, int reportDataSize,
                            String startTime, String endTime, String logLevel) {
            this.printLogToLogCat = printLogToLogCat;
            this.printLocalLogToFile = printLocalLogToFile;
            this.activeLogReport = activeLogReport;
            this.passiveLogReport = passiveLogReport;
            this.reportDataSize = reportDataSize;
            this.startTime = startTime;
            this.endTime = endTime;
            this.logLevel = logLevel;

            // Rebuilt from the arguments so the serialised JSON uses the same keys the parsers
            // read; put with a null value removes the key, so a null startTime, endTime or
            // logLevel is absent from the JSON.
            mJsonClientDataObject = new JSONObject();
            try {
                mJsonClientDataObject.put(sPrintLogToLogCat, this.printLogToLogCat);
                mJsonClientDataObject.put(sPrintLocalLogToFile, this.printLocalLogToFile);
                mJsonClientDataObject.put(sActiveLogReport, this.activeLogReport);
                mJsonClientDataObject.put(sPassiveLogReport, this.passiveLogReport);
                mJsonClientDataObject.put(sReportDataSize, this.reportDataSize);
                mJsonClientDataObject.put(sStartTime, this.startTime);
                mJsonClientDataObject.put(sEndTime, this.endTime);
                mJsonClientDataObject.put(sLogLevel, this.logLevel);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        public TvClientData(byte[] clientData) {
            try {
                // new String(byte[]) decodes with the platform default charset, the same one
                // getBytes uses to encode.
                mJsonClientDataObject = new JSONObject(new String(clientData));

                printLogToLogCat = mJsonClientDataObject.getBoolean(sPrintLogToLogCat);
                printLocalLogToFile = mJsonClientDataObject.getBoolean(sPrintLocalLogToFile);
                activeLogReport = mJsonClientDataObject.getBoolean(sActiveLogReport);
                passiveLogReport = mJsonClientDataObject.getBoolean(sPassiveLogReport);

                reportDataSize = mJsonClientDataObject.getInt(sReportDataSize);

                startTime = mJsonClientDataObject.optString(sStartTime);
                endTime = mJsonClientDataObject.optString(sEndTime);
                logLevel = mJsonClientDataObject.optString(sLogLevel);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * For an object built by the string or byte constructor, this returns null if that input
         * was not valid JSON.
         */
        public String getJsonString() {
            return mJsonClientDataObject != null ? mJsonClientDataObject.toString() : null;
        }

        public byte[] getBytes() {
            return mJsonClientDataObject != null ? mJsonClientDataObject.toString().getBytes() : null;
        }
    }

    /**
     * Same fields, keys, parsing and serialising rules as TvClientData; see the notes there.
     */
    public static class ControllerClientData {

        public boolean printLogToLogCat;
        public boolean printLocalLogToFile;
        public boolean activeLogReport;
        public boolean passiveLogReport;

        public int reportDataSize;

        public String startTime = null;
        public String endTime = null;
        public String logLevel = null;

        private JSONObject mJsonClientDataObject = null;

        public ControllerClientData(String clientData) {
            try {
                // A parse failure leaves the fields at their defaults and the JSONObject null, as
                // in TvClientData.
                mJsonClientDataObject = new JSONObject(clientData);

                printLogToLogCat = mJsonClientDataObject.getBoolean(sPrintLogToLogCat);
                printLocalLogToFile = mJsonClientDataObject.getBoolean(sPrintLocalLogToFile);
                activeLogReport = mJsonClientDataObject.getBoolean(sActiveLogReport);
                passiveLogReport = mJsonClientDataObject.getBoolean(sPassiveLogReport);

                // getInt truncates a fractional number, so 1024.9 becomes 1024.
                reportDataSize = mJsonClientDataObject.getInt(sReportDataSize);

                startTime = mJsonClientDataObject.optString(sStartTime);
                endTime = mJsonClientDataObject.optString(sEndTime);
                logLevel = mJsonClientDataObject.optString(sLogLevel);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public ControllerClientData(boolean printLogToLogCat,
                                    boolean printLocalLogToFile,
                                    boolean activeLogReport,
                                    boolean passiveLogReport,
                                    int reportDataSize,
                                    String startTime, String endTime,
                                    String logLevel) {
            this.printLogToLogCat = printLogToLogCat;
            this.printLocalLogToFile = printLocalLogToFile;
            this.activeLogReport = activeLogReport;
            this.passiveLogReport = passiveLogReport;
            this.reportDataSize = reportDataSize;
            this.startTime = startTime;
            this.endTime = endTime;
            this.logLevel = logLevel;

            // As in TvClientData, put drops any null string value from the JSON.
            mJsonClientDataObject = new JSONObject();
            try {
                mJsonClientDataObject.put(sPrintLogToLogCat, this.printLogToLogCat);
                mJsonClientDataObject.put(sPrintLocalLogToFile, this.printLocalLogToFile);
                mJsonClientDataObject.put(sActiveLogReport, this.activeLogReport);
                mJsonClientDataObject.put(sPassiveLogReport, this.passiveLogReport);
                mJsonClientDataObject.put(sReportDataSize, this.reportDataSize);
                mJsonClientDataObject.put(sStartTime, this.startTime);
                mJsonClientDataObject.put(sEndTime, this.endTime);
                mJsonClientDataObject.put(sLogLevel, this.logLevel);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        public ControllerClientData(byte[] clientData) {
            try {
                // Decodes with the platform default charset, which matches getBytes.
                mJsonClientDataObject = new JSONObject(new String(clientData));

                printLogToLogCat = mJsonClientDataObject.getBoolean(sPrintLogToLogCat);
                printLocalLogToFile = mJsonClientDataObject.getBoolean(sPrintLocalLogToFile);
                activeLogReport = mJsonClientDataObject.getBoolean(sActiveLogReport);
                passiveLogReport = mJsonClientDataObject.getBoolean(sPassiveLogReport);

                reportDataSize = mJsonClientDataObject.getInt(sReportDataSize);

                startTime = mJsonClientDataObject.optString(sStartTime);
                endTime = mJsonClientDataObject.optString(sEndTime);
                logLevel = mJsonClientDataObject.optString(sLogLevel);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public String getJsonString() {
            return mJsonClientDataObject != null ? mJsonClientDataObject.toString() : null;
        }

        public byte[] getBytes() {
            // Returns null when the byte or string constructor could not parse its input.
            return mJsonClientDataObject != null ? mJsonClientDataObject.toString().getBytes() : null;
        }

    }


}
