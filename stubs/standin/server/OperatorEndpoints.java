/*
 * Part of the servers' stand-in (see HallServerStandIn): the operator's servers. The client
 * settings of a device type (data/operator/client_setting.json), the hall's operator look
 * (data/operator/look.json), the operation config pages (data/operator/pages/<activeid>.json, each
 * item given its page's id, with the zip of the images the page names as picurl), and the operator's
 * images and web pages. An unknown device or page gets result/code -1.
 */
package standin.server;

import standin.server.HallServerStandIn.Request;
import standin.server.HallServerStandIn.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class OperatorEndpoints {
    private static final String RESOURCES = "/opt/resources/";

    static void register(HallServerStandIn server) {
        server.register("/GetTVGameClientSetting", OperatorEndpoints::clientSetting);
        server.register("/GetTVGameHallOptBg", r -> Response.json(HallServerStandIn.dataText("operator/look.json")));
        server.register("/GetTVGameOPTEData", OperatorEndpoints::configPage);
        server.register(RESOURCES, OperatorEndpoints::resources);
        server.register("/opt/images/", r -> file("operator/images/", r.path.substring("/opt/images/".length()), "image/png"));
        server.register("/opt/", r -> file("operator/web/", r.path.substring("/opt/".length()), "text/html; charset=utf-8"));
    }

    private static Response file(String folder, String name, String type) {
        try {
            if (name.contains("..") || name.contains("/")) throw new IOException(name);
            return Response.bytes(type, HallServerStandIn.data(folder + name));
        } catch (IOException e) {
            return Response.error(404, "no such file: " + name);
        }
    }

    static Response clientSetting(Request request) throws Exception {
        JSONObject settings = new JSONObject(HallServerStandIn.dataText("operator/client_setting.json"));
        String device = request.param("device");
        if (device == null || !settings.has(device) || request.param("channel") == null) {
            return Response.json("{\"result\":-1,\"msg\":\"unknown device\"}");
        }
        return Response.json(settings.getJSONObject(device).put("result", 0).toString());
    }

    /** The page's JSON, or null for an unknown or malformed id. */
    private static JSONObject page(String id) throws Exception {
        if (id == null || !id.matches("\\d+")) return null;
        try {
            return new JSONObject(HallServerStandIn.dataText("operator/pages/" + id + ".json"));
        } catch (IOException e) {
            return null;
        }
    }

    static Response configPage(Request request) throws Exception {
        String id = request.param("activeid");
        JSONObject page = page(id);
        if (page == null) {
            return Response.json("{\"code\":-1,\"data\":[]}");
        }
        JSONArray items = page.getJSONArray("data");
        for (int i = 0; i < items.length(); i++) {
            items.getJSONObject(i).put("optConfigId", Integer.parseInt(id));
        }
        return Response.json(page.put("code", 0).put("picurl", "http://cdn.example" + RESOURCES + id + ".zip").toString());
    }

    /** <activeid>.zip: every image that page names. */
    static Response resources(Request request) throws Exception {
        String name = request.path.substring(RESOURCES.length());
        JSONObject page = name.endsWith(".zip") ? page(name.substring(0, name.length() - 4)) : null;
        if (page == null) {
            return Response.error(404, "no such file: " + name);
        }
        String folder = "operator/pages/" + name.substring(0, name.length() - 4) + "/";
        Set<String> images = new LinkedHashSet<>();
        JSONArray items = page.getJSONArray("data");
        for (int i = 0; i < items.length(); i++) {
            for (String key : new String[] {"img", "imgSelect"}) {
                String image = items.getJSONObject(i).optString(key);
                if (!image.isEmpty()) images.add(image);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String image : images) {
                zip.putNextEntry(new ZipEntry(image));
                zip.write(HallServerStandIn.data(folder + image));
                zip.closeEntry();
            }
        }
        return Response.bytes("application/zip", bytes.toByteArray());
    }
}
