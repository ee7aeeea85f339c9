/*
 * LoginEndpoints: the sign-in part of the stub server (a small stand-in for the app's own server,
 * used by the tests and the start command): login configuration, employee check with OTP issue,
 * OTP login with token issue, SafetyNet verify and the version check.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

final class LoginEndpoints {

    private static final int MAX_OTP_TRIES = 5;

    private LoginEndpoints() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.openRoute("/api/setup/configurations", r -> Resp.ok(st.seed.getAsJsonObject("loginConfiguration").deepCopy()));
        s.openRoute("/api/login/employee/{id}", r -> validateEmployee(st, r));
        s.openRoute("/api/login/existing", r -> login(st, r, false));
        s.openRoute("/api/login/prejoining", r -> login(st, r, true));
        s.openRoute("/api/version/check/{platform}/{version}", r -> versionCheck(st, r));
        s.route("/api/login/safetynet/verify", r -> safetyNet(st, r));
    }

    /** Checks the id, issues a 6-digit OTP and "sends" it (logged to stdout). */
    static Resp validateEmployee(Store st, Req r) {
        JsonObject e = st.employee(r.param("id"));
        if (e == null) {
            JsonObject data = new JsonObject();
            data.addProperty("IsValidEmployee", false);
            Resp resp = Resp.error(404, "Invalid employee id");
            resp.data = data;
            return resp;
        }
        if (Store.flag(e, "IsBlocked")) {
            JsonObject data = new JsonObject();
            data.addProperty("IsValidEmployee", false);
            Resp resp = Resp.error(403, "Your account is blocked. Please contact your administrator.");
            resp.data = data;
            return resp;
        }
        String otp = st.newOtp(Store.eid(e));
        String mobile = Store.str(e, "EmployeeMobileNumber");
        String masked = mobile.length() > 4 ? "******" + mobile.substring(mobile.length() - 4) : mobile;
        System.out.println("[stubserver] SMS to " + masked + " for employee " + Store.eid(e) + ": OTP " + otp);
        JsonObject data = new JsonObject();
        data.addProperty("IsValidEmployee", true);
        data.addProperty("EmployeeName", Store.str(e, "EmployeeName"));
        data.addProperty("MobileNumber", masked);
        data.addProperty("OTPLength", 6);
        return Resp.ok(data);
    }

    /** Body {EmployeeID, OTP, ScreenNo}. Success: data [profile], meta, header Authorization. */
    static Resp login(Store st, Req r, boolean prejoining) {
        JsonObject e = st.requireEmployee(r.required("EmployeeID"));
        String id = Store.eid(e);
        boolean isPrejoining = Store.str(e, "EmployeeType").equalsIgnoreCase("prejoining");
        if (prejoining != isPrejoining) {
            throw Resp.fail(403, prejoining
                    ? "This employee id is not a pre-joining id. Please use the employee login."
                    : "This employee id is a pre-joining id. Please use the pre-joining login.");
        }
        if (Store.flag(e, "IsBlocked")) {
            throw Resp.fail(403, "Your account is blocked. Please contact your administrator.");
        }
        String expected = st.otps.get(id);
        if (expected == null) {
            throw Resp.fail(400, "No OTP was requested for this employee id. Please request an OTP first.");
        }
        String otp = r.required("OTP");
        if (!expected.equals(otp)) {
            int tries = st.otpTries.merge(id, 1, Integer::sum);
            if (tries >= MAX_OTP_TRIES) {
                st.otps.remove(id);
                throw Resp.fail(400, "Too many wrong OTPs. Please request a new OTP.");
            }
            throw Resp.fail(400, "Invalid OTP");
        }
        st.otps.remove(id);
        st.otpTries.remove(id);
        String token = st.newToken(id);
        e.addProperty("EmployeeLastActivityAt", Store.now().format(Store.DATE_TIME));
        JsonArray data = new JsonArray();
        data.add(st.employeeView(e));
        return Resp.ok(data, ProfileEndpoints.profileMeta(st, e)).header("Authorization", token);
    }

    /** Compares the app's version with the seed's Minimum (forced) and Latest (optional). */
    static Resp versionCheck(Store st, Req r) {
        JsonObject v = st.seed.getAsJsonObject("appVersion");
        String version = r.param("version");
        JsonObject data = new JsonObject();
        data.addProperty("CurrentVersion", version);
        data.addProperty("LatestVersion", Store.str(v, "Latest"));
        if (compare(version, Store.str(v, "Minimum")) < 0) {
            data.addProperty("IsOptional", "0");
            data.addProperty("Message", Store.str(v, "ForcedMessage"));
        } else if (compare(version, Store.str(v, "Latest")) < 0) {
            data.addProperty("IsOptional", "1");
            data.addProperty("Message", Store.str(v, "UpdateMessage"));
        } else {
            data.addProperty("IsOptional", "");
            data.addProperty("Message", "");
        }
        return Resp.ok(data);
    }

    static int compare(String a, String b) {
        String[] x = a.split("[.\\-]");
        String[] y = b.split("[.\\-]");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? Store.parseLong(x[i].replaceAll("\\D", "")) : 0;
            long q = i < y.length ? Store.parseLong(y[i].replaceAll("\\D", "")) : 0;
            if (p != q) {
                return Long.compare(p, q);
            }
        }
        return 0;
    }

    /** Body {EmployeeID, EmployeeSafetyNetDetail}; stores the detail and answers with the profile. */
    static Resp safetyNet(Store st, Req r) {
        JsonObject e = r.field("EmployeeID") != null ? st.requireEmployee(r.field("EmployeeID")) : r.tokenUser;
        String detail = r.field("EmployeeSafetyNetDetail");
        if (detail != null) {
            e.addProperty("EmployeeSafetyNetDetail", detail);
        }
        return Resp.ok(st.employeeView(e), ProfileEndpoints.profileMeta(st, e));
    }
}
