/*
 * Stand-in backend, viewer area: a resource's detail (name, size, suffix, the address of its file
 * and, for videos, the quality choices) and the small files those addresses name, served from
 * stubs/server/files: a document, a picture, an audio and a video, one for each kind of resource.
 */
package server;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

final class ViewerRoutes {
    static final File FILES = new File("stubs/server/files");

    private ViewerRoutes() { }

    static void install(StubServer s) {
        // FileInfoBean / SourceBean {resId, name, fileType, resType, fileSize, fileSuffixes, resUrl,
        // pdfUrl, isFavorite, isMine, qualityOptions:[{name,url}]}
        s.on("api/t_app/resource/get_resource_detail", r -> {
            r.user();
            JsonObject res = resource(s, r.str("resId"));
            File file = new File(FILES, fileOf(res));
            String url = s.baseUrl() + "files/" + file.getName(), suffix = file.getName().substring(file.getName().lastIndexOf('.') + 1);
            JsonObject d = new JsonObject();
            for (String k : new String[]{"resId", "name", "fileType", "resType", "isMine", "isFavorite"}) if (res.has(k)) d.add(k, res.get(k));
            d.addProperty("fileSize", size(file.length()));
            d.addProperty("fileSuffixes", suffix);
            d.addProperty("resUrl", url);
            if ("pdf".equals(suffix)) d.addProperty("pdfUrl", url);
            if ("mp4".equals(suffix)) {
                JsonObject q = new JsonObject();
                q.addProperty("name", "标清");
                q.addProperty("url", url);
                JsonArray qs = new JsonArray();
                qs.add(q);
                d.add("qualityOptions", qs);
            }
            return d;
        });
        s.onRaw("files/", (r, ex) -> serve(ex, new File(FILES, r.path.substring("files/".length()))));
    }

    /** The file that stands for a resource, by its type (ResourceConstant.ResType) or file type. */
    static String fileOf(JsonObject res) {
        int type = res.has("resType") ? res.get("resType").getAsInt() : 0;
        String ft = StubServer.s(res, "fileType").toLowerCase();
        if (type == 6 || ft.matches("audio|mp3|wav")) return "audio.wav";
        if (type == 7 || type == 9 || ft.matches("video|microvideo|mp4")) return "video.mp4";
        if (type == 8 || ft.matches("pic|png|jpe?g|gif|bmp")) return "picture.png";
        return "document.pdf";
    }

    private static String size(long bytes) {
        return bytes < 1024 ? bytes + "B" : String.format("%.1fK", bytes / 1024f);
    }

    /** Asked by the number the lists send ("r1001" is 1001). */
    private static JsonObject resource(StubServer s, String resId) {
        for (String list : new String[]{"resources", "viewerResources"})
            for (JsonElement e : s.list(list)) if (String.valueOf(TeachRoutes.number(StubServer.s(e.getAsJsonObject(), "resId"))).equals(resId)) return e.getAsJsonObject();
        throw new StubServer.Fail(StubServer.BAD_PARAM, "资源不存在");
    }

    private static void serve(HttpExchange ex, File file) throws Exception {
        if (!file.isFile() || !file.getParentFile().equals(FILES)) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        byte[] b = Files.readAllBytes(file.toPath());
        String name = file.getName();
        ex.getResponseHeaders().set("Content-Type", name.endsWith(".pdf") ? "application/pdf" : name.endsWith(".png") ? "image/png"
                : name.endsWith(".wav") ? "audio/wav" : "video/mp4");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }
}
