package apiserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the SDK's API server, which can't be had here: a small HTTP server on 127.0.0.1
 * that keeps the cafe in memory ({@link Store}) and answers the paths of the SDK's request
 * classes. A success is a 2xx answer with the response's JSON; an error is a non-2xx answer with
 * {"errorCode": .., "errorMessage": ".."}. A request carries the signed-in member as
 * "Authorization: Bearer {token}", the token that "POST /signin" handed out.
 *
 * <pre>
 * ApiServer server = new ApiServer();
 * server.start();            // on a free port
 * String url = server.getUrl(); // the SDK's API URL
 * server.stop();
 * </pre>
 */
public class ApiServer {

    /** What a route does with a call: its answer, turned into JSON unless it is a {@link Raw}. */
    interface Handler {
        Object handle(Call call) throws ApiError;
    }

    /** An answer sent as it is, such as a file. */
    static class Raw {
        final String contentType;
        final byte[] bytes;

        Raw(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private static class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, Pattern path, Handler handler) {
            this.method = method;
            this.path = path;
            this.handler = handler;
        }
    }

    private final Store store = new Store();
    private final List<Route> routes = new ArrayList<>();
    private final Gson gson = new Gson();
    private HttpServer server;
    private ExecutorService executor;

    public ApiServer() {
        CafeRoutes.register(this, store);
        ArticleRoutes.register(this, store);
        ArticleListRoutes.register(this, store);
        CommentRoutes.register(this, store);
        MediaRoutes.register(this, store);
        WriteRoutes.register(this, store);
        MootRoutes.register(this, store);
        MootArticleRoutes.register(this, store);
        StreamingRoutes.register(this, store);
        ProfileRoutes.register(this, store);
    }

    /**
     * Adds a route. The path is a regular expression over the request's path, e.g.
     * "/articles/(\\d+)"; its groups are the call's path parts.
     */
    void route(String method, String path, Handler handler) {
        routes.add(new Route(method, Pattern.compile(path), handler));
    }

    /** Starts the server on a free port of 127.0.0.1 and returns the port. */
    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        int port = server.getAddress().getPort();
        synchronized (store) {
            store.baseUrl = "http://127.0.0.1:" + port;
        }
        return port;
    }

    /** The server's URL, the API URL to give the SDK. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdown();
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Object answer;
            int status = 200;
            try {
                answer = dispatch(exchange);
            } catch (ApiError error) {
                status = error.status;
                Map<String, Object> body = new LinkedHashMap<>();
                body.put("errorCode", error.errorCode);
                body.put("errorMessage", error.getMessage());
                answer = body;
            }
            Raw raw = answer instanceof Raw ? (Raw) answer
                    : new Raw("application/json; charset=UTF-8", gson.toJson(answer).getBytes("UTF-8"));
            exchange.getResponseHeaders().set("Content-Type", raw.contentType);
            exchange.sendResponseHeaders(status, raw.bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(raw.bytes);
            }
        } finally {
            exchange.close();
        }
    }

    private Object dispatch(HttpExchange exchange) throws ApiError, IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new HashMap<>();
        params.putAll(parseForm(exchange.getRequestURI().getRawQuery()));
        params.putAll(parseForm(new String(readAll(exchange.getRequestBody()), "UTF-8")));
        for (Route route : routes) {
            Matcher matcher = route.path.matcher(path);
            if (route.method.equals(method) && matcher.matches()) {
                // One call at a time, so the routes need no locking of their own.
                synchronized (store) {
                    return route.handler.handle(new Call(matcher, params, signedIn(exchange)));
                }
            }
        }
        throw new ApiError(404, 404, "No API at " + method + " " + path + ".");
    }

    /** The member of the request's access token; null without one. An unknown token is an error. */
    private Store.Member signedIn(HttpExchange exchange) throws ApiError {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        String memberId = store.tokens.get(authorization.substring("Bearer ".length()));
        if (memberId == null) {
            throw new ApiError(401, ApiError.LOGIN_REQUIRED, "The sign-in has expired. Sign in again.");
        }
        return store.members.get(memberId);
    }

    private static Map<String, String> parseForm(String form) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<String, String> params = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
