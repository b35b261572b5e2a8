/* Stand-in for the server of the app lock's remote lock-screen backgrounds (RemoteBackgroundSource and
 * ImageDownloader read from it; the app names no real one): a local HTTP server (the JDK's own) that
 * answers GET /backgrounds/ with the names of the image files it is given, one a line, and
 * GET /backgrounds/<name> with that file. */
package backgrounds;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public class LocalBackgroundServer {
    public static final int DEFAULT_PORT = 8087;

    private final Map<String, File> images = new LinkedHashMap<>();
    private final HttpServer server;

    public LocalBackgroundServer(int port, File... files) throws IOException {
        for (File file : files) {
            images.put(file.getName(), file);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/backgrounds/", this::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/backgrounds/".length());
        byte[] body;
        if (name.isEmpty()) {
            body = (String.join("\n", images.keySet()) + "\n").getBytes(StandardCharsets.UTF_8);
        } else if (images.containsKey(name)) {
            body = Files.readAllBytes(images.get(name).toPath());
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** java backgrounds.LocalBackgroundServer [port] image... */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File[] files = new File[Math.max(0, args.length - 1)];
        for (int i = 1; i < args.length; i++) {
            files[i - 1] = new File(args[i]);
        }
        new LocalBackgroundServer(port, files).start();
        System.out.println("Backgrounds on http://127.0.0.1:" + port + "/backgrounds/");
    }
}
