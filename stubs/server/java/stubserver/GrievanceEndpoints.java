/*
 * GrievanceEndpoints: the grievance part of the stub server (a small stand-in for the app's own
 * server, used by the tests and the start command): raise a grievance (multipart, with files),
 * read its chat, add a text reply and upload a file into the chat.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

/**
 * Keeps grievances and their chat entries in the Store: create checks that the module is named
 * Grievance, stores the grievance as Open, then writes the description and each attached file as
 * chat entries through addChat, which also moves the grievance's LastReplyTimestamp. Later calls
 * reach only the caller's own grievances through requireOwnGrievance, and text replies and uploads
 * are refused once Status reads Closed or Close. chats returns entries oldest first (by timestamp,
 * then EntryID), nests the grievance id with AdminID and the type id with its name, and marks
 * entries whose AdminID is not "0" as read while listing them. File entry types come from the file
 * name's position in TYPES, with unknown or text names given 5.
 */
final class GrievanceEndpoints {

    /** Chat TypeID: 0 text; 1..7 image, video, audio, pdf, doc, xls, ppt (as the app maps them). */
    private static final List<String> TYPES = List.of("text", "image", "video", "audio", "pdf", "doc", "xls", "ppt");

    private static final int MAX_DESCRIPTION = 500;
    private static final int MAX_FILES = 5;

