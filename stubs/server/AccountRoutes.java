/*
 * Stand-in backend, account jobs: SMS codes (kept per phone and use in the store's "smsCodes"; the
 * stand-in "sends" one by printing it), SMS login, change password, bind phone, forgot/reset
 * password, and teacher registration with its review (a submitted registration is an account whose
 * examineStatus is "review" until the school passes or rejects it), worked out on the seed store
 * (accounts, schools).
 */
package server;

import com.google.gson.*;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.*;

final class AccountRoutes {
    static final int BAD_CODE = 310060, PHONE_TAKEN = 310061, BAD_SIGN = 310062;
    private static final Random RANDOM = new Random();

    private AccountRoutes() { }

    static void install(StubServer s) {
        // VerifyBean {traceNum}; checkPhone 1: only a phone that has an account or registration.
        s.on("api/t_app/user/verify_code", r -> {
            String phone = phone(r);
            if (r.num("checkPhone", 0) == 1 && s.accountByName(phone) == null) throw new StubServer.Fail(StubServer.NO_ACCOUNT, "该手机号未注册");
            JsonObject d = new JsonObject();
            d.addProperty("traceNum", StubServer.s(issue(s, phone, "login"), "traceNum"));
            return d;
        });
        // AccountBean; 310040 / 310041 for a registration under review / rejected.
        s.on("api/t_app/user/login_verify_code", r -> {
            String phone = phone(r);
            JsonObject c = check(s, phone, "login", r.str("verifyCode"));
            if (!StubServer.s(c, "traceNum").equals(r.str("traceNum"))) throw new StubServer.Fail(BAD_CODE, "验证码错误");
            s.list("smsCodes").remove(c);
            JsonObject a = s.accountByName(phone);
            if (a == null) throw new StubServer.Fail(StubServer.NO_ACCOUNT, "该手机号未注册");
            s.checkExamine(a);
            return s.accountBean(a, s.issueToken(a));
        });
        s.on("api/t_app/user/change_pwd", r -> {
            JsonObject a = r.user();
            String pwd = s.decryptPassword(required(r, "newPwd"));
            if (pwd.equals(StubServer.s(a, "password"))) throw new StubServer.Fail(StubServer.BAD_PARAM, "新密码不能与原密码相同");
            a.addProperty("password", pwd);
            a.addProperty("isWeakPassword", 0);
            return null;
        });
        s.on("api/t_app/bind_phone/send_verification_code", r -> {
            JsonObject a = r.user();
            String phone = phone(r);
            JsonObject other = s.accountByName(phone);
            if (other != null && other != a) throw new StubServer.Fail(PHONE_TAKEN, "该手机号已绑定其他账号");
            issue(s, phone, "bind");
            return null;
        });
        s.on("api/t_app/user/bind_phone", r -> {
            JsonObject a = r.user();
            String phone = phone(r);
            s.list("smsCodes").remove(check(s, phone, "bind", r.str("verifyCode")));
            a.addProperty("phone", phone);
            a.addProperty("isInBindPhoneInterval", 0);
            return null;
        });
        s.on("api/t_app/user/forget_pwd/send_verification_code", r -> {
            String phone = phone(r);
            if (s.accountByName(phone) == null || !phone.equals(StubServer.s(s.accountByName(phone), "phone")))
                throw new StubServer.Fail(StubServer.NO_ACCOUNT, "该手机号未绑定账号");
            issue(s, phone, "forget");
            return null;
        });
        s.on("api/t_app/user/forget_pwd/validate_verification_code", r -> {
            check(s, phone(r), "forget", r.str("verificationCode")).addProperty("validated", true);
            return null;
        });
        s.on("api/t_app/user/forget_pwd/update_pwd", r -> {
            String phone = phone(r);
            s.list("smsCodes").remove(validated(s, phone, "forget"));
            JsonObject a = s.accountByName(phone);
            if (a == null) throw new StubServer.Fail(StubServer.NO_ACCOUNT, "该手机号未绑定账号");
            a.addProperty("password", s.decryptPassword(required(r, "newPwd")));
            a.addProperty("isWeakPassword", 0);
            return null;
        });
        s.on("api/t_app/register/send_verification_code", r -> {
            String phone = phone(r);
            if (s.accountByName(phone) != null) throw new StubServer.Fail(PHONE_TAKEN, "该手机号已注册");
            issue(s, phone, "register");
            return null;
        });
        s.on("api/t_app/register/validate_verification_code", r -> {
            check(s, phone(r), "register", r.str("verificationCode")).addProperty("validated", true);
            return null;
        });
        // SchoolSearchResp.Data {schoolId, schoolName, orgType, stageList}; no data when unknown.
        s.on("api/t_app/register/get_school_info", r -> {
            JsonObject sc = school(s, r.str("schoolId"));
            if (sc == null) return null;
            JsonObject d = sc.deepCopy();
            for (JsonElement st : d.getAsJsonArray("stageList")) st.getAsJsonObject().remove("subjectList");
            return d;
        });
        // SubjectListResp.Data {subjectList}: the subjects of the school's stage.
        s.on("api/t_app/register/get_subject_list", r -> {
            JsonObject d = new JsonObject();
            d.add("subjectList", stage(s, r.str("schoolId"), r.str("stageId")).getAsJsonArray("subjectList").deepCopy());
            return d;
        });
        s.on("api/t_app/register/submit", r -> {
            String phone = phone(r);
            if (s.accountByName(phone) != null) throw new StubServer.Fail(PHONE_TAKEN, "该手机号已注册");
            s.list("smsCodes").remove(validated(s, phone, "register"));
            JsonObject a = new JsonObject();
            a.addProperty("uId", String.valueOf(20001 + s.list("accounts").size()));
            a.addProperty("phone", phone);
            a.addProperty("roleType", 1);
            s.list("accounts").add(a);
            fill(s, a, r.data);
            return null;
        });
        // RegisterExamineInfo of the account of a phone.
        s.on("api/t_app/register/get_register_info", r -> {
            JsonObject a = s.accountByName(phone(r));
            if (a == null) throw new StubServer.Fail(StubServer.NO_ACCOUNT, "该手机号未注册");
            JsonObject d = new JsonObject();
            for (String k : new String[]{"phone", "userName", "sex", "schoolType", "orgType", "schoolId", "schoolName",
                    "stageId", "stageName", "subjectId", "subjectName", "refuseReason"}) if (a.has(k)) d.add(k, a.get(k));
            String st = StubServer.s(a, "examineStatus");
            d.addProperty("verifyStatus", st.equals("review") ? 0 : st.equals("rejected") ? 2 : 1);
            return d;
        });
        // Signed (HttpClient.doSign): data is a JSON string; only a rejected registration re-submits.
        s.on("api/t_app/register/re_submit", r -> {
            checkSign(r.json);
            JsonObject data = JsonParser.parseString(StubServer.s(r.json, "data")).getAsJsonObject();
            JsonObject a = s.accountByName(StubServer.s(data, "phone"));
            if (a == null || !"rejected".equals(StubServer.s(a, "examineStatus"))) throw new StubServer.Fail(StubServer.BAD_PARAM, "没有待修改的注册信息");
            fill(s, a, data);
            a.remove("refuseReason");
            return null;
        });
    }

