/*
 * TeamEndpoints: the points, leaderboard and manager-dashboard part of the stub server (a small
 * stand-in for the app's own server, used by the tests and the start command). Points are counted
 * from the recorded statistics with the points rules, plus the best quiz scores; a manager sees
 * the team's status per post and can send reminders, which arrive as notifications.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

final class TeamEndpoints {

    private static final Set<String> DASHBOARD_MODULES = Set.of("course", "questionbank", "event", "conference", "announcement");

    private TeamEndpoints() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.route("/api/leaderboard/rules", r -> rules(st));
        s.route("/api/leaderboard/{user}", r -> leaderboard(st, r));
        s.route("/api/managerdashboard/employee-activity/{module}/{post}/{user}/{action}", r -> activity(st, r));
        s.route("/api/notifications/send-remainder", r -> remind(st, r));
    }

    static Resp rules(Store st) {
        JsonObject seed = st.seed.getAsJsonObject("pointsRules");
        JsonObject meta = new JsonObject();
        meta.add("Tags", Store.arr(seed, "Tags").deepCopy());
        return Resp.ok(Store.arr(seed, "Rules").deepCopy(), meta);
    }

    /** Points from statistics that match a rule (once per post unless IsMultipleAllowed) and best quiz scores. */
    static long points(Store st, JsonObject e) {
        return points(st, e, Long.MAX_VALUE);
    }

    /** The points as they stood at cutoff (Unix seconds): only statistics and quiz attempts made before it count. */
    static long points(Store st, JsonObject e, long cutoff) {
        long total = 0;
        List<JsonObject> rules = Store.objects(Store.arr(st.seed.getAsJsonObject("pointsRules"), "Rules"));
        Set<String> once = new HashSet<>();
        for (JsonObject s : Store.objects(st.statistics)) {
            if (!Store.str(s, "EmployeeID").equals(Store.eid(e)) || Store.ts(s) >= cutoff) {
                continue;
            }
            for (JsonObject rule : rules) {
                if (Store.str(rule, "ModuleID").equals(Store.str(s, "ModuleID"))
                        && Store.str(rule, "ActionID").equals(Store.str(s, "ActionID"))) {
                    String key = Store.str(rule, "ActivityID") + "/" + Store.str(s, "BroadcastID");
                    if (Store.flag(rule, "IsMultipleAllowed") || once.add(key)) {
                        total += Store.parseLong(Store.str(rule, "Points"));
                    }
                }
            }
        }
        Map<String, Long> best = new HashMap<>();
        for (JsonObject a : Store.objects(st.attempts)) {
            if (Store.str(a, "EmployeeID").equals(Store.eid(e)) && Store.ts(a) < cutoff) {
                best.merge(Store.str(a, "BroadcastID"), Store.parseLong(Store.str(a, "Score")), Math::max);
            }
        }
        for (long b : best.values()) {
            total += b;
        }
        return total;
    }

    /** All employees ranked by points; meta holds the caller's rank and next milestone. */
    static Resp leaderboard(Store st, Req r) {
        return ranking(st, st.requireEmployee(r.param("user")), Long.MAX_VALUE, LocalDate.now());
    }

    /**
     * All employees ranked by their points at cutoff (Unix seconds); meta holds me's rank, points
     * and next milestone, and the day the board is of.
     */
    static Resp ranking(Store st, JsonObject me, long cutoff, LocalDate day) {
        List<JsonObject> all = Store.objects(st.employees);
        Map<String, Long> pts = new HashMap<>();
        for (JsonObject e : all) {
            pts.put(Store.eid(e), points(st, e, cutoff));
        }
        all.sort(Comparator.comparingLong((JsonObject e) -> -pts.get(Store.eid(e))).thenComparing(e -> Store.str(e, "EmployeeName")));
        JsonArray data = new JsonArray();
        int rank = 0;
        long last = Long.MIN_VALUE;
        int myRank = 0;
        for (int i = 0; i < all.size(); i++) {
            JsonObject e = all.get(i);
            long p = pts.get(Store.eid(e));
            if (p != last) {
                rank = i + 1;
                last = p;
            }
            JsonObject row = Store.employeeRef(e);
            row.addProperty("Rank", String.valueOf(rank));
            row.addProperty("Points", String.valueOf(p));
            data.add(row);
            if (Store.eid(e).equals(Store.eid(me))) {
                myRank = rank;
            }
        }
        long mine = pts.get(Store.eid(me));
        long next = 0;
        for (JsonElement m : Store.arr(st.seed, "milestones")) {
            if (m.getAsLong() > mine) {
                next = m.getAsLong();
                break;
            }
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("EmployeeID", Store.eid(me));
        meta.addProperty("Rank", String.valueOf(myRank));
        meta.addProperty("Points", String.valueOf(mine));
        meta.addProperty("NextMilestone", next == 0 ? "" : String.valueOf(next));
        meta.addProperty("NextMilestonePoints", next == 0 ? "0" : String.valueOf(next - mine));
        meta.addProperty("Date", day.format(Store.DATE));
        meta.addProperty("EmployeeProfile", Store.str(me, "EmployeeProfilePictureURL"));
        return Resp.ok(data, meta);
    }

    static List<JsonObject> team(Store st, JsonObject manager) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : Store.objects(st.employees)) {
            if (Store.str(e, "ManagerID").equals(Store.eid(manager))) {
                out.add(e);
            }
        }
        return out;
    }

    /** Read (done or passed), InProgress (viewed or attempted) or Pending. */
    static String status(Store st, JsonObject e, JsonObject post) {
        String bid = Store.str(post, "BroadcastID");
        boolean attempted = false;
        boolean passed = false;
        for (JsonObject a : QuizEndpoints.attemptsOf(st, e, bid)) {
            attempted = true;
            passed |= Store.flag(a, "IsPassed");
        }
        if (passed || (st.has(e, bid, "Read") && QuizEndpoints.questions(post).isEmpty())) {
            return "Read";
        }
        if (attempted || st.has(e, bid, "View") || st.has(e, bid, "Read")) {
            return "InProgress";
        }
        return "Pending";
    }

    static JsonObject dashboardSummary(Store st, JsonObject e) {
        JsonObject d = new JsonObject();
        d.addProperty("IsManager", String.valueOf(Store.isManager(e)));
        if (!Store.isManager(e)) {
            return d;
        }
        List<JsonObject> team = team(st, e);
        d.addProperty("TeamSize", String.valueOf(team.size()));
        JsonArray rows = new JsonArray();
        for (JsonObject p : Store.objects(st.posts)) {
            JsonObject module = st.module(Store.str(p, "ModuleID"));
            if (module == null || !DASHBOARD_MODULES.contains(Store.str(module, "ModuleName").toLowerCase()) || Store.flag(p, "IsDeleted")) {
                continue;
            }
            int done = 0;
            int going = 0;
            int pending = 0;
            for (JsonObject m : team) {
                if (!Store.canSee(m, p)) {
                    continue;
                }
                switch (status(st, m, p)) {
                    case "Read":
                        done++;
                        break;
                    case "InProgress":
                        going++;
                        break;
                    default:
                        pending++;
                        break;
                }
            }
            JsonObject row = new JsonObject();
            row.addProperty("ModuleID", Store.str(module, "ModuleID"));
            row.addProperty("ModuleName", Store.str(module, "ModuleName"));
            row.addProperty("BroadcastID", Store.str(p, "BroadcastID"));
            row.addProperty("Title", Store.str(p, "Title"));
            row.addProperty("Completed", String.valueOf(done));
            row.addProperty("InProgress", String.valueOf(going));
            row.addProperty("Pending", String.valueOf(pending));
            rows.add(row);
        }
        d.add("Broadcasts", rows);
        return d;
    }

    static JsonObject requireManager(Store st, String id) {
        JsonObject m = st.requireEmployee(id);
        if (!Store.isManager(m)) {
            throw Resp.fail(403, "The manager dashboard is not available for this employee");
        }
        return m;
    }

    /** Team members with one status on a post; body {Team, Designation} filters when not empty. */
    static Resp activity(Store st, Req r) {
        JsonObject manager = requireManager(st, r.param("user"));
        JsonObject module = st.requireModule(r.param("module"));
        JsonObject post = st.requirePost(r.param("post"));
        if (!Store.str(post, "ModuleID").equals(Store.str(module, "ModuleID"))) {
            throw Resp.fail(404, "Broadcast " + r.param("post") + " is not in module " + r.param("module"));
        }
        String wanted = r.param("action");
        if (!wanted.equalsIgnoreCase("Read") && !wanted.equalsIgnoreCase("InProgress") && !wanted.equalsIgnoreCase("Pending")) {
            throw Resp.fail(400, "ActionName must be Read, InProgress or Pending");
        }
        String teamFilter = r.field("Team") == null ? "" : r.field("Team").trim();
        String designation = r.field("Designation") == null ? "" : r.field("Designation").trim();
        JsonArray data = new JsonArray();
        for (JsonObject m : team(st, manager)) {
            if (!Store.canSee(m, post)) {
                continue;
            }
            if (!teamFilter.isEmpty() && !Store.str(m, "Team").equalsIgnoreCase(teamFilter)) {
                continue;
            }
            if (!designation.isEmpty() && !Store.str(m, "EmployeeDesignation").equalsIgnoreCase(designation)) {
                continue;
            }
            String status = status(st, m, post);
            if (!status.equalsIgnoreCase(wanted)) {
                continue;
            }
            JsonObject row = Store.employeeRef(m);
            row.addProperty("EmployeeEmployeeID", Store.str(m, "EmployeeEmployeeID"));
            row.addProperty("Team", Store.str(m, "Team"));
            row.addProperty("Status", status);
            row.addProperty("LastActivity", lastActivity(st, m, Store.str(post, "BroadcastID")));
            data.add(row);
        }
        return Resp.ok(data);
    }

    private static String lastActivity(Store st, JsonObject e, String bid) {
        long last = 0;
        for (JsonObject s : Store.objects(st.statistics)) {
            if (Store.str(s, "EmployeeID").equals(Store.eid(e)) && Store.str(s, "BroadcastID").equals(bid)) {
                last = Math.max(last, Store.parseLong(Store.str(s, "UnixTimestamp")));
            }
        }
        for (JsonObject a : QuizEndpoints.attemptsOf(st, e, bid)) {
            last = Math.max(last, Store.parseLong(Store.str(a, "UnixTimestamp")));
        }
        return last == 0 ? "" : Instant.ofEpochSecond(last).atZone(ZoneId.systemDefault()).toLocalDateTime().format(Store.DATE_TIME);
    }

    /** {EmployeeID (manager), ModuleID, BroadcastID, EmployeeIDs[]}: a notification per pending member. */
    static Resp remind(Store st, Req r) {
        JsonObject body = r.obj();
        String managerId = Store.str(body, "EmployeeID");
        JsonObject manager = requireManager(st, managerId.isEmpty() ? Store.eid(r.tokenUser) : managerId);
        if (!Store.eid(manager).equals(Store.eid(r.tokenUser))) {
            throw Resp.fail(403, "EmployeeID does not match the signed-in employee");
        }
        JsonObject post = st.requirePost(r.required("BroadcastID"));
        String moduleId = Store.str(body, "ModuleID");
        if (!moduleId.isEmpty() && !moduleId.equals(Store.str(post, "ModuleID"))) {
            throw Resp.fail(400, "Broadcast " + Store.str(post, "BroadcastID") + " is not in module " + moduleId);
        }
        JsonArray ids = Store.arr(body, "EmployeeIDs");
        if (ids.size() == 0) {
            throw Resp.fail(400, "No employees to remind");
        }
        List<JsonObject> team = team(st, manager);
        List<JsonObject> targets = new ArrayList<>();
        for (JsonElement id : ids) {
            JsonObject m = st.requireEmployee(id.getAsString());
            if (!team.contains(m)) {
                throw Resp.fail(400, "Employee " + id.getAsString() + " is not in your team");
            }
            targets.add(m);
        }
        JsonArray reminded = new JsonArray();
        JsonArray skipped = new JsonArray();
        for (JsonObject m : targets) {
            if (status(st, m, post).equals("Read")) {
                skipped.add(Store.eid(m));
                continue;
            }
            st.notify(m, post, "Reminder", Store.str(manager, "EmployeeName") + " reminded you to complete "
                    + Store.str(post, "Title"), "Reminder");
            reminded.add(Store.eid(m));
        }
        JsonObject data = new JsonObject();
        data.add("Reminded", reminded);
        data.add("Skipped", skipped);
        return Resp.ok(data).message("Reminder sent to " + reminded.size() + " employee(s)");
    }
}
