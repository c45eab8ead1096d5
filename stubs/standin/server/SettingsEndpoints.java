/*
 * Part of the servers' stand-in (see HallServerStandIn): the settings screens' servers. The
 * licence server hands out the copyright text (data/settings/license.txt) to a GET; the optimizer
 * library's (com.dalsaria.zhushouE) vendor server takes its daily device report, a form POST of the
 * device key (mkey) and the client (c), and counts the reports of each key.
 */
package standin.server;

import standin.server.HallServerStandIn.Request;
import standin.server.HallServerStandIn.Response;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SettingsEndpoints {
    private static final Map<String, Integer> sDailyReports = new ConcurrentHashMap<>();

    static void register(HallServerStandIn server) {
        server.register("/license.txt", SettingsEndpoints::license);
        server.register("/api/tx/index.php", SettingsEndpoints::dailyReport);
    }

    /** The number of daily reports received for a device key. */
    public static int dailyReports(String deviceKey) {
        return sDailyReports.getOrDefault(deviceKey, 0);
    }

    static Response license(Request request) throws Exception {
        if (!"GET".equals(request.method)) {
            return Response.error(405, "GET only");
        }
        return Response.bytes("text/plain; charset=utf-8", HallServerStandIn.data("settings/license.txt"));
    }

    static Response dailyReport(Request request) {
        String key = request.param("mkey");
        if (!"POST".equals(request.method) || key == null || key.isEmpty() || request.param("c") == null) {
            return Response.json("{\"result\":-1,\"msg\":\"bad report\"}");
        }
        sDailyReports.merge(key, 1, Integer::sum);
        return Response.json("{\"result\":0}");
    }
}
