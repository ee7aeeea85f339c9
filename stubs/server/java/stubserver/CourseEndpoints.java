/*
 * CourseEndpoints: the course part of the stub server (a small stand-in for the app's own server,
 * used by the tests and the start command). Courses, their files and certificates are served by
 * the broadcast, file and quiz parts; this part takes the feedback of a course.
 *
 * POST /api/feedback/answers {ModuleID, BroadcastID, Answers: [{QuestionID, AnswerID, AnswerValue}]}
 *   The feedback an employee gives on a post, once: only the post's feedback questions, and an
 *   answer for each that is not optional. It is not a quiz attempt and is not scored.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

final class CourseEndpoints {

    /** The feedback given, per server: {EmployeeID, ModuleID, BroadcastID, Answers, UnixTimestamp}. */
    private static final Map<Store, JsonArray> FEEDBACK = Collections.synchronizedMap(new WeakHashMap<>());

    private CourseEndpoints() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.route("/api/feedback/answers", r -> feedback(st, r));
    }

    static JsonArray given(Store st) {
        return FEEDBACK.computeIfAbsent(st, k -> new JsonArray());
    }

    /** Whether the employee has given the feedback of the post. */
    static boolean gave(Store st, JsonObject employee, String postId) {
        for (JsonObject f : Store.objects(given(st))) {
            if (Store.str(f, "EmployeeID").equals(Store.eid(employee)) && Store.str(f, "BroadcastID").equals(postId)) {
                return true;
            }
        }
        return false;
    }

    static Resp feedback(Store st, Req r) {
        JsonObject e = r.tokenUser;
        JsonObject post = st.requirePost(r.required("BroadcastID"));
        String postId = Store.str(post, "BroadcastID");
        String moduleId = Store.str(r.obj(), "ModuleID");
        if (!moduleId.isEmpty() && !moduleId.equals(Store.str(post, "ModuleID"))) {
            throw Resp.fail(400, "Broadcast " + postId + " is not in module " + moduleId);
        }
        if (!Store.canSee(e, post)) {
            throw Resp.fail(403, "This feedback is not available for you");
        }
        if (gave(st, e, postId)) {
            throw Resp.fail(400, "You already gave your feedback");
        }
        Map<String, JsonObject> questions = new HashMap<>();
        for (JsonObject q : QuizEndpoints.questions(post)) {
            if (QuizEndpoints.isFeedback(q)) {
                questions.put(Store.str(q, "QuestionID"), q);
            }
        }
        if (questions.isEmpty()) {
            throw Resp.fail(400, "Broadcast " + postId + " asks for no feedback");
        }
        Map<String, JsonObject> answers = new HashMap<>();
        for (JsonElement a : Store.arr(r.obj(), "Answers")) {
            JsonObject answer = a.getAsJsonObject();
            String qid = Store.str(answer, "QuestionID");
            if (!questions.containsKey(qid)) {
                throw Resp.fail(400, "QuestionID " + qid + " is not a feedback question of broadcast " + postId);
            }
            answers.put(qid, answer);
        }
        for (JsonObject q : questions.values()) {
            JsonObject answer = answers.get(Store.str(q, "QuestionID"));
            boolean empty = answer == null || (Store.str(answer, "AnswerID").trim().isEmpty() && Store.str(answer, "AnswerValue").trim().isEmpty());
            if (empty && !Store.flag(q, "IsOptional")) {
                throw Resp.fail(400, "Please answer: " + Store.str(q, "Title"));
            }
        }
        JsonObject f = new JsonObject();
        f.addProperty("EmployeeID", Store.eid(e));
        f.addProperty("ModuleID", Store.str(post, "ModuleID"));
        f.addProperty("BroadcastID", postId);
        f.add("Answers", Store.arr(r.obj(), "Answers").deepCopy());
        f.addProperty("UnixTimestamp", Store.nowTs());
        given(st).add(f);
        JsonObject data = new JsonObject();
        data.addProperty("BroadcastID", postId);
        data.addProperty("AttemptCount", "1");
        return Resp.ok(data);
    }
}
