/*
 * Stand-in backend, prepare area: the teacher's last catalogue trace, the catalogue (writing
 * systems and their index tree), the observatory's, prepare-lessons and in-class resource lists,
 * favourites and the course-package detail, all worked out from the seed store (catalogue, resources, traces).
 */
package server;

import com.google.gson.*;

import java.util.*;

final class PrepareRoutes {
    static final int PAGE_SIZE = 10;

    private PrepareRoutes() { }

    static void install(StubServer s) {
        // LastSelectedCatalogBean {systemId, name, children{id,name,children}}, or null when none.
        s.on("api/t_app/homepage/get_last_trace", r -> {
            JsonObject t = trace(s, s.s(r.user(), "uId"));
            return t == null ? null : lastSelected(s, t.get("systemId").getAsInt(), t.get("indexId").getAsInt());
        });
        // KListBean {systemList:[{id,name}]}
        s.on("api/t_app/homepage/list_system_index", r -> {
            r.user();
            JsonArray out = new JsonArray();
            for (JsonElement e : s.list("catalogue")) {
                JsonObject o = new JsonObject();
                o.add("id", e.getAsJsonObject().get("systemId"));
                o.add("name", e.getAsJsonObject().get("systemName"));
                out.add(o);
            }
            JsonObject d = new JsonObject();
            d.add("systemList", out);
            return d;
        });
        // KLevelBean {systemId, children:[{id,name,level,children}]}
        s.on("api/t_app/homepage/list_index_by_system", r -> {
            r.user();
            JsonObject sys = system(s, r.num("systemId", -1));
            JsonObject d = new JsonObject();
            d.addProperty("systemId", s.s(sys, "systemId"));
            d.add("children", levels(sys.getAsJsonArray("index"), 0));
            return d;
        });
        // RecommendList {pageNum, pageCount, list:[RecommendDataBean]}, package rows with their resources; the
        // directory asked for becomes the teacher's last trace.
        s.on("api/t_app/observatory/list_resource", r -> resourcePage(s, r, r.num("recommendType", 1)));
        s.on("api/t_app/homepage/list_resource", r -> resourcePage(s, r, r.num("recommendType", 0)));
        // The in-class page's types: 1 courseware, 2 exercises, 9 micro videos (the observatory's
        // 4), 12 all the class material.
        s.on("api/t_app/classroom/list_resource", r -> {
            int type = r.num("recommendType", 12);
            return resourcePage(s, r, type == 12 ? 0 : type == 9 ? 4 : type);
        });
        // operatorType 1 adds, 2 cancels; the resource's isFavorite is the stored state.
        s.on("api/t_app/resource/favoriteOrCancel", r -> {
            r.user();
            JsonObject res = resource(s, r.str("resId"));
            int op = r.num("operatorType", 1);
            if (op != 1 && op != 2) throw new StubServer.Fail(StubServer.BAD_PARAM, "参数错误");
            res.addProperty("isFavorite", op == 1);
            JsonObject d = new JsonObject();
            d.addProperty("resId", TeachRoutes.number(s.s(res, "resId")));
            d.addProperty("isFavorite", op == 1);
            return d;
        });
        // LessonDetail {name, resCount, resId, resStatistics:[{name,count}], resources:[ResourceBean]}
        s.on("api/t_app/resource/get_coursepackage_detail", r -> {
            r.user();
            // Asked by a number (the magic mirror's beans), answered with numbers.
            boolean numeric = r.str("resId") != null && r.str("resId").matches("\\d+");
            JsonObject pack = resource(s, r.str("resId"));
            JsonArray items = new JsonArray();
            Map<String, Integer> count = new LinkedHashMap<>();
            JsonArray ids = pack.getAsJsonArray("packResIds");
            for (int i = 0; ids != null && i < ids.size(); i++) {
                JsonObject res = resource(s, ids.get(i).getAsString());
                JsonObject b = resourceBean(res);
                if (numeric) b.addProperty("resId", String.valueOf(TeachRoutes.number(s.s(res, "resId"))));
                items.add(b);
                count.merge(s.s(res, "fileType"), 1, Integer::sum);
            }
            JsonArray stats = new JsonArray();
            count.forEach((k, v) -> { JsonObject o = new JsonObject(); o.addProperty("name", k); o.addProperty("count", v); stats.add(o); });
            JsonObject d = new JsonObject();
            d.addProperty("name", s.s(pack, "name"));
            d.addProperty("resId", r.str("resId"));
            d.addProperty("resCount", items.size());
            d.add("resStatistics", stats);
            d.add("resources", items);
            return d;
        });
    }

