/*
 * Stand-in backend, answer-card scanning: what card a page's QR code names (its id is
 * taskId-resId-studentId-page), Qiniu upload tokens for the photos (the form upload is
 * StubServer's, files then served under qiniu-files/), and the submission of the uploaded
 * cards: each card's photos are read for their QR code, and a card whose pages all name one
 * student of the task becomes that student's submission (shown by answer_card_list and the
 * report); the uploadIds of the others come back to be sent again.
 */
package server;

import com.google.gson.*;
import com.google.zxing.Binarizer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.URLDecoder;

final class OcrRoutes {
    static final int NO_CARD = 310060;

    private OcrRoutes() { }

    static void install(StubServer s) {
        // AnswerCard {publishId, resId, pageIndex, pageCount} of the page the QR id names.
        s.on("api/t_app/task/answer_card_detail_qr", r -> {
            r.user();
            JsonObject page = page(s, r.str("id"));
            if (page == null) throw new StubServer.Fail(NO_CARD, "答题卡不存在");
            page.remove("studentId");
            return page;
        });
        // QinIuToken {token, expiration (epoch ms), domainName}: photos are served from this server.
        s.on("api/t_app/task/qiniu_token", r -> {
            r.user();
            JsonObject d = new JsonObject();
            d.addProperty("token", s.issueUploadToken("answer-card"));
            d.addProperty("expiration", String.valueOf(System.currentTimeMillis() + 3600_000L));
            d.addProperty("domainName", s.baseUrl().replaceFirst("^https?://", "") + "qiniu-files");
            return d;
        });
        // CardIds {list}: the uploadIds of the cards not taken.
        s.on("api/t_app/task/upload_answer_card", r -> {
            r.user();
            JsonArray rejected = new JsonArray();
            JsonArray cards = r.data.has("list") ? r.data.getAsJsonArray("list") : new JsonArray();
            for (JsonElement e : cards) {
                JsonObject card = e.getAsJsonObject();
                if (!take(s, r.str("publishId"), r.str("resId"), card.getAsJsonArray("answer"))) rejected.add(card.get("uploadId"));
            }
            JsonObject d = new JsonObject();
            d.add("list", rejected);
            return d;
        });
    }

    /** {publishId, resId, pageIndex, pageCount, studentId} of a QR id, or null when it names no page of a task's card. */
    static JsonObject page(StubServer s, String id) {
        String[] p = id == null ? new String[0] : id.split("-");
        if (p.length != 4) return null;
        JsonObject card = null;
        for (JsonElement e : s.list("answerCards")) {
            JsonObject c = e.getAsJsonObject();
            if (StubServer.s(c, "taskId").equals(p[0]) && StubServer.s(c, "resId").equals(p[1])) card = c;
        }
        if (card == null) return null;
        boolean inTask = false;
        for (JsonObject st : MineRoutes.students(s, MineRoutes.task(s, p[0]))) inTask |= StubServer.s(st, "studentId").equals(p[2]);
        int index;
        try { index = Integer.parseInt(p[3]); } catch (NumberFormatException ex) { return null; }
        if (!inTask || index < 1 || index > card.get("pageCount").getAsInt()) return null;
        JsonObject d = new JsonObject();
        d.addProperty("publishId", p[0]);
        d.addProperty("resId", p[1]);
        d.addProperty("pageIndex", index);
        d.addProperty("pageCount", card.get("pageCount").getAsInt());
        d.addProperty("studentId", p[2]);
        return d;
    }

    /** Makes the uploaded pages the student's submission when each is a photo of that student's page i of this card. */
    static boolean take(StubServer s, String publishId, String resId, JsonArray answer) throws Exception {
        JsonObject card = null;
        for (JsonElement e : s.list("answerCards")) {
            JsonObject c = e.getAsJsonObject();
            if (StubServer.s(c, "taskId").equals(publishId) && StubServer.s(c, "resId").equals(resId)) card = c;
        }
        if (card == null || answer == null || answer.size() != card.get("pageCount").getAsInt()) return false;
        String student = null;
        JsonArray stored = new JsonArray();
        for (int i = 0; i < answer.size(); i++) {
            String url = answer.get(i).isJsonNull() ? "" : answer.get(i).getAsString();
            int at = url.lastIndexOf("qiniu-files/");
            String key = at < 0 ? "" : URLDecoder.decode(url.substring(at + "qiniu-files/".length()), "UTF-8");
            byte[] photo = s.uploads.get(key);
            String qr = photo == null ? null : readQr(photo);
            String id = qr == null || !qr.contains("ocr=") ? null : qr.substring(qr.indexOf("ocr=") + 4).split("&")[0];
            JsonObject page = page(s, id);
            if (page == null || !StubServer.s(page, "publishId").equals(publishId) || !StubServer.s(page, "resId").equals(resId)
                    || page.get("pageIndex").getAsInt() != i + 1 || (student != null && !student.equals(StubServer.s(page, "studentId")))) return false;
            student = StubServer.s(page, "studentId");
            stored.add("{h5}qiniu-files/" + key);
        }
        JsonArray submissions = card.getAsJsonArray("submissions");
        for (int i = submissions.size() - 1; i >= 0; i--)
            if (StubServer.s(submissions.get(i).getAsJsonObject(), "studentId").equals(student)) submissions.remove(i);
        JsonObject sub = new JsonObject();
        sub.addProperty("studentId", Long.parseLong(student));
        sub.add("answer", stored);
        sub.addProperty("newVerify", true);
        submissions.add(sub);
        return true;
    }

    /** The text of the QR code in a photo (read with the local, then the global threshold), or null. */
    static String readQr(byte[] photo) {
        try {
            BufferedImage img = javax.imageio.ImageIO.read(new ByteArrayInputStream(photo));
            if (img == null) return null;
            int[] px = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
            RGBLuminanceSource source = new RGBLuminanceSource(img.getWidth(), img.getHeight(), px);
            for (Binarizer b : new Binarizer[]{new HybridBinarizer(source), new GlobalHistogramBinarizer(source)}) {
                try {
                    return new QRCodeReader().decode(new BinaryBitmap(b), java.util.Map.of(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
                } catch (ReaderException ignored) {
                }
            }
        } catch (java.io.IOException ignored) {
        }
        return null;
    }
}
