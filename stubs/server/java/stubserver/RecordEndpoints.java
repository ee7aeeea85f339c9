/*
 * RecordEndpoints: the share-it and custom to-do part of the stub server (a small stand-in for the
 * app's own server, used by the tests and the start command). A share-it record becomes a post of
 * its "Post" module; a to-do submission is kept per employee and shows in the to-do post.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.List;

import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

final class RecordEndpoints {

    private static final int MAX_FILES = 5;

    private RecordEndpoints() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.route("/api/shareit/record", r -> shareIt(st, r));
        s.route("/api/customtodo/record", r -> todo(st, r));
    }

    static JsonArray keepFiles(Store st, Req r) {
        List<Multipart.Part> files = r.multipart == null ? List.of() : r.multipart.files();
        if (files.size() > MAX_FILES) {
            throw Resp.fail(400, "At most " + MAX_FILES + " attachments are allowed");
        }
        return ForumEndpoints.keepFiles(st, r);
    }

    /** Multipart {ModuleID, Title, Description} + File[i]; data is the new post. */
    static Resp shareIt(Store st, Req r) {
        JsonObject e = ForumEndpoints.actor(st, r);
        JsonObject module = st.requireModule(r.required("ModuleID"));
        if (!Store.str(module, "ModuleName").equalsIgnoreCase("Post")) {
            throw Resp.fail(400, "Module " + Store.str(module, "ModuleID") + " does not take share-it records");
        }
        String title = r.required("Title");
        String description = r.field("Description") == null ? "" : r.field("Description");
        if (description.length() > 500) {
            throw Resp.fail(400, "Description can be at most 500 characters");
        }
        JsonArray files = keepFiles(st, r);
        JsonObject post = new JsonObject();
        post.addProperty("BroadcastID", st.newId());
        post.addProperty("ModuleID", Store.str(module, "ModuleID"));
        post.addProperty("Type", files.size() == 0 ? "text" : Store.str(files.get(0).getAsJsonObject(), "Type"));
        post.addProperty("Title", title);
        post.addProperty("Description", description);
        post.addProperty("By", Store.str(e, "EmployeeName"));
        post.addProperty("EmployeeID", Store.eid(e));
        post.addProperty("IsSharing", "true");
        Store.stamp(post);
        post.add("FileInfo", files);
        st.posts.add(post);
        return Resp.ok(st.postView(post, e)).message("Your record has been shared");
    }

    /** The employee's to-do state: IsApproved (0 assigned, 1 submitted, 2 approved, 3 rejected). */
    static void addTodoState(JsonObject view, JsonObject post, JsonObject employee) {
        JsonObject sub = submission(post, employee);
        view.addProperty("IsApproved", sub == null ? "0" : Store.str(sub, "IsApproved"));
        view.addProperty("ReporteeRemark", sub == null ? "" : Store.str(sub, "ReporteeRemark"));
        view.addProperty("ApproverRemark", sub == null ? "" : Store.str(sub, "ApproverRemark"));
        view.add("Attachments", sub == null ? new JsonArray() : Store.arr(sub, "Attachments").deepCopy());
    }

    static JsonObject submission(JsonObject post, JsonObject employee) {
        JsonElement subs = post.get("Submissions");
        if (subs == null || !subs.isJsonObject()) {
            return null;
        }
        JsonElement s = subs.getAsJsonObject().get(Store.eid(employee));
        return s != null && s.isJsonObject() ? s.getAsJsonObject() : null;
    }

    /**
     * Multipart {ModuleID, BroadcastID, Title, Description, ReporteeRemark} + File[i]: the
     * assignee's reply, which sets the task to submitted (IsApproved 1).
     */
    static Resp todo(Store st, Req r) {
        JsonObject e = ForumEndpoints.actor(st, r);
        JsonObject post = st.requirePost(r.required("BroadcastID"));
        String moduleId = r.field("ModuleID");
        if (!Store.str(post, "Type").equalsIgnoreCase("todo")
                || (moduleId != null && !moduleId.isEmpty() && !moduleId.equals(Store.str(post, "ModuleID")))) {
            throw Resp.fail(404, "Invalid to-do id " + r.field("BroadcastID"));
        }
        if (!Store.canSee(e, post)) {
            throw Resp.fail(403, "This task is not assigned to you");
        }
        JsonObject old = submission(post, e);
        if (old != null && Store.str(old, "IsApproved").equals("2")) {
            throw Resp.fail(400, "This task is already approved");
        }
        try {
            LocalDateTime deadline = LocalDateTime.parse(Store.str(post, "Deadline"), Store.DATE_TIME);
            if (deadline.isBefore(LocalDateTime.now())) {
                throw Resp.fail(400, "The deadline for this task has passed");
            }
        } catch (java.time.format.DateTimeParseException ignored) {
            // no deadline
        }
        String remark = r.field("ReporteeRemark") == null ? "" : r.field("ReporteeRemark").trim();
        boolean hasFiles = r.multipart != null && !r.multipart.files().isEmpty();
        if (remark.isEmpty() && !hasFiles) {
            throw Resp.fail(400, "Please add your reply or an attachment");
        }
        JsonObject sub = new JsonObject();
        sub.addProperty("ReporteeRemark", remark);
        sub.addProperty("IsApproved", "1");
        sub.addProperty("ApproverRemark", old == null ? "" : Store.str(old, "ApproverRemark"));
        sub.add("Attachments", keepFiles(st, r));
        sub.addProperty("SubmittedAt", Store.now().format(Store.DATE_TIME));
        JsonObject subs = post.has("Submissions") ? post.getAsJsonObject("Submissions") : new JsonObject();
        subs.add(Store.eid(e), sub);
        post.add("Submissions", subs);
        JsonObject approver = st.employee(Store.str(post, "ApproverID"));
        if (approver != null) {
            st.notify(approver, post, "Task submitted", Store.str(e, "EmployeeName") + " submitted " + Store.str(post, "Title"), "CustomTodo");
        }
        return Resp.ok(st.postView(post, e)).message("Your task has been submitted");
    }
}