    /** Registration fields onto an account, which then waits for review. */
    private static void fill(StubServer s, JsonObject a, JsonObject data) {
        JsonObject st = stage(s, StubServer.s(data, "schoolId"), StubServer.s(data, "stageId"));
        boolean subject = false;
        for (JsonElement e : st.getAsJsonArray("subjectList")) subject |= StubServer.s(e.getAsJsonObject(), "subjectId").equals(StubServer.s(data, "subjectId"));
        String name = StubServer.s(data, "userName");
        if (!subject || name.isEmpty()) throw new StubServer.Fail(StubServer.BAD_PARAM, "请完善教师信息");
        for (String k : new String[]{"userName", "sex", "orgType", "schoolId", "schoolName", "stageId", "stageName", "subjectId", "subjectName"})
            if (data.has(k)) a.add(k, data.get(k));
        a.addProperty("name", name);
        a.addProperty("orgId", a.get("schoolId").getAsLong());
        a.addProperty("orgName", StubServer.s(a, "schoolName"));
        a.addProperty("examineStatus", "review");
    }

    private static String phone(StubServer.Req r) {
        String p = r.str("phone");
        if (p == null || !p.matches("\\d{11}")) throw new StubServer.Fail(StubServer.BAD_PARAM, "请输入正确的手机号");
        return p;
    }

