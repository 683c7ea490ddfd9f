// Starts the stand-ins for the servers the app calls (the vendor's banner, device-map, update and
// log-upload servers, the map's place search) on this machine's loopback, once per JVM.
package cgenie.stubs.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServers {

    /** The servers' data (banner images, APK files, places), relative to the project root. */
    public static final File DATA = new File("stubs/data");
    /** Where the upload server keeps the uploaded files. */
    public static final File UPLOADS = new File("target/stubs/uploads");
    /** The key store the build makes (pom.xml), with the certificate for the HTTPS names. */
    private static final String KEY_STORE = "target/stubs/server.p12";
    private static final char[] PASSWORD = "cgenie".toCharArray();

    /**
     * Starts them all. A system property marks them started, so later calls, also from another
     * class loader of the same JVM (Robolectric's sandbox), do nothing.
     */
    public static synchronized void start() {
        if (System.getProperty("cgenie.stubs.started") != null) {
            return;
        }
        System.setProperty("cgenie.stubs.started", "true");
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(KEY_STORE)) {
                keyStore.load(in, PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);

            serve(ssl, 8773, "/files/", new BannerServer());
            serve(ssl, 9553, "/upload", new UploadServer());
            serve(ssl, 5443, "/devicemap/updatedevice", new DeviceMapServer());
            serve(null, 80, "/upgrade/", new UpdateServer());
            serve(ssl, 443, "/", new PlaceSearchServer());
        } catch (Exception e) {
            throw new IllegalStateException("stand-in servers: " + e, e);
        }
    }

    /** HTTPS with ssl, plain HTTP without; a port another run already holds is left to it. */
    private static void serve(SSLContext ssl, int port, String path, HttpHandler handler) throws IOException {
        HttpServer server;
        if (ssl != null) {
            HttpsServer https = HttpsServer.create();
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server = https;
        } else {
            server = HttpServer.create();
        }
        try {
            server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (BindException e) {
            System.err.println("stand-in server: port " + port + " in use, its holder answers");
            return;
        }
        server.createContext(path, handler);
        server.start();
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A map of the given keys and values, in order (Gson serializes it on any JDK). */
    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static void json(HttpExchange ex, Object value) throws IOException {
        send(ex, 200, "application/json;charset=UTF-8", new Gson().toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    /** Serves a file of dir named by the last part of the path, or 404. */
    static void file(HttpExchange ex, File dir, String type) throws IOException {
        String path = ex.getRequestURI().getPath();
        File f = new File(dir, path.substring(path.lastIndexOf('/') + 1));
        if (!"GET".equals(ex.getRequestMethod()) || !f.isFile()) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        send(ex, 200, type, java.nio.file.Files.readAllBytes(f.toPath()));
    }

    /** The fields of a form body (application/x-www-form-urlencoded) or of a query string. */
    static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded == null) {
            return fields;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    static Map<String, String> form(HttpExchange ex) throws IOException {
        return form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }
}
