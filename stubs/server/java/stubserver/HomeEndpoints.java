/*
 * HomeEndpoints: the home-screen part of the stub server (a small stand-in for the app's own
 * server, used by the tests and the start command): modules with their meta, banners and
 * notifications.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

final class HomeEndpoints {

    private HomeEndpoints() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.route("/api/modules/{user}", r -> modules(st, r));
        s.route("/api/banners", r -> banners(st, r));
        s.route("/api/notifications/{user}", r -> notifications(st, r));
        s.route("/api/leaderboard/{user}/{date}", r -> leaderboardOn(st, r));
    }

    /** The modules this employee may open, with unread counts, and the meta the home screen stores. */
    static Resp modules(Store st, Req r) {
        JsonObject e = st.requireEmployee(r.param("user"));
        JsonArray data = new JsonArray();
        List<JsonObject> mods = Store.objects(st.modules);
        mods.sort(Comparator.comparingLong(m -> Store.parseLong(Store.str(m, "ModulePriority"))));
        for (JsonObject m : mods) {
            if (!st.canSeeModule(e, m)) {
                continue;
            }
            JsonObject v = m.deepCopy();
            v.remove("ManagerOnly");
            int unread = 0;
            for (JsonObject p : st.postsOf(Store.str(m, "ModuleID"), e)) {
                if (!st.has(e, Store.str(p, "BroadcastID"), "Read")) {
                    unread++;
                }
            }
            v.addProperty("TotalUnread", String.valueOf(unread));
            data.add(v);
        }
        JsonObject meta = new JsonObject();
        meta.add("StatisticsActions", st.seed.getAsJsonObject("statisticsActions").deepCopy());
        meta.add("ManagerDashboard", TeamEndpoints.dashboardSummary(st, e));
        JsonArray deleted = new JsonArray();
        JsonArray cancelled = new JsonArray();
        for (JsonObject p : Store.objects(st.posts)) {
            if (Store.flag(p, "IsDeleted")) {
                deleted.add(Store.str(p, "BroadcastID"));
            }
            if (Store.flag(p, "IsCancelled")) {
                cancelled.add(Store.str(p, "BroadcastID"));
            }
        }
        meta.add("DeletedBroadcasts", deleted);
        meta.add("CancelledEvents", cancelled);
        JsonArray deletedReplies = new JsonArray();
        st.deletedReplyIds.forEach(deletedReplies::add);
        meta.add("DeletedCommentEntryIDs", deletedReplies);
        meta.add("Post", copy(st.seed.get("postSubjects"), new JsonObject()));
        meta.add("SelectedTags", copy(st.seed.get("selectedTags"), new JsonObject()));
        meta.add("Groupings", copy(st.seed.get("groupings"), new JsonArray()));
        JsonObject settings = st.seed.getAsJsonObject("settings");
        meta.addProperty("IsMultipleReadAllowed", Store.str(settings, "IsMultipleReadAllowed"));
        meta.addProperty("IsUserActiveStatsReportAllowed", Store.str(settings, "IsUserActiveStatsReportAllowed"));
        meta.addProperty("SelectedLanguageID", Store.str(e, "SelectedLanguageID"));
        meta.add("TabTitles", copy(st.seed.get("tabTitles"), new JsonArray()));
        return Resp.ok(data, meta);
    }

    private static JsonElement copy(JsonElement e, JsonElement fallback) {
        return e == null || e instanceof JsonNull ? fallback : e.deepCopy();
    }

    /** Banners whose module (if any) the caller may open, by Priority then EntryID. */
    static Resp banners(Store st, Req r) {
        JsonObject e = r.tokenUser;
        List<JsonObject> list = Store.objects(st.seed.getAsJsonArray("banners"));
        list.sort(Comparator.comparingLong((JsonObject b) -> Store.parseLong(Store.str(b, "Priority")))
                .thenComparingLong(b -> Store.parseLong(Store.str(b, "EntryID"))));
        JsonArray data = new JsonArray();
        for (JsonObject b : list) {
            JsonObject m = st.module(Store.str(b, "ModuleID"));
            if (m != null && !st.canSeeModule(e, m)) {
                continue;
            }
            JsonObject p = st.post(Store.str(b, "BroadcastID"));
            if (p != null && !Store.canSee(e, p)) {
                continue;
            }
            data.add(b.deepCopy());
        }
        return Resp.ok(data);
    }

    /** The employee's notifications, newest first. */
    static Resp notifications(Store st, Req r) {
        JsonObject e = st.requireEmployee(r.param("user"));
        List<JsonObject> mine = new java.util.ArrayList<>();
        for (JsonObject n : Store.objects(st.notifications)) {
            if (Store.str(n, "EmployeeID").equals(Store.eid(e))) {
                mine.add(n);
            }
        }
        mine.sort(Comparator.comparing((JsonObject n) -> Store.str(n, "CustomTimezoneTimestamp"))
                .thenComparingLong(n -> Store.parseLong(Store.str(n, "EntryID"))).reversed());
        return Resp.ok(StubServer.arr(mine));
    }
    /**
     * The leaderboard as it stood at the end of a day (yyyy-MM-dd): the points of leaderboard/{user}
     * counted only from the statistics and quiz attempts made by then.
     */
    static Resp leaderboardOn(Store st, Req r) {
        JsonObject me = st.requireEmployee(r.param("user"));
        java.time.LocalDate day;
        try {
            day = java.time.LocalDate.parse(r.param("date"), Store.DATE);
        } catch (java.time.format.DateTimeParseException e) {
            throw Resp.fail(400, "Invalid date " + r.param("date"));
        }
        long cutoff = day.plusDays(1).atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
        return TeamEndpoints.ranking(st, me, cutoff, day);
    }
}
