// Stand-in for the vendor's app update server: GET /upgrade/update.json lists the APK files of
// stubs/data/upgrade, named <project>-<versionCode>.apk; GET /upgrade/<file> serves them.
package cgenie.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class UpdateServer implements HttpHandler {

    private final File dir = new File(StubServers.DATA, "upgrade");

    @Override
    public void handle(HttpExchange ex) throws IOException {
        if (!"/upgrade/update.json".equals(ex.getRequestURI().getPath())) {
            StubServers.file(ex, dir, "application/vnd.android.package-archive");
            return;
        }
        List<Object> updates = new ArrayList<>();
        String[] names = dir.list();
        if (names != null) {
            for (String name : names) {
                int dash = name.lastIndexOf('-');
                if (dash > 0 && name.endsWith(".apk")) {
                    updates.add(StubServers.map("project", name.substring(0, dash),
                            "versionCode", name.substring(dash + 1, name.length() - 4), "file", name));
                }
            }
        }
        StubServers.json(ex, StubServers.map("updates", updates));
    }
}
