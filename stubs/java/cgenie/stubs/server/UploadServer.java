// Stand-in for the vendor's log upload server: POST /upload (multipart) keeps the uploaded file in
// target/stubs/uploads.
package cgenie.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

class UploadServer implements HttpHandler {

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        // ISO-8859-1 keeps one char per byte, so the file's bytes come back unchanged.
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        int kept = 0;
        if (b >= 0) {
            for (String part : body.split("--" + type.substring(b + 9).replace("\"", ""))) {
                int head = part.indexOf("\r\n\r\n");
                int name = part.indexOf("filename=\"");
                if (head < 0 || name < 0 || name > head) {
                    continue;
                }
                String fileName = part.substring(name + 10, part.indexOf('"', name + 10));
                fileName = new File(new String(fileName.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)).getName();
                String content = part.substring(head + 4, part.length() - 2); // the part ends in CRLF
                StubServers.UPLOADS.mkdirs();
                Files.write(new File(StubServers.UPLOADS, fileName).toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
                kept++;
            }
        }
        StubServers.json(ex, kept > 0 ? StubServers.map("ret", 0, "msg", "ok") : StubServers.map("ret", 1, "msg", "no file"));
    }
}
