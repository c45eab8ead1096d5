/*
 * Stand-in for the hall's servers (catalog, update, user, tasks, login check, push pages, client and
 * log settings, reports, log upload, licence text, images and APK files), which can't be had here.
 * One small HTTP server on this machine, with an HTTPS side (HttpsStandIn): the code's host names
 * reach it through the JVM's hosts file (-Djdk.net.hosts.file), the IP-address host through
 * NetHelper's setting. Each endpoint computes its answer from the request and from the data files
 * under stubs/standin/data.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HallServerStandIn {
    /** One endpoint: the answer to a request whose path starts with the registered prefix. */
    public interface Endpoint {
        Response handle(Request request) throws Exception;
    }

    public static class Request {
        public String method;
        public String host;
        public String path;
        public Map<String, String> params = new LinkedHashMap<>();
        public Map<String, String> headers = new LinkedHashMap<>();
        public byte[] body;

        public String param(String name) {
            return params.get(name);
        }

        public String bodyText() {
            return body == null ? "" : new String(body, StandardCharsets.UTF_8);
        }
    }

    public static class Response {
        public int status;
        public String contentType;
        public byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(String json) {
            return new Response(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Response bytes(String contentType, byte[] body) {
            return new Response(200, contentType, body);
        }

        public static Response error(int status, String message) {
            return new Response(status, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static HallServerStandIn sInstance;
    private final Map<String, Endpoint> mEndpoints = new ConcurrentHashMap<>();
    private HttpServer mServer;

    /** Starts the server once per JVM, on the address the hosts file gives the code's hosts, port 80. */
    public static synchronized HallServerStandIn start() throws IOException {
        if (sInstance == null) {
            HallServerStandIn server = new HallServerStandIn();
            InetAddress address = InetAddress.getByName(System.getProperty("standin.address", "127.0.0.1"));
            server.mServer = HttpServer.create(new InetSocketAddress(address, Integer.getInteger("standin.port", 80)), 50);
            server.mServer.createContext("/", server::dispatch);
            server.mServer.start();
            HttpsStandIn.start(address, server::dispatch);
            Endpoints.registerAll(server);
            sInstance = server;
        }
        return sInstance;
    }

    public void register(String pathPrefix, Endpoint endpoint) {
        mEndpoints.put(pathPrefix, endpoint);
    }

    private Endpoint find(String path) {
        Endpoint best = null;
        int bestLength = -1;
        for (Map.Entry<String, Endpoint> entry : mEndpoints.entrySet()) {
            if (path.startsWith(entry.getKey()) && entry.getKey().length() > bestLength) {
                best = entry.getValue();
                bestLength = entry.getKey().length();
            }
        }
        return best;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = new Request();
            request.method = exchange.getRequestMethod();
            request.host = exchange.getRequestHeaders().getFirst("Host");
            request.path = exchange.getRequestURI().getPath();
            parseParams(exchange.getRequestURI().getRawQuery(), request.params);
            for (String name : exchange.getRequestHeaders().keySet()) {
                request.headers.put(name.toLowerCase(), exchange.getRequestHeaders().getFirst(name));
            }
            request.body = readAll(exchange.getRequestBody());
            String type = request.headers.get("content-type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseParams(request.bodyText(), request.params);
            }
            Endpoint endpoint = find(request.path);
            response = endpoint == null ? Response.error(404, "no such path: " + request.path) : endpoint.handle(request);
        } catch (Exception e) {
            response = Response.error(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    static void parseParams(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** A data file shipped under stubs/standin/data (the runs start in the project's folder). */
    public static byte[] data(String name) throws IOException {
        return Files.readAllBytes(new File(System.getProperty("standin.data", "stubs/standin/data"), name).toPath());
    }

    public static String dataText(String name) throws IOException {
        return new String(data(name), StandardCharsets.UTF_8);
    }
}
