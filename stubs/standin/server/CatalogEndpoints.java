/*
 * Part of the servers' stand-in (see HallServerStandIn): the game catalog. Game list, single game
 * info, game sets, recommendation tiles and the catalog's images, computed from the data files under
 * stubs/standin/data/catalog. A game's "channels" (when given) and "minOsVersion" decide which
 * devices see it. A bad or missing parameter gets {"result":-1}, the answer the app's resolvers
 * treat as a failure.
 */
package standin.server;

import standin.server.HallServerStandIn.Endpoint;
import standin.server.HallServerStandIn.Request;
import standin.server.HallServerStandIn.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CatalogEndpoints {
    private static final int APP_STORE_VERSION = 2;

    static void register(HallServerStandIn server) {
        server.register("/appinfo/tvgame_get_json", exact("/appinfo/tvgame_get_json", CatalogEndpoints::appList));
        // The test environment's static list: every game, unfiltered.
        server.register("/appinfo/TvHallGame_V_2_APPList_test.json", exact("/appinfo/TvHallGame_V_2_APPList_test.json",
                r -> appListAnswer(games(null))));
        server.register("/GetTVGameAppInfo", exact("/GetTVGameAppInfo", CatalogEndpoints::singleAppInfo));
        server.register("/GetTVGameAppLib", exact("/GetTVGameAppLib", CatalogEndpoints::appSets));
        server.register("/GetTVGameRecommend", exact("/GetTVGameRecommend", CatalogEndpoints::recommends));
        server.register("/catalog/images/", CatalogEndpoints::image);
    }

    /** Thrown for a missing or malformed request parameter. */
    static class BadParameter extends Exception {
        BadParameter(String name) {
            super(name);
        }
    }

    interface Handler {
        Response handle(Request request) throws Exception;
    }

    private static Endpoint exact(String path, Handler handler) {
        return request -> {
            if (!request.path.equals(path)) {
                return Response.error(404, "no such path: " + request.path);
            }
            try {
                return handler.handle(request);
            } catch (BadParameter e) {
                return Response.json(new JSONObject().put("result", -1).put("msg", "bad parameter: " + e.getMessage()).toString());
            }
        };
    }

    /** The device a request comes from: its channel and the major number of its OS version. */
    static class Device {
        int channel;
        int osMajor = Integer.MAX_VALUE;

        boolean sees(JSONObject game) throws JSONException {
            JSONArray channels = game.optJSONArray("channels");
            if (channels != null) {
                boolean listed = false;
                for (int i = 0; i < channels.length(); i++) {
                    listed |= channels.getInt(i) == channel;
                }
                if (!listed) return false;
            }
            return osMajor >= game.optInt("minOsVersion", 0);
        }
    }

    private static Device device(Request request, String channelName, boolean withOs) throws BadParameter {
        Device device = new Device();
        try {
            device.channel = Integer.parseInt(request.param(channelName));
        } catch (NumberFormatException e) {
            throw new BadParameter(channelName);
        }
        if (withOs) {
            Matcher m = Pattern.compile("\\d+").matcher(String.valueOf(request.param("osVersion")));
            if (request.param("osVersion") == null || !m.find()) throw new BadParameter("osVersion");
            device.osMajor = Integer.parseInt(m.group());
        }
        return device;
    }

    /** The games the device sees (all of them for a null device), without the stand-in's own keys. */
    private static List<JSONObject> games(Device device) throws IOException, JSONException {
        JSONArray all = new JSONArray(HallServerStandIn.dataText("catalog/games.json"));
        List<JSONObject> games = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject game = all.getJSONObject(i);
            if (device == null || device.sees(game)) {
                game.remove("channels");
                game.remove("minOsVersion");
                games.add(game);
            }
        }
        return games;
    }

    private static Response appListAnswer(List<JSONObject> games) throws JSONException {
        return Response.json(new JSONObject()
                .put("AppstoreVersion", APP_STORE_VERSION)
                .put("AppTotalCount", games.size())
                .put("AppArray", new JSONArray(games))
                .put("result", 0).toString());
    }

    static Response appList(Request request) throws Exception {
        return appListAnswer(games(device(request, "Channel", true)));
    }

    /** tvgameId=a|b or packageName=a|b, with channelid. */
    static Response singleAppInfo(Request request) throws Exception {
        Device device = device(request, "channelid", false);
        String ids = request.param("tvgameId");
        String packages = request.param("packageName");
        if ((ids == null) == (packages == null)) throw new BadParameter("tvgameId/packageName");
        List<String> wanted = Arrays.asList((ids != null ? ids : packages).split("\\|"));
        if (ids != null) {
            for (String id : wanted) {
                if (!id.matches("\\d+")) throw new BadParameter("tvgameId");
            }
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject game : games(device)) {
            if (wanted.contains(ids != null ? String.valueOf(game.getInt("tvGameId")) : game.getString("packageName"))) {
                found.add(game);
            }
        }
        return appListAnswer(found);
    }

    private static List<Integer> visibleIds(Device device) throws IOException, JSONException {
        List<Integer> ids = new ArrayList<>();
        for (JSONObject game : games(device)) {
            ids.add(game.getInt("tvGameId"));
        }
        return ids;
    }

    /** Sets in file order, the first ("all") holding every game the device sees. */
    static Response appSets(Request request) throws Exception {
        List<Integer> visible = visibleIds(device(request, "channel", true));
        JSONObject data = new JSONObject(HallServerStandIn.dataText("catalog/sets.json"));
        JSONArray sets = data.getJSONArray("sets");
        JSONArray answerSets = new JSONArray();
        for (int i = 0; i < sets.length(); i++) {
            JSONObject set = sets.getJSONObject(i);
            JSONArray members = set.optJSONArray("games");
            JSONArray appList = new JSONArray();
            for (Integer id : visible) {
                boolean member = members == null;
                for (int j = 0; !member && j < members.length(); j++) {
                    member = members.getInt(j) == id;
                }
                if (member) appList.put(id);
            }
            answerSets.put(new JSONObject()
                    .put("appCount", appList.length())
                    .put("appSetTag", set.getString("appSetTag"))
                    .put("backgroundColor", set.getString("backgroundColor"))
                    .put("imgUrl", set.getString("imgUrl"))
                    .put("AppList", appList));
        }
        JSONArray recommended = new JSONArray();
        JSONArray rcmd = data.getJSONArray("RcmdList");
        for (int i = 0; i < rcmd.length(); i++) {
            if (visible.contains(rcmd.getInt(i))) recommended.put(rcmd.getInt(i));
        }
        return Response.json(new JSONObject()
                .put("AppStoreVersion", APP_STORE_VERSION)
                .put("AppSetCount", answerSets.length())
                .put("result", 0)
                .put("AppSetArray", answerSets)
                .put("RcmdList", recommended).toString());
    }

    /** The tiles, without the game tiles (element type 3) of games the device does not see. */
    static Response recommends(Request request) throws Exception {
        List<Integer> visible = visibleIds(device(request, "Channel", true));
        JSONArray tiles = new JSONArray(HallServerStandIn.dataText("catalog/recommends.json"));
        JSONArray answer = new JSONArray();
        for (int i = 0; i < tiles.length(); i++) {
            JSONObject tile = tiles.getJSONObject(i);
            if (tile.getInt("elementType") != 3 || visible.contains(tile.getInt("elementId"))) answer.put(tile);
        }
        return Response.json(answer.toString());
    }

    static Response image(Request request) {
        String name = request.path.substring("/catalog/images/".length());
        try {
            if (name.contains("..")) throw new IOException(name);
            return Response.bytes("image/png", HallServerStandIn.data("catalog/images/" + name));
        } catch (IOException e) {
            return Response.error(404, "no such image: " + name);
        }
    }
}
