/*
 * Part of the servers' stand-in (see HallServerStandIn): the game centre's friend ranking, asked over
 * HTTPS (gamecenter.qq.com/game/get_achieve). For a QQ user whose skey holds, it answers the game's
 * players (data/rank/ranks.json, by the game's QQ appid), best score first, with the user's own
 * place; any other request gets an error answer without a list.
 */
package standin.server;

import standin.SignIn;
import standin.server.HallServerStandIn.Request;
import standin.server.HallServerStandIn.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class RankEndpoints {
    static void register(HallServerStandIn server) {
        server.register("/game/get_achieve", RankEndpoints::achieve);
    }

    private static Response achieve(Request r) throws Exception {
        String uin = r.param("uin");
        JSONArray players = new JSONObject(HallServerStandIn.dataText("rank/ranks.json")).optJSONArray(String.valueOf(r.param("appid")));
        if (uin == null || !("qq:" + uin).equals(SignIn.verify(r.param("skey"))) || players == null) {
            return Response.json("{\"ret\":-1,\"msg\":\"no ranking for this user and game\"}");
        }
        List<JSONObject> sorted = new ArrayList<>();
        for (int i = 0; i < players.length(); i++) sorted.add(players.getJSONObject(i));
        sorted.sort((a, b) -> Long.compare(b.optLong("data"), a.optLong("data")));
        JSONArray items = new JSONArray();
        int self = 0;
        for (int i = 0; i < sorted.size(); i++) {
            JSONObject player = sorted.get(i);
            String playerUin = player.getString("uin");
            if (playerUin.equals(uin)) self = i + 1;
            items.put(new JSONObject().put("rank", i + 1).put("uin", playerUin).put("nickname", player.getString("nickname"))
                    .put("data", player.getString("data"))
                    .put("figureurl_qq", "http://tv.gamehub.example/avatar/" + playerUin + ".png?uin=" + playerUin + "&s=40"));
        }
        return Response.json(new JSONObject().put("ret", 0).put("total", items.length())
                .put("self_rank", new JSONObject().put("rank", self)).put("items", items).toString());
    }
}
