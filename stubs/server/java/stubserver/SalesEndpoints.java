/*
 * SalesEndpoints: the sales-assist part of the stub server (a small stand-in for the app's own
 * server, used by the tests and the start command): the product-portfolio tag tree with its
 * contents, and sharing shareable files of a content with a customer by e-mail.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

final class SalesEndpoints {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    private SalesEndpoints() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.route("/api/product-portfolio/share", r -> share(st, r));
    }

    /** broadcast/posts for a SalesAssist module: data = contents, meta.Tags = the tag tree. */
    static Resp portfolio(Store st, JsonObject module, JsonObject e) {
        String moduleId = Store.str(module, "ModuleID");
        JsonArray data = new JsonArray();
        for (JsonObject p : st.postsOf(moduleId, e)) {
            data.add(st.postView(p, e));
        }
        JsonObject meta = BroadcastEndpoints.moduleMeta(st, module);
        meta.add("Tags", children(st, moduleId, "0"));
        return Resp.ok(data, meta);
    }

    private static JsonArray children(Store st, String moduleId, String parent) {
        List<JsonObject> tags = new ArrayList<>();
        for (JsonObject t : Store.objects(Store.arr(st.seed, "salesTags"))) {
            if (Store.str(t, "ModuleID").equals(moduleId) && Store.str(t, "ParentTagID").equals(parent)) {
                tags.add(t);
            }
        }
        tags.sort(Comparator.comparingLong(t -> Store.parseLong(Store.str(t, "Priority"))));
        JsonArray out = new JsonArray();
        for (JsonObject t : tags) {
            JsonObject v = t.deepCopy();
            v.add("Children", children(st, moduleId, Store.str(t, "TagID")));
            out.add(v);
        }
        return out;
    }

    /**
     * {Name, Email, Phone, CompanyName, Remarks, ModuleID, ContentID, Attachments}: each named file
     * must be a shareable file of the content.
     */
    static Resp share(Store st, Req r) {
        JsonObject e = r.tokenUser;
        String name = r.field("Name");
        if (name == null || name.trim().isEmpty()) {
            throw Resp.fail(400, "Please enter name");
        }
        String emails = r.field("Email");
        if (emails == null || emails.trim().isEmpty()) {
            throw Resp.fail(400, "Please enter email address");
        }
        JsonArray recipients = new JsonArray();
        for (String one : emails.split(",")) {
            String mail = one.trim();
            if (mail.isEmpty()) {
                continue;
            }
            if (!EMAIL.matcher(mail).matches()) {
                throw Resp.fail(400, "Please enter valid email address: " + mail);
            }
            recipients.add(mail);
        }
        String phone = r.field("Phone") == null ? "" : r.field("Phone").trim();
        if (!phone.isEmpty() && !phone.matches("\\+?\\d{10,13}")) {
            throw Resp.fail(400, "Please enter valid mobile number");
        }
        JsonObject content = st.post(r.required("ContentID"));
        if (content == null || !Store.str(content, "Type").equalsIgnoreCase("product")) {
            throw Resp.fail(404, "Invalid content id " + r.field("ContentID"));
        }
        String moduleId = r.field("ModuleID");
        if (moduleId != null && !moduleId.isEmpty() && !moduleId.equals(Store.str(content, "ModuleID"))) {
            throw Resp.fail(400, "Content " + Store.str(content, "ContentID") + " is not in module " + moduleId);
        }
        List<String> wanted = attachmentNames(r);
        if (wanted.isEmpty()) {
            throw Resp.fail(400, "Please select atleast one file");
        }
        JsonArray files = new JsonArray();
        for (String w : wanted) {
            JsonObject match = null;
            for (JsonElement f : Store.arr(content, "FileInfo")) {
                JsonObject fo = f.getAsJsonObject();
                if (Store.str(fo, "Name").equalsIgnoreCase(w) || Store.str(fo, "FileID").equals(w)) {
                    match = fo;
                }
            }
            if (match == null) {
                throw Resp.fail(404, "No file named " + w + " in this content");
            }
            if (!Store.flag(match, "IsShareable")) {
                throw Resp.fail(400, "The file " + w + " cannot be shared");
            }
            files.add(match.deepCopy());
        }
        JsonObject s = new JsonObject();
        s.addProperty("ShareID", st.newId());
        s.addProperty("EmployeeID", Store.eid(e));
        s.addProperty("ContentID", Store.str(content, "ContentID"));
        s.addProperty("Name", name.trim());
        s.add("Recipients", recipients);
        s.addProperty("Phone", phone);
        s.addProperty("CompanyName", r.field("CompanyName") == null ? "" : r.field("CompanyName"));
        s.addProperty("Remarks", r.field("Remarks") == null ? "" : r.field("Remarks"));
        s.add("Files", files);
        s.addProperty("CustomTimezoneTimestamp", Store.now().format(Store.DATE_TIME));
        st.shares.add(s);
        st.addAction(e, Store.str(content, "ModuleID"), Store.str(content, "BroadcastID"), "0", "Share", String.valueOf(recipients.size()));
        return Resp.ok(s).message("Shared " + files.size() + " file(s) with " + String.join(", ", toList(recipients)));
    }

    private static List<String> toList(JsonArray a) {
        List<String> out = new ArrayList<>();
        a.forEach(x -> out.add(x.getAsString()));
        return out;
    }

    /** Attachments as a JSON array, or as the app's string of quoted, comma-separated names. */
    private static List<String> attachmentNames(Req r) {
        List<String> out = new ArrayList<>();
        JsonElement a = r.obj().get("Attachments");
        if (a == null || a.isJsonNull()) {
            return out;
        }
        JsonArray arr;
        if (a.isJsonArray()) {
            arr = a.getAsJsonArray();
        } else {
            String s = a.getAsString().trim();
            try {
                arr = JsonParser.parseString(s.startsWith("[") ? s : "[" + s + "]").getAsJsonArray();
            } catch (RuntimeException ex) {
                arr = new JsonArray();
                for (String x : s.split(",")) {
                    arr.add(x.replace("\"", "").trim());
                }
            }
        }
        for (JsonElement x : arr) {
            String n = x.getAsString().trim();
            if (!n.isEmpty()) {
                out.add(n);
            }
        }
        return out;
    }
}
