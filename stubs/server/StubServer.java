/*
 * Stand-in for the app's backend, for this machine only: a small HTTP server (JDK only) that keeps
 * users by device id (seeded from users.tsv beside it), answers the account URL with the user's
 * profile as JSON, stores posted statuses, ends Facebook sessions and Foursquare tokens, serves
 * the privacy page and keeps likes and comments per item. State lives in memory until the server stops.
 *
 * Run: javac -d /tmp/stub-server stubs/server/StubServer.java && java -cp /tmp/stub-server StubServer [port]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StubServer {

    static final String[] USER_FIELDS = {"device_id", "name", "status", "todays_points", "total_comments",
            "total_messages", "total_sent", "following", "followers", "blocked"};

    final Map<String, Map<String, String>> users = new HashMap<>();
    final Set<String> endedFacebookSessions = new LinkedHashSet<>();
    final Set<String> endedFoursquareTokens = new LinkedHashSet<>();
    final Map<String, Set<String>> likes = new HashMap<>();
    final Map<String, List<Map<String, String>>> comments = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/server/users.tsv");
        new StubServer(seed).start(port);
        System.out.println("StubServer listening on http://localhost:" + port);
    }

    StubServer(Path seed) throws IOException {
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.trim().isEmpty()) {
                continue;
            }
            String[] cells = line.split("\t", -1);
            Map<String, String> user = new LinkedHashMap<>();
            for (int i = 0; i < USER_FIELDS.length; i++) {
                user.put(USER_FIELDS[i], i < cells.length ? cells[i] : "");
            }
            users.put(user.get("device_id"), user);
        }
    }

    void start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        String path = exchange.getRequestURI().getPath();
        String deviceId = params.getOrDefault("device_id", "");
        try {
            if (path.equals("/user/account")) {
                send(exchange, 200, json(user(deviceId)));
            } else if (path.equals("/user/status")) {
                user(deviceId).put("status", params.getOrDefault("status", ""));
                send(exchange, 200, "{\"result\":\"ok\"}");
            } else if (path.equals("/facebook/logout")) {
                // A posted logout ends the session it names; every answer lists the ended ones.
                if ("POST".equals(exchange.getRequestMethod())) {
                    endedFacebookSessions.add(params.get("fbuid") + ":" + params.get("session"));
                }
                send(exchange, 200, ended(endedFacebookSessions));
            } else if (path.equals("/foursquare/login")) {
                // A posted token is signed out; every answer lists the signed-out tokens.
                if ("POST".equals(exchange.getRequestMethod())) {
                    endedFoursquareTokens.add(params.get("token"));
                }
                send(exchange, 200, ended(endedFoursquareTokens));
            } else if (path.startsWith("/privacy")) {
                send(exchange, 200, "<html><body><h1>Privacy policy</h1></body></html>");
            } else if (path.equals("/likes")) {
                Set<String> liked = likes.computeIfAbsent(params.getOrDefault("guid", ""), k -> new LinkedHashSet<>());
                if ("POST".equals(exchange.getRequestMethod()) && !liked.remove(deviceId)) {
                    liked.add(deviceId);
                }
                send(exchange, 200, "{\"count\":\"" + liked.size() + "\",\"liked\":\"" + liked.contains(deviceId) + "\"}");
            } else if (path.equals("/comments")) {
                List<Map<String, String>> list = comments.computeIfAbsent(params.getOrDefault("guid", ""), k -> new ArrayList<>());
                if ("POST".equals(exchange.getRequestMethod())) {
                    Map<String, String> comment = new LinkedHashMap<>();
                    comment.put("device_id", deviceId);
                    comment.put("name", user(deviceId).get("name"));
                    comment.put("comment", params.getOrDefault("comment", ""));
                    list.add(comment);
                }
                StringBuilder out = new StringBuilder("{\"count\":\"" + list.size() + "\",\"comments\":[");
                for (int i = 0; i < list.size(); i++) {
                    out.append(i > 0 ? "," : "").append(json(list.get(i)));
                }
                send(exchange, 200, out.append("]}").toString());
            } else {
                send(exchange, 404, "{\"error\":\"not found\"}");
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "{\"error\":\"" + esc(String.valueOf(e)) + "\"}");
        }
    }

    static String ended(Set<String> sessions) {
        StringBuilder out = new StringBuilder("{\"result\":\"ok\",\"ended\":[");
        int i = 0;
        for (String session : sessions) {
            out.append(i++ > 0 ? "," : "").append('"').append(esc(session)).append('"');
        }
        return out.append("]}").toString();
    }

    /** The user of a device id; an unknown device gets a new, empty profile. */
    Map<String, String> user(String deviceId) {
        return users.computeIfAbsent(deviceId, id -> {
            Map<String, String> user = new LinkedHashMap<>();
            for (String field : USER_FIELDS) {
                user.put(field, "");
            }
            user.put("device_id", id);
            for (String count : new String[]{"todays_points", "total_comments", "total_messages", "total_sent",
                    "following", "followers", "blocked"}) {
                user.put(count, "0");
            }
            return user;
        });
    }

    static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    static String json(Map<String, String> values) {
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, String> e : values.entrySet()) {
            out.append(out.length() > 1 ? "," : "").append('"').append(esc(e.getKey())).append("\":\"")
                    .append(esc(e.getValue())).append('"');
        }
        return out.append('}').toString();
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
    }

    static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body.startsWith("<") ? "text/html" : "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
