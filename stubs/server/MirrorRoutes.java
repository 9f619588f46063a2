/*
 * Stand-in backend, magic-mirror tab: the teacher's last chosen students (U) and knowledge point
 * (K), kept per teacher; the mirror's resource lists (the teacher's favourite and own resources
 * under the chosen directory, by type, in pages); and the remote-live publish permission. Worked
 * out from the seed store (mirrorChoices, resources, catalogue, remoteLiveTeachers).
 *
 * The mirror's beans carry resource ids as numbers: a store id "r1003" is 1003 here.
 */
package server;

import com.google.gson.*;

final class MirrorRoutes {

    private MirrorRoutes() { }

    static void install(StubServer s) {
        // MirrorLastUBean {type, classId, groupId, classIds, studentId, name, studentNumber}, or none.
        s.on("api/t_app/resource/u/get", r -> choice(s, r).get("u"));
        s.on("api/t_app/resource/u/set", r -> {
            String type = r.str("type");
            if (type == null || !type.matches("CLASS_STUDY|CLASS_WORK|STUDENT|GROUP")) throw new StubServer.Fail(StubServer.BAD_PARAM, "参数错误");
            choice(s, r).add("u", r.data.deepCopy());
            return null;
        });
        // LastSelectedCatalogBean {systemId, name, children{id,name,children}}, or none.
        s.on("api/t_app/resource/k/get", r -> choice(s, r).get("k"));
        s.on("api/t_app/resource/k/set", r -> {
            PrepareRoutes.system(s, r.num("systemId", -1));
            choice(s, r).add("k", r.data.deepCopy());
            return null;
        });
        // MirrorResListResp.ResourceList {pageNum, pageCount, list:[ResourceInfo]}: recommendType
        // 1 courseware, 2 exercises, 3 course packages (with their resources), 4 micro lessons.
        s.on("api/t_app/magicmirror/list_resource", r -> {
            r.user();
            JsonObject node = PrepareRoutes.find(PrepareRoutes.system(s, r.num("systemId", -1)).getAsJsonArray("index"), r.num("directoryId", -1));
            if (node == null) throw new StubServer.Fail(StubServer.BAD_PARAM, "目录不存在");
            java.util.Set<Integer> under = new java.util.HashSet<>();
            PrepareRoutes.collect(node, under);
            int type = r.num("recommendType", 1);
            JsonArray all = new JsonArray();
            for (JsonElement e : s.list("resources")) {
                JsonObject res = e.getAsJsonObject();
                if (under.contains(res.get("indexId").getAsInt()) && res.get("recommendType").getAsInt() == type
                        && (res.get("isFavorite").getAsBoolean() || res.get("isMine").getAsBoolean())) all.add(info(s, res));
            }
            return TeachRoutes.page(all, Math.max(1, r.num("pageNum", 1)), PrepareRoutes.PAGE_SIZE);
        });
        // RemoteLessonPermissionBean {isDistance}
        s.on("api/t_app/publish/get_remote_live_permission", r -> {
            JsonObject d = new JsonObject();
            d.addProperty("isDistance", s.list("remoteLiveTeachers").contains(new JsonPrimitive(StubServer.s(r.user(), "uId"))));
            return d;
        });
    }

    /** The store's entry of the token's teacher, made on first use. */
    private static JsonObject choice(StubServer s, StubServer.Req r) {
        String uid = StubServer.s(r.user(), "uId");
        for (JsonElement e : s.list("mirrorChoices")) if (uid.equals(StubServer.s(e.getAsJsonObject(), "uId"))) return e.getAsJsonObject();
        JsonObject c = new JsonObject();
        c.addProperty("uId", uid);
        s.list("mirrorChoices").add(c);
        return c;
    }

    private static JsonObject info(StubServer s, JsonObject res) {
        JsonObject b = new JsonObject();
        for (String k : new String[]{"name", "fileType", "resType", "recommendType", "isFavorite", "isMine"}) b.add(k, res.get(k));
        b.addProperty("resId", TeachRoutes.number(StubServer.s(res, "resId")));
        JsonArray ids = res.getAsJsonArray("packResIds");
        if (ids != null) {
            JsonArray in = new JsonArray();
            for (JsonElement id : ids) in.add(info(s, PrepareRoutes.resource(s, id.getAsString())));
            b.add("resources", in);
        }
        return b;
    }
}
