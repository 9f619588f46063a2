/*
 * Stand-in for the app's backend server (not available): the app API (OKUrls.app_domain,
 * "api/t_app/..."), the update check (upgrade domain, "appcenter-api/batchupdate"), the h5 pages
 * (h5 domain) and the Qiniu form upload, all on one loopback port. A small HTTP server on the
 * JDK's com.sun.net.httpserver with an in-memory store seeded from one data file (seed.json).
 * Every answer is worked out from that store: login checks the RSA-encrypted password, tokens are
 * issued and recorded, user info is the user of the request's token.
 *
 * Envelope: {"code":0,"message":"...","data":...}; code 0 is success (HttpClient, JsonCallback),
 * 310007 is an unknown or expired token (TokenInterceptor), 310006 a request with no token at all
 * (signed out, so no forced logout). Requests are {"uId":..,"data":{..}}
 * or flat JSON, with the token in the "token" header.
 *
 * Adding an endpoint is one line: server.on("api/t_app/x/y", r -> answerData) (throw Fail for a
 * non-zero code); raw answers (HTML, bytes, other envelopes) go through onRaw(prefix, handler).
 */
package server;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import javax.crypto.Cipher;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.zip.GZIPInputStream;

public final class StubServer {

    public static final int OK = 0, TOKEN_EXPIRED = 310007, NO_TOKEN = 310006, BAD_PASSWORD = 310002, NO_ACCOUNT = 310003,
            BAD_PARAM = 310001, UNDER_REVIEW = 310040, EXAMINE_FAILED = 310041;

