/*
 * Stand-in for the survey's upload server (uploadPoint.php and uploadPoles.php), which can't be
 * had here. It answers POST /uploadPoint.php and POST /uploadPoles.php on 127.0.0.1: a request
 * whose Authorization header is not the one the server was started with is refused with 401;
 * otherwise the multipart form is parsed, its text fields and optional "image" file are stored
 * under the storage folder (points/ or poles/: N.txt with the fields, N-<file name> with the
 * image) and the reply reads "File uploaded successfully". Any other outcome gets an error text.
 *
 * Start: mvn -B -q test-compile exec:java -Dexec.classpathScope=test
 *          -Dexec.mainClass=uploadserver.UploadServer -Dexec.args="PORT FOLDER [AUTHORIZATION]"
 */
package uploadserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.fileupload.MultipartStream;
import org.apache.commons.fileupload.ParameterParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UploadServer {
    private final HttpServer server;
    private final String authorization;
    private final File folder;
    private final Map<String, List<Map<String, String>>> received = new LinkedHashMap<>();

    public UploadServer(int port, File folder, String authorization) throws IOException {
        this.folder = folder;
        this.authorization = authorization;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/uploadPoint.php", exchange -> handle(exchange, "points"));
        server.createContext("/uploadPoles.php", exchange -> handle(exchange, "poles"));
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The uploads stored so far for "points" or "poles", each its fields and, as "image", the stored image's path. */
    public synchronized List<Map<String, String>> received(String kind) {
        return new ArrayList<>(received.getOrDefault(kind, Collections.emptyList()));
    }

    private void handle(HttpExchange exchange, String kind) throws IOException {
        int status = 200;
        String reply;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            reply = "Error: only POST is accepted";
        } else if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            status = 401;
            reply = "Error: not authorized";
        } else {
            try {
                store(kind, exchange);
                reply = "File uploaded successfully";
            } catch (IOException | RuntimeException e) {
                reply = "Error: upload not stored: " + e;
            }
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void store(String kind, HttpExchange exchange) throws IOException {
        ParameterParser parser = new ParameterParser();
        parser.setLowerCaseNames(true);
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String boundary = parser.parse(contentType, ';').get("boundary");
        if (!contentType.startsWith("multipart/form-data") || boundary == null) {
            throw new IOException("not a multipart form: " + contentType);
        }
        MultipartStream stream = new MultipartStream(exchange.getRequestBody(),
                boundary.getBytes(StandardCharsets.ISO_8859_1), 4096, null);
        Map<String, String> fields = new LinkedHashMap<>();
        String fileName = null;
        byte[] image = null;
        for (boolean more = stream.skipPreamble(); more; more = stream.readBoundary()) {
            Map<String, String> disposition = Collections.emptyMap();
            for (String header : stream.readHeaders().split("\r\n")) {
                if (header.toLowerCase().startsWith("content-disposition:")) {
                    disposition = parser.parse(header.substring(header.indexOf(':') + 1), ';');
                }
            }
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            stream.readBodyData(data);
            if (disposition.get("filename") != null) {
                fileName = new File(disposition.get("filename")).getName();
                image = data.toByteArray();
            } else if (disposition.get("name") != null) {
                fields.put(disposition.get("name"), data.toString("UTF-8"));
            }
        }
        if (fields.isEmpty()) {
            throw new IOException("no form fields");
        }
        synchronized (this) {
            File dir = new File(folder, kind);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            int n = dir.list((d, name) -> name.endsWith(".txt")).length + 1;
            if (image != null) {
                File imageFile = new File(dir, n + "-" + fileName);
                Files.write(imageFile.toPath(), image);
                fields.put("image", imageFile.getPath());
            }
            try (Writer out = Files.newBufferedWriter(new File(dir, n + ".txt").toPath(), StandardCharsets.UTF_8)) {
                for (Map.Entry<String, String> field : fields.entrySet()) {
                    out.write(field.getKey() + "=" + field.getValue().replace("\n", "\\n") + "\n");
                }
            }
            received.computeIfAbsent(kind, k -> new ArrayList<>()).add(fields);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File folder = new File(args.length > 1 ? args[1] : "uploads");
        String authorization = args.length > 2 ? args[2] : alnoto.com.JSRMoga.Configure.basicAuth;
        UploadServer server = new UploadServer(port, folder, authorization);
        System.out.println("Upload server on http://127.0.0.1:" + server.port() + ", storing in " + folder.getAbsolutePath());
    }
}
