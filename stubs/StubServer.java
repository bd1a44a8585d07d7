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
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The HTTP server on this machine that stands for what the app reaches over the network: the
 * podcast feed (podcast.xml, whose ${base} is replaced by http://localhost:PORT) and its episode
 * files, served from the folder stubs/files (system property stub.dir). A missing file gives 404.
 * The live stream /stream loops live.wav from that folder to each listener at the file's own byte
 * rate; /7.html is its Shoutcast-style status page, made from the server's state: current
 * listeners, stream status (1 while live.wav is there), peak, max and unique listeners, bitrate
 * (kbit/s) and song title.
 * Port: system property stub.port, default 8354.
 *
 * Start it from the project folder with: java stubs/StubServer.java
 */
public class StubServer {

    public static final int DEFAULT_PORT = 8354;
    public static final String STREAM_FILE = "live.wav";
    public static final String STREAM_TITLE = "Stub radio, a tone in E";
    public static final int MAX_LISTENERS = 32;

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Path folder;
    private final int port;
    /** Open stream connections per listener address. */
    private final Map<String, Integer> listeners = new HashMap<>();
    private int peakListeners;

    public StubServer(int port, Path folder) throws IOException {
        this.port = port;
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::serveFile);
        server.createContext("/stream", this::serveStream);
        server.createContext("/7.html", this::serveStatus);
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

    private void serveStream(HttpExchange exchange) throws IOException {
        Path file = folder.resolve(STREAM_FILE);
        if (!Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "Stream offline".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] wav = Files.readAllBytes(file);
        String address = exchange.getRemoteAddress().getAddress().getHostAddress();
        synchronized (this) {
            listeners.merge(address, 1, Integer::sum);
            peakListeners = Math.max(peakListeners, currentListeners());
        }
        try {
            int data = dataOffset(wav);
            int byteRate = le32(wav, 28);
            byte[] header = java.util.Arrays.copyOf(wav, data);
            // An endless stream: the header announces the largest sizes, then the samples loop.
            setLe32(header, 4, -1);
            setLe32(header, data - 4, -1);
            exchange.getResponseHeaders().set("Content-Type", "audio/wav");
            exchange.sendResponseHeaders(200, 0);
            OutputStream out = exchange.getResponseBody();
            out.write(header);
            int at = data;
            while (true) {
                int count = Math.min(byteRate / 10, wav.length - at);
                out.write(wav, at, count);
                out.flush();
                at = at + count < wav.length ? at + count : data;
                Thread.sleep(count * 1000L / byteRate);
            }
        } catch (IOException | InterruptedException gone) {
            // The listener hung up, or the server stops.
        } finally {
            synchronized (this) {
                listeners.computeIfPresent(address, (a, n) -> n > 1 ? n - 1 : null);
            }
            exchange.close();
        }
    }

    private void serveStatus(HttpExchange exchange) throws IOException {
        Path file = folder.resolve(STREAM_FILE);
        boolean live = Files.isRegularFile(file);
        int bitrate = live ? le32(Files.readAllBytes(file), 28) * 8 / 1000 : 0;
        String status;
        synchronized (this) {
            status = currentListeners() + "," + (live ? 1 : 0) + "," + peakListeners + "," + MAX_LISTENERS + ","
                    + listeners.size() + "," + bitrate + "," + (live ? STREAM_TITLE : "");
        }
        send(exchange, 200, "text/html", ("<HTML><meta http-equiv=\"Pragma\" content=\"no-cache\"></head><body>"
                + status + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private int currentListeners() {
        int count = 0;
        for (int n : listeners.values()) {
            count += n;
        }
        return count;
    }

    /** Where the samples of a WAV file start: after the header of its "data" chunk. */
    private static int dataOffset(byte[] wav) {
        int at = 12;
        while (at + 8 < wav.length && !"data".equals(new String(wav, at, 4, StandardCharsets.US_ASCII))) {
            at += 8 + le32(wav, at + 4);
        }
        return at + 8;
    }

    private static int le32(byte[] b, int at) {
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (b[at + 3] & 0xff) << 24;
    }

    private static void setLe32(byte[] b, int at, int value) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) (value >> (8 * i));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Stub server on http://localhost:" + port() + "/");
    }
}