    private static String required(StubServer.Req r, String name) {
        String v = r.str(name);
        if (v == null || v.isEmpty()) throw new StubServer.Fail(StubServer.BAD_PARAM, "请输入密码");
        return v;
    }

    /** A new 4-digit code for the phone and use, replacing the one before. */
    private static JsonObject issue(StubServer s, String phone, String use) {
        JsonArray codes = s.list("smsCodes");
        JsonObject old = find(s, phone, use);
        if (old != null) codes.remove(old);
        JsonObject c = new JsonObject();
        c.addProperty("phone", phone);
        c.addProperty("use", use);
        c.addProperty("code", String.format("%04d", RANDOM.nextInt(10000)));
        c.addProperty("traceNum", UUID.randomUUID().toString());
        codes.add(c);
        System.out.println("StubServer SMS to " + phone + " (" + use + "): " + StubServer.s(c, "code"));
        return c;
    }

    private static JsonObject find(StubServer s, String phone, String use) {
        for (JsonElement e : s.list("smsCodes")) {
            JsonObject c = e.getAsJsonObject();
            if (phone.equals(StubServer.s(c, "phone")) && use.equals(StubServer.s(c, "use"))) return c;
        }
        return null;
    }

    private static JsonObject check(StubServer s, String phone, String use, String code) {
        JsonObject c = find(s, phone, use);
        if (c == null || !StubServer.s(c, "code").equals(code)) throw new StubServer.Fail(BAD_CODE, "验证码错误");
        return c;
    }

    private static JsonObject validated(StubServer s, String phone, String use) {
        JsonObject c = find(s, phone, use);
        if (c == null || !c.has("validated")) throw new StubServer.Fail(BAD_CODE, "请先验证手机号");
        return c;
    }

    private static JsonObject school(StubServer s, String id) {
        for (JsonElement e : s.list("schools")) if (StubServer.s(e.getAsJsonObject(), "schoolId").equals(id)) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject stage(StubServer s, String schoolId, String stageId) {
        JsonObject sc = school(s, schoolId);
        if (sc != null) for (JsonElement e : sc.getAsJsonArray("stageList"))
            if (StubServer.s(e.getAsJsonObject(), "stageId").equals(stageId)) return e.getAsJsonObject();
        throw new StubServer.Fail(StubServer.BAD_PARAM, "学校或学段不存在");
    }

    /** HttpClient.doSign: md5("SIGN_SALT_PLACEHOLDER_" + sorted key=value pairs joined by "&"), sign left out. */
    private static void checkSign(JsonObject body) throws Exception {
        TreeMap<String, String> pairs = new TreeMap<>();
        for (Map.Entry<String, JsonElement> e : body.entrySet())
            if (!e.getKey().equals("sign") && !e.getValue().isJsonNull()) pairs.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
        StringJoiner src = new StringJoiner("&", "SIGN_SALT_PLACEHOLDER_", "");
        pairs.forEach((k, v) -> src.add(k + "=" + v));
        byte[] md5 = MessageDigest.getInstance("MD5").digest(src.toString().getBytes(StandardCharsets.UTF_8));
        if (!String.format("%032x", new java.math.BigInteger(1, md5)).equals(StubServer.s(body, "sign")))
            throw new StubServer.Fail(BAD_SIGN, "签名错误");
    }
}
