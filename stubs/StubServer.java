package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The HTTP server on this machine that stands for what the app reaches over the network: the
 * podcast feed (podcast.xml, whose ${base} is replaced by http://localhost:PORT) and its episode
 * files, served from the folder stubs/files (system property stub.dir). A missing file gives 404.
 * Port: system property stub.port, default 8354.
 *
 * Start it from the project folder with: java stubs/StubServer.java
 */
public class StubServer {

    public static final int DEFAULT_PORT = 8354;

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Path folder;
    private final int port;

    public StubServer(int port, Path folder) throws IOException {
        this.port = port;
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::serveFile);
        server.setExecutor(executor);
    }

    public static int port() {
        return Integer.getInteger("stub.port", DEFAULT_PORT);
    }

    /**
     * Starts a server on the port and folder that the system properties name.
     */
    public static StubServer start() throws IOException {
        StubServer stub = new StubServer(port(), Paths.get(System.getProperty("stub.dir", "stubs/files")));
        stub.server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!file.startsWith(folder) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] body = Files.readAllBytes(file);
        String name = file.getFileName().toString();
        String type = "application/octet-stream";
        if (name.endsWith(".xml")) {
            type = "application/rss+xml";
            body = new String(body, StandardCharsets.UTF_8).replace("${base}", "http://localhost:" + port)
                    .getBytes(StandardCharsets.UTF_8);
        } else if (name.endsWith(".wav")) {
            type = "audio/wav";
        }
        send(exchange, 200, type, body);
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Stub server on http://localhost:" + port() + "/");
    }
}
