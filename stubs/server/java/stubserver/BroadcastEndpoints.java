/*
 * BroadcastEndpoints: the posts part of the stub server (a small stand-in for the app's own
 * server, used by the tests and the start command): module posts with newer/older paging (the
 * sync service, conferences, events, awards, courses...), one post, the statistics actions (read,
 * like, accept, decline, attended, congratulate, message...) and their details.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

final class BroadcastEndpoints {

    private BroadcastEndpoints() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.route("/api/broadcast/posts/{module}/{user}", r -> posts(st, r));
        s.route("/api/broadcast/posts/{module}/{user}/{ref}/{direction}", r -> posts(st, r));
        s.route("/api/broadcast/{module}/{post}/{user}", r -> onePost(st, r));
        s.route("/api/statistics", r -> statistic(st, r));
        s.route("/api/statistics/bulk", r -> bulk(st, r));
        s.route("/api/statistics-detail/{module}/{post}/{action}", r -> detail(st, r));
        s.route("/api/tag/bulk-statistics", r -> tagStatistics(st, r));
    }

    static int pageSize(Store st) {
        long n = Store.parseLong(Store.str(st.seed.getAsJsonObject("settings"), "PageSize"));
        return n > 0 ? (int) n : 10;
    }

    /** Posts of a module, newest first; /{UnixTimestamp}/newer or /older pages from a post. */
    static Resp posts(Store st, Req r) {
        JsonObject e = st.requireEmployee(r.param("user"));
        JsonObject module = st.module(r.param("module"));
        if (module == null) {
            JsonObject post = st.post(r.param("module"));
            if (post != null && r.param("ref") == null) {
                return crossLink(st, post, e);
            }
            throw Resp.fail(404, "Invalid module id " + r.param("module"));
        }
        if (!st.canSeeModule(e, module)) {
            throw Resp.fail(403, "This module is not available for you");
        }
        if (Store.str(module, "ModuleName").equalsIgnoreCase("SalesAssist")) {
            return SalesEndpoints.portfolio(st, module, e);
        }
        List<JsonObject> all = st.postsOf(Store.str(module, "ModuleID"), e);
        List<JsonObject> page = new ArrayList<>();
        String direction = r.param("direction");
        int size = pageSize(st);
        if (direction == null) {
            page.addAll(all.subList(0, Math.min(size, all.size())));
        } else {
            long ref = Store.parseLong(r.param("ref"));
            if (direction.equalsIgnoreCase("newer")) {
                for (JsonObject p : all) {
                    if (Store.ts(p) > ref) {
                        page.add(p);
                    }
                }
            } else if (direction.equalsIgnoreCase("older")) {
                for (JsonObject p : all) {
                    if (Store.ts(p) < ref && page.size() < size) {
                        page.add(p);
                    }
                }
            } else {
                throw Resp.fail(400, "Paging direction must be newer or older");
            }
        }
        JsonArray data = new JsonArray();
        for (JsonObject p : page) {
            data.add(st.postView(p, e));
        }
        JsonObject meta = moduleMeta(st, module);
        meta.addProperty("Total", all.size());
        meta.addProperty("HasMore", direction == null ? all.size() > page.size()
                : !direction.equalsIgnoreCase("newer") && page.size() == size);
        return Resp.ok(data, meta);
    }

    /** WebViewActivity's cross-link: posts/{postId}/{user}, read as data.Link. */
    private static Resp crossLink(Store st, JsonObject post, JsonObject e) {
        if (!Store.canSee(e, post)) {
            throw Resp.fail(403, "This post is not available for you");
        }
        JsonObject v = st.postView(post, e);
        String link = Store.str(post, "ActionURL");
        if (link.contains("@@")) {
            link = link.substring(0, link.indexOf("@@"));
        }
        if (link.isEmpty()) {
            link = st.base + "/files/post/" + Store.str(post, "BroadcastID") + ".html";
        }
        v.addProperty("Link", link);
        return Resp.ok(v);
    }

    static JsonObject moduleMeta(Store st, JsonObject module) {
        JsonObject meta = new JsonObject();
        meta.addProperty("ModuleID", Store.str(module, "ModuleID"));
        meta.addProperty("ModuleName", Store.str(module, "ModuleName"));
        String name = Store.str(module, "ModuleName");
        if (name.equalsIgnoreCase("Event") || name.equalsIgnoreCase("Conference")) {
            JsonObject decline = new JsonObject();
            decline.add("Reasons", st.seed.get("declineReasons").deepCopy());
            meta.add("Decline", decline);
        }
        if (name.equalsIgnoreCase("Award")) {
            JsonObject congratulate = new JsonObject();
            congratulate.add("Templates", st.seed.get("congratulateTemplates").deepCopy());
            meta.add("Congratulate", congratulate);
        }
        return meta;
    }

    /** One post as data[0] (sync of a single post, quiz score "next", event refresh). */
    static Resp onePost(Store st, Req r) {
        JsonObject module = st.requireModule(r.param("module"));
        JsonObject e = st.requireEmployee(r.param("user"));
        JsonObject post = st.requirePost(r.param("post"));
        if (!Store.str(post, "ModuleID").equals(Store.str(module, "ModuleID"))) {
            throw Resp.fail(404, "Broadcast " + r.param("post") + " is not in module " + r.param("module"));
        }
        if (!Store.canSee(e, post) || !st.canSeeModule(e, module)) {
            throw Resp.fail(403, "This post is not available for you");
        }
        if (Store.flag(post, "IsDeleted")) {
            throw Resp.fail(404, "This post has been deleted");
        }
        JsonArray data = new JsonArray();
        data.add(st.postView(post, e));
        return Resp.ok(data, moduleMeta(st, module));
    }

    /** One statistics record; data is the post as the acting employee now sees it. */
    static Resp statistic(Store st, Req r) {
        JsonObject body = r.obj();
        JsonObject post = record(st, r.tokenUser, body);
        JsonObject actor = body.has("EmployeeID") ? st.requireEmployee(Store.str(body, "EmployeeID")) : r.tokenUser;
        return Resp.ok(st.postView(post, actor));
    }

    /** A JSON array of statistics records (the offline queue); each is applied on its own. */
    static Resp bulk(Store st, Req r) {
        JsonArray items;
        if (r.json != null && r.json.isJsonArray()) {
            items = r.json.getAsJsonArray();
        } else if (r.json != null && r.json.isJsonObject() && r.obj().has("data")) {
            JsonElement d = r.obj().get("data");
            items = d.isJsonArray() ? d.getAsJsonArray() : JsonParser.parseString(d.getAsString()).getAsJsonArray();
        } else {
            throw Resp.fail(400, "A JSON array of statistics is required");
        }
        int saved = 0;
        JsonArray rejected = new JsonArray();
        for (JsonElement item : items) {
            try {
                if (!item.isJsonObject()) {
                    throw Resp.fail(400, "Not an object");
                }
                record(st, r.tokenUser, item.getAsJsonObject());
                saved++;
            } catch (Resp.Failure f) {
                JsonObject rej = item.isJsonObject() ? item.getAsJsonObject().deepCopy() : new JsonObject();
                rej.addProperty("Reason", f.resp.message);
                rejected.add(rej);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("Saved", saved);
        data.add("Rejected", rejected);
        return Resp.ok(data);
    }

    /** Applies {BroadcastID, ModuleID, TagID, EmployeeID, ActionID, ActionValue, IsRevert}. */
    static JsonObject record(Store st, JsonObject caller, JsonObject body) {
        String bid = Store.str(body, "BroadcastID");
        if (bid.isEmpty()) {
            throw Resp.fail(400, "BroadcastID is required");
        }
        JsonObject post = st.requirePost(bid);
        String moduleId = Store.str(body, "ModuleID");
        if (!moduleId.isEmpty() && !moduleId.equals("0") && !moduleId.equals(Store.str(post, "ModuleID"))
                && !Store.str(st.requireModule(moduleId), "ModuleName").equalsIgnoreCase("EventAttendance")) {
            throw Resp.fail(400, "Broadcast " + bid + " is not in module " + moduleId);
        }
        JsonObject e = body.has("EmployeeID") && !Store.str(body, "EmployeeID").isEmpty()
                ? st.requireEmployee(Store.str(body, "EmployeeID")) : caller;
        String actionId = Store.str(body, "ActionID");
        String action = st.actionName(actionId);
        if (action == null) {
            throw Resp.fail(400, "Unknown ActionID " + actionId);
        }
        String value = Store.str(body, "ActionValue");
        boolean revert = Store.flag(body, "IsRevert");
        String tagId = Store.str(body, "TagID");
        String type = Store.str(post, "Type");
        boolean isEvent = type.equalsIgnoreCase("event") || type.equalsIgnoreCase("conference");
        if (!Store.eid(e).equals(Store.eid(caller)) && !action.equals("Attended")) {
            throw Resp.fail(403, "Actions can be recorded only for yourself");
        }
        if (!Store.canSee(e, post)) {
            throw Resp.fail(403, "This post is not available for this employee");
        }
        switch (action) {
            case "Like":
                if (revert) {
                    st.removeActions(e, bid, "Like");
                } else if (!st.has(e, bid, "Like")) {
                    st.addAction(e, Store.str(post, "ModuleID"), bid, tagId, "Like", value);
                }
                break;
            case "Read":
                if (!st.has(e, bid, "Read")) {
                    st.addAction(e, Store.str(post, "ModuleID"), bid, tagId, "Read", value);
                }
                break;
            case "Accept":
                requireEvent(isEvent);
                if (revert) {
                    st.removeActions(e, bid, "Accept");
                    break;
                }
                requireOpenEvent(post);
                if (!st.has(e, bid, "Accept")) {
                    long seats = limitedSeats(post);
                    if (seats > 0 && st.countDistinct(bid, "Accept") >= seats) {
                        throw Resp.fail(400, "No seats left for this event");
                    }
                    st.removeActions(e, bid, "Decline");
                    st.addAction(e, Store.str(post, "ModuleID"), bid, tagId, "Accept", value);
                }
                break;
            case "Decline":
                requireEvent(isEvent);
                requireOpenEvent(post);
                st.removeActions(e, bid, "Accept");
                st.removeActions(e, bid, "Decline");
                st.addAction(e, Store.str(post, "ModuleID"), bid, tagId, "Decline", value);
                break;
            case "Attended":
                requireEvent(isEvent);
                if (!Store.eid(e).equals(Store.eid(caller)) && !Store.isManager(caller)) {
                    throw Resp.fail(403, "Only trainers can mark attendance");
                }
                if (Store.flag(post, "IsCancelled")) {
                    throw Resp.fail(400, "This event is cancelled");
                }
                if (st.has(e, bid, "Attended")) {
                    throw Resp.fail(400, "400 Bad Request");
                }
                st.addAction(e, Store.str(post, "ModuleID"), bid, tagId, "Attended", value.isEmpty() ? "1" : value);
                break;
            case "Congratulate":
                requireAward(type);
                if (st.has(e, bid, "Congratulate")) {
                    throw Resp.fail(400, "You have already congratulated");
                }
                st.addAction(e, Store.str(post, "ModuleID"), bid, tagId, "Congratulate", value);
                break;
            case "Message":
                requireAward(type);
                if (value.trim().isEmpty()) {
                    throw Resp.fail(400, "Please type a message");
                }
                st.addAction(e, Store.str(post, "ModuleID"), bid, tagId, "Message", value.trim());
                break;
            default:
                st.addAction(e, Store.str(post, "ModuleID"), bid, tagId, action, value);
                break;
        }
        return post;
    }

    private static void requireEvent(boolean isEvent) {
        if (!isEvent) {
            throw Resp.fail(400, "This action is only for events");
        }
    }

    private static void requireAward(String type) {
        if (!type.equalsIgnoreCase("award")) {
            throw Resp.fail(400, "This action is only for awards");
        }
    }

    private static void requireOpenEvent(JsonObject post) {
        if (Store.flag(post, "IsCancelled")) {
            throw Resp.fail(400, "This event is cancelled");
        }
        try {
            LocalDateTime end = LocalDateTime.parse(Store.str(post, "EndDate") + " " + Store.str(post, "EndTime"), Store.DATE_TIME);
            if (end.isBefore(LocalDateTime.now())) {
                throw Resp.fail(400, "Event expired!");
            }
        } catch (java.time.format.DateTimeParseException ignored) {
            // no end date: never expires
        }
    }

    private static long limitedSeats(JsonObject post) {
        for (JsonElement c : Store.arr(post, "AdvancedConfigurations")) {
            JsonObject conf = c.getAsJsonObject();
            JsonObject id = conf.getAsJsonObject("ConfigurationID");
            if (id != null && Store.str(id, "ConfigurationType").equalsIgnoreCase("conference-limited-seats")) {
                return Store.parseLong(Store.str(conf, "ConfigurationValue"));
            }
        }
        return 0;
    }

    /** Who did an action on a post: data[] {Employee{...}, ActionID, ActionValue, UnixTimestamp}. */
    static Resp detail(Store st, Req r) {
        JsonObject module = st.requireModule(r.param("module"));
        JsonObject post = st.requirePost(r.param("post"));
        if (!Store.str(post, "ModuleID").equals(Store.str(module, "ModuleID"))) {
            throw Resp.fail(404, "Broadcast " + r.param("post") + " is not in module " + r.param("module"));
        }
        String action = st.actionName(r.param("action"));
        if (action == null) {
            throw Resp.fail(400, "Unknown action id " + r.param("action"));
        }
        JsonArray data = new JsonArray();
        for (JsonObject s : st.actions(Store.str(post, "BroadcastID"), action)) {
            JsonObject who = st.employee(Store.str(s, "EmployeeID"));
            if (who == null) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.add("Employee", Store.employeeRef(who));
            row.addProperty("ActionID", Store.str(s, "ActionID"));
            row.addProperty("ActionValue", Store.str(s, "ActionValue"));
            row.addProperty("UnixTimestamp", Store.str(s, "UnixTimestamp"));
            data.add(row);
        }
        return Resp.ok(data);
    }

    /** TagReporting's queue: [{ModuleID, TagID, EmployeeID, ActionID, ActionValue}], counted per tag. */
    static Resp tagStatistics(Store st, Req r) {
        if (r.json == null || !r.json.isJsonArray()) {
            throw Resp.fail(400, "A JSON array of tag statistics is required");
        }
        int saved = 0;
        for (JsonElement item : r.json.getAsJsonArray()) {
            if (!item.isJsonObject()) {
                continue;
            }
            JsonObject o = item.getAsJsonObject();
            if (Store.str(o, "TagID").isEmpty() || st.module(Store.str(o, "ModuleID")) == null) {
                continue;
            }
            JsonObject row = o.deepCopy();
            row.addProperty("EmployeeID", Store.eid(r.tokenUser));
            st.tagStatistics.add(row);
            saved++;
        }
        JsonObject data = new JsonObject();
        data.addProperty("Saved", saved);
        return Resp.ok(data);
    }
}
