/*
 * Part of the servers' stand-in (see HallServerStandIn): the sign-in and user servers. The login
 * check accepts the tickets and auth codes that the sign-in stand-ins issue (standin.SignIn) and
 * refuses frozen accounts; the WeChat signature server signs the QR requests; the user server keeps
 * each account's level, points and tasks (started from data/user/users.json), lets a finished task's
 * points be claimed once, and serves the task advert, the avatar and the points pages.
 */
package standin.server;

import standin.SignIn;
import standin.server.HallServerStandIn.Request;
import standin.server.HallServerStandIn.Response;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class UserEndpoints {
    private static final String QQ = "1000";
    private static final String WX = "2000";
    /** Each account's record: userinfo fields plus its tasks, by "type:account". */
    private static final Map<String, JSONObject> sUsers = new HashMap<>();

    static void register(HallServerStandIn server) {
        server.register("/TVGameHallUserLogin", UserEndpoints::login);
        server.register("/TVGameGetWxSig", UserEndpoints::wxSignature);
        server.register("/GetTVGameHallUserInfo", UserEndpoints::userInfo);
        server.register("/TVGameHallRecvScore", UserEndpoints::claim);
        server.register("/GetTVGameTaskAdvert", UserEndpoints::advert);
        server.register("/avatar/", r -> Response.bytes("image/png", HallServerStandIn.data("user/avatar.png")));
        for (String page : new String[] {"pointsmall", "expintroduce", "awardrecord", "pointsrule"}) {
            server.register("/" + page + ".html", r -> Response.bytes("text/html; charset=utf-8",
                    HallServerStandIn.data("user/pages/" + page + ".html")));
        }
    }

    private static Response result(int result, String msg) {
        return Response.json("{\"result\":" + result + ",\"msg\":" + JSONObject.quote(msg) + "}");
    }

    private static JSONObject data() throws Exception {
        return new JSONObject(HallServerStandIn.dataText("user/users.json"));
    }

    /** The account that skey proves for that server account type, or null. */
    private static String signedAccount(String type, String skey, String appid) {
        String value = SignIn.verify(skey);
        if (value == null) return null;
        if (QQ.equals(type) && value.startsWith("qq:")) return value.substring(3);
        String[] code = value.split(":");
        if (WX.equals(type) && code.length == 4 && code[0].equals("wxcode") && (appid == null || appid.equals(code[1]))) {
            return openId(code[2]);
        }
        return null;
    }

    private static String openId(String wxUser) {
        return SignIn.sign("openid:" + wxUser);
    }

    private static boolean frozen(String user) throws Exception {
        JSONArray frozen = data().getJSONArray("Frozen");
        for (int i = 0; i < frozen.length(); i++) {
            if (frozen.getString(i).equals(user)) return true;
        }
        return false;
    }

    /** The hall's login check: a QQ skey, a WeChat auth code, or a WeChat account signed in before. */
    private static Response login(Request r) throws Exception {
        String type = r.param("account_type");
        String account = r.param("account");
        boolean silent = "1".equals(r.param("silent"));
        JSONObject answer = new JSONObject().put("result", 0).put("silent", silent ? 1 : 0);
        if (QQ.equals(type)) {
            if (account == null || !account.equals(signedAccount(type, r.param("skey"), null))) {
                return result(-1, "bad skey");
            }
            return frozen(account) ? result(-2, "account frozen") : Response.json(answer.toString());
        }
        if (!WX.equals(type)) {
            return result(-1, "bad account type");
        }
        if (silent) {
            String value = SignIn.verify(account);
            return value != null && value.startsWith("openid:") && !frozen(value.substring(7))
                    ? Response.json(answer.toString()) : result(-1, "unknown account");
        }
        String value = SignIn.verify(r.param("skey"));
        String[] code = value == null ? new String[0] : value.split(":");
        if (code.length != 4 || !code[0].equals("wxcode") || !code[1].equals(r.param("appid"))) {
            return result(-1, "bad auth code");
        }
        if (frozen(code[2])) {
            return result(-2, "account frozen");
        }
        answer.put("metainfo", new JSONObject()
                .put("account", openId(code[2]))
                .put("faceurl", "http://tv.gamehub.example/avatar/" + code[2] + ".png")
                .put("nickname", new String(Base64.getUrlDecoder().decode(code[3]), StandardCharsets.UTF_8)));
        return Response.json(answer.toString());
    }

    private static Response wxSignature(Request r) throws Exception {
        String appid = r.param("appid");
        String nonce = r.param("noncestr");
        String time = r.param("timestamp");
        if (appid == null || nonce == null || time == null || appid.isEmpty()) {
            return result(-1, "bad parameter");
        }
        return Response.json(new JSONObject().put("result", 0)
                .put("Sig", SignIn.sign("wxsig:" + appid + ":" + nonce + ":" + time)).toString());
    }

    /** The record of the signed-in account of the request, made from the data file when new; null if the skey does not hold. */
    private static JSONObject user(Request r) throws Exception {
        String type = r.param("account_type");
        String account = r.param("account");
        if (account == null || !account.equals(signedAccount(type, r.param("skey"), null))) {
            return null;
        }
        synchronized (sUsers) {
            return record(type + ":" + account);
        }
    }

    /** The record of "type:account", made from the data file when new; the caller holds sUsers. */
    private static JSONObject record(String key) throws Exception {
        JSONObject user = sUsers.get(key);
        if (user == null) {
            JSONObject data = data();
            user = new JSONObject(data.getJSONObject("NewUser").toString());
            user.put("tasks", data.getJSONArray("Tasks"));
            sUsers.put(key, user);
        }
        return user;
    }

    /** Adds points to the user's points and experience; level times LevelExp experience makes the next level. */
    private static void addPoints(JSONObject user, int points) throws Exception {
        int levelExp = data().getInt("LevelExp");
        int exp = user.getInt("exp") + points;
        int level = user.getInt("level");
        for (; exp >= level * levelExp; level++) {
            exp -= level * levelExp;
        }
        user.put("score", user.getInt("score") + points).put("exp", exp).put("level", level);
    }

    /** An event report's points for the account (ReportEndpoints); returns its level before and after. */
    static int[] award(String type, String account, int points) throws Exception {
        synchronized (sUsers) {
            JSONObject user = record(type + ":" + account);
            int before = user.getInt("level");
            addPoints(user, points);
            return new int[] {before, user.getInt("level")};
        }
    }

    /** The user's level, points and tasks; without an account, the tasks as a stranger sees them. */
    private static Response userInfo(Request r) throws Exception {
        if (r.param("account") == null) {
            JSONArray tasks = data().getJSONArray("Tasks");
            for (int i = 0; i < tasks.length(); i++) {
                tasks.getJSONObject(i).put("taskstate", 1).put("progress", 0);
            }
            return Response.json(new JSONObject().put("result", 0).put("taskinfo", tasks).toString());
        }
        JSONObject user = user(r);
        if (user == null) {
            return result(-1, "not signed in");
        }
        synchronized (sUsers) {
            JSONObject info = new JSONObject()
                    .put("tvhall_level", user.getInt("level"))
                    .put("tvhall_score", user.getInt("score"))
                    .put("tvhall_exp", user.getInt("exp"))
                    .put("total_exp", user.getInt("level") * data().getInt("LevelExp"));
            return Response.json(new JSONObject().put("result", 0).put("userinfo", info)
                    .put("taskinfo", user.getJSONArray("tasks")).toString());
        }
    }

    /** Claims the points of a finished task (state 2) once: they go to points and experience. */
    private static Response claim(Request r) throws Exception {
        JSONObject user = user(r);
        if (user == null) {
            return result(-1, "not signed in");
        }
        synchronized (sUsers) {
            JSONArray tasks = user.getJSONArray("tasks");
            for (int i = 0; i < tasks.length(); i++) {
                JSONObject task = tasks.getJSONObject(i);
                if (!String.valueOf(task.getInt("taskid")).equals(r.param("taskid"))) continue;
                if (task.getInt("taskstate") != 2 || !String.valueOf(task.getInt("tvgameid")).equals(r.param("gameid"))
                        || !String.valueOf(task.getInt("progress")).equals(r.param("hitday"))) {
                    return result(-2, "task not claimable");
                }
                int points = Integer.parseInt(task.getString("taskscore"));
                task.put("taskstate", 4);
                addPoints(user, points);
                return Response.json(new JSONObject().put("result", 0).put("recv_score", points)
                        .put("gameid", task.getInt("tvgameid")).toString());
            }
            return result(-3, "no such task");
        }
    }

    private static Response advert(Request r) throws Exception {
        if (r.param("Channel") == null) {
            return result(-1, "bad parameter");
        }
        JSONObject data = data();
        return Response.json(new JSONObject().put("result", 0).put("task_advert", data.getJSONObject("TaskAdvert"))
                .put("score_store", data.getJSONObject("ScoreStore")).toString());
    }
}
