/*
 * Part of the servers' stand-in (see HallServerStandIn): the log and report servers. It hands out
 * the log settings (data/logcfg.json), takes log uploads, event reports (which earn the points of
 * data/report_events.json), monitoring keys and analysis lines, and keeps what it receives in its
 * store folder (storeDir()), one file per kind.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class ReportEndpoints {
    private static File sStoreDir;
    /** "type:account:event:tvgameid" of the events that earn points once per game and have. */
    private static final Set<String> sAwarded = ConcurrentHashMap.newKeySet();

    static void register(HallServerStandIn server) {
        server.register("/CheckTVGameUploadConfig", ReportEndpoints::logConfig);
        server.register("/cgi-bin/tvgame_upload_file", ReportEndpoints::logUpload);
        server.register("/TVGameHallReport", ReportEndpoints::eventReport);
        server.register("/TVGameItilReport", request -> store("itil.txt", request.param("itilkey"),
                request.param("itilkey") != null && request.param("itilkey").matches("\\d+")));
        // Eleven device fields, then the CPU's type, cores, frequency and usages.
        server.register("/TVGameHDInfoReport", request -> store("hdinfo.txt", request.param("data"),
                fields(request.param("data")) >= 14));
        // Eleven device fields, then the item's id, action and params.
        server.register("/TVGameOPTConfigReport", request -> store("optconfig.txt", request.param("data"),
                fields(request.param("data")) == 14));
    }

    /** Where the received logs and reports are kept, until the JVM ends. */
    public static synchronized File storeDir() throws IOException {
        if (sStoreDir == null) {
            File dir = Files.createTempDirectory("standin-reports").toFile();
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                for (File file : dir.listFiles()) {
                    file.delete();
                }
                dir.delete();
            }));
            sStoreDir = dir;
        }
        return sStoreDir;
    }

    private static int fields(String data) {
        return data == null ? 0 : data.split("\\|", -1).length;
    }

    private static HallServerStandIn.Response result(int result, String msg) {
        return HallServerStandIn.Response.json("{\"result\":" + result + ",\"msg\":\"" + msg + "\"}");
    }

    private static HallServerStandIn.Response store(String file, String line, boolean valid) throws IOException {
        if (!valid) {
            return result(-1, "bad request");
        }
        Files.write(new File(storeDir(), file).toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return result(0, "ok");
    }

    /**
     * The log settings for the device: logs are uploaded, actively and for the last hours, only for
     * the users the data file asks them from.
     */
    private static HallServerStandIn.Response logConfig(HallServerStandIn.Request request) throws Exception {
        JSONObject data = new JSONObject(HallServerStandIn.dataText("logcfg.json"));
        String device = request.param("Device");
        if (device == null || !data.has(device)) {
            return result(-1, "unknown device");
        }
        JSONObject config = new JSONObject(data.getJSONObject(device).toString());
        boolean upload = false;
        JSONArray uins = data.getJSONArray("UploadUins");
        for (int i = 0; i < uins.length(); i++) {
            upload |= uins.get(i).toString().equals(request.param("uin"));
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH");
        long now = System.currentTimeMillis();
        config.put("IsActiveUpload", upload);
        config.put("IsPassiveUpload", upload);
        config.put("LogBeginTime", format.format(new Date(now - data.getLong("PassiveUploadHours") * 3600_000L)));
        config.put("LogEndTime", format.format(new Date(now)));
        return HallServerStandIn.Response.json(config.toString());
    }

    /**
     * A log file from a device: the uin of the form must be the one of the cookie, and the field
     * named uin_Device_MAC holds the log text, zlib-compressed and hex-encoded.
     */
    private static HallServerStandIn.Response logUpload(HallServerStandIn.Request request) throws IOException {
        String uin = request.param("uin");
        String cookie = request.headers.get("cookie");
        if (uin == null || request.param("MAC") == null || request.param("Device") == null
                || cookie == null || !cookie.matches("(.*; )?uin=" + uin + "(;.*)?")) {
            return result(-1, "bad user");
        }
        String name = uin + "_" + request.param("Device") + "_" + request.param("MAC");
        String hex = request.param(name);
        if (hex == null || hex.length() % 2 != 0) {
            return result(-2, "no log");
        }
        byte[] zipped = new byte[hex.length() / 2];
        Inflater inflater = new Inflater();
        try {
            for (int i = 0; i < zipped.length; i++) {
                zipped[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            inflater.setInput(zipped);
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && inflater.needsInput()) {
                    return result(-2, "truncated log");
                }
                text.write(buffer, 0, n);
            }
            Files.write(new File(storeDir(), name + ".log").toPath(), text.toByteArray(),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            return HallServerStandIn.Response.json("{\"result\":0,\"size\":" + text.size() + "}");
        } catch (NumberFormatException | DataFormatException e) {
            return result(-2, "bad log");
        } finally {
            inflater.end();
        }
    }

    /**
     * An event of a signed-in user: the sign must match the fields, and the event earns the account
     * the points of the data file at the user server (UserEndpoints), which may make a new level;
     * an installed game earns them once.
     */
    private static HallServerStandIn.Response eventReport(HallServerStandIn.Request request) throws Exception {
        if (request.param("flow") != null) {
            // TLogReporter's records: the flow and its '|' separated values, kept as they come.
            String data = request.param("data");
            return store("tlog.txt", data, data != null && data.startsWith(request.param("flow") + "|"));
        }
        String[] signed = {"mac", "uuid", "account", "account_type", "tvgameid", "eventid", "report_time"};
        StringBuilder text = new StringBuilder();
        for (String key : signed) {
            if (request.param(key) == null) {
                return result(-1, "no " + key);
            }
            text.append(request.param(key));
        }
        String sign = Base64.getEncoder().encodeToString(text.toString().getBytes(StandardCharsets.UTF_8));
        if (!sign.equals(request.param("sign")) || request.param("account").isEmpty()) {
            return result(-1, "bad sign");
        }
        JSONObject data = new JSONObject(HallServerStandIn.dataText("report_events.json"));
        String event = request.param("eventid");
        if (!data.getJSONObject("AwardScore").has(event)) {
            return result(-2, "unknown event");
        }
        int award = data.getJSONObject("AwardScore").getInt(event);
        String user = request.param("account_type") + ":" + request.param("account");
        if (data.getJSONArray("OncePerGame").toString().contains("\"" + event + "\"")
                && !sAwarded.add(user + ":" + event + ":" + request.param("tvgameid"))) {
            award = 0;
        }
        int[] level = UserEndpoints.award(request.param("account_type"), request.param("account"), award);
        store("events.txt", request.param("account") + "|" + event + "|" + request.param("tvgameid")
                + "|" + request.param("pkgname"), true);
        JSONObject answer = new JSONObject();
        answer.put("result", 0);
        answer.put("event_id", Integer.parseInt(event));
        answer.put("award_score", award);
        answer.put("curr_level", level[1]);
        answer.put("is_upgrade", level[1] > level[0] ? 1 : 0);
        return HallServerStandIn.Response.json(answer.toString());
    }
}
