/*
 * Stand-in backend, Mine tab: the count of students waiting to be let into the teacher's classes,
 * the class lists (administrative / teaching) with their invite QR codes, and a task's report and
 * answer cards (who handed in, who did not, the photos), all worked out from the seed store
 * (classes, students, joinRequests, tasks, answerCards).
 */
package server;

import com.google.gson.*;

final class MineRoutes {
    static final int PAGE_SIZE = 10, NO_CLASS = 310050, NO_TASK = 310051;

    private MineRoutes() { }

    static void install(StubServer s) {
        // UnverifyStudentResponse {count}: pending join requests to the classes.
        s.on("api/t_app/student/get_unverify_student_count", r -> {
            r.user();
            int count = 0;
            for (JsonElement e : s.list("joinRequests")) {
                JsonObject j = e.getAsJsonObject();
                if ("pending".equals(StubServer.s(j, "status")) && klass(s, StubServer.s(j, "classId")) != null) count++;
            }
            JsonObject d = new JsonObject();
            d.addProperty("count", count);
            return d;
        });
        // RecommendList {pageNum, pageCount, list: ClassInfo}; classType 0 administrative, 3 teaching.
        s.on("api/t_app/klass/klass_list", r -> {
            r.user();
            int type = r.num("classType", 0);
            if (type == ReleaseRoutes.PICKER_CLASS_TYPE) return ReleaseRoutes.pickerClasses(s, r);
            JsonArray all = new JsonArray();
            for (JsonElement e : s.list("classes")) {
                JsonObject c = e.getAsJsonObject();
                if ((c.has("classType") ? c.get("classType").getAsInt() : 0) == type) all.add(c);
            }
            return TeachRoutes.page(all, Math.max(1, r.num("pageNum", 1)), PAGE_SIZE);
        });
        // QrBean {className, schoolName, url}: the join page of the class, carrying its code.
        s.on("api/teacherApp/toolkit/qr/create", r -> {
            JsonObject a = r.user();
            JsonObject c = klass(s, r.str("classId"));
            String code = null;
            try { code = StubServer.s(JsonParser.parseString(r.str("extra")).getAsJsonObject(), "classCode"); } catch (Exception ignored) { }
            if (c == null || !StubServer.s(c, "classCode").equals(code)) throw new StubServer.Fail(NO_CLASS, "班级不存在");
            JsonObject d = new JsonObject();
            d.addProperty("className", StubServer.s(c, "className"));
            d.addProperty("schoolName", StubServer.s(a, "orgName"));
            d.addProperty("url", s.baseUrl() + "teacher-h5/join?classCode=" + code + "&teacherId=" + StubServer.s(a, "uId"));
            return d;
        });
        // ReportInfo {completedStudent, unfinishedStudent: [{id, name}], newVerifyCount}
        s.on("api/t_app/task/publish_detail_report", r -> {
            r.user();
            JsonObject card = card(s, r);
            JsonArray done = new JsonArray(), open = new JsonArray();
            int newVerify = 0;
            for (JsonObject st : students(s, task(s, r.str("publishId")))) {
                JsonObject sub = submission(card, st), o = new JsonObject();
                o.addProperty("id", StubServer.s(st, "studentId"));
                o.addProperty("name", StubServer.s(st, "name"));
                (sub == null ? open : done).add(o);
                if (sub != null && sub.get("newVerify").getAsBoolean()) newVerify++;
            }
            JsonObject d = new JsonObject();
            d.add("completedStudent", done);
            d.add("unfinishedStudent", open);
            d.addProperty("newVerifyCount", newVerify);
            return d;
        });
        // AnswerCardInfo {pageCount}: pages of the task resource's answer card (0: none).
        s.on("api/t_app/task/publish_answer_card_detail", r -> {
            r.user();
            task(s, r.str("publishId"));
            JsonObject card = card(s, r), d = new JsonObject();
            d.addProperty("pageCount", card == null ? 0 : card.get("pageCount").getAsInt());
            return d;
        });
        // CommitCardInfo {list: [{studentId, name, answer[], newVerify}]}: type 2 handed in, 1 not yet.
        s.on("api/t_app/task/answer_card_list", r -> {
            r.user();
            boolean handedIn = r.num("type", 2) == 2;
            JsonObject card = card(s, r);
            JsonArray list = new JsonArray();
            for (JsonObject st : students(s, task(s, r.str("publishId")))) {
                JsonObject sub = submission(card, st);
                if ((sub != null) != handedIn) continue;
                JsonObject o = new JsonObject();
                o.addProperty("studentId", StubServer.s(st, "studentId"));
                o.addProperty("name", StubServer.s(st, "name"));
                JsonArray answer = new JsonArray();
                if (sub != null) for (JsonElement u : sub.getAsJsonArray("answer")) answer.add(u.getAsString().replace("{h5}", s.baseUrl()));
                o.add("answer", answer);
                o.addProperty("newVerify", sub != null && sub.get("newVerify").getAsBoolean());
                list.add(o);
            }
            JsonObject d = new JsonObject();
            d.add("list", list);
            return d;
        });
    }

    static JsonObject klass(StubServer s, String classId) {
        for (JsonElement e : s.list("classes")) if (StubServer.s(e.getAsJsonObject(), "classId").equals(classId)) return e.getAsJsonObject();
        return null;
    }

    static JsonObject task(StubServer s, String publishId) {
        for (JsonElement e : s.list("tasks")) if (StubServer.s(e.getAsJsonObject(), "taskId").equals(publishId)) return e.getAsJsonObject();
        throw new StubServer.Fail(NO_TASK, "任务不存在");
    }

    static java.util.List<JsonObject> students(StubServer s, JsonObject task) {
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonElement e : s.list("students")) {
            JsonObject st = e.getAsJsonObject();
            if (TeachRoutes.hasClass(task, StubServer.s(st, "classId"))) out.add(st);
        }
        return out;
    }

    static JsonObject card(StubServer s, StubServer.Req r) {
        for (JsonElement e : s.list("answerCards")) {
            JsonObject c = e.getAsJsonObject();
            if (StubServer.s(c, "taskId").equals(r.str("publishId")) && StubServer.s(c, "resId").equals(r.str("resId"))) return c;
        }
        return null;
    }

    static JsonObject submission(JsonObject card, JsonObject student) {
        if (card == null) return null;
        for (JsonElement e : card.getAsJsonArray("submissions"))
            if (StubServer.s(e.getAsJsonObject(), "studentId").equals(StubServer.s(student, "studentId"))) return e.getAsJsonObject();
        return null;
    }
}
