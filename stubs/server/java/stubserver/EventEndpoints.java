/*
 * EventEndpoints: the event part of the stub server (a small stand-in for the app's own server,
 * used by the tests and the start command): the current counts of one event or conference, as
 * the event screen refreshes them (views, invited, likes, going), counted from the recorded
 * statistics.
 */
package stubserver;

import com.google.gson.JsonObject;

import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

final class EventEndpoints {

    private EventEndpoints() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.route("/api/event/details/{post}/{user}", r -> details(st, r));
    }

    /** The post as the employee sees it now: data {ViewCount, TotalInvited, LikeCount, TotalGoing, ...}. */
    static Resp details(Store st, Req r) {
        JsonObject e = st.requireEmployee(r.param("user"));
        JsonObject post = st.requirePost(r.param("post"));
        if (!Store.canSee(e, post)) {
            throw Resp.fail(403, "This post is not available for you");
        }
        if (Store.flag(post, "IsDeleted")) {
            throw Resp.fail(404, "This post has been deleted");
        }
        return Resp.ok(st.postView(post, e));
    }
}
