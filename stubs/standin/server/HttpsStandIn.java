/*
 * Part of the servers' stand-in (see HallServerStandIn): the HTTPS side, for the hosts the code asks
 * over TLS (the friend ranking of gamecenter.qq.com). It answers the same endpoints as the HTTP
 * server, on port 443, with the stand-in's own certificate (data/tls/standin.p12, made with keytool
 * for those host names); the runs trust it through the JVM's trust-store setting in surefire's
 * argLine.
 */
package standin.server;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

class HttpsStandIn {
    private static final char[] PASSWORD = "standin".toCharArray();

    static HttpsServer start(InetAddress address, HttpHandler handler) throws IOException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(address, Integer.getInteger("standin.tlsPort", 443)), 50);
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(new ByteArrayInputStream(HallServerStandIn.data("tls/standin.p12")), PASSWORD);
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), null, null);
            server.setHttpsConfigurator(new HttpsConfigurator(context));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        server.createContext("/", handler);
        server.start();
        return server;
    }
}
