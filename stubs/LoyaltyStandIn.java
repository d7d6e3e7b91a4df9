/*
 * A plain stand-in for the loyalty server, for trying the library on this machine. It is not the
 * real server: it does the token flow in memory and answers every other call from a replies file
 * (default stubs/replies.json, re-read on each request) keyed "endpoint/microapp/action".
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class LoyaltyStandIn {
    private static Path repliesFile;

    // In-memory token state: client_id -> secret, code -> client_id, access token -> client_id,
    // client_id -> its current {access, refresh} pair.
    private static final Map<String, String> clients = new HashMap<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static final Map<String, String> accessTokens = new HashMap<>();
    private static final Map<String, String[]> current = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        repliesFile = Path.of(args.length > 1 ? args[1] : "stubs/replies.json");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", LoyaltyStandIn::handle);
        server.start();
        System.out.println("Loyalty stand-in on http://127.0.0.1:" + server.getAddress().getPort() + " (replies from " + repliesFile + ")");
    }

    private static synchronized void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String[] parts = path.replaceAll("^/+|/+$", "").split("/+");
        String key = "-";
        int status = 404;
        String reply = null;
        try {
            JSONObject body = readBody(ex);
            boolean session = method.equals("GET") && parts.length == 3 && parts[0].equals("api") && parts[1].equals("session");
            boolean mobile = method.equals("POST") && parts.length == 5 && parts[0].equals("api") && parts[1].equals("mobile") && parts[2].equals("v2");
            boolean oauth = method.equals("POST") && parts.length == 3 && parts[0].equals("oauth");
            if (session) {
                key = "session";
            } else if (mobile || oauth) {
                String endpoint = parts[parts.length - 1];
                key = endpoint + "/" + keyOf(body);
                if (oauth && !accessTokens.containsKey(bearer(ex))) {
                    status = 401;
                } else if (endpoint.equals("login") || endpoint.equals("register")) {
                    status = 200;
                    reply = login(body).toString();
                } else if (endpoint.equals("web_authorize")) {
                    status = 200;
                    reply = authorize(body).toString();
                } else if (endpoint.equals("token")) {
                    JSONObject tokens = token(body);
                    status = tokens == null ? 401 : 200;
                    reply = tokens == null ? null : tokens.toString();
                }
            }
            if ((session || mobile || oauth) && status == 404) {
                JSONObject replies = new JSONObject(Files.readString(repliesFile, StandardCharsets.UTF_8));
                Object found = replies.opt(key);
                if (found != null) {
                    status = 200;
                    reply = found.toString();
                    if (found instanceof JSONObject) {
                        learnTokens((JSONObject) found);
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("error: " + e);
            status = 500;
            reply = null;
        }
        System.out.println(method + " " + path + " " + key + " " + status);
        send(ex, status, reply);
    }

    /** "microapp/action" by the spec's rule: a single object-valued key names the microapp. */
    private static String keyOf(JSONObject body) {
        if (body.length() == 1) {
            String only = body.keys().next();
            JSONObject inner = body.optJSONObject(only);
            if (inner != null) {
                return only + "/" + inner.optString("action");
            }
        }
        return "/" + body.optString("action");
    }

    private static JSONObject login(JSONObject body) throws Exception {
        JSONObject out = new JSONObject();
        if (body.optString("id").isEmpty()) {
            return out.put("status", 2);
        }
        String id = fresh();
        String secret = fresh();
        clients.put(id, secret);
        return out.put("status", 1).put("client_id", id).put("client_secret", secret);
    }

    private static JSONObject authorize(JSONObject body) throws Exception {
        JSONObject out = new JSONObject();
        if (!knownClient(body)) {
            return out.put("status", 2);
        }
        String code = fresh();
        codes.put(code, body.optString("client_id"));
        return out.put("status", 1).put("code", code);
    }

    /** A fresh token pair for a valid code or current refresh token, or null (sent as 401); the
     *  client's previous pair stops working. */
    private static JSONObject token(JSONObject body) throws Exception {
        String client = body.optString("client_id");
        if (!knownClient(body)) {
            return null;
        }
        String grant = body.optString("grant_type");
        String code = body.optString("code");
        String[] pair = current.get(client);
        if (grant.equals("authorization_code") && client.equals(codes.get(code))) {
            codes.remove(code);
        } else if (!grant.equals("refresh_token") || pair == null || !pair[1].equals(body.optString("refresh_token"))) {
            return null;
        }
        String access = fresh();
        String refresh = fresh();
        setTokens(client, access, refresh);
        return new JSONObject().put("token_type", "Bearer").put("access_token", access).put("refresh_token", refresh);
    }

    /** Registers tokens a reply from the file hands out (top level, "tokens" or "result"). */
    private static void learnTokens(JSONObject reply) {
        for (JSONObject t : new JSONObject[]{reply, reply.optJSONObject("tokens"), reply.optJSONObject("result")}) {
            if (t != null && t.has("client_id") && t.has("client_secret") && !t.optString("access_token").isEmpty() && t.has("refresh_token")) {
                clients.put(t.optString("client_id"), t.optString("client_secret"));
                setTokens(t.optString("client_id"), t.optString("access_token"), t.optString("refresh_token"));
            }
        }
    }

    private static void setTokens(String client, String access, String refresh) {
        String[] old = current.put(client, new String[]{access, refresh});
        if (old != null) {
            accessTokens.remove(old[0]);
        }
        accessTokens.put(access, client);
    }

    private static boolean knownClient(JSONObject body) {
        String secret = clients.get(body.optString("client_id"));
        return secret != null && secret.equals(body.optString("client_secret"));
    }

    private static String bearer(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
    }

    private static JSONObject readBody(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        try {
            return text.isEmpty() ? new JSONObject() : new JSONObject(text);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static void send(HttpExchange ex, int status, String reply) throws IOException {
        if (reply == null) {
            ex.sendResponseHeaders(status, -1);
        } else {
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }

    private static String fresh() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
