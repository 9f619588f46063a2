/*
 * Stand-in backend, learning-emotion report: the classes, grades and subjects each role may pick
 * (subject teacher, class master, president), and the report of a class or grade in one subject,
 * worked out from the seed store (classes, students, stages, classMasters, knowledgeStats).
 */
package server;

import com.google.gson.*;

import java.util.*;

final class EmotionRoutes {
    static final int PAGE_SIZE = 10;
    static final double BETTER = 0.8, GENERAL = 0.6;

    private EmotionRoutes() { }

    static void install(StubServer s) {
        // RecommendList {pageNum, pageCount, list: [ClassInfo]}: the classes a subject teacher teaches.
        s.on("api/t_app/user/subject/class", r -> {
            r.user();
            return TeachRoutes.page(s.list("classes"), r.num("pageNum", 1), PAGE_SIZE);
        });
        // The same for the classes the user is class master of.
        s.on("api/t_app/user/classmaster/class", r -> {
            String uid = StubServer.s(r.user(), "uId");
            JsonArray list = new JsonArray();
            for (JsonElement m : s.list("classMasters")) {
                if (!StubServer.s(m.getAsJsonObject(), "uId").equals(uid)) continue;
                for (JsonElement c : s.list("classes"))
                    if (StubServer.s(c.getAsJsonObject(), "classId").equals(StubServer.s(m.getAsJsonObject(), "classId"))) list.add(c);
            }
            return TeachRoutes.page(list, r.num("pageNum", 1), PAGE_SIZE);
        });
        // SchoolSubject {stageList: [{stageId, subjectList: [{subjectId, subjectName}]}]}: one stage, or all.
        s.on("api/t_app/user/classmaster/subject", r -> { school(s, r); return subjects(s, r.num("stageId", 0)); });
        s.on("api/t_app/user/president/subject", r -> { school(s, r); return subjects(s, 0); });
        // SchoolGrade {stageList: [{stageId, stageName, gradeList: [{gradeId, gradeName}]}]}.
        s.on("api/t_app/user/president/grade", r -> {
            school(s, r);
            JsonArray stages = new JsonArray();
            for (JsonElement e : s.list("stages")) {
                JsonObject st = e.getAsJsonObject(), o = new JsonObject();
                o.add("stageId", st.get("stageId"));
                o.add("stageName", st.get("stageName"));
                o.add("gradeList", st.get("grades"));
                stages.add(o);
            }
            JsonObject d = new JsonObject();
            d.add("stageList", stages);
            return d;
        });
        // EmotionDistributionInfo: the share of knowledge points at each level, and how many points and students.
        s.on("api/t_app/learning_report/distribution", r -> {
            r.user();
            List<JsonObject> points = knowledge(s, r);
            int[] levels = new int[4];
            for (JsonObject k : points) levels[level(k)]++;
            float n = Math.max(1, points.size());
            int students = 0;
            Set<String> classes = classes(s, r);
            for (JsonElement e : s.list("students")) if (classes.contains(StubServer.s(e.getAsJsonObject(), "classId"))) students++;
            JsonObject d = new JsonObject();
            d.addProperty("better", levels[1] / n);
            d.addProperty("general", levels[2] / n);
            d.addProperty("poor", levels[3] / n);
            d.addProperty("knowledgeCount", points.size());
            d.addProperty("studentCount", students);
            return d;
        });
        // KnowledgeList {list: [Knowledge], pageNum, pageCount}: the points of one level (-1 = all).
        s.on("api/t_app/learning_report/list", r -> {
            r.user();
            int level = r.num("level", -1);
            JsonArray list = new JsonArray();
            for (JsonObject k : knowledge(s, r)) if (level == -1 || level == level(k)) list.add(k);
            return TeachRoutes.page(list, r.num("pageNum", 1), PAGE_SIZE);
        });
    }

    /** The user, who must belong to the school orgId. */
    static JsonObject school(StubServer s, StubServer.Req r) {
        JsonObject a = r.user();
        if (!StubServer.s(a, "orgId").equals(String.valueOf(r.num("orgId", -1)))) throw new StubServer.Fail(StubServer.BAD_PARAM, "学校不存在");
        return a;
    }

    static JsonObject subjects(StubServer s, int stageId) {
        JsonArray stages = new JsonArray();
        for (JsonElement e : s.list("stages")) {
            JsonObject st = e.getAsJsonObject(), o = new JsonObject();
            if (stageId != 0 && st.get("stageId").getAsInt() != stageId) continue;
            o.add("stageId", st.get("stageId"));
            o.add("subjectList", st.get("subjects"));
            stages.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("stageList", stages);
        return d;
    }

    /** The class asked for, or (classId 0, the president) every class of the grade. */
    static Set<String> classes(StubServer s, StubServer.Req r) {
        int classId = r.num("classId", 0), gradeId = r.num("gradeId", 0);
        Set<String> ids = new HashSet<>();
        for (JsonElement e : s.list("classes")) {
            JsonObject c = e.getAsJsonObject();
            if (classId != 0 ? c.get("classId").getAsInt() == classId : c.get("gradeId").getAsInt() == gradeId) ids.add(StubServer.s(c, "classId"));
        }
        return ids;
    }

    /** Knowledge {kid, kname, accuracy, analysis} of the subject, the accuracy averaged over the classes. */
    static List<JsonObject> knowledge(StubServer s, StubServer.Req r) {
        Set<String> classes = classes(s, r);
        int subject = r.num("subjectId", 0);
        Map<Integer, double[]> sums = new LinkedHashMap<>();
        Map<Integer, String> names = new HashMap<>();
        for (JsonElement e : s.list("knowledgeStats")) {
            JsonObject k = e.getAsJsonObject();
            if (k.get("subjectId").getAsInt() != subject || !classes.contains(StubServer.s(k, "classId"))) continue;
            double[] sum = sums.computeIfAbsent(k.get("kid").getAsInt(), x -> new double[2]);
            sum[0] += k.get("accuracy").getAsDouble();
            sum[1]++;
            names.put(k.get("kid").getAsInt(), StubServer.s(k, "kname"));
        }
        List<JsonObject> out = new ArrayList<>();
        sums.forEach((kid, sum) -> {
            String rate = String.format(Locale.ROOT, "%.3f", sum[0] / sum[1]);
            JsonObject o = new JsonObject();
            o.addProperty("kid", kid);
            o.addProperty("kname", names.get(kid));
            o.addProperty("accuracy", rate);
            o.addProperty("analysis", rate);
            out.add(o);
        });
        return out;
    }

    /** 1 better, 2 general, 3 poor. */
    static int level(JsonObject k) {
        double a = Double.parseDouble(k.get("accuracy").getAsString());
        return a >= BETTER ? 1 : a >= GENERAL ? 2 : 3;
    }
}
