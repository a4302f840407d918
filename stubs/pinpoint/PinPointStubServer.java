// Stand-in for the PinPoint server, which can't be had here: a small in-memory HTTP server with
// the API that com.example.jnicpp.account.PinPointApi calls. Accounts need one of the invite codes
// given at start (each works once); every call but /health and /auth/* needs a bearer token from
// register or login. Nothing is kept after it stops.
//
// Start: mvn -q compile exec:java -Dexec.mainClass=pinpoint.PinPointStubServer -Dexec.args="PORT INVITE..."
package pinpoint;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PinPointStubServer {
    public static final long MAX_VIDEO_BYTES = 50L * 1024 * 1024;
    public static final long QUOTA_BYTES = 200L * 1024 * 1024;
    public static final int MAX_VIDEOS = 10;

    private static final class Account {
        final String password;
        final List<JSONObject> sessions = new ArrayList<>();
        final List<JSONObject> videos = new ArrayList<>();

        Account(String password) {
            this.password = password;
        }

        long usedBytes() {
            return videos.stream().mapToLong(v -> v.optLong("sizeBytes")).sum();
        }
    }

    /** A refusal: its status and the message sent as {"error": ...}. */
    private static final class Refusal extends Exception {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final HttpServer server;
    private final Set<String> invites;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private int nextId = 1;

    public PinPointStubServer(int port, List<String> inviteCodes) throws IOException {
        invites = new HashSet<>(inviteCodes);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: PinPointStubServer PORT INVITE_CODE...");
            System.exit(2);
        }
        PinPointStubServer stub = new PinPointStubServer(Integer.parseInt(args[0]),
                Arrays.asList(args).subList(1, args.length));
        stub.start();
        System.out.println("PinPoint stand-in server on http://127.0.0.1:" + stub.port());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject reply;
        try {
            synchronized (this) {
                reply = route(exchange);
            }
            if (reply == null) {
                status = 204;
            } else if ("POST".equals(exchange.getRequestMethod()) && !exchange.getRequestURI().getPath().equals("/auth/login")) {
                status = 201;
            }
        } catch (Refusal refusal) {
            status = refusal.status;
            reply = error(refusal.getMessage());
        } catch (JSONException e) {
            status = 400;
            reply = error("The request is not the JSON the server expects.");
        }
        byte[] body = reply == null ? new byte[0] : reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private JSONObject route(HttpExchange exchange) throws IOException, Refusal, JSONException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String route = method + " " + path;
        switch (route) {
            case "GET /health":
                return new JSONObject().put("status", "ok");
            case "POST /auth/register":
                return register(new JSONObject(readText(exchange)));
            case "POST /auth/login":
                return login(new JSONObject(readText(exchange)));
            default:
                break;
        }
        Account account = authorize(exchange);
        if (route.equals("POST /sessions")) {
            JSONObject session = new JSONObject(readText(exchange));
            JSONObject stored = new JSONObject()
                    .put("id", nextId++)
                    .put("recordedAt", session.getString("recordedAt"))
                    .put("stepCount", session.getJSONArray("steps").length());
            account.sessions.add(stored);
            return new JSONObject().put("id", stored.getInt("id"));
        }
        if (route.equals("GET /sessions")) {
            return new JSONObject().put("sessions", new JSONArray(account.sessions));
        }
        if (route.equals("POST /videos")) {
            return storeVideo(exchange, account);
        }
        if (route.equals("GET /videos")) {
            return new JSONObject()
                    .put("videos", new JSONArray(account.videos))
                    .put("maxVideoBytes", MAX_VIDEO_BYTES)
                    .put("quotaBytes", QUOTA_BYTES)
                    .put("usedBytes", account.usedBytes())
                    .put("maxVideos", MAX_VIDEOS);
        }
        if (method.equals("DELETE") && path.startsWith("/videos/")) {
            String id = path.substring("/videos/".length());
            if (!account.videos.removeIf(v -> String.valueOf(v.optInt("id")).equals(id))) {
                throw new Refusal(404, "No such video.");
            }
            return null;
        }
        throw new Refusal(404, "No such call: " + route);
    }

    private JSONObject register(JSONObject request) throws Refusal, JSONException {
        String invite = request.getString("invite").trim();
        String username = request.getString("username");
        String password = request.getString("password");
        if (!invites.contains(invite)) throw new Refusal(403, "That invite code is not valid or was used already.");
        if (!username.matches("[A-Za-z0-9_.-]{3,32}")) throw new Refusal(400, "That username is not allowed.");
        if (password.length() < 8) throw new Refusal(400, "The password is too short.");
        if (accounts.containsKey(username)) throw new Refusal(409, "That username is taken.");
        invites.remove(invite);
        accounts.put(username, new Account(password));
        return signedIn(username);
    }

    private JSONObject login(JSONObject request) throws Refusal, JSONException {
        String username = request.getString("username");
        Account account = accounts.get(username);
        if (account == null || !account.password.equals(request.getString("password"))) {
            throw new Refusal(401, "Wrong username or password.");
        }
        return signedIn(username);
    }

    private JSONObject signedIn(String username) throws JSONException {
        String token = UUID.randomUUID().toString();
        tokens.put(token, username);
        return new JSONObject().put("token", token).put("user", new JSONObject().put("username", username));
    }

    private Account authorize(HttpExchange exchange) throws Refusal {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        String username = header != null && header.startsWith("Bearer ") ? tokens.get(header.substring(7)) : null;
        if (username == null) throw new Refusal(401, "Please log in.");
        return accounts.get(username);
    }

    private JSONObject storeVideo(HttpExchange exchange, Account account) throws IOException, Refusal, JSONException {
        String query = exchange.getRequestURI().getRawQuery();
        String name = query != null && query.startsWith("name=")
                ? URLDecoder.decode(query.substring(5), StandardCharsets.UTF_8) : "";
        // The whole body is read before any refusal, so that the client, which writes it all
        // first, can read the reply. Only its size is kept.
        long size = 0;
        byte[] buffer = new byte[64 * 1024];
        InputStream in = exchange.getRequestBody();
        for (int read; (read = in.read(buffer)) >= 0; ) size += read;
        if (name.isBlank()) throw new Refusal(400, "The video needs a name.");
        if (account.videos.size() >= MAX_VIDEOS) throw new Refusal(409, "The library already holds " + MAX_VIDEOS + " videos.");
        if (size > MAX_VIDEO_BYTES) throw new Refusal(413, "That video is too large.");
        if (account.usedBytes() + size > QUOTA_BYTES) throw new Refusal(507, "Your video storage is full.");
        JSONObject video = new JSONObject()
                .put("id", nextId++)
                .put("name", name)
                .put("sizeBytes", size)
                .put("createdAt", now());
        account.videos.add(video);
        return video;
    }

    private static String readText(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("error", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