    private static JsonObject resourcePage(StubServer s, StubServer.Req r, int recommendType) {
        String uid = s.s(r.user(), "uId");
        int systemId = r.num("systemId", 0), directoryId = r.num("directoryId", 0), page = Math.max(1, r.num("pageNum", 1));
        int from = r.num("resFrom", 0);   // 4 the teacher's own, 5 the favourites, any other all
        JsonObject sys = system(s, systemId);
        Set<Integer> under = new HashSet<>();
        JsonObject node = find(sys.getAsJsonArray("index"), directoryId);
        if (node == null) throw new StubServer.Fail(StubServer.BAD_PARAM, "目录不存在");
        collect(node, under);
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement e : s.list("resources")) {
            JsonObject res = e.getAsJsonObject();
            if (under.contains(res.get("indexId").getAsInt())
                    && (recommendType == 0 || res.has("recommendType") && res.get("recommendType").getAsInt() == recommendType)
                    && (from != 4 || res.get("isMine").getAsBoolean()) && (from != 5 || res.get("isFavorite").getAsBoolean())) hits.add(res);
        }
        JsonObject t = trace(s, uid);
        if (t == null) { t = new JsonObject(); t.addProperty("uId", uid); s.list("traces").add(t); }
        t.addProperty("systemId", systemId);
        t.addProperty("indexId", directoryId);
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(hits.size(), page * PAGE_SIZE); i++) {
            JsonObject res = hits.get(i), b = resourceBean(res);
            b.addProperty("recommendType", recommendType);
            b.addProperty("recommendName", res.has("recommendName") ? s.s(res, "recommendName") : s.s(sys, "systemName"));
            b.addProperty("recommendReasonType", 1);
            if (recommendType == 3) {   // a package row's resources [ResourceBean]
                JsonArray ids = res.getAsJsonArray("packResIds"), pack = new JsonArray();
                for (int k = 0; ids != null && k < ids.size(); k++) pack.add(resourceBean(resource(s, ids.get(k).getAsString())));
                b.add("resources", pack);
            }
            out.add(b);
        }
        JsonObject d = new JsonObject();
        d.addProperty("pageNum", page);
        d.addProperty("pageCount", (hits.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        d.add("list", out);
        return d;
    }

    private static JsonObject resourceBean(JsonObject res) {
        JsonObject b = new JsonObject();
        for (String k : new String[]{"name", "fileType", "resType", "isMine", "isFavorite"}) if (res.has(k)) b.add(k, res.get(k));
        b.addProperty("resId", TeachRoutes.number(StubServer.s(res, "resId")));   // the seed's "r1001" goes out as the number the app parses
        return b;
    }

    private static JsonObject trace(StubServer s, String uid) {
        for (JsonElement e : s.list("traces")) if (uid.equals(StubServer.s(e.getAsJsonObject(), "uId"))) return e.getAsJsonObject();
        return null;
    }

    static JsonObject system(StubServer s, int systemId) {
        for (JsonElement e : s.list("catalogue")) if (e.getAsJsonObject().get("systemId").getAsInt() == systemId) return e.getAsJsonObject();
        throw new StubServer.Fail(StubServer.BAD_PARAM, "目录不存在");
    }

    static JsonObject resource(StubServer s, String resId) {
        for (JsonElement e : s.list("resources")) {
            String id = StubServer.s(e.getAsJsonObject(), "resId");
            if (id.equals(resId) || id.replaceAll("\\D", "").equals(resId)) return e.getAsJsonObject();
        }
        throw new StubServer.Fail(StubServer.BAD_PARAM, "资源不存在");
    }

    static JsonObject find(JsonArray nodes, int id) {
        for (int i = 0; nodes != null && i < nodes.size(); i++) {
            JsonObject n = nodes.get(i).getAsJsonObject();
            if (n.get("id").getAsInt() == id) return n;
            JsonObject c = find(n.getAsJsonArray("children"), id);
            if (c != null) return c;
        }
        return null;
    }

    static void collect(JsonObject node, Set<Integer> ids) {
        ids.add(node.get("id").getAsInt());
        JsonArray c = node.getAsJsonArray("children");
        for (int i = 0; c != null && i < c.size(); i++) collect(c.get(i).getAsJsonObject(), ids);
    }

    /** The path from the root of the system down to indexId, as nested SelectedCatalogBean. */
    private static JsonObject lastSelected(StubServer s, int systemId, int indexId) {
        JsonObject sys = system(s, systemId);
        Deque<JsonObject> path = new ArrayDeque<>();
        if (!path(sys.getAsJsonArray("index"), indexId, path)) return null;
        JsonObject child = null;
        for (Iterator<JsonObject> it = path.descendingIterator(); it.hasNext(); ) {
            JsonObject n = it.next(), o = new JsonObject();
            o.addProperty("id", StubServer.s(n, "id"));
            o.addProperty("name", StubServer.s(n, "name"));
            if (child != null) o.add("children", child);
            child = o;
        }
        JsonObject d = new JsonObject();
        d.addProperty("systemId", StubServer.s(sys, "systemId"));
        d.addProperty("name", StubServer.s(sys, "systemName"));
        d.add("children", child);
        return d;
    }

    private static boolean path(JsonArray nodes, int id, Deque<JsonObject> out) {
        for (int i = 0; nodes != null && i < nodes.size(); i++) {
            JsonObject n = nodes.get(i).getAsJsonObject();
            out.addLast(n);
            if (n.get("id").getAsInt() == id || path(n.getAsJsonArray("children"), id, out)) return true;
            out.removeLast();
        }
        return false;
    }

    private static JsonArray levels(JsonArray nodes, int level) {
        JsonArray out = new JsonArray();
        for (int i = 0; nodes != null && i < nodes.size(); i++) {
            JsonObject n = nodes.get(i).getAsJsonObject(), o = new JsonObject();
            o.add("id", n.get("id"));
            o.add("name", n.get("name"));
            o.addProperty("level", level);
            o.add("children", levels(n.getAsJsonArray("children"), level + 1));
            out.add(o);
        }
        return out;
    }
}