    /** Business failure: answered as {"code":code,"message":message}. */
    public static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public final int code;
        public Fail(int code, String message) { super(message); this.code = code; }
    }

    /** One request: path without leading slash, parsed body, "data" object (the body when flat). */
    public final class Req {
        public final String method, path, query, token;
        public final Headers headers;
        public final byte[] body;
        public final JsonObject json, data;
        Req(HttpExchange ex, String path, byte[] body) {
            this.method = ex.getRequestMethod(); this.path = path; this.headers = ex.getRequestHeaders();
            String t = ex.getRequestURI().toString(); int q = t.indexOf('?');
            this.query = q < 0 ? null : t.substring(q + 1); this.body = body;
            this.token = headers.getFirst("token");
            JsonObject j = null;
            try { JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)); if (e.isJsonObject()) j = e.getAsJsonObject(); } catch (Exception ignored) { }
            this.json = j == null ? new JsonObject() : j;
            this.data = json.has("data") && json.get("data").isJsonObject() ? json.getAsJsonObject("data") : json;
        }
        /** A field of data, else of the outer body; null when absent. */
        public String str(String... names) {
            for (String n : names) for (JsonObject o : new JsonObject[]{data, json}) {
                JsonElement e = o.get(n);
                if (e != null && !e.isJsonNull() && !e.isJsonObject() && !e.isJsonArray()) return e.getAsString();
            }
            return null;
        }
        public int num(String name, int def) { String s = str(name); try { return s == null ? def : (int) Double.parseDouble(s); } catch (NumberFormatException e) { return def; } }
        /** The account of the token header; code 310006 without a token, 310007 for one not issued or expired. */
        public JsonObject user() {
            if (token == null || token.isEmpty()) throw new Fail(NO_TOKEN, "请先登录");
            String uid = tokens.get(token);
            JsonObject a = uid == null ? null : account(uid);
            if (a == null) throw new Fail(TOKEN_EXPIRED, "token invalid");
            return a;
        }
    }

    public interface Handler { Object handle(Req r) throws Exception; }

    /** Raw handler: writes its own answer. */
    public interface RawHandler { void handle(Req r, HttpExchange ex) throws Exception; }

    public final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /** The store: the seed file's JSON tree, changed in place by the handlers. */
    public final JsonObject db;
    /** Issued token -> uId. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Qiniu uploads: key -> bytes; issued upload tokens. */
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    public final Set<String> uploadTokens = ConcurrentHashMap.newKeySet();
    private final Map<String, Handler> api = new ConcurrentHashMap<>();
    private final Map<String, RawHandler> raw = new LinkedHashMap<>();
    private final KeyPair rsa;
    private HttpServer http;
    private ExecutorService pool;

    private StubServer(JsonObject seed) throws Exception {
        this.db = seed;
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        this.rsa = g.generateKeyPair();
        routes();
    }

    public static StubServer start(File seedFile) {
        try (Reader in = new InputStreamReader(new FileInputStream(seedFile), StandardCharsets.UTF_8)) {
            StubServer s = new StubServer(JsonParser.parseReader(in).getAsJsonObject());
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            s.pool = Executors.newFixedThreadPool(4);
            s.http.setExecutor(s.pool);
            s.http.createContext("/", s::serve);
            s.http.start();
            return s;
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start: " + e, e);
        }
    }

    public int port() { return http.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }
    public void stop() { http.stop(0); pool.shutdownNow(); }

    /** Adds (or replaces) an envelope endpoint; the handler's result becomes "data". */
    public StubServer on(String path, Handler h) { api.put(path, h); return this; }
    /** Adds a raw handler for every path starting with prefix. */
    public synchronized StubServer onRaw(String prefix, RawHandler h) { raw.put(prefix, h); return this; }

    // ---------------------------------------------------------------- endpoints

    private void routes() {
        on("api/t_app/user/encrypt_key", r -> Base64.getEncoder().encodeToString(rsa.getPublic().getEncoded()));
        on("api/t_app/user/login_account", r -> {
            String name = r.str("account", "loginName", "userName", "username", "phone", "mobile");
            String enc = r.str("pwd", "password", "passWord");
            if (name == null || enc == null) throw new Fail(BAD_PARAM, "请输入账号和密码");
            JsonObject a = accountByName(name);
            if (a == null) throw new Fail(NO_ACCOUNT, "账号不存在");
            if (!s(a, "password").equals(decryptPassword(enc))) throw new Fail(BAD_PASSWORD, "账号或密码错误");
            checkExamine(a);
            return accountBean(a, issueToken(a));
        });
        // BaseResponseWrapper<Void> (SplashFragment): the token is checked, and stays the one in use.
        on("api/t_app/user/refresh_token", r -> { r.user(); return null; });
        on("api/t_app/user/info", r -> accountBean(r.user(), r.token));
        // TeacherSettingActivity sign-out: the token stops being valid.
        on("api/t_app/user/logout", r -> { r.user(); tokens.remove(r.token); return null; });
        on("api/t_app/user/permission", r -> {
            JsonObject p = r.user().getAsJsonObject("permission");
            JsonObject d = new JsonObject();
            d.addProperty("answerCard", p != null && p.has("answerCard") && p.get("answerCard").getAsBoolean());
            return d;
        });
        on("api/t_app/user/agreement", r -> {
            // AgreementUpdateResponse: updateStatus (1 = newer than the client's), version, protocolInfo{title,content}
            JsonObject ag = db.getAsJsonObject("agreement");
            String cur = s(ag, "version"), have = r.str("version");
            boolean newer = have != null && !have.equals("0") && !have.isEmpty() && compareVersion(cur, have) > 0;
            JsonObject d = new JsonObject();
            d.addProperty("updateStatus", newer ? 1 : 0);
            d.addProperty("version", cur);
            d.addProperty("flag", s(ag, "flag"));
            if (r.num("needData", 1) == 1) {
                JsonObject info = new JsonObject();
                info.addProperty("title", s(ag, "title"));
                info.addProperty("content", s(ag, "content").replace("{h5}", baseUrl()));
                d.add("protocolInfo", info);
            }
            return d;
        });
        PrepareRoutes.install(this);
        TeachRoutes.install(this);
        EmotionRoutes.install(this);
        MineRoutes.install(this);
        AccountRoutes.install(this);
        MirrorRoutes.install(this);
        TaskRoutes.install(this);
        ReleaseRoutes.install(this);
        OcrRoutes.install(this);
        ViewerRoutes.install(this);
        onRaw("appcenter-api/batchupdate", (r, ex) -> send(ex, 200, "application/json;charset=utf-8", gson.toJson(batchUpdate(r)).getBytes(StandardCharsets.UTF_8)));
        onRaw("appcenter-api/apk/", (r, ex) -> send(ex, 200, "application/vnd.android.package-archive", apkBytes(r.path.substring("appcenter-api/apk/".length()))));
        onRaw("teacher-h5/", this::h5);
        onRaw("plusapi/pages/", this::h5);
        onRaw("qiniu-files/", (r, ex) -> {
            byte[] b = uploads.get(URLDecoder.decode(r.path.substring("qiniu-files/".length()), "UTF-8"));
            if (b == null) send(ex, 404, "text/plain", "no such file".getBytes()); else send(ex, 200, "application/octet-stream", b);
        });
    }

    /** UpdateResponseItem: {"data":{"apps":[Apps...]},"meta":{"ecode":0,"emsg":""}}; apps is empty when current. */
    private JsonObject batchUpdate(Req r) throws Exception {
        JsonObject u = db.getAsJsonObject("update");
        JsonArray out = new JsonArray();
        JsonArray apps = r.json.getAsJsonArray("apps");
        for (int i = 0; apps != null && i < apps.size(); i++) {
            JsonObject app = apps.get(i).getAsJsonObject();
            String pkg = s(app, "pkgname");
            if (!pkg.equals(s(u, "pkgname")) || app.get("vcode").getAsInt() >= u.get("vcode").getAsInt()) continue;
            String file = pkg + "-" + u.get("vcode").getAsInt() + ".apk";
            byte[] apk = apkBytes(file);
            JsonObject a = new JsonObject();
            for (String k : new String[]{"vname", "title", "name", "desc", "time", "minRomVer", "icon"}) if (u.has(k)) a.add(k, u.get(k));
            a.addProperty("app", pkg);
            a.addProperty("vcode", u.get("vcode").getAsInt());
            a.addProperty("type", u.has("type") ? u.get("type").getAsInt() : 1);
            a.addProperty("url", baseUrl() + "appcenter-api/apk/" + file);
            a.addProperty("size", String.valueOf(apk.length));
            a.addProperty("md5", hex(MessageDigest.getInstance("MD5").digest(apk)));
            a.add("permissions", new JsonArray());
            out.add(a);
        }
        JsonObject data = new JsonObject(), meta = new JsonObject(), res = new JsonObject();
        data.add("apps", out);
        meta.addProperty("ecode", 0);
        meta.addProperty("emsg", "");
        res.add("data", data);
        res.add("meta", meta);
        return res;
    }

    private byte[] apkBytes(String file) { return ("stand-in apk " + file + "\n").getBytes(StandardCharsets.UTF_8); }

    private void h5(Req r, HttpExchange ex) throws IOException {
        String title = r.path.substring(r.path.lastIndexOf('/') + 1);
        if (r.path.startsWith("plusapi/pages/useragreement")) title = s(db.getAsJsonObject("agreement"), "title");
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1><p>" + esc(r.path) + (r.query == null ? "" : "?" + esc(r.query)) + "</p></body></html>";
        send(ex, 200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** Qiniu form upload (multipart fields token, key, file): answers {"key":..,"hash":..}. */
    private void qiniuUpload(Req r, HttpExchange ex) throws Exception {
        Map<String, byte[]> parts = multipart(r.headers.getFirst("Content-Type"), r.body);
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : null;
        byte[] file = parts.get("file");
        JsonObject res = new JsonObject();
        // Any token this stub issued is accepted, with no check of its signature or of the
        // policy's deadline. Qiniu itself verifies the signature against the secret key and
        // refuses a token past its deadline.
        if (token == null || !uploadTokens.contains(token)) { res.addProperty("error", "bad token"); sendJson(ex, 401, res); return; }
        if (file == null) { res.addProperty("error", "file is empty"); sendJson(ex, 400, res); return; }
        String hash = qiniuEtag(file);
        String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : hash;
        uploads.put(key, file);
        res.addProperty("key", key);
        res.addProperty("hash", hash);
        sendJson(ex, 200, res);
    }

    /** A Qiniu-format upload token (ak:sign:base64url(policy)) that the form upload accepts. */
    public String issueUploadToken(String bucket) {
        String policy = "{\"scope\":\"" + bucket + "\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
        Base64.Encoder b = Base64.getUrlEncoder();
        // The middle part is a random UUID rather than a signature. In a Qiniu token, that part is
        // the url-safe base64 of an HMAC-SHA1 of the encoded policy, made with the secret key.
        String t = "stubak:" + b.encodeToString(UUID.randomUUID().toString().getBytes()) + ":" + b.encodeToString(policy.getBytes(StandardCharsets.UTF_8));
        uploadTokens.add(t);
        return t;
    }

    // ---------------------------------------------------------------- store helpers

    public JsonArray list(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    public JsonObject account(String uid) {
        for (JsonElement e : list("accounts")) if (uid.equals(s(e.getAsJsonObject(), "uId"))) return e.getAsJsonObject();
        return null;
    }

    public JsonObject accountByName(String name) {
        for (JsonElement e : list("accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (name.equals(s(a, "account")) || name.equals(s(a, "phone"))) return a;
        }
        return null;
    }

    public String issueToken(JsonObject account) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, s(account, "uId"));
        return t;
    }

    /** Login refusals for registrations still under review (310040) or rejected (310041). */
    public void checkExamine(JsonObject a) {
        String st = s(a, "examineStatus");
        if (st.equals("review")) throw new Fail(UNDER_REVIEW, "账号审核中");
        if (st.equals("rejected")) throw new Fail(EXAMINE_FAILED, "账号审核未通过");
    }

    /** AccountBean of an account, carrying token. */
    public JsonObject accountBean(JsonObject a, String token) {
        JsonObject b = new JsonObject();
        for (String k : new String[]{"uId", "name", "phone", "orgId", "orgName", "headUrl", "stageId", "stageName",
                "subjectId", "subjectName", "roleType", "role", "isWeakPassword", "isInBindPhoneInterval"})
            if (a.has(k)) b.add(k, a.get(k));
        b.addProperty("token", token);
        return b;
    }

    /** Base64 (standard or url-safe, line breaks allowed) RSA ciphertext made with the encrypt_key key. */
    public String decryptPassword(String enc) {
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(enc.replace('-', '+').replace('_', '/'));
        } catch (IllegalArgumentException e) { throw new Fail(BAD_PASSWORD, "账号或密码错误"); }
        for (String alg : new String[]{"RSA/ECB/PKCS1Padding", "RSA/ECB/OAEPWithSHA-1AndMGF1Padding", "RSA/ECB/NoPadding"}) {
            try {
                Cipher c = Cipher.getInstance(alg);
                c.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
                byte[] p = c.doFinal(bytes);
                int i = 0;
                if (alg.endsWith("NoPadding")) while (i < p.length && p[i] == 0) i++;
                return new String(p, i, p.length - i, StandardCharsets.UTF_8);
            } catch (GeneralSecurityException ignored) { }
        }
        throw new Fail(BAD_PASSWORD, "账号或密码错误");
    }

    /** Encrypts as the app's PasswordUtils does (RSA/ECB/PKCS1Padding, base64): for tests and curl. */
    public String encryptPassword(String plain) throws GeneralSecurityException {
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.ENCRYPT_MODE, rsa.getPublic());
        return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    public static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int compareVersion(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) return Long.compare(p, q);
        }
        return 0;
    }

    private static long parse(String s) { try { return Long.parseLong(s.trim()); } catch (NumberFormatException e) { return 0; } }

    // ---------------------------------------------------------------- HTTP plumbing

    private void serve(HttpExchange ex) throws IOException {
        try {
            // The raw target: getPath() would read "//api/..." (the app builds some URLs so) as a host.
            String target = ex.getRequestURI().toString().split("[?#]", 2)[0];
            String path = URLDecoder.decode(target.replace("+", "%2B"), "UTF-8").replaceAll("/+", "/").replaceFirst("^/", "");
            byte[] body = readBody(ex);
            Req r = new Req(ex, path, body);
            String ct = r.headers.getFirst("Content-Type");
            if ("POST".equals(r.method) && ct != null && ct.startsWith("multipart/form-data")
                    && (path.isEmpty() || path.startsWith("qiniu"))) { qiniuUpload(r, ex); return; }
            RawHandler rh = null;
            synchronized (this) {
                String best = null;   // the longest matching prefix wins
                for (String k : raw.keySet()) if (path.startsWith(k) && (best == null || k.length() > best.length())) best = k;
                if (best != null) rh = raw.get(best);
            }
            if (rh != null) { synchronized (db) { rh.handle(r, ex); } return; }
            Handler h = api.get(path);
            JsonObject res = new JsonObject();
            if (h == null) {
                System.err.println("StubServer: no handler for " + r.method + " /" + path);
                res.addProperty("code", 404);
                res.addProperty("message", "no stand-in handler for /" + path);
                sendJson(ex, 404, res);
                return;
            }
            try {
                Object data;
                synchronized (db) { data = h.handle(r); }
                res.addProperty("code", OK);
                res.addProperty("message", "success");
                if (data != null) res.add("data", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
            } catch (Fail f) {
                res.addProperty("code", f.code);
                res.addProperty("message", f.getMessage());
            }
            sendJson(ex, 200, res);
        } catch (Exception e) {
            e.printStackTrace();
            JsonObject res = new JsonObject();
            res.addProperty("code", 500);
            res.addProperty("message", String.valueOf(e));
            sendJson(ex, 500, res);
        } finally {
            ex.close();
        }
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
        return in.readAllBytes();
    }

    private void sendJson(HttpExchange ex, int status, JsonObject o) throws IOException {
        send(ex, status, "application/json;charset=utf-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    /** Parts of a multipart/form-data body by field name. */
    static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        int bi = contentType.indexOf("boundary=");
        if (bi < 0) return parts;
        String boundary = contentType.substring(bi + 9).split(";")[0].replace("\"", "").trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (m.find()) parts.put(m.group(1), Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2)));
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Qiniu's etag: url-safe base64 of 0x16+sha1 (one 4 MB block) or 0x96+sha1(block sha1s). */
    static String qiniuEtag(byte[] data) throws NoSuchAlgorithmException {
        int block = 4 << 20;
        byte[] out;
        if (data.length <= block) {
            byte[] h = MessageDigest.getInstance("SHA-1").digest(data);
            out = new byte[21]; out[0] = 0x16; System.arraycopy(h, 0, out, 1, 20);
        } else {
            MessageDigest all = MessageDigest.getInstance("SHA-1");
            for (int i = 0; i < data.length; i += block)
                all.update(MessageDigest.getInstance("SHA-1").digest(Arrays.copyOfRange(data, i, Math.min(data.length, i + block))));
            out = new byte[21]; out[0] = (byte) 0x96; System.arraycopy(all.digest(), 0, out, 1, 20);
        }
        return Base64.getUrlEncoder().encodeToString(out);
    }

    private static String hex(byte[] b) { StringBuilder s = new StringBuilder(); for (byte x : b) s.append(String.format("%02x", x)); return s.toString(); }

    private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    public static void main(String[] args) throws Exception {
        StubServer s = start(new File(args.length > 0 ? args[0] : "stubs/server/seed.json"));
        System.out.println(s.baseUrl());
        System.out.flush();
        Thread.currentThread().join();
    }
}
