/*
 * Stand-in for the app's web API (the goals site that BeldaRixClient talks to), which can't be had
 * here. It is a small working server on this machine's loopback, built on the JDK's HttpServer,
 * that keeps all its data in memory (see Store). Tests start it in-process on a free port, and the
 * start command runs it alone; the app is pointed at it with the system property
 * "progress.api.root" set to getRoot().
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP plumbing of the stand-in: reads the query, url-encoded and multipart parameters of a
 * request under /api, lets the Store answer it, and writes the answer as JSON (or as plain text
 * where the real API answers bare text). Uploaded images are served back under /uploads.
 */
public final class StandInServer {

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final Store mStore = new Store();
    private final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();

    private StandInServer(HttpServer server, ExecutorService executor) {
        mServer = server;
        mExecutor = executor;
    }

    /**
     * Starts a server bound to 127.0.0.1. Port 0 picks a free port.
     */
    public static StandInServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        StandInServer standIn = new StandInServer(server, executor);
        server.createContext("/", standIn::serve);
        server.setExecutor(executor);
        server.start();
        return standIn;
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /**
     * The site root, e.g. "http://127.0.0.1:8080"; the API lives under getRoot() + "/api".
     */
    public String getRoot() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StandInServer server = start(port);
        System.out.println("Stand-in web API at " + server.getRoot() + "/api");
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/api/")) {
                serveApi(exchange, path.substring("/api/".length()));
            } else {
                byte[] file = mStore.file(path.substring(1));
                if (file == null) {
                    send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", file);
                }
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void serveApi(HttpExchange exchange, String route) throws IOException {
        // "goal/createGoal/" and "goal/createGoal" are the same call
        while (route.endsWith("/")) {
            route = route.substring(0, route.length() - 1);
        }
        Map<String, String> params = new LinkedHashMap<>();
        // a password comes in the form body of a POST; one in the address is not read
        if (!route.equals("user/login") && !route.equals("user/signup")) {
            parseUrlEncoded(exchange.getRequestURI().getRawQuery(), params);
        }
        Store.Upload upload = null;
        byte[] body = exchange.getRequestBody().readAllBytes();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && contentType != null) {
            if (contentType.startsWith("multipart/form-data")) {
                upload = parseMultipart(body, boundary(contentType), params);
            } else if (contentType.contains("urlencoded")) {
                parseUrlEncoded(new String(body, StandardCharsets.UTF_8), params);
            }
        }

        Object answer = mStore.handle(route, params, upload);
        if (answer == null) {
            send(exchange, 404, "application/json; charset=UTF-8",
                 mGson.toJson(Store.obj("status", "error", "msg", "Unknown call " + route))
                         .getBytes(StandardCharsets.UTF_8));
        } else if (answer instanceof Store.Plain) {
            send(exchange, 200, "text/plain; charset=UTF-8",
                 ((Store.Plain) answer).text().getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/json; charset=UTF-8",
                 mGson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parseUrlEncoded(String raw, Map<String, String> params) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                       URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static String boundary(String contentType) {
        for (String part : contentType.split(";")) {
            part = part.trim();
            if (part.startsWith("boundary=")) {
                String b = part.substring("boundary=".length());
                return b.startsWith("\"") && b.endsWith("\"") ? b.substring(1, b.length() - 1) : b;
            }
        }
        return "";
    }

    /**
     * Splits a multipart/form-data body: text parts go to params, the first part with a filename
     * is the upload.
     */
    private static Store.Upload parseMultipart(byte[] body, String boundary,
                                               Map<String, String> params) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Store.Upload upload = null;
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            if (partStart + 1 < body.length && body[partStart] == '-'
                    && body[partStart + 1] == '-') {
                break; // closing delimiter
            }
            partStart += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1),
                                     partStart);
            if (headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, partStart, headersEnd - partStart,
                                        StandardCharsets.UTF_8);
            int contentStart = headersEnd + 4;
            int contentEnd = Math.max(contentStart, next - 2); // CRLF before the delimiter
            String name = headerParam(headers, "name");
            String filename = headerParam(headers, "filename");
            if (filename != null && upload == null) {
                byte[] data = new byte[contentEnd - contentStart];
                System.arraycopy(body, contentStart, data, 0, data.length);
                upload = new Store.Upload(filename, data);
            } else if (name != null && filename == null) {
                params.put(name, new String(body, contentStart, contentEnd - contentStart,
                                            StandardCharsets.UTF_8));
            }
            start = next;
        }
        return upload;
    }

    /** Value of name="..." in a part's Content-Disposition header, or null. */
    private static String headerParam(String headers, String param) {
        String key = " " + param + "=\"";
        int at = headers.indexOf(key);
        if (at < 0) {
            key = ";" + param + "=\"";
            at = headers.indexOf(key);
        }
        if (at < 0) {
            return null;
        }
        int from = at + key.length();
        int to = headers.indexOf('"', from);
        return to < 0 ? null : headers.substring(from, to);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
