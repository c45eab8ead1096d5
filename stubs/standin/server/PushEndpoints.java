/*
 * Part of the servers' stand-in (see HallServerStandIn): the push servers. The token report keeps
 * each device's push token (with its mac and channel); the message page answers the messages pushed
 * so far that are newer than the lastguid the device sends (all of them for an empty or unknown
 * guid), oldest first. A message is pushed by a run or a test (push), as an operator would.
 */
package standin.server;

import standin.server.HallServerStandIn.Request;
import standin.server.HallServerStandIn.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PushEndpoints {
    /** Reported tokens: token to "mac|channel". */
    private static final Map<String, String> sTokens = new ConcurrentHashMap<>();
    private static final List<JSONObject> sMessages = new ArrayList<>();

    static void register(HallServerStandIn server) {
        server.register("/PutTVGameXGToken", PushEndpoints::tokenReport);
        server.register("/GetTVGameXGPageInfo", PushEndpoints::page);
    }

    /** The reported tokens, each with the device it came from ("mac|channel"). */
    public static Map<String, String> reportedTokens() {
        return sTokens;
    }

    /**
     * Pushes a message (title, message, msgType, dataType, imgUrl, action, params); the server gives
     * it its guid and time, and answers its guid.
     */
    public static synchronized String push(JSONObject message) throws Exception {
        long time = System.currentTimeMillis();
        if (!sMessages.isEmpty()) {
            time = Math.max(time, sMessages.get(sMessages.size() - 1).getLong("currentTime") + 1);
        }
        String guid = "msg" + (sMessages.size() + 1);
        sMessages.add(new JSONObject(message.toString()).put("guid", guid).put("currentTime", time)
                .put("status", 0).put("isCheck", 0));
        return guid;
    }

    static Response tokenReport(Request request) {
        String token = request.param("devtoken");
        if (token == null || token.isEmpty() || "null".equals(token)) {
            return Response.json("{\"result\":-1,\"msg\":\"no token\"}");
        }
        sTokens.put(token, request.param("mac") + "|" + request.param("channel"));
        return Response.json("{\"result\":0}");
    }

    static synchronized Response page(Request request) {
        if (request.param("Channel") == null || request.param("lastguid") == null) {
            return Response.error(400, "Channel and lastguid wanted");
        }
        int from = 0;
        for (int i = 0; i < sMessages.size(); i++) {
            if (sMessages.get(i).optString("guid").equals(request.param("lastguid"))) {
                from = i + 1;
            }
        }
        return Response.json(new JSONArray(sMessages.subList(from, sMessages.size())).toString());
    }
}
