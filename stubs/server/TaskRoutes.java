/*
 * Stand-in backend, task history and task detail (TaskActivity, TaskDetailActivity) and the
 * cast-screen help page (CastScreenSetActivity): the same store of published tasks that the
 * teaching tab's history reads (tasks, with resources, students and answerCards), and the
 * projection page's steps per phone maker (projectionGuides).
 */
package server;

import com.google.gson.*;

import java.nio.charset.StandardCharsets;
import java.util.*;

final class TaskRoutes {
    private TaskRoutes() { }

    static void install(StubServer s) {
        // TaskListBean {pageNum, pageCount, list:[TaskBean]}: the tasks of one sceneType, newest first.
        s.on("api/t_app/task/publish_list", r -> {
            r.user();
            int scene = r.num("sceneType", 0);
            List<JsonObject> hits = new ArrayList<>();
            for (JsonElement e : s.list("tasks")) if (TeachRoutes.sceneType(e.getAsJsonObject()) == scene) hits.add(e.getAsJsonObject());
            hits.sort(Comparator.comparingLong((JsonObject t) -> t.get("publishTime").getAsLong()).reversed());
            JsonArray list = new JsonArray();
            for (JsonObject t : hits) {
                JsonObject o = new JsonObject();
                for (String k : new String[]{"taskId", "name", "publishTime", "endTimestamp", "state", "targetList", "isExpired"}) if (t.has(k)) o.add(k, t.get(k));
                o.addProperty("resourceCount", t.getAsJsonArray("resIds").size());
                o.addProperty("targetType", 0);   // TaskConstant.TargetType.Class: tasks go to classes (classIds)
                list.add(o);
            }
            return TeachRoutes.page(list, r.num("pageNum", 1), TeachRoutes.PAGE_SIZE);
        });
        // TaskDetailBean: the task, the catalogue path of its first resource, and per resource the
        // class's students and the answer-card submissions.
        s.on("api/t_app/task/publish_detail", r -> {
            r.user();
            JsonObject t = TeachRoutes.task(s, r.str("taskId"));
            int students = MineRoutes.students(s, t).size();
            JsonObject d = new JsonObject();
            for (String k : new String[]{"taskId", "name", "publishTime", "endTimestamp", "state", "isExpired"}) if (t.has(k)) d.add(k, t.get(k));
            d.addProperty("resourceCount", t.getAsJsonArray("resIds").size());
            JsonArray res = new JsonArray(), knowledge = new JsonArray();
            for (JsonElement id : t.getAsJsonArray("resIds"))
                for (JsonElement e : s.list("resources")) {
                    JsonObject src = e.getAsJsonObject();
                    if (!StubServer.s(src, "resId").equals(id.getAsString())) continue;
                    if (knowledge.isEmpty()) path(s, src.get("indexId").getAsInt(), knowledge);
                    JsonObject card = card(s, t, TeachRoutes.number(id.getAsString())), o = new JsonObject();
                    o.addProperty("resId", TeachRoutes.number(id.getAsString()));
                    o.add("publishId", t.get("taskId"));
                    o.add("resName", src.get("name"));
                    o.add("fileType", src.get("fileType"));
                    o.add("resType", src.get("resType"));
                    o.addProperty("isAnswerCard", card != null);
                    o.addProperty("studentCount", students);
                    o.addProperty("submitCount", card == null ? 0 : card.getAsJsonArray("submissions").size());
                    res.add(o);
                }
            d.add("knowledgeList", knowledge);
            d.add("resList", res);
            return d;
        });
        // The cast-screen help: the steps for the phone maker in "platform", else the default ones.
        s.onRaw("teacher-h5/page/projection.html", (r, ex) -> {
            JsonObject guides = s.db.getAsJsonObject("projectionGuides");
            String platform = "";
            for (String p : r.query == null ? new String[0] : r.query.split("&")) if (p.startsWith("platform=")) platform = p.substring(9);
            StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>投屏</title></head><body><h1>投屏</h1><ol>");
            for (JsonElement step : guides.getAsJsonArray(guides.has(platform) ? platform : "default"))
                html.append("<li>").append(step.getAsString().replace("<", "&lt;")).append("</li>");
            byte[] b = html.append("</ol></body></html>").toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html;charset=utf-8");
            ex.sendResponseHeaders(200, b.length);
            try (java.io.OutputStream o = ex.getResponseBody()) { o.write(b); }
        });
    }

    /** Knowledge {kid, kname} from the catalogue's top down to node indexId; true once found. */
    static boolean path(StubServer s, int indexId, JsonArray out) {
        for (JsonElement sys : s.list("catalogue")) if (walk(sys.getAsJsonObject().getAsJsonArray("index"), indexId, out)) return true;
        return false;
    }

    private static boolean walk(JsonArray nodes, int indexId, JsonArray out) {
        for (JsonElement e : nodes) {
            JsonObject n = e.getAsJsonObject(), k = new JsonObject();
            k.add("kid", n.get("id"));
            k.add("kname", n.get("name"));
            out.add(k);
            if (n.get("id").getAsInt() == indexId || n.has("children") && walk(n.getAsJsonArray("children"), indexId, out)) return true;
            out.remove(out.size() - 1);
        }
        return false;
    }

    static JsonObject card(StubServer s, JsonObject task, long resId) {
        for (JsonElement e : s.list("answerCards")) {
            JsonObject c = e.getAsJsonObject();
            if (StubServer.s(c, "taskId").equals(StubServer.s(task, "taskId")) && c.get("resId").getAsLong() == resId) return c;
        }
        return null;
    }
}
