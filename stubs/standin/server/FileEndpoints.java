/*
 * Part of the servers' stand-in (see HallServerStandIn): the download server of the catalog's APK
 * files (apkFileUrl http://dl.example/apk/<package>.apk). The files under stubs/standin/data/apk
 * are tiny APKs made here with aapt from a one-line manifest and signed (v1) with keys made here:
 * all but one with the "stand-in game publisher" key, whose certificate MD5 the catalog gives as
 * apkMd5; com.example.tvgame.kartrally is signed with another key, a package that fails the hall's
 * signature check. A "Range: bytes=N-" request gets the rest of the file from byte N (206), as a resumed
 * download asks.
 */
package standin.server;

import standin.server.HallServerStandIn.Request;
import standin.server.HallServerStandIn.Response;

import java.io.IOException;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class FileEndpoints {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

    static void register(HallServerStandIn server) {
        server.register("/apk/", FileEndpoints::apk);
    }

    static Response apk(Request request) {
        String name = request.path.substring("/apk/".length());
        byte[] file;
        try {
            if (name.contains("..") || name.contains("/")) throw new IOException(name);
            file = HallServerStandIn.data("apk/" + name);
        } catch (IOException e) {
            return Response.error(404, "no such file: " + name);
        }
        String range = request.headers.get("range");
        Matcher m = range == null ? null : RANGE.matcher(range);
        if (m != null && m.matches()) {
            int from = Integer.parseInt(m.group(1));
            if (from >= file.length) {
                return Response.error(416, "range not satisfiable: " + range);
            }
            return new Response(206, "application/vnd.android.package-archive", Arrays.copyOfRange(file, from, file.length));
        }
        return Response.bytes("application/vnd.android.package-archive", file);
    }
}
