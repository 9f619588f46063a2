/*
 * Stand-in backend, teaching and magic-mirror tabs: publish targets (the classes), the publish
 * history of a class, cancelling a publish, the magic mirror's last U and K, and its resource
 * lists, all worked out from the seed store (classes, tasks, resources, mirrorTraces).
 */
package server;

import com.google.gson.*;

import java.util.*;

final class TeachRoutes {
    static final int PAGE_SIZE = 10, CANNOT_CANCEL = 310034;
    static final String[] REASONS = {"发布错了班级", "发布错了资源", "其他原因"};

    private TeachRoutes() { }

    static void install(StubServer s) {
        // PublishTargetListBean {pageNum, pageCount, list:[{targetType, targetId, targetName}]}
        s.on("api/t_app/publish/get_publish_target_list", r -> {
            r.user();
            JsonArray list = new JsonArray();
            for (JsonElement e : s.list("classes")) {
                JsonObject c = e.getAsJsonObject(), t = new JsonObject();
                t.addProperty("targetType", 1);
                t.addProperty("targetId", StubServer.s(c, "classId"));
                t.addProperty("targetName", StubServer.s(c, "className"));
                list.add(t);
            }
            return page(list, 1, Math.max(1, list.size()));
        });
        // TeachPublishHistoryResBean: the tasks published to targetId, newest first, of sceneType (0 = all).
        s.on("api/t_app/publish/get_publish_list_by_target", r -> {
            r.user();
            String target = r.str("targetId");
            int scene = r.num("sceneType", 0);
            JsonArray list = new JsonArray();
            for (JsonElement e : s.list("tasks")) {
                JsonObject t = e.getAsJsonObject();
                if (!hasClass(t, target) || scene != 0 && scene != sceneType(t)) continue;
                list.add(history(s, t));
            }
            return page(list, r.num("pageNum", 1), PAGE_SIZE);
        });
        // CancelPublishReasonListBean {list:[{id, content}]}; 310034 once the task has ended.
        s.on("api/t_app/publish/cancel_publish_confirm", r -> {
            r.user();
            JsonObject t = task(s, r.str("publishId"));
            if (t.has("isExpired") && t.get("isExpired").getAsBoolean()) throw new StubServer.Fail(CANNOT_CANCEL, "已截止的任务不能撤回");
            JsonArray list = new JsonArray();
            for (int i = 0; i < REASONS.length; i++) {
                JsonObject o = new JsonObject();
                o.addProperty("id", String.valueOf(i + 1));
                o.addProperty("content", REASONS[i]);
                list.add(o);
            }
            JsonObject d = new JsonObject();
            d.add("list", list);
            return d;
        });
        s.on("api/t_app/publish/cancel_publish", r -> {
            r.user();
            JsonObject t = task(s, r.str("publishId"));
            if (t.has("isExpired") && t.get("isExpired").getAsBoolean()) throw new StubServer.Fail(CANNOT_CANCEL, "已截止的任务不能撤回");
            s.list("tasks").remove(t);
            return new JsonObject();
        });
        // The magic mirror's last chosen U (MirrorLastUBean) and K (LastSelectedCatalogBean), per user; null until set.
        for (String key : new String[]{"u", "k"}) {
            s.on("api/t_app/resource/" + key + "/get", r -> trace(s, r.user()).get(key));
            s.on("api/t_app/resource/" + key + "/set", r -> { trace(s, r.user()).add(key, r.data); return null; });
        }
        // MirrorResListResp.ResourceList: resources of the catalogue node directoryId of one recommendType.
        s.on("api/t_app/magicmirror/list_resource", r -> {
            r.user();
            String dir = r.str("directoryId");
            int type = r.num("recommendType", 0);
            JsonArray list = new JsonArray();
            for (JsonElement e : s.list("resources")) {
                JsonObject res = e.getAsJsonObject();
                if (!StubServer.s(res, "indexId").equals(dir) || res.has("recommendType") && res.get("recommendType").getAsInt() != type) continue;
                JsonObject o = new JsonObject();
                o.addProperty("resId", number(StubServer.s(res, "resId")));
                o.add("name", res.get("name"));
                o.add("fileType", res.get("fileType"));
                o.add("resType", res.get("resType"));
                o.addProperty("recommendType", type);
                o.add("isMine", res.get("isMine"));
                o.add("isFavorite", res.get("isFavorite"));
                list.add(o);
            }
            return page(list, r.num("pageNum", 1), PAGE_SIZE);
        });
    }

    static JsonObject page(JsonArray all, int pageNum, int size) {
        JsonArray list = new JsonArray();
        for (int i = (pageNum - 1) * size; i < Math.min(all.size(), pageNum * size); i++) list.add(all.get(i));
        JsonObject d = new JsonObject();
        d.addProperty("pageNum", pageNum);
        d.addProperty("pageCount", Math.max(1, (all.size() + size - 1) / size));
        d.add("list", list);
        return d;
    }

    static boolean hasClass(JsonObject task, String classId) {
        for (JsonElement c : task.getAsJsonArray("classIds")) if (c.getAsString().equals(classId)) return true;
        return false;
    }

    static int sceneType(JsonObject t) { return t.has("sceneType") ? t.get("sceneType").getAsInt() : 6; }

    static JsonObject task(StubServer s, String id) {
        for (JsonElement e : s.list("tasks")) if (StubServer.s(e.getAsJsonObject(), "taskId").equals(id)) return e.getAsJsonObject();
        throw new StubServer.Fail(StubServer.BAD_PARAM, "任务不存在");
    }

    /** PublishHistoryBean of a task; resIds "r1004" go out as the numbers the beans hold. */
    static JsonObject history(StubServer s, JsonObject t) {
        JsonObject h = new JsonObject();
        for (String k : new String[]{"taskId", "name", "publishTime", "publishTimeFormat", "endTimestamp", "resourceCount", "state", "targetType", "targetList", "isExpired"})
            if (t.has(k)) h.add(k, t.get(k));
        h.addProperty("sceneType", sceneType(t));
        h.addProperty("expiredTip", "任务已截止");
        JsonArray res = new JsonArray();
        for (JsonElement id : t.getAsJsonArray("resIds"))
            for (JsonElement e : s.list("resources")) {
                JsonObject r = e.getAsJsonObject();
                if (!StubServer.s(r, "resId").equals(id.getAsString())) continue;
                JsonObject o = new JsonObject();
                o.addProperty("resId", number(id.getAsString()));
                o.add("resName", r.get("name"));
                o.add("fileType", r.get("fileType"));
                o.add("resType", r.get("resType"));
                res.add(o);
            }
        h.add("resList", res);
        return h;
    }

    static long number(String id) { return Long.parseLong(id.replaceAll("\\D", "")); }

    static JsonObject trace(StubServer s, JsonObject user) {
        JsonObject all = s.db.has("mirrorTraces") ? s.db.getAsJsonObject("mirrorTraces") : new JsonObject();
        s.db.add("mirrorTraces", all);
        String uid = StubServer.s(user, "uId");
        if (!all.has(uid)) all.add(uid, new JsonObject());
        return all.getAsJsonObject(uid);
    }
}
