// Stand-in for the vendor's banner server: POST /files/ad lists the images of stubs/data/banner,
// GET /files/<name> serves them.
package cgenie.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class BannerServer implements HttpHandler {

    private final File dir = new File(StubServers.DATA, "banner");

    @Override
    public void handle(HttpExchange ex) throws IOException {
        if (!"/files/ad".equals(ex.getRequestURI().getPath())) {
            StubServers.file(ex, dir, "image/png");
            return;
        }
        // The image URLs name the host and port the client asked for.
        String base = "https://" + ex.getRequestHeaders().getFirst("Host") + "/files/";
        String[] names = dir.list();
        List<String> content = new ArrayList<>();
        if (names != null) {
            Arrays.sort(names);
            for (String name : names) {
                content.add(base + name);
            }
        }
        StubServers.json(ex, StubServers.map("content", content));
    }
}
