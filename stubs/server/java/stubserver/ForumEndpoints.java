/*
 * ForumEndpoints: the discussion-forum part of the stub server (a small stand-in for the app's own
 * server, used by the tests and the start command): topics (latest/trending, paged), one topic,
 * replies (paged), topic and reply create (multipart), reply delete, report, like and like revert.
 * Topics are posts of Type "topic" in a DiscussionForum module.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

final class ForumEndpoints {

    private ForumEndpoints() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.route("/api/discussion-forum/topics/{module}/{user}/{type}", r -> topics(st, r));
        s.route("/api/discussion-forum/topics/{module}/{user}/{type}/{ref}/{direction}", r -> topics(st, r));
        s.route("/api/discussion-forum/topic/{user}/{post}", r -> topic(st, r));
        s.route("/api/discussion-forum/replies/{user}/{post}", r -> replies(st, r));
        s.route("/api/discussion-forum/replies/{user}/{post}/{ref}/{direction}", r -> replies(st, r));
        s.route("/api/discussion-forum/create", r -> createTopic(st, r));
        s.route("/api/discussion-forum/reply/create", r -> createReply(st, r));
        s.route("/api/discussion-forum/reply/delete", r -> deleteReply(st, r));
        s.route("/api/discussion-forum/reply/report", r -> reportReply(st, r));
        s.route("/api/discussion-forum/reply/like", r -> likeReply(st, r, true));
        s.route("/api/discussion-forum/reply/like/revert", r -> likeReply(st, r, false));
    }

    /** The employee a body names (EmployeeID), which must be the session's employee. */
    static JsonObject actor(Store st, Req r) {
        String id = r.field("EmployeeID");
        if (id == null || id.trim().isEmpty()) {
            return r.tokenUser;
        }
        JsonObject e = st.requireEmployee(id);
        if (!Store.eid(e).equals(Store.eid(r.tokenUser))) {
            throw Resp.fail(403, "EmployeeID does not match the signed-in employee");
        }
        return e;
    }

    static JsonObject requireTopic(Store st, String id) {
        JsonObject p = st.post(id);
        if (p == null || !Store.str(p, "Type").equalsIgnoreCase("topic") || Store.flag(p, "IsDeleted")) {
            throw Resp.fail(404, "Invalid topic id " + id);
        }
        return p;
    }

    static List<JsonObject> liveReplies(Store st, String topicId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject rep : Store.objects(st.replies)) {
            if (Store.str(rep, "BroadcastID").equals(topicId) && !Store.flag(rep, "IsDeleted")) {
                out.add(rep);
            }
        }
        out.sort(Comparator.comparingLong((JsonObject o) -> Store.parseLong(Store.str(o, "EntryID"))).reversed());
        return out;
    }

    /** Topic extras: author, reply count and the latest three replies. */
    static void addTopicState(Store st, JsonObject view, JsonObject topic, JsonObject viewer) {
        JsonObject author = st.employee(Store.str(topic, "EmployeeID"));
        if (author != null) {
            view.addProperty("By", Store.str(author, "EmployeeName"));
            view.addProperty("EmployeeName", Store.str(author, "EmployeeName"));
            view.addProperty("EmployeeProfilePictureURL", Store.str(author, "EmployeeProfilePictureURL"));
        }
        List<JsonObject> reps = liveReplies(st, Store.str(topic, "BroadcastID"));
        view.addProperty("ReplyCount", String.valueOf(reps.size()));
        view.addProperty("IsMine", String.valueOf(Store.str(topic, "EmployeeID").equals(Store.eid(viewer))));
        JsonArray latest = new JsonArray();
        for (JsonObject rep : reps.subList(0, Math.min(3, reps.size()))) {
            latest.add(replyView(st, rep, viewer));
        }
        view.add("Replies", latest);
    }

    static JsonObject replyView(Store st, JsonObject rep, JsonObject viewer) {
        JsonObject v = rep.deepCopy();
        JsonArray liked = Store.arr(rep, "LikedBy");
        v.remove("LikedBy");
        v.remove("ReportedBy");
        v.remove("IsDeleted");
        JsonObject author = st.employee(Store.str(rep, "EmployeeID"));
        v.addProperty("EmployeeName", author == null ? "" : Store.str(author, "EmployeeName"));
        v.addProperty("EmployeeProfilePictureURL", author == null ? "" : Store.str(author, "EmployeeProfilePictureURL"));
        v.addProperty("LikeCount", String.valueOf(liked.size()));
        v.addProperty("IsLiked", String.valueOf(liked.contains(StubServer.p(Store.eid(viewer)))));
        v.addProperty("IsMine", String.valueOf(Store.str(rep, "EmployeeID").equals(Store.eid(viewer))));
        if (!v.has("FileInfo")) {
            v.add("FileInfo", new JsonArray());
        }
        return v;
    }

    /** Topics of a forum module: latest (by time) or trending (by likes + replies), paged. */
    static Resp topics(Store st, Req r) {
        JsonObject e = st.requireEmployee(r.param("user"));
        JsonObject module = st.requireModule(r.param("module"));
        if (!st.canSeeModule(e, module)) {
            throw Resp.fail(403, "This module is not available for you");
        }
        String type = r.param("type");
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject p : st.postsOf(Store.str(module, "ModuleID"), e)) {
            if (Store.str(p, "Type").equalsIgnoreCase("topic")) {
                all.add(p);
            }
        }
        int size = BroadcastEndpoints.pageSize(st);
        String direction = r.param("direction");
        List<JsonObject> page = new ArrayList<>();
        if (type.equalsIgnoreCase("latest")) {
            if (direction == null) {
                page.addAll(all.subList(0, Math.min(size, all.size())));
            } else {
                JsonObject ref = st.post(r.param("ref"));
                if (ref == null) {
                    throw Resp.fail(404, "Invalid topic id " + r.param("ref"));
                }
                int at = all.indexOf(ref);
                if (direction.equalsIgnoreCase("newer")) {
                    page.addAll(all.subList(0, Math.max(0, at)));
                } else if (direction.equalsIgnoreCase("older")) {
                    page.addAll(all.subList(Math.min(all.size(), at + 1), Math.min(all.size(), at + 1 + size)));
                } else {
                    throw Resp.fail(400, "Paging direction must be newer or older");
                }
            }
        } else if (type.equalsIgnoreCase("trending")) {
            all.sort(Comparator.comparingLong((JsonObject p) -> -(long) (st.countDistinct(Store.str(p, "BroadcastID"), "Like")
                    + liveReplies(st, Store.str(p, "BroadcastID")).size())).thenComparingLong(p -> -Store.ts(p)));
            int skip = direction != null && direction.equalsIgnoreCase("older") ? (int) Store.parseLong(r.param("ref")) : 0;
            page.addAll(all.subList(Math.min(all.size(), skip), Math.min(all.size(), skip + size)));
        } else {
            throw Resp.fail(400, "Topic list type must be latest or trending");
        }
        JsonArray data = new JsonArray();
        for (JsonObject p : page) {
            data.add(st.postView(p, e));
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("Total", all.size());
        return Resp.ok(data, meta);
    }

    /** One topic, as a one-element data array. */
    static Resp topic(Store st, Req r) {
        JsonObject e = st.requireEmployee(r.param("user"));
        JsonObject p = requireTopic(st, r.param("post"));
        if (!Store.canSee(e, p)) {
            throw Resp.fail(403, "This topic is not available for you");
        }
        JsonArray data = new JsonArray();
        data.add(st.postView(p, e));
        return Resp.ok(data);
    }

    /** Replies of a topic, newest first; /{EntryID}/older or /newer pages from a reply. */
    static Resp replies(Store st, Req r) {
        JsonObject e = st.requireEmployee(r.param("user"));
        JsonObject p = requireTopic(st, r.param("post"));
        List<JsonObject> all = liveReplies(st, Store.str(p, "BroadcastID"));
        int size = BroadcastEndpoints.pageSize(st);
        String direction = r.param("direction");
        List<JsonObject> page = new ArrayList<>();
        long ref = Store.parseLong(r.param("ref"));
        for (JsonObject rep : all) {
            long id = Store.parseLong(Store.str(rep, "EntryID"));
            if (direction == null) {
                if (page.size() < size) {
                    page.add(rep);
                }
            } else if (direction.equalsIgnoreCase("newer")) {
                if (id > ref) {
                    page.add(rep);
                }
            } else if (direction.equalsIgnoreCase("older")) {
                if (id < ref && page.size() < size) {
                    page.add(rep);
                }
            } else {
                throw Resp.fail(400, "Paging direction must be newer or older");
            }
        }
        JsonArray data = new JsonArray();
        for (JsonObject rep : page) {
            data.add(replyView(st, rep, e));
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("Total", all.size());
        return Resp.ok(data, meta);
    }

    static JsonArray keepFiles(Store st, Req r) {
        JsonArray files = new JsonArray();
        if (r.multipart != null) {
            for (Multipart.Part part : r.multipart.files()) {
                files.add(st.keepFile(part));
            }
        }
        return files;
    }

    /** {ModuleID, EmployeeID, Title, Description, TagID} + File parts; data is the new topic. */
    static Resp createTopic(Store st, Req r) {
        JsonObject e = actor(st, r);
        JsonObject module = st.requireModule(r.required("ModuleID"));
        if (!Store.str(module, "ModuleName").equalsIgnoreCase("DiscussionForum")) {
            throw Resp.fail(400, "Module " + Store.str(module, "ModuleID") + " is not a discussion forum");
        }
        String title = r.required("Title");
        JsonObject topic = new JsonObject();
        topic.addProperty("BroadcastID", st.newId());
        topic.addProperty("ModuleID", Store.str(module, "ModuleID"));
        topic.addProperty("Type", "topic");
        topic.addProperty("Title", title);
        topic.addProperty("Description", r.field("Description") == null ? "" : r.field("Description"));
        topic.addProperty("TagID", r.field("TagID") == null ? "0" : r.field("TagID"));
        topic.addProperty("TagName", r.field("TagName") == null ? "" : r.field("TagName"));
        topic.addProperty("EmployeeID", Store.eid(e));
        Store.stamp(topic);
        topic.add("FileInfo", keepFiles(st, r));
        st.posts.add(topic);
        return Resp.ok(st.postView(topic, e)).message("Your post has been published");
    }

    /** {ModuleID, EmployeeID, BroadcastID, Reply} + File parts; data is the new reply. */
    static Resp createReply(Store st, Req r) {
        JsonObject e = actor(st, r);
        JsonObject topic = requireTopic(st, r.required("BroadcastID"));
        String text = r.field("Reply") == null ? "" : r.field("Reply").trim();
        boolean hasFiles = r.multipart != null && !r.multipart.files().isEmpty();
        if (text.isEmpty() && !hasFiles) {
            throw Resp.fail(400, "Please type or attach something first");
        }
        JsonArray files = keepFiles(st, r);
        JsonObject rep = new JsonObject();
        rep.addProperty("EntryID", st.newId());
        rep.addProperty("BroadcastID", Store.str(topic, "BroadcastID"));
        rep.addProperty("ModuleID", Store.str(topic, "ModuleID"));
        rep.addProperty("EmployeeID", Store.eid(e));
        rep.addProperty("Reply", text);
        Store.stamp(rep);
        rep.add("FileInfo", files);
        rep.add("LikedBy", new JsonArray());
        rep.add("ReportedBy", new JsonArray());
        st.replies.add(rep);
        JsonObject author = st.employee(Store.str(topic, "EmployeeID"));
        if (author != null && !Store.eid(author).equals(Store.eid(e))) {
            st.notify(author, topic, "New reply", Store.str(e, "EmployeeName") + " replied to " + Store.str(topic, "Title"), "DiscussionForum");
        }
        return Resp.ok(replyView(st, rep, e));
    }

    static JsonObject requireReply(Store st, String id) {
        JsonObject rep = Store.find(st.replies, "EntryID", id);
        if (rep == null || Store.flag(rep, "IsDeleted")) {
            throw Resp.fail(404, "Invalid reply id " + id);
        }
        return rep;
    }

    /** {EmployeeID, ReplyID}: the author deletes a reply. */
    static Resp deleteReply(Store st, Req r) {
        JsonObject e = actor(st, r);
        JsonObject rep = requireReply(st, r.required("ReplyID"));
        if (!Store.str(rep, "EmployeeID").equals(Store.eid(e))) {
            throw Resp.fail(403, "You can delete only your own replies");
        }
        rep.addProperty("IsDeleted", "true");
        st.deletedReplyIds.add(Store.str(rep, "EntryID"));
        JsonObject data = new JsonObject();
        data.addProperty("ReplyID", Store.str(rep, "EntryID"));
        data.addProperty("ReplyCount", String.valueOf(liveReplies(st, Store.str(rep, "BroadcastID")).size()));
        return Resp.ok(data).message("Reply deleted");
    }

    /** {BroadcastID, ModuleID, EmployeeID, ReplyID}: one report per employee and reply. */
    static Resp reportReply(Store st, Req r) {
        JsonObject e = actor(st, r);
        JsonObject rep = requireReply(st, r.required("ReplyID"));
        String bid = r.field("BroadcastID");
        if (bid != null && !bid.isEmpty() && !bid.equals(Store.str(rep, "BroadcastID"))) {
            throw Resp.fail(400, "Reply " + Store.str(rep, "EntryID") + " is not in topic " + bid);
        }
        if (Store.str(rep, "EmployeeID").equals(Store.eid(e))) {
            throw Resp.fail(400, "You cannot report your own reply");
        }
        JsonArray by = Store.arr(rep, "ReportedBy");
        if (by.contains(StubServer.p(Store.eid(e)))) {
            throw Resp.fail(400, "You have already reported this reply");
        }
        by.add(Store.eid(e));
        rep.add("ReportedBy", by);
        JsonObject data = new JsonObject();
        data.addProperty("ReplyID", Store.str(rep, "EntryID"));
        data.addProperty("ReportCount", String.valueOf(by.size()));
        return Resp.ok(data).message("Reply reported as abuse");
    }

    /** {EmployeeID, ReplyID[, BroadcastID]}: like once; revert takes it back. */
    static Resp likeReply(Store st, Req r, boolean like) {
        JsonObject e = actor(st, r);
        JsonObject rep = requireReply(st, r.required("ReplyID"));
        String bid = r.field("BroadcastID");
        if (bid != null && !bid.isEmpty() && !bid.equals(Store.str(rep, "BroadcastID"))) {
            throw Resp.fail(400, "Reply " + Store.str(rep, "EntryID") + " is not in topic " + bid);
        }
        JsonArray liked = Store.arr(rep, "LikedBy");
        JsonElement me = StubServer.p(Store.eid(e));
        if (like && !liked.contains(me)) {
            liked.add(me);
        } else if (!like) {
            liked.remove(me);
        }
        rep.add("LikedBy", liked);
        JsonObject data = new JsonObject();
        data.addProperty("ReplyID", Store.str(rep, "EntryID"));
        data.addProperty("LikeCount", String.valueOf(liked.size()));
        data.addProperty("IsLiked", String.valueOf(liked.contains(me)));
        return Resp.ok(data);
    }
}
