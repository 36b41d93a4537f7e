// Base of the stand-in servers: an HttpServer on 127.0.0.1 at a free port, with JSON and form
// helpers. Each stand-in holds its data in memory and answers from it.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public abstract class StubServer implements AutoCloseable {
    /** One request, read whole. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final String body;
        private final HttpExchange exchange;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getPath();
            this.query = parse(exchange.getRequestURI().getRawQuery());
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                this.body = out.toString(StandardCharsets.UTF_8);
            }
        }

        public String header(String name) {
            String value = exchange.getRequestHeaders().getFirst(name);
            return value == null ? "" : value;
        }

        /** The bearer token of the Authorization header, or "". */
        public String bearer() {
            String auth = header("Authorization");
            return auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
        }

        public JSONObject json() throws Exception {
            return body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
        }

        public Map<String, String> form() {
            return parse(body);
        }
    }

    /** A status, a content type and a body. */
    public static final class Reply {
        final int code;
        final String type;
        final String body;
        final Map<String, String> headers = new LinkedHashMap<>();
        /** A binary body (audio, images) sent instead of body when set. */
        byte[] data;

        public Reply(int code, String type, String body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        public Reply bytes(byte[] data) {
            this.data = data;
            return this;
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    private final HttpServer server;

    protected StubServer() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.setExecutor(Executors.newCachedThreadPool());
    }

    /** Starts serving; returns this. */
    public StubServer start() {
        server.start();
        return this;
    }

    /** The base address the app is given, e.g. http://127.0.0.1:40123. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Serves every path under prefix. */
    protected void route(String prefix, Handler handler) {
        server.createContext(prefix, exchange -> {
            Reply reply;
            try {
                reply = handler.handle(new Request(exchange));
            } catch (Exception e) {
                reply = json(500, JSONObject.quote("errore: " + e));
            }
            byte[] bytes = reply.data != null ? reply.data : reply.body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            reply.headers.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
            exchange.sendResponseHeaders(reply.code, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    public static Reply json(int code, Object body) {
        return new Reply(code, "application/json; charset=utf-8", String.valueOf(body));
    }

    public static Map<String, String> parse(String encoded) {
        Map<String, String> out = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return out;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return out;
    }
}
