/*
 * Stub server standing in for the hosts the app reads and that can't be had here: its backend
 * (api.musicapp.example/api/..., api.backend-one.example, res.backend-two.example,
 * api.backend-three.example) and YouTube (the results page, innertube search, and what the NewPipe
 * stand-in reads: watch, playlist, channel, suggestions). The app's requests arrive with their
 * path and query kept and the host replaced (RetrofitClient.redirectToServer), so requests are
 * routed by path alone. Data: stubs/data/catalogue.json; what clients send is kept in memory.
 * Plain JDK HTTP server and Gson.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    /**
     * System property naming the data file; unset, stubs/data/catalogue.json under the working
     * directory (the project root under Maven).
     */
    public static final String DATA_SETTING = "stubserver.data";

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final Backend mBackend;
    private final YouTube mYouTube;
    private final MediaFiles mFiles;

    private StubServer(int port, Catalogue catalogue) throws IOException {
        mBackend = new Backend(catalogue);
        mYouTube = new YouTube(catalogue);
        mFiles = new MediaFiles(catalogue);
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mExecutor = Executors.newCachedThreadPool();
        mServer.setExecutor(mExecutor);
    }

    /**
     * Starts a server on the loopback address; port 0 takes a free port.
     */
    public static StubServer start(int port) throws IOException {
        File data = new File(System.getProperty(DATA_SETTING, "stubs/data/catalogue.json"));
        StubServer server = new StubServer(port, Catalogue.load(data));
        server.mServer.start();
        return server;
    }

    /**
     * http://127.0.0.1:PORT
     */
    public String baseUrl() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    /**
     * Starts the server alone: the port is the first argument (8080 when none, 0 for a free one).
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stubserver.port", 8080);
        StubServer server = start(port);
        System.out.println("Stub server at " + server.baseUrl()
                + " (point the app at it with -Dmusicapp.server=" + server.baseUrl() + ")");
    }

    private void handle(HttpExchange exchange) throws IOException {
        Resp resp;
        try {
            Req req = new Req(exchange);
            resp = route(req);
            if (resp == null) {
                resp = Resp.json(404, Json.obj("code", 1, "message", "no such endpoint: "
                        + req.method + " " + req.path));
            }
        } catch (Exception e) {
            // Any exception while reading or routing becomes a 500 with the exception's text as
            // message, in the same code/message shape as the 404 above.
            resp = Resp.json(500, Json.obj("code", 1, "message", String.valueOf(e)));
        }
        try {
            exchange.getResponseHeaders().set("Content-Type", resp.contentType);
            for (Map.Entry<String, String> header : resp.headers.entrySet()) {
                exchange.getResponseHeaders().set(header.getKey(), header.getValue());
            }
            // A HEAD answer carries no body, so the length the GET answer would have is set by
            // hand as Content-Length.
            if ("HEAD".equals(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(resp.body.length));
                exchange.sendResponseHeaders(resp.status, -1);
            } else {
                exchange.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(resp.body);
                }
            }
        } finally {
            exchange.close();
        }
    }

    private Resp route(Req req) {
        String p = req.path;
        if (p.startsWith("/files/")) {
            return mFiles.handle(req);
        }
        if (p.startsWith("/results") || p.startsWith("/youtubei/") || p.equals("/watch")
                || p.equals("/playlist") || p.startsWith("/channel/") || p.equals("/complete/search")) {
            return mYouTube.handle(req);
        }
        return mBackend.handle(req);
    }

    /**
     * One request: method, path, decoded query parameters, body, and the base address the client
     * used (from the Host header), for the file URLs handed out.
     */
    static class Req {
        final String method;
        final String path;
        final Map<String, String> query = new LinkedHashMap<>();
        final byte[] body;
        final String host;
        final HttpExchange exchange;

        Req(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            // URLDecoder decodes form encoding, so a '+' in the path becomes a space here, unlike
            // URI path decoding, where '+' stays literal.
            path = exchange.getRequestURI().getRawPath() == null ? "/" : decode(exchange.getRequestURI().getRawPath());
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    if (pair.isEmpty()) {
                        continue;
                    }
                    int eq = pair.indexOf('=');
                    String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                    String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                    // A repeated parameter keeps only its last value, and one without '=' maps to
                    // an empty string.
                    query.put(key, value);
                }
            }
            body = readAll(exchange.getRequestBody());
            String hostHeader = exchange.getRequestHeaders().getFirst("Host");
            if (hostHeader == null || hostHeader.isEmpty()) {
                hostHeader = InetAddress.getLoopbackAddress().getHostAddress() + ":"
                        + exchange.getLocalAddress().getPort();
            }
            host = "http://" + hostHeader;
        }

        String param(String name, String fallback) {
            String value = query.get(name);
            return value == null ? fallback : value;
        }

        int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(query.get(name).trim());
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        private static String decode(String s) throws UnsupportedEncodingException {
            return URLDecoder.decode(s, "UTF-8");
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /**
     * One answer: status, content type, body and any further headers.
     */
    static class Resp {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Resp(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Resp json(int status, Object json) {
            return new Resp(status, "application/json; charset=utf-8",
                    Json.GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }

        static Resp json(Object json) {
            return json(200, json);
        }

        static Resp text(int status, String contentType, String text) {
            return new Resp(status, contentType + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Resp notFound(String what) {
            return json(404, Json.obj("code", 1, "message", what + " not found", "data", null));
        }
    }
}