    private GrievanceEndpoints() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.route("/api/grievance/create", r -> create(st, r));
        s.route("/api/grievance/chats/{grievance}", r -> chats(st, r));
        s.route("/api/grievance/chat/create", r -> chatCreate(st, r));
        s.route("/api/grievance/upload-file", r -> uploadFile(st, r));
    }

    static JsonObject requireOwnGrievance(Store st, Req r, String id) {
        JsonObject g = Store.find(st.grievances, "GrievanceID", id);
        if (g == null) {
            throw Resp.fail(404, "Invalid grievance id " + id);
        }
        if (!Store.str(g, "EmployeeID").equals(Store.eid(r.tokenUser))) {
            throw Resp.fail(403, "This grievance belongs to another employee");
        }
        return g;
    }

    static JsonObject addChat(Store st, JsonObject g, JsonObject employee, String adminId, String typeId, String content, JsonObject file) {
        JsonObject c = new JsonObject();
        c.addProperty("EntryID", st.newId());
        c.addProperty("GrievanceID", Store.str(g, "GrievanceID"));
        c.addProperty("EmployeeID", employee == null ? "0" : Store.eid(employee));
        c.addProperty("AdminID", adminId);
        c.addProperty("TypeID", typeId);
        c.addProperty("Response", content);
        c.addProperty("IsDelivered", "true");
        c.addProperty("IsRead", "false");
        c.addProperty("FileID", file == null ? "" : Store.str(file, "FileID"));
        c.addProperty("FileSize", file == null ? "" : Store.str(file, "Size"));
        c.addProperty("ThumbnailURL", file == null ? "" : Store.str(file, "ThumbnailURL"));
        Store.stamp(c);
        c.remove("SentDate");
        c.remove("SentTime");
        st.grievanceChats.add(c);
        g.addProperty("LastReplyTimestamp", Store.str(c, "UnixTimestamp"));
        return c;
    }

    static String typeId(String fileName) {
        int i = TYPES.indexOf(Store.typeOf(fileName));
        return String.valueOf(i <= 0 ? 5 : i);
    }

    /**
     * Multipart {ModuleID, Description, Title, TagID} + File[i] parts. The description and each
     * file become the first chat entries.
     */
    static Resp create(Store st, Req r) {
        JsonObject e = ForumEndpoints.actor(st, r);
        JsonObject module = st.requireModule(r.required("ModuleID"));
        if (!Store.str(module, "ModuleName").equalsIgnoreCase("Grievance")) {
            throw Resp.fail(400, "Module " + Store.str(module, "ModuleID") + " is not a grievance module");
        }
        String title = r.required("Title");
        String description = r.required("Description");
        if (description.length() > MAX_DESCRIPTION + 100) {
            throw Resp.fail(400, "Description can be at most " + MAX_DESCRIPTION + " characters");
        }
        List<Multipart.Part> files = r.multipart == null ? List.of() : r.multipart.files();
        if (files.size() > MAX_FILES) {
            throw Resp.fail(400, "At most " + MAX_FILES + " attachments are allowed");
        }
        JsonObject g = new JsonObject();
        g.addProperty("GrievanceID", st.newId());
        g.addProperty("ModuleID", Store.str(module, "ModuleID"));
        g.addProperty("EmployeeID", Store.eid(e));
        g.addProperty("Title", title);
        String tagId = r.field("TagID") == null ? "0" : r.field("TagID");
        g.addProperty("TagID", tagId);
        JsonObject tag = Store.find(Store.arr(module, "BroadcastTags"), "TagID", tagId);
        g.addProperty("TagName", tag == null ? "" : Store.str(tag, "TagName"));
        g.addProperty("Status", "Open");
        g.addProperty("CreatedAt", Store.now().format(Store.DATE_TIME));
        st.grievances.add(g);
        addChat(st, g, e, "0", "0", description, null);
        for (Multipart.Part part : files) {
            JsonObject info = st.keepFile(part);
            addChat(st, g, e, "0", typeId(part.fileName), Store.str(info, "RemoteURL"), info);
        }
        JsonObject data = g.deepCopy();
        data.addProperty("AttachmentCount", String.valueOf(files.size()));
        return Resp.ok(data).message("Your grievance has been raised with ticket " + Store.str(g, "GrievanceID")
                + ". The admin will get in touch with you.");
    }

    /** The chat of one of the caller's grievances, oldest first. */
    static Resp chats(Store st, Req r) {
        JsonObject g = requireOwnGrievance(st, r, r.param("grievance"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : Store.objects(st.grievanceChats)) {
            if (Store.str(c, "GrievanceID").equals(Store.str(g, "GrievanceID"))) {
                list.add(c);
            }
        }
        list.sort(Comparator.comparingLong((JsonObject c) -> Store.parseLong(Store.str(c, "UnixTimestamp")))
                .thenComparingLong(c -> Store.parseLong(Store.str(c, "EntryID"))));
        JsonArray data = new JsonArray();
        for (JsonObject c : list) {
            JsonObject v = new JsonObject();
            v.addProperty("EntryID", Store.str(c, "EntryID"));
            JsonObject b = new JsonObject();
            b.addProperty("BroadcastID", Store.str(g, "GrievanceID"));
            b.addProperty("AdminID", Store.str(c, "AdminID"));
            v.add("BroadcastID", b);
            v.addProperty("EmployeeID", Store.str(c, "EmployeeID"));
            JsonObject t = new JsonObject();
            t.addProperty("TypeID", Store.str(c, "TypeID"));
            t.addProperty("TypeName", TYPES.get((int) Math.min(TYPES.size() - 1, Store.parseLong(Store.str(c, "TypeID")))));
            v.add("TypeID", t);
            for (String k : new String[]{"Response", "IsDelivered", "IsRead", "UnixTimestamp", "CustomTimezoneTimestamp",
                "ThumbnailURL", "FileID", "FileSize"}) {
                v.addProperty(k, Store.str(c, k));
            }
            data.add(v);
            if (!Store.str(c, "AdminID").equals("0")) {
                c.addProperty("IsRead", "true");
            }
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("GrievanceID", Store.str(g, "GrievanceID"));
        meta.addProperty("Title", Store.str(g, "Title"));
        meta.addProperty("TagID", Store.str(g, "TagID"));
        meta.addProperty("TagName", Store.str(g, "TagName"));
        meta.addProperty("Status", Store.str(g, "Status"));
        meta.addProperty("LastReplyTimestamp", Store.str(g, "LastReplyTimestamp"));
        return Resp.ok(data, meta);
    }

    static void requireOpen(JsonObject g) {
        if (Store.str(g, "Status").equalsIgnoreCase("Closed") || Store.str(g, "Status").equalsIgnoreCase("Close")) {
            throw Resp.fail(400, "This grievance is closed");
        }
    }

    /** JSON {GrievanceID, EmployeeID, Message}. */
    static Resp chatCreate(Store st, Req r) {
        JsonObject e = ForumEndpoints.actor(st, r);
        JsonObject g = requireOwnGrievance(st, r, r.required("GrievanceID"));
        requireOpen(g);
        String text = r.required("Message");
        JsonObject c = addChat(st, g, e, "0", "0", text, null);
        return Resp.ok(c.deepCopy());
    }

    /** Multipart {GrievanceID, EmployeeID, FileType} + File; the type comes from the file name. */
    static Resp uploadFile(Store st, Req r) {
        JsonObject e = ForumEndpoints.actor(st, r);
        JsonObject g = requireOwnGrievance(st, r, r.required("GrievanceID"));
        requireOpen(g);
        if (r.multipart == null || r.multipart.files().isEmpty()) {
            throw Resp.fail(400, "Please attach a file");
        }
        JsonArray added = new JsonArray();
        for (Multipart.Part part : r.multipart.files()) {
            JsonObject info = st.keepFile(part);
            added.add(addChat(st, g, e, "0", typeId(part.fileName), Store.str(info, "RemoteURL"), info).deepCopy());
        }
        return Resp.ok(added).message("File uploaded");
    }
}
