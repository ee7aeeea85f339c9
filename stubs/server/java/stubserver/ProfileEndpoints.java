/*
 * ProfileEndpoints: the profile part of the stub server (a small stand-in for the app's own
 * server, used by the tests and the start command): profile, profile picture, app feedback,
 * language strings and the saved language.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

final class ProfileEndpoints {

    private ProfileEndpoints() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.route("/api/employee/profile", r -> Resp.ok(st.employeeView(r.tokenUser), profileMeta(st, r.tokenUser)));
        s.route("/api/employee/app-feedback", r -> appFeedback(st, r));
        s.route("/api/employee/profile-picture", r -> profilePicture(st, r));
        s.route("/api/get-language-strings", r -> languageStrings(st, r));
        s.route("/api/save/selected/language", r -> saveLanguage(st, r));
    }

    /** meta.AppProfileConfiguration with each DisplayFields entry's Value filled for this employee. */
    static JsonObject profileMeta(Store st, JsonObject employee) {
        JsonObject config = st.seed.getAsJsonObject("profileConfiguration").deepCopy();
        for (JsonElement f : Store.arr(config, "DisplayFields")) {
            JsonObject field = f.getAsJsonObject();
            field.addProperty("Value", Store.str(employee, Store.str(field, "Key")));
        }
        JsonObject meta = new JsonObject();
        meta.add("AppProfileConfiguration", config);
        return meta;
    }

    /** Body {Rating, Feedback}; kept, and the employee's IsAppFeedbackGiven set. */
    static Resp appFeedback(Store st, Req r) {
        JsonObject e = r.tokenUser;
        String rating = r.field("Rating");
        if (rating != null && !rating.isEmpty()) {
            long n = Store.parseLong(rating);
            if (n < 1 || n > 5) {
                throw Resp.fail(400, "Rating must be between 1 and 5");
            }
        }
        JsonObject f = new JsonObject();
        f.addProperty("FeedbackID", st.newId());
        f.addProperty("EmployeeID", Store.eid(e));
        f.addProperty("Rating", rating == null ? "" : rating);
        f.addProperty("Feedback", r.field("Feedback") == null ? "" : r.field("Feedback"));
        f.addProperty("CustomTimezoneTimestamp", Store.now().format(Store.DATE_TIME));
        st.feedback.add(f);
        e.addProperty("IsAppFeedbackGiven", "1");
        return Resp.ok(f).message("Thank you for your feedback");
    }

    /** Multipart with a "File" part; the picture becomes the employee's EmployeeProfilePictureURL. */
    static Resp profilePicture(Store st, Req r) {
        if (r.multipart == null || r.multipart.files().isEmpty()) {
            throw Resp.fail(400, "Please attach a picture");
        }
        List<Multipart.Part> files = r.multipart.files();
        Multipart.Part part = files.get(0);
        for (Multipart.Part p : files) {
            if (p.name.equals("File")) {
                part = p;
            }
        }
        if (!Store.typeOf(part.fileName).equals("image")) {
            throw Resp.fail(400, "Only image files can be used as a profile picture");
        }
        JsonObject info = st.keepFile(part);
        JsonObject e = r.tokenUser;
        e.addProperty("EmployeeProfilePictureURL", Store.str(info, "RemoteURL"));
        JsonObject data = new JsonObject();
        data.addProperty("EmployeeID", Store.eid(e));
        data.addProperty("EmployeeProfilePictureURL", Store.str(info, "RemoteURL"));
        return Resp.ok(data).message("Profile picture updated successfully");
    }

    /** Body {LanguageID} (default: the employee's). data = the key set; message is never empty. */
    static Resp languageStrings(Store st, Req r) {
        String id = r.field("LanguageID");
        if (id == null || id.isEmpty()) {
            id = Store.str(r.tokenUser, "SelectedLanguageID");
        }
        JsonObject language = Store.find(st.seed.getAsJsonArray("languages"), "LanguageID", id);
        if (language == null) {
            throw Resp.fail(404, "Invalid language id " + id);
        }
        JsonObject all = st.seed.getAsJsonObject("languageStrings");
        JsonObject strings = all.has(id) ? all.getAsJsonObject(id).deepCopy() : new JsonObject();
        JsonObject meta = new JsonObject();
        meta.addProperty("LanguageID", id);
        meta.addProperty("LanguageName", Store.str(language, "LanguageName"));
        meta.addProperty("LanguageCode", Store.str(language, "LanguageCode"));
        return Resp.ok(strings, meta).message("Language strings for " + Store.str(language, "LanguageName"));
    }

    /** Body {LanguageID}; stored as the employee's SelectedLanguageID. */
    static Resp saveLanguage(Store st, Req r) {
        String id = r.required("LanguageID");
        JsonArray languages = st.seed.getAsJsonArray("languages");
        JsonObject language = Store.find(languages, "LanguageID", id);
        if (language == null) {
            throw Resp.fail(404, "Invalid language id " + id);
        }
        r.tokenUser.addProperty("SelectedLanguageID", id);
        JsonObject data = new JsonObject();
        data.addProperty("SelectedLanguageID", id);
        data.addProperty("LanguageName", Store.str(language, "LanguageName"));
        return Resp.ok(data).message("Language changed to " + Store.str(language, "LanguageName"));
    }
}
