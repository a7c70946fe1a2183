// Stand-in for the app's web API, which can't be had here: a small working HTTP server on
// loopback (JDK com.sun.net.httpserver, JSON by Gson). It keeps its state in memory and reads its
// content from the data files under stubs/data/. Each API call is one route, added by one of the
// *Api classes listed in the constructor. Run alone: java stubs.StubServer <port>.
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    /** One API call: answers a request with an object that goes out as JSON, or throws Failure. */
    public interface Handler {
        Object handle(Request request) throws Failure;
    }

    /** An error reply: {"error": message} with the status. */
    public static class Failure extends Exception {
        public final int status;

        public Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** What a handler sees of the call. userId is the token's user, or 0 on an open route. */
    public static class Request {
        public final String method;
        public final Map<String, String> params = new HashMap<>();
        public final JsonObject body;
        public long userId;

        Request(String method, JsonObject body) {
            this.method = method;
            this.body = body;
        }

        public long longParam(String name) throws Failure {
            try {
                return Long.parseLong(params.get(name));
            } catch (NumberFormatException e) {
                throw new Failure(400, "Bad " + name);
            }
        }

        /** A body field, "" when absent. */
        public String field(String name) {
            JsonElement e = body.get(name);
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        }
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final boolean authenticated;
        final Handler handler;

        Route(String method, String path, boolean authenticated, Handler handler) {
            this.method = method;
            this.authenticated = authenticated;
            this.handler = handler;
            Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher(path);
            StringBuffer regex = new StringBuffer();
            while (m.find()) {
                names.add(m.group(1));
                m.appendReplacement(regex, "([^/]+)");
            }
            m.appendTail(regex);
            pattern = Pattern.compile("/" + regex);
        }
    }

    public static final Gson GSON = new Gson();

    /** Bearer token -> user id; every account module shares it. */
    public final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private final List<Route> routes = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final Path dataDir;
    private final HttpServer server;
    public final FeedbackApi feedback;
    public final TutorApi tutors;

    public StubServer(int port) throws IOException {
        dataDir = Paths.get(System.getProperty("stubs.data", "stubs/data"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::dispatch);
        // one line per API module
        new AccountApi(this);
        new ProblemApi(this);
        feedback = new FeedbackApi(this);
        tutors = new TutorApi(this);
        new StackApi(this);
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = new StubServer(Integer.parseInt(args[0])).start();
        System.out.println("Stub server on " + stub.getBaseUrl());
    }

    public StubServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The address to give the app's base address setting. */
    public String getBaseUrl() {
        InetSocketAddress a = server.getAddress();
        return "http://" + a.getAddress().getHostAddress() + ":" + a.getPort() + "/";
    }

    /** Adds a call; path like "users/{id}". An authenticated route answers 401 without a valid token. */
    public void route(String method, String path, boolean authenticated, Handler handler) {
        routes.add(new Route(method, path, authenticated, handler));
    }

    /** Reads stubs/data/name as JSON of the given type. */
    public <T> T data(String name, Type type) throws IOException {
        try (Reader r = Files.newBufferedReader(dataDir.resolve(name), StandardCharsets.UTF_8)) {
            return GSON.fromJson(r, type);
        }
    }

    /** Reads stubs/data/name as it is, for an image reply. */
    public byte[] bytes(String name) throws IOException {
        return Files.readAllBytes(dataDir.resolve(name));
    }

    public String newToken(long userId) {
        String token = String.format("%032x", new BigInteger(128, random));
        tokens.put(token, userId);
        return token;
    }

    public byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        int status = 200;
        Object reply;
        try {
            reply = answer(exchange);
        } catch (Failure f) {
            status = f.status;
            JsonObject error = new JsonObject();
            error.addProperty("error", f.getMessage());
            reply = error;
        } catch (RuntimeException e) {
            status = 500;
            JsonObject error = new JsonObject();
            error.addProperty("error", String.valueOf(e));
            reply = error;
        }
        boolean image = reply instanceof byte[];
        byte[] out = image ? (byte[]) reply : GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", image ? "image/png" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private Object answer(HttpExchange exchange) throws Failure, IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(path);
            if (!route.method.equals(method) || !m.matches()) continue;
            JsonElement json;
            try (Reader r = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                json = JsonParser.parseReader(r);
            } catch (RuntimeException e) {
                throw new Failure(400, "Bad JSON");
            }
            Request request = new Request(method, json.isJsonObject() ? json.getAsJsonObject() : new JsonObject());
            for (int i = 0; i < route.names.size(); i++) {
                request.params.put(route.names.get(i), URLDecoder.decode(m.group(i + 1), "UTF-8"));
            }
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    String[] kv = pair.split("=", 2);
                    request.params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
            if (route.authenticated) {
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                Long userId = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
                if (userId == null) throw new Failure(401, "Unauthorized");
                request.userId = userId;
            }
            return route.handler.handle(request);
        }
        throw new Failure(404, "No such call: " + method + " " + path);
    }
}
