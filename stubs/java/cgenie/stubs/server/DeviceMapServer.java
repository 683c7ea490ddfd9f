// Stand-in for the vendor's device-map server: POST /devicemap/updatedevice keeps each device's
// last position.
package cgenie.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceMapServer implements HttpHandler {

    /** deviceId -> the last fields posted for it (appName, lat, lng). */
    public static final Map<String, Map<String, String>> DEVICES = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> f = StubServers.form(ex);
        for (String name : new String[]{"deviceId", "appName", "lat", "lng"}) {
            if (f.get(name) == null || f.get(name).isEmpty()) {
                StubServers.json(ex, StubServers.map("ret", 1, "msg", "missing " + name));
                return;
            }
        }
        DEVICES.put(f.get("deviceId"), f);
        StubServers.json(ex, StubServers.map("ret", 0, "msg", "ok"));
    }
}
