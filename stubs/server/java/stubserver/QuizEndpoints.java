/*
 * QuizEndpoints: the course/quiz/assessment part of the stub server (a small stand-in for the
 * app's own server, used by the tests and the start command): answers are scored against the
 * stored correct ones, attempts are kept (with the attempt limit), and a pass issues a
 * certificate when the course has one; certificates are listed by month.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

final class QuizEndpoints {

    private QuizEndpoints() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.route("/api/question/answers", r -> answers(st, r));
        s.route("/api/certificates/{user}/{year}/{month}", r -> certificates(st, r));
    }

    /** All questions of a post: its Questions, then each of its Courses' Questions. */
    static List<JsonObject> questions(JsonObject post) {
        List<JsonObject> out = new ArrayList<>(Store.objects(Store.arr(post, "Questions")));
        for (JsonObject c : Store.objects(Store.arr(post, "Courses"))) {
            out.addAll(Store.objects(Store.arr(c, "Questions")));
        }
        return out;
    }

    static boolean isFeedback(JsonObject q) {
        return Store.str(q, "QuestionType").equalsIgnoreCase("Feedback");
    }

    static List<JsonObject> attemptsOf(Store st, JsonObject employee, String broadcastId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : Store.objects(st.attempts)) {
            if (Store.str(a, "EmployeeID").equals(Store.eid(employee)) && Store.str(a, "BroadcastID").equals(broadcastId)) {
                out.add(a);
            }
        }
        return out;
    }

    /**
     * Adds AttemptCount, PointsScored (best), IsPassed, Points and QuestionsCount to a post view, and
     * to each feedback question the AttemptCount of the employee's feedback ("1" once given, else "0").
     */
    static void addAttemptState(Store st, JsonObject view, JsonObject post, JsonObject employee) {
        List<JsonObject> mine = attemptsOf(st, employee, Store.str(post, "BroadcastID"));
        long best = 0;
        boolean passed = false;
        for (JsonObject a : mine) {
            best = Math.max(best, Store.parseLong(Store.str(a, "Score")));
            passed |= Store.flag(a, "IsPassed");
        }
        long total = 0;
        int count = 0;
        for (JsonObject q : questions(post)) {
            if (!isFeedback(q)) {
                total += Store.parseLong(Store.str(q, "Points"));
                count++;
            }
        }
        view.addProperty("AttemptCount", String.valueOf(mine.size()));
        String feedbackGiven = CourseEndpoints.gave(st, employee, Store.str(post, "BroadcastID")) ? "1" : "0";
        for (JsonObject q : questions(view)) {
            if (isFeedback(q)) {
                q.addProperty("AttemptCount", feedbackGiven);
            }
        }
        view.addProperty("PointsScored", String.valueOf(best));
        view.addProperty("IsPassed", String.valueOf(passed));
        view.addProperty("Points", String.valueOf(total));
        view.addProperty("QuestionsCount", String.valueOf(count));
        for (JsonElement c : Store.arr(view, "Courses")) {
            JsonObject course = c.getAsJsonObject();
            course.addProperty("QuestionsCount", String.valueOf(Store.arr(course, "Questions").size()));
        }
    }

    /**
     * Body {ModuleID, BroadcastID, Score, TimeTaken, AttemptCount, Duration, IsTimedOut,
     * Answers:[{QuestionID, AnswerID, AnswerValue}]}. The server's own score is what counts.
     */
    static Resp answers(Store st, Req r) {
        JsonObject body = r.obj();
        JsonObject e = r.tokenUser;
        JsonArray answers = Store.arr(body, "Answers");
        JsonObject post = null;
        String bid = Store.str(body, "BroadcastID");
        if (!bid.isEmpty()) {
            post = st.requirePost(bid);
        } else if (answers.size() > 0) {
            String qid = Store.str(answers.get(0).getAsJsonObject(), "QuestionID");
            for (JsonObject p : Store.objects(st.posts)) {
                for (JsonObject q : questions(p)) {
                    if (Store.str(q, "QuestionID").equals(qid)) {
                        post = p;
                    }
                }
            }
        }
        if (post == null) {
            throw Resp.fail(400, "BroadcastID is required");
        }
        List<JsonObject> questions = questions(post);
        if (questions.isEmpty()) {
            throw Resp.fail(400, "Broadcast " + Store.str(post, "BroadcastID") + " has no questions");
        }
        String moduleId = Store.str(body, "ModuleID");
        if (!moduleId.isEmpty() && !moduleId.equals(Store.str(post, "ModuleID"))) {
            throw Resp.fail(400, "Broadcast " + Store.str(post, "BroadcastID") + " is not in module " + moduleId);
        }
        if (!Store.canSee(e, post)) {
            throw Resp.fail(403, "This quiz is not available for you");
        }
        String postId = Store.str(post, "BroadcastID");
        List<JsonObject> previous = attemptsOf(st, e, postId);
        long limit = Store.parseLong(Store.str(post, "AttemptLimit"));
        if (limit > 0 && previous.size() >= limit) {
            throw Resp.fail(400, "Attempt limit exhausted: you already attempted " + previous.size() + " of " + limit);
        }
        Map<String, JsonObject> given = new HashMap<>();
        for (JsonElement a : answers) {
            JsonObject ans = a.getAsJsonObject();
            given.put(Store.str(ans, "QuestionID"), ans);
        }
        Map<String, JsonObject> byId = new HashMap<>();
        for (JsonObject q : questions) {
            byId.put(Store.str(q, "QuestionID"), q);
        }
        for (String qid : given.keySet()) {
            if (!byId.containsKey(qid)) {
                throw Resp.fail(400, "Unknown QuestionID " + qid + " for broadcast " + postId);
            }
        }
        long score = 0;
        long total = 0;
        int correct = 0;
        int counted = 0;
        JsonArray incorrect = new JsonArray();
        JsonArray feedback = new JsonArray();
        for (JsonObject q : questions) {
            String qid = Store.str(q, "QuestionID");
            JsonObject ans = given.get(qid);
            if (isFeedback(q)) {
                if (ans != null) {
                    feedback.add(ans.deepCopy());
                }
                continue;
            }
            counted++;
            long points = Store.parseLong(Store.str(q, "Points"));
            total += points;
            if (ans != null && isCorrect(q, ans)) {
                score += points;
                correct++;
            } else {
                incorrect.add(qid);
            }
        }
        long percentage = total == 0 ? 100 : Math.round(score * 100.0 / total);
        long passing = Store.parseLong(Store.str(post, "PassingPoints"));
        String certPct = Store.str(post, "CertificatePassingPercentage");
        boolean passed;
        if (passing > 0) {
            passed = score >= passing;
        } else if (!certPct.isEmpty() && Store.parseLong(certPct) >= 0) {
            passed = percentage >= Store.parseLong(certPct);
        } else {
            passed = true;
        }
        JsonObject attempt = new JsonObject();
        attempt.addProperty("AttemptID", st.newId());
        attempt.addProperty("EmployeeID", Store.eid(e));
        attempt.addProperty("ModuleID", Store.str(post, "ModuleID"));
        attempt.addProperty("BroadcastID", postId);
        attempt.addProperty("AttemptNumber", String.valueOf(previous.size() + 1));
        attempt.addProperty("Score", String.valueOf(score));
        attempt.addProperty("TotalPoints", String.valueOf(total));
        attempt.addProperty("Percentage", String.valueOf(percentage));
        attempt.addProperty("CorrectCount", String.valueOf(correct));
        attempt.addProperty("QuestionCount", String.valueOf(counted));
        attempt.addProperty("IsPassed", String.valueOf(passed));
        attempt.addProperty("IsTimedOut", String.valueOf(Store.flag(body, "IsTimedOut")));
        attempt.addProperty("TimeTaken", Store.str(body, "TimeTaken"));
        attempt.addProperty("Duration", Store.str(body, "Duration"));
        attempt.addProperty("ClaimedScore", Store.str(body, "Score"));
        attempt.add("Answers", answers.deepCopy());
        attempt.add("Feedback", feedback);
        attempt.addProperty("UnixTimestamp", Store.nowTs());
        st.attempts.add(attempt);

        JsonObject data = attempt.deepCopy();
        data.remove("Answers");
        data.addProperty("AttemptCount", String.valueOf(previous.size() + 1));
        data.addProperty("AttemptLimit", String.valueOf(limit));
        data.add("IncorrectQuestionIDs", incorrect);
        if (passed && !certPct.isEmpty() && Store.parseLong(certPct) >= 0 && percentage >= Store.parseLong(certPct)) {
            JsonObject cert = issueCertificate(st, e, post);
            data.addProperty("CertificateURL", Store.str(cert, "FileURL"));
        }
        return Resp.ok(data);
    }

    /** radio: the chosen id equals the correct id; checkbox: same set of ids; else answered. */
    static boolean isCorrect(JsonObject q, JsonObject ans) {
        String element = Store.str(q, "Element");
        String chosen = Store.str(ans, "AnswerID").trim();
        String right = Store.str(q, "CorrectAnswerIds").trim();
        if (element.equalsIgnoreCase("radio")) {
            return !chosen.isEmpty() && chosen.equalsIgnoreCase(right);
        }
        if (element.equalsIgnoreCase("checkbox")) {
            return !chosen.isEmpty() && idSet(chosen).equals(idSet(right));
        }
        return !chosen.isEmpty() || !Store.str(ans, "AnswerValue").trim().isEmpty();
    }

    private static Set<String> idSet(String ids) {
        Set<String> s = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (String x : Arrays.asList(ids.split(","))) {
            if (!x.trim().isEmpty()) {
                s.add(x.trim());
            }
        }
        return s;
    }

    /** One certificate per employee and course; the PDF is made by the server. */
    static JsonObject issueCertificate(Store st, JsonObject e, JsonObject post) {
        for (JsonObject c : Store.objects(st.certificates)) {
            if (Store.str(c, "EmployeeID").equals(Store.eid(e)) && Store.str(c, "BroadcastID").equals(Store.str(post, "BroadcastID"))) {
                return c;
            }
        }
        JsonObject c = new JsonObject();
        String id = st.newId();
        c.addProperty("CertificateID", id);
        c.addProperty("EmployeeID", Store.eid(e));
        c.addProperty("ModuleID", Store.str(post, "ModuleID"));
        c.addProperty("BroadcastID", Store.str(post, "BroadcastID"));
        c.addProperty("Title", Store.str(post, "Title"));
        c.addProperty("IssuedDate", LocalDate.now().format(Store.DATE));
        st.certificates.add(c);
        st.notify(e, post, "Certificate earned", "You earned the certificate for " + Store.str(post, "Title"), "Certificate");
        return certificateView(st, c);
    }

    static JsonObject certificateView(Store st, JsonObject c) {
        JsonObject v = c.deepCopy();
        String id = Store.str(c, "CertificateID");
        v.addProperty("FileName", "certificate-" + id + ".pdf");
        v.addProperty("FileURL", st.base + "/files/certificate/" + id + ".pdf");
        v.addProperty("FileSize", String.valueOf(FileEndpoints.certificatePdf(st, c).length));
        return v;
    }

    /** The employee's certificates issued in one month. */
    static Resp certificates(Store st, Req r) {
        JsonObject e = st.requireEmployee(r.param("user"));
        long year = Store.parseLong(r.param("year"));
        long month = Store.parseLong(r.param("month"));
        if (year < 1970 || year > 9999 || month < 1 || month > 12) {
            throw Resp.fail(400, "Invalid year or month");
        }
        JsonArray data = new JsonArray();
        for (JsonObject c : Store.objects(st.certificates)) {
            LocalDate d = Store.parseDate(Store.str(c, "IssuedDate"));
            if (Store.str(c, "EmployeeID").equals(Store.eid(e)) && d != null
                    && d.getYear() == year && d.getMonthValue() == month) {
                data.add(certificateView(st, c));
            }
        }
        return Resp.ok(data);
    }
}
