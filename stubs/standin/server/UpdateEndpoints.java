/*
 * Part of the servers' stand-in (see HallServerStandIn): the update server. It compares the hall's
 * version (TVVersion) and, when a phone controller asks through the hall, the controller's version
 * (ControlVersion) with the newest and lowest accepted versions in data/update.json: below the
 * lowest is a forced update (1), below the newest a suggested one (2), else none (0). A controller
 * newer than the one this hall knows is told to go back to it (forced). The hall's APK address
 * comes from the hallApkUrl pattern ($V$ version, $C$ channel). A bad or missing version gets
 * {"result":-1}, which the app's resolvers treat as a failure.
 */
package standin.server;

import standin.server.HallServerStandIn.Request;
import standin.server.HallServerStandIn.Response;

import org.json.JSONArray;
import org.json.JSONObject;

class UpdateEndpoints {
    static void register(HallServerStandIn server) {
        server.register("/CheckTVGameUpdate", UpdateEndpoints::check);
    }

    static Response check(Request request) throws Exception {
        JSONObject data = new JSONObject(HallServerStandIn.dataText("update.json"));
        JSONObject hall = data.getJSONObject("hall");
        JSONArray devices = new JSONArray();
        try {
            int tvVersion = Integer.parseInt(request.param("TVVersion"));
            String channel = String.valueOf(Integer.parseInt(request.param("TVChannelID")));
            String url = data.getString("hallApkUrl").replace("$V$", hall.getString("versionCode")).replace("$C$", channel);
            devices.put(device(0, hall, updateType(tvVersion, hall), url));
            if (request.param("ControlVersion") != null) {
                JSONObject controller = data.getJSONObject("controller");
                int version = Integer.parseInt(request.param("ControlVersion"));
                int type = version > controller.getInt("versionCode") ? 1 : updateType(version, controller);
                devices.put(device(1, controller, type, controller.getJSONObject("urls").getString(request.param("ControlOS"))));
            }
        } catch (NumberFormatException | org.json.JSONException e) {
            return Response.json(new JSONObject().put("result", -1).put("msg", "bad parameter: " + e.getMessage()).toString());
        }
        return Response.json(new JSONObject().put("result", 0).put("device", devices)
                .put("MaxTVVersion", hall.getInt("versionCode")).put("hallApkUrl", data.getString("hallApkUrl"))
                .put("curTime", System.currentTimeMillis() / 1000).toString());
    }

    private static int updateType(int version, JSONObject newest) throws Exception {
        return version < newest.getInt("minVersionCode") ? 1 : version < newest.getInt("versionCode") ? 2 : 0;
    }

    private static JSONObject device(int type, JSONObject newest, int updateType, String url) throws Exception {
        return new JSONObject().put("deviceType", type).put("deviceVersion", newest.getString("versionCode"))
                .put("updateType", updateType).put("url", url).put("desc", newest.getString("desc")).put("result", 0);
    }
}
