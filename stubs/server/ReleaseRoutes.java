/*
 * Stand-in backend, publishing from the basket: the class picker's class list, the remote-live
 * permission, and publishing a course (publish_class) or a task (publish_other) to classes, which
 * adds it to the store's tasks, the list that the teaching tab's history and the task lists read.
 */
package server;

import com.google.gson.*;

import java.text.SimpleDateFormat;
import java.util.*;

final class ReleaseRoutes {
    /** The picker's classType: every class the teacher has, administrative and teaching. */
    static final int PICKER_CLASS_TYPE = 11;

    private ReleaseRoutes() { }

    static void install(StubServer s) {
        // get_remote_live_permission is MirrorRoutes' (remoteLiveTeachers).
        // PublishCourseReqBean (sceneType 1 face to face, 2 remote, with startTimetamp/endTimestamp).
        s.on("api/t_app/publish/publish_class", r -> publish(s, r));
        // PublishTaskReqBean (sceneType 6 homework, 7 evaluation with limitTime, 8 prepare; endTimestamp).
        s.on("api/t_app/publish/publish_other", r -> publish(s, r));
    }

    /** GradePresenter.ClassInfoList {pageCount, classInfo: ClassInfo}: the teacher's classes in grade order. */
    static JsonObject pickerClasses(StubServer s, StubServer.Req r) {
        r.user();
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : s.list("classes")) all.add(e.getAsJsonObject());
        all.sort(Comparator.comparingInt(c -> c.get("gradeId").getAsInt()));
        JsonArray list = new JsonArray();
        for (JsonObject c : all) list.add(c);
        JsonObject page = TeachRoutes.page(list, Math.max(1, r.num("pageNum", 1)), MineRoutes.PAGE_SIZE);
        page.add("classInfo", page.remove("list"));
        return page;
    }

    /** ReleaseAttributePresenter.PublicResult {isSuccess, reasons}; the task joins the store's tasks. */
    private static JsonObject publish(StubServer s, StubServer.Req r) {
        r.user();
        JsonArray classIds = r.data.has("classId") ? r.data.getAsJsonArray("classId") : new JsonArray();
        JsonArray sent = r.data.has("resources") ? r.data.getAsJsonArray("resources") : new JsonArray();
        String name = r.str("name");
        if (name == null || name.trim().isEmpty()) throw new StubServer.Fail(StubServer.BAD_PARAM, "请输入任务名称");
        if (classIds.size() == 0) throw new StubServer.Fail(StubServer.BAD_PARAM, "请选择班级");
        if (sent.size() == 0) throw new StubServer.Fail(StubServer.BAD_PARAM, "请选择资源");
        List<String> names = new ArrayList<>();
        for (JsonElement id : classIds) {
            JsonObject c = MineRoutes.klass(s, id.getAsString());
            if (c == null) throw new StubServer.Fail(MineRoutes.NO_CLASS, "班级不存在");
            names.add(StubServer.s(c, "className"));
        }
        JsonArray resIds = new JsonArray();
        for (JsonElement e : sent) {
            long id = e.getAsJsonObject().get("resId").getAsLong();
            for (JsonElement res : s.list("resources"))
                if (TeachRoutes.number(StubServer.s(res.getAsJsonObject(), "resId")) == id) resIds.add(res.getAsJsonObject().get("resId"));
        }
        long taskId = 0, now = System.currentTimeMillis();
        for (JsonElement e : s.list("tasks")) taskId = Math.max(taskId, e.getAsJsonObject().get("taskId").getAsLong());
        JsonObject t = new JsonObject();
        t.addProperty("taskId", taskId + 1);
        t.addProperty("name", name.trim());
        t.addProperty("sceneType", r.num("sceneType", 6));
        t.addProperty("publishTime", now);
        t.addProperty("publishTimeFormat", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(now)));
        for (String k : new String[]{"startTimetamp", "endTimestamp", "limitTime", "directoryId", "systemId"})
            if (r.data.has(k)) t.add(k, r.data.get(k));
        t.addProperty("resourceCount", sent.size());
        t.addProperty("state", 1);
        t.addProperty("targetType", 1);
        t.addProperty("targetList", String.join("、", names));
        t.add("classIds", classIds);
        t.add("resIds", resIds);
        t.add("resources", sent);
        t.addProperty("isExpired", false);
        JsonArray tasks = new JsonArray();   // newest first
        tasks.add(t);
        tasks.addAll(s.list("tasks"));
        s.db.add("tasks", tasks);
        JsonObject d = new JsonObject();
        d.addProperty("isSuccess", true);
        return d;
    }
}
