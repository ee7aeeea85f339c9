/*
 * Store: the in-memory data of the stub server (a small stand-in for the app's own server, used
 * by the tests and the start command). It is seeded from seed.json and changed by the requests;
 * every response is computed from it. Callers hold the store's lock.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Store {

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** Keys kept in the store but never sent to the app. */
    private static final Set<String> HIDDEN = Set.of("EmployeeIDs", "Submissions", "AuthorID");

    final String base;
    final JsonObject seed;
    final JsonArray employees;
    final JsonArray modules;
    final JsonArray posts;
    final JsonArray statistics;
    final JsonArray attempts;
    final JsonArray certificates;
    final JsonArray notifications;
    final JsonArray replies;
    final JsonArray grievances;
    final JsonArray grievanceChats;
    final JsonArray shares = new JsonArray();
    final JsonArray feedback = new JsonArray();
    final JsonArray tagStatistics = new JsonArray();
    final List<String> deletedReplyIds = new ArrayList<>();

    /** EmployeeID to the last OTP issued, and to the wrong tries on it. */
    final Map<String, String> otps = new HashMap<>();
    final Map<String, Integer> otpTries = new HashMap<>();
    /** Token to EmployeeID. */
    final Map<String, String> tokens = new HashMap<>();

    private final Path fileDir;
    private final SecureRandom random = new SecureRandom();
    private long nextId = 5000;

    Store(Path seedFile, String base) throws IOException {
        this.base = base;
        String text = Files.readString(seedFile, StandardCharsets.UTF_8);
        this.seed = JsonParser.parseString(expand(text, base)).getAsJsonObject();
        employees = array("employees");
        modules = array("modules");
        posts = array("posts");
        statistics = array("statistics");
        attempts = array("attempts");
        certificates = array("certificates");
        notifications = array("notifications");
        replies = array("forumReplies");
        grievances = array("grievances");
        grievanceChats = array("grievanceChats");
        fileDir = Files.createTempDirectory("stubserver-files");
        nextId = Math.max(nextId, maxId(seed, null));
    }

    /** The largest number held by any "...ID" key, so that new ids sort after the seeded ones. */
    private static long maxId(JsonElement e, String key) {
        long max = 0;
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
                max = Math.max(max, maxId(x.getValue(), x.getKey()));
            }
        } else if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                max = Math.max(max, maxId(x, key));
            }
        } else if (key != null && key.endsWith("ID") && e.isJsonPrimitive()) {
            max = parseLong(e.getAsString());
        }
        return max;
    }

    private JsonArray array(String key) {
        JsonElement e = seed.get(key);
        if (e == null || !e.isJsonArray()) {
            JsonArray a = new JsonArray();
            seed.add(key, a);
            return a;
        }
        return e.getAsJsonArray();
    }

    /**
     * Fills the seed's placeholders: {base} is the server's URL; {date:+N}, {datetime:+N} and
     * {ts:+N} are today plus N days as yyyy-MM-dd, yyyy-MM-dd HH:mm:ss and Unix seconds.
     */
    static String expand(String text, String base) {
        text = text.replace("{base}", base);
        Matcher m = Pattern.compile("\\{(date|datetime|ts):([+-]?\\d+)}").matcher(text);
        StringBuilder out = new StringBuilder();
        LocalDateTime now = LocalDateTime.now().withNano(0);
        while (m.find()) {
            LocalDateTime t = now.plusDays(Long.parseLong(m.group(2).replace("+", "")));
            String value;
            switch (m.group(1)) {
                case "date":
                    value = t.format(DATE);
                    break;
                case "datetime":
                    value = t.format(DATE_TIME);
                    break;
                default:
                    value = String.valueOf(t.atZone(ZoneId.systemDefault()).toEpochSecond());
                    break;
            }
            m.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        m.appendTail(out);
        return out.toString();
    }

    // ---------------------------------------------------------------- small JSON helpers

    /** The key as a string; "" when absent or null. */
    static String str(JsonObject o, String key) {
        if (o == null) {
            return "";
        }
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static boolean truthy(String v) {
        return v != null && (v.equalsIgnoreCase("true") || v.equals("1") || v.equalsIgnoreCase("yes"));
    }

    static boolean flag(JsonObject o, String key) {
        return truthy(str(o, key));
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static JsonObject find(JsonArray list, String key, String value) {
        if (value == null) {
            return null;
        }
        for (JsonElement e : list) {
            if (e.isJsonObject() && str(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static List<JsonObject> objects(JsonArray list) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list) {
            if (e.isJsonObject()) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    synchronized String newId() {
        return String.valueOf(++nextId);
    }

    String newToken(String employeeId) {
        byte[] b = new byte[24];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        tokens.put(sb.toString(), employeeId);
        return sb.toString();
    }

    String newOtp(String employeeId) {
        String otp = String.format("%06d", random.nextInt(1_000_000));
        otps.put(employeeId, otp);
        otpTries.put(employeeId, 0);
        return otp;
    }

    static LocalDateTime now() {
        return LocalDateTime.now().withNano(0);
    }

    static String nowTs() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    static long ts(JsonObject o) {
        try {
            return Long.parseLong(str(o, "UnixTimestamp"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Stamps SentDate, SentTime, UnixTimestamp and CustomTimezoneTimestamp with now. */
    static void stamp(JsonObject o) {
        LocalDateTime n = now();
        o.addProperty("SentDate", n.format(DATE));
        o.addProperty("SentTime", n.format(TIME));
        o.addProperty("UnixTimestamp", String.valueOf(n.atZone(ZoneId.systemDefault()).toEpochSecond()));
        o.addProperty("CustomTimezoneTimestamp", n.format(DATE_TIME));
    }

    // ---------------------------------------------------------------- employees

    /** Finds an employee by EmployeeID, EmployeeEmployeeID, mobile number or e-mail address. */
    JsonObject employee(String id) {
        if (id == null || id.trim().isEmpty()) {
            return null;
        }
        String key = id.trim();
        for (JsonObject e : objects(employees)) {
            if (str(e, "EmployeeID").equals(key) || str(e, "EmployeeEmployeeID").equalsIgnoreCase(key)
                    || str(e, "EmployeeMobileNumber").equals(key) || str(e, "EmployeeEmailAddress").equalsIgnoreCase(key)) {
                return e;
            }
        }
        return null;
    }

    JsonObject requireEmployee(String id) {
        JsonObject e = employee(id);
        if (e == null) {
            throw StubServer.Resp.fail(404, "Invalid employee id " + (id == null ? "" : id));
        }
        return e;
    }

    static String eid(JsonObject employee) {
        return str(employee, "EmployeeID");
    }

    static boolean isManager(JsonObject employee) {
        return flag(employee, "IsManager");
    }

    /** The employee as the app reads it (EmployeeDetail keys), with languages and points. */
    JsonObject employeeView(JsonObject e) {
        JsonObject v = e.deepCopy();
        v.remove("IsManager");
        v.add("Languages", seed.has("languages") ? seed.get("languages").deepCopy() : new JsonArray());
        v.addProperty("ScorePoints", String.valueOf(TeamEndpoints.points(this, e)));
        return v;
    }

    /** The short form used inside other objects. */
    static JsonObject employeeRef(JsonObject e) {
        JsonObject v = new JsonObject();
        v.addProperty("EmployeeID", str(e, "EmployeeID"));
        v.addProperty("EmployeeName", str(e, "EmployeeName"));
        v.addProperty("EmployeeProfilePictureURL", str(e, "EmployeeProfilePictureURL"));
        v.addProperty("EmployeeDesignation", str(e, "EmployeeDesignation"));
        return v;
    }

    // ---------------------------------------------------------------- modules and posts

    JsonObject module(String id) {
        return find(modules, "ModuleID", id);
    }

    JsonObject requireModule(String id) {
        JsonObject m = module(id);
        if (m == null) {
            throw StubServer.Resp.fail(404, "Invalid module id " + id);
        }
        return m;
    }

    boolean canSeeModule(JsonObject employee, JsonObject module) {
        return !flag(module, "ManagerOnly") || isManager(employee);
    }

    JsonObject post(String id) {
        return find(posts, "BroadcastID", id);
    }

    JsonObject requirePost(String id) {
        JsonObject p = post(id);
        if (p == null) {
            throw StubServer.Resp.fail(404, "Invalid broadcast id " + id);
        }
        return p;
    }

    /** A post is for everyone unless it lists its audience in EmployeeIDs. */
    static boolean canSee(JsonObject employee, JsonObject post) {
        JsonArray audience = arr(post, "EmployeeIDs");
        if (!post.has("EmployeeIDs")) {
            return true;
        }
        for (JsonElement e : audience) {
            if (e.getAsString().equals(eid(employee))) {
                return true;
            }
        }
        return false;
    }

    List<JsonObject> postsOf(String moduleId, JsonObject employee) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : objects(posts)) {
            if (str(p, "ModuleID").equals(moduleId) && canSee(employee, p) && !flag(p, "IsDeleted")) {
                out.add(p);
            }
        }
        out.sort(Comparator.comparingLong(Store::ts).reversed()
                .thenComparing(o -> -parseLong(str(o, "BroadcastID"))));
        return out;
    }

    static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    int audienceSize(JsonObject post) {
        if (post.has("EmployeeIDs")) {
            return arr(post, "EmployeeIDs").size();
        }
        return employees.size();
    }

    /** A post as one employee sees it: stored fields plus counts and this employee's state. */
    JsonObject postView(JsonObject post, JsonObject employee) {
        JsonObject v = new JsonObject();
        for (Map.Entry<String, JsonElement> e : post.entrySet()) {
            if (!HIDDEN.contains(e.getKey())) {
                v.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        String bid = str(post, "BroadcastID");
        v.addProperty("ViewCount", String.valueOf(countDistinct(bid, "Read", "View")));
        v.addProperty("LikeCount", String.valueOf(countDistinct(bid, "Like")));
        v.addProperty("IsRead", String.valueOf(has(employee, bid, "Read")));
        v.addProperty("IsLiked", String.valueOf(has(employee, bid, "Like")));
        v.addProperty("IsLike", String.valueOf(has(employee, bid, "Like")));
        String type = str(post, "Type");
        if (type.equalsIgnoreCase("event") || type.equalsIgnoreCase("conference")) {
            v.addProperty("TotalInvited", String.valueOf(audienceSize(post)));
            v.addProperty("TotalGoing", String.valueOf(countDistinct(bid, "Accept")));
            v.addProperty("TotalDeclined", String.valueOf(countDistinct(bid, "Decline")));
            v.addProperty("TotalAttended", String.valueOf(countDistinct(bid, "Attended")));
            boolean going = has(employee, bid, "Accept"), declined = has(employee, bid, "Decline");
            // The event screen reads IsGoing "1" (going) or "0" (declined); the conference list reads "true"/"false".
            v.addProperty("IsGoing", !type.equalsIgnoreCase("event") ? String.valueOf(going) : going ? "1" : declined ? "0" : "");
            v.addProperty("IsDeclined", String.valueOf(declined));
            v.addProperty("IsAttended", String.valueOf(has(employee, bid, "Attended")));
        }
        if (type.equalsIgnoreCase("award")) {
            v.addProperty("CongratulateCount", String.valueOf(countDistinct(bid, "Congratulate")));
            v.addProperty("MessageCount", String.valueOf(actions(bid, "Message").size()));
            v.addProperty("IsCongratulated", String.valueOf(has(employee, bid, "Congratulate")));
        }
        if (post.has("Questions") || post.has("Courses")) {
            QuizEndpoints.addAttemptState(this, v, post, employee);
        }
        if (type.equalsIgnoreCase("todo")) {
            RecordEndpoints.addTodoState(v, post, employee);
        }
        if (type.equalsIgnoreCase("topic")) {
            ForumEndpoints.addTopicState(this, v, post, employee);
        }
        return v;
    }

    // ---------------------------------------------------------------- statistics

    String actionId(String name) {
        JsonObject actions = seed.getAsJsonObject("statisticsActions");
        return actions == null ? name : str(actions, name);
    }

    String actionName(String id) {
        JsonObject actions = seed.getAsJsonObject("statisticsActions");
        if (actions != null) {
            for (Map.Entry<String, JsonElement> e : actions.entrySet()) {
                if (e.getValue().getAsString().equals(id) || e.getKey().equalsIgnoreCase(id)) {
                    return e.getKey();
                }
            }
        }
        return null;
    }

    List<JsonObject> actions(String broadcastId, String actionName) {
        String id = actionId(actionName);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : objects(statistics)) {
            if (str(s, "BroadcastID").equals(broadcastId) && str(s, "ActionID").equals(id)) {
                out.add(s);
            }
        }
        return out;
    }

    boolean has(JsonObject employee, String broadcastId, String actionName) {
        for (JsonObject s : actions(broadcastId, actionName)) {
            if (str(s, "EmployeeID").equals(eid(employee))) {
                return true;
            }
        }
        return false;
    }

    int countDistinct(String broadcastId, String... actionNames) {
        Set<String> who = new LinkedHashSet<>();
        for (String a : actionNames) {
            for (JsonObject s : actions(broadcastId, a)) {
                who.add(str(s, "EmployeeID"));
            }
        }
        return who.size();
    }

    void removeActions(JsonObject employee, String broadcastId, String actionName) {
        String id = actionId(actionName);
        for (int i = statistics.size() - 1; i >= 0; i--) {
            JsonObject s = statistics.get(i).getAsJsonObject();
            if (str(s, "BroadcastID").equals(broadcastId) && str(s, "ActionID").equals(id)
                    && str(s, "EmployeeID").equals(eid(employee))) {
                statistics.remove(i);
            }
        }
    }

    JsonObject addAction(JsonObject employee, String moduleId, String broadcastId, String tagId, String actionName, String value) {
        JsonObject s = new JsonObject();
        s.addProperty("StatisticID", newId());
        s.addProperty("EmployeeID", eid(employee));
        s.addProperty("ModuleID", moduleId);
        s.addProperty("BroadcastID", broadcastId);
        s.addProperty("TagID", tagId == null ? "0" : tagId);
        s.addProperty("ActionID", actionId(actionName));
        s.addProperty("ActionValue", value == null ? "" : value);
        s.addProperty("UnixTimestamp", nowTs());
        statistics.add(s);
        return s;
    }

    // ---------------------------------------------------------------- notifications

    void notify(JsonObject employee, JsonObject post, String title, String message, String typeName) {
        JsonObject n = new JsonObject();
        n.addProperty("EntryID", newId());
        n.addProperty("EmployeeID", eid(employee));
        n.addProperty("Title", title);
        n.addProperty("Message", message);
        n.addProperty("BroadcastID", post == null ? "0" : str(post, "BroadcastID"));
        n.addProperty("IsRead", "false");
        n.addProperty("CustomTimezoneTimestamp", now().format(DATE_TIME));
        JsonObject type = new JsonObject();
        type.addProperty("TypeName", typeName);
        n.add("TypeID", type);
        JsonObject module = post == null ? null : module(str(post, "ModuleID"));
        if (module != null) {
            JsonObject m = new JsonObject();
            m.addProperty("ModuleID", str(module, "ModuleID"));
            m.addProperty("ModuleName", str(module, "ModuleName"));
            m.addProperty("ModuleClientName", str(module, "ModuleClientName"));
            n.add("ModuleID", m);
            n.addProperty("DisplayModuleName", str(module, "ModuleClientName"));
        }
        notifications.add(n);
    }

    // ---------------------------------------------------------------- files

    /** Keeps an uploaded file and returns its FileInfo ({FileID, Name, RemoteURL, Type, Size...}). */
    JsonObject keepFile(Multipart.Part part) {
        String id = newId();
        String safe = part.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        if (safe.isEmpty() || safe.startsWith(".")) {
            safe = "file" + safe;
        }
        String stored = "u" + id + "-" + safe;
        try {
            Files.write(fileDir.resolve(stored), part.bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        part.url = base + "/files/u/" + stored;
        JsonObject info = new JsonObject();
        info.addProperty("FileID", id);
        info.addProperty("Name", part.fileName);
        info.addProperty("RemoteURL", part.url);
        info.addProperty("ThumbnailURL", typeOf(part.fileName).equals("image") ? part.url : "");
        info.addProperty("Type", typeOf(part.fileName));
        info.addProperty("Size", String.valueOf(part.bytes.length));
        info.addProperty("IsShareable", "false");
        return info;
    }

    byte[] readKept(String storedName) {
        Path p = fileDir.resolve(storedName).normalize();
        if (!p.startsWith(fileDir) || !Files.isRegularFile(p)) {
            return null;
        }
        try {
            return Files.readAllBytes(p);
        } catch (IOException e) {
            return null;
        }
    }

    /** image, video, audio, pdf, doc, xls, ppt or other, from the file name's extension. */
    static String typeOf(String fileName) {
        String n = fileName == null ? "" : fileName.toLowerCase(Locale.ROOT);
        String ext = n.contains(".") ? n.substring(n.lastIndexOf('.') + 1) : "";
        switch (ext) {
            case "jpg": case "jpeg": case "png": case "gif": case "bmp": case "webp": case "heic":
                return "image";
            case "mp4": case "3gp": case "mkv": case "mov": case "webm": case "avi":
                return "video";
            case "mp3": case "m4a": case "aac": case "wav": case "amr": case "ogg": case "3ga":
                return "audio";
            case "pdf":
                return "pdf";
            case "doc": case "docx": case "txt": case "rtf":
                return "doc";
            case "xls": case "xlsx": case "csv":
                return "xls";
            case "ppt": case "pptx":
                return "ppt";
            default:
                return "other";
        }
    }

    void deleteFiles() {
        try (var walk = Files.walk(fileDir)) {
            walk.sorted(Comparator.reverseOrder()).forEach(p -> {
                try {
                    Files.deleteIfExists(p);
                } catch (IOException ignored) {
                    // best effort
                }
            });
        } catch (IOException ignored) {
            // best effort
        }
    }

    static LocalDate parseDate(String s) {
        try {
            return LocalDate.parse(s.length() > 10 ? s.substring(0, 10) : s, DATE);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
