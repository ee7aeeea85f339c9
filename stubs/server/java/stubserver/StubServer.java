/*
 * StubServer: a small stand-in for the app's own server, which cannot be had. It is used by the
 * tests and by the start command. It serves only the endpoints the app calls, on 127.0.0.1, and
 * does the work on data it holds in memory, seeded from stubs/server/seed.json (or the file named
 * by the system property "stubserver.seed").
 *
 * Conventions
 * - Routing is on the path only; any HTTP verb is accepted, and a JSON body may come with GET.
 * - Every /api response is a JSON envelope sent with HTTP 200:
 *   {"status_code": 200|4xx, "message": "", "Message": "", "data": ..., "meta": {...}}.
 *   "message" is empty on plain success and holds the error text on failure; "Message" repeats
 *   it (GrievanceChatActivity and AwardWishesActivity read that key).
 * - Login (/api/login/existing, /api/login/prejoining) returns a fresh token in the response
 *   header "Authorization". Every other /api call needs "Authorization: <token>" (a "Bearer "
 *   prefix is accepted). A missing or unknown token gives status_code 401.
 * - Where a path names an employee ({user}/{employee}), that employee is "the current user";
 *   elsewhere it is the token's employee. Employee ids in paths and bodies may be the internal
 *   EmployeeID or the EmployeeEmployeeID code.
 * - Files sent in multipart bodies are kept in a temp dir and served at
 *   http://127.0.0.1:<port>/files/u/<name>. /files/gen/<name>.png|.pdf|.mp4 and
 *   /files/certificate/<id>.pdf, /files/qr/<id>.png, /files/post/<id>.html are made by the server.
 *
 * Request bodies whose field names are built by classes missing from the app (the app side must
 * match these names):
 * - ErrorMessageHelper.buildLoginRequest(primary, secondary), buildOtpLoginRequest(user, otp):
 *     {"EmployeeID": "<primary>", "OTP": "<secondary>", "ScreenNo": <int>}
 * - getRequestParams(), getProfileRequest(): {} (the token names the employee)
 * - getAppFeedbackParams(): {"Rating": "<1..5>", "Feedback": "<text>"}
 * - buildLanguageRequest(id), getLanguageRequest(id): {"LanguageID": "<id>"}
 * - buildQuizAnswers(questions, score, timeTaken, attemptCount, moduleId, durationMs):
 *     {"ModuleID", "BroadcastID", "Score", "TimeTaken", "AttemptCount", "Duration",
 *      "IsTimedOut", "Answers": [{"QuestionID", "AnswerID", "AnswerValue"}]}
 *   (AnswerID holds comma-joined ids for checkbox questions.)
 * - buildPayload(broadcastId, moduleId, tagId, employeeId, actionId, actionValue) and the
 *   statistics the DataCleaner queue sends: {"BroadcastID", "ModuleID", "TagID", "EmployeeID",
 *   "ActionID", "ActionValue", "IsRevert"}; /api/statistics/bulk takes a JSON array of those.
 *   ActionID values are the ones the server hands out in modules meta.StatisticsActions.
 *   "IsRevert": true takes back a Like or an Accept.
 * - buildShareRequest(name, email, phone, company, remarks, moduleId, contentId, attachments):
 *     {"Name", "Email", "Phone", "CompanyName", "Remarks", "ModuleID", "ContentID",
 *      "Attachments": ["file name", ...]} (a string of quoted, comma-separated names is accepted)
 * - Discussion forum lists (ContentRequester.requestDiscussionForumContent / ...Comments):
 *     GET /api/discussion-forum/topics/{module}/{employee}/{latest|trending}[/{ref}/{newer|older}]
 *       ref = a BroadcastID for latest, a count of topics already shown for trending
 *     GET /api/discussion-forum/replies/{employee}/{broadcastId}[/{EntryID}/{newer|older}]
 *   Topic create (AskInForumActivity): /api/discussion-forum/create, multipart or JSON
 *     {"ModuleID", "EmployeeID", "Title", "Description", "TagID"} + "File" parts.
 * - Leaderboard (LeaderBoardMotherActivity): /api/leaderboard/{employee}
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** Handles one matched request. */
    interface Handler {
        Resp handle(Req req) throws Exception;
    }

    private static final class Route {
        final String[] parts;
        final boolean open;
        final Handler handler;

        Route(String pattern, boolean open, Handler handler) {
            this.parts = pattern.substring(1).split("/");
            this.open = open;
            this.handler = handler;
        }
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final List<Route> routes = new ArrayList<>();
    final Store store;

    private StubServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
        this.executor = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        LoginEndpoints.register(this);
        ProfileEndpoints.register(this);
        HomeEndpoints.register(this);
        BroadcastEndpoints.register(this);
        QuizEndpoints.register(this);
        CourseEndpoints.register(this);
        ForumEndpoints.register(this);
        GrievanceEndpoints.register(this);
        RecordEndpoints.register(this);
        SalesEndpoints.register(this);
        TeamEndpoints.register(this);
        EventEndpoints.register(this);
        http.createContext("/", this::dispatch);
        http.setExecutor(executor);
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static StubServer start(int port) {
        Path seed = Paths.get(System.getProperty("stubserver.seed", "stubs/server/seed.json")).toAbsolutePath();
        if (!java.nio.file.Files.isRegularFile(seed)) {
            throw new IllegalStateException("stub server seed not found: " + seed
                    + " (run from the project root or set -Dstubserver.seed=<path>)");
        }
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("stub server could not listen on port " + port + ": " + e, e);
        }
        try {
            Store store = new Store(seed, "http://127.0.0.1:" + http.getAddress().getPort());
            StubServer server = new StubServer(http, store);
            http.start();
            return server;
        } catch (IOException | RuntimeException e) {
            http.stop(0);
            throw new IllegalStateException("stub server could not start: " + e, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        store.deleteFiles();
    }

    /** The OTP last issued to an employee by /api/login/employee/{id}, or null. */
    public String otpFor(String employeeId) {
        synchronized (store) {
            JsonObject e = store.employee(employeeId);
            return e == null ? null : store.otps.get(Store.str(e, "EmployeeID"));
        }
    }

    /** A fresh token for an employee, as a login would give; null for an unknown id. */
    public String issueToken(String employeeId) {
        synchronized (store) {
            JsonObject e = store.employee(employeeId);
            return e == null ? null : store.newToken(Store.str(e, "EmployeeID"));
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer server = start(port);
        System.out.println("stub server listening on http://127.0.0.1:" + server.port());
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }

    /** Registers a route that needs a token. "{x}" segments bind path params. */
    void route(String pattern, Handler handler) {
        routes.add(new Route(pattern, false, handler));
    }

    /** Registers a route that needs no token (login flow, version check). */
    void openRoute(String pattern, Handler handler) {
        routes.add(new Route(pattern, true, handler));
    }

    private void dispatch(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            Req req = Req.read(ex, store.base);
            if (req.path.startsWith("/files/")) {
                synchronized (store) {
                    resp = FileEndpoints.serve(store, req);
                }
            } else {
                Route best = null;
                Map<String, String> bestParams = null;
                for (Route route : routes) {
                    Map<String, String> params = match(route.parts, req.segments);
                    if (params != null && (best == null || params.size() < bestParams.size())) {
                        best = route;
                        bestParams = params;
                    }
                }
                if (best == null) {
                    resp = Resp.error(404, "Unknown endpoint " + req.path);
                } else {
                    req.params.putAll(bestParams);
                    synchronized (store) {
                        JsonObject me = best.open ? null : authenticate(req);
                        if (!best.open && me == null) {
                            resp = Resp.error(401, "Invalid or expired session. Please log in again.");
                        } else {
                            req.tokenUser = me;
                            resp = best.handler.handle(req);
                        }
                    }
                }
            }
        } catch (Resp.Failure f) {
            resp = f.resp;
        } catch (Exception e) {
            e.printStackTrace();
            resp = Resp.error(500, "Server error: " + e);
        }
        send(ex, resp);
    }

    private JsonObject authenticate(Req req) {
        String token = req.header("Authorization");
        if (token == null || token.isBlank()) {
            token = req.header("X-MOODLEHOSTAUTHTOKEN");
        }
        if (token != null) {
            token = token.trim();
            if (token.regionMatches(true, 0, "Bearer", 0, 6)) {
                token = token.substring(6).trim();
            }
        }
        String id = token == null ? null : store.tokens.get(token);
        return id == null ? null : store.employee(id);
    }

    private static Map<String, String> match(String[] parts, String[] segments) {
        if (parts.length != segments.length) {
            return null;
        }
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i < parts.length; i++) {
            String p = parts[i];
            if (p.startsWith("{") && p.endsWith("}")) {
                if (segments[i].isEmpty()) {
                    return null;
                }
                params.put(p.substring(1, p.length() - 1), segments[i]);
            } else if (!p.equals(segments[i])) {
                return null;
            }
        }
        return params;
    }

    private static void send(HttpExchange ex, Resp resp) throws IOException {
        byte[] body;
        String type;
        if (resp.raw != null) {
            body = resp.raw;
            type = resp.contentType;
        } else {
            JsonObject env = new JsonObject();
            env.addProperty("status_code", resp.code);
            env.addProperty("message", resp.message);
            env.addProperty("Message", resp.message);
            env.add("data", resp.data == null ? new JsonObject() : resp.data);
            if (resp.meta != null) {
                env.add("meta", resp.meta);
            }
            body = GSON.toJson(env).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        for (Map.Entry<String, String> h : resp.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(resp.httpStatus, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        ex.close();
    }

    /** One request: path segments, params, query, headers and the parsed body. */
    static final class Req {
        String path;
        String[] segments;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, String> headers = new LinkedHashMap<>();
        byte[] body = new byte[0];
        JsonElement json;
        Multipart multipart;
        JsonObject tokenUser;

        static Req read(HttpExchange ex, String base) throws IOException {
            Req r = new Req();
            r.path = ex.getRequestURI().getRawPath();
            String trimmed = r.path.replaceAll("/+$", "");
            String[] raw = trimmed.isEmpty() ? new String[0] : trimmed.substring(1).split("/", -1);
            r.segments = new String[raw.length];
            for (int i = 0; i < raw.length; i++) {
                r.segments[i] = URLDecoder.decode(raw[i].replace("+", "%2B"), StandardCharsets.UTF_8);
            }
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                decodeForm(q, r.query);
            }
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                if (!h.getValue().isEmpty()) {
                    r.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
                }
            }
            try (InputStream in = ex.getRequestBody()) {
                r.body = in.readAllBytes();
            }
            String type = r.header("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/")) {
                r.multipart = Multipart.parse(r.body, type);
            } else if (r.body.length > 0) {
                String text = new String(r.body, StandardCharsets.UTF_8).trim();
                if (text.startsWith("{") || text.startsWith("[")) {
                    try {
                        r.json = JsonParser.parseString(text);
                    } catch (RuntimeException e) {
                        throw new Resp.Failure(Resp.error(400, "Malformed JSON body"));
                    }
                } else if (text.contains("=")) {
                    Map<String, String> form = new LinkedHashMap<>();
                    decodeForm(text, form);
                    JsonObject o = new JsonObject();
                    form.forEach(o::addProperty);
                    r.json = o;
                }
            }
            return r;
        }

        private static void decodeForm(String s, Map<String, String> into) {
            for (String pair : s.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        String header(String name) {
            return headers.get(name.toLowerCase());
        }

        String param(String name) {
            return params.get(name);
        }

        /** The JSON body as an object ({} when there is none or it is an array). */
        JsonObject obj() {
            return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        }

        /** A text field from the JSON body, the multipart fields or the query; null if absent. */
        String field(String name) {
            if (json != null && json.isJsonObject()) {
                JsonElement e = json.getAsJsonObject().get(name);
                if (e != null && !e.isJsonNull()) {
                    return e.isJsonPrimitive() ? e.getAsString() : e.toString();
                }
            }
            if (multipart != null) {
                String v = multipart.field(name);
                if (v != null) {
                    return v;
                }
            }
            return query.get(name);
        }

        /** A field that must be present and not blank; else a 400 failure. */
        String required(String name) {
            String v = field(name);
            if (v == null || v.trim().isEmpty()) {
                throw new Resp.Failure(Resp.error(400, name + " is required"));
            }
            return v.trim();
        }
    }

    /** A response: an envelope (code, message, data, meta) or raw bytes, plus headers. */
    static final class Resp {
        int code = 200;
        int httpStatus = 200;
        String message = "";
        JsonElement data;
        JsonElement meta;
        byte[] raw;
        String contentType;
        final Map<String, String> headers = new LinkedHashMap<>();

        static Resp ok(JsonElement data) {
            Resp r = new Resp();
            r.data = data;
            return r;
        }

        static Resp ok(JsonElement data, JsonElement meta) {
            Resp r = ok(data);
            r.meta = meta;
            return r;
        }

        static Resp error(int code, String message) {
            Resp r = new Resp();
            r.code = code;
            r.message = message;
            r.data = new JsonObject();
            return r;
        }

        static Resp bytes(byte[] body, String contentType) {
            Resp r = new Resp();
            r.raw = body;
            r.contentType = contentType;
            return r;
        }

        Resp message(String m) {
            this.message = m;
            return this;
        }

        Resp header(String k, String v) {
            headers.put(k, v);
            return this;
        }

        /** Thrown to end a handler early with an error envelope. */
        static final class Failure extends RuntimeException {
            private static final long serialVersionUID = 1L;
            final transient Resp resp;

            Failure(Resp resp) {
                super(resp.message, null, false, false);
                this.resp = resp;
            }
        }

        static Failure fail(int code, String message) {
            return new Failure(error(code, message));
        }
    }

    static JsonPrimitive p(String s) {
        return new JsonPrimitive(s);
    }

    static JsonArray arr(Iterable<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) {
            a.add(e);
        }
        return a;
    }
}
