// Stands in for the app's backend server (which cannot be had) and for Qiniu's upload host: a JDK HttpServer on
// 127.0.0.1 at NetConstants.SERVER_HOST's port. It decodes the requests URIUtil builds (GET PATH?param=Base64 of
// {head, body}, body AES with NetConstants.AES_KEY), answers Result JSON computed by Backend, takes multipart uploads
// at POST /, and serves the stored files (/files/<key>), the payment links (/pay/<receivableNo>) and the rules page.
package backend;

import com.brabevel.mobile.doctorclient.net.NetConstants;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Runs one HTTP server per JVM, shared through start(). Its handler threads and the test-facing
 * methods all lock the same Backend object, so the clock, SMS codes, feedback and stored files are
 * read and changed one call at a time. If the port is taken, the constructor requests the stop
 * path for this process id and retries every 100 ms, giving up with the bind error on the 21st
 * failure. API replies carry status, msg and data on success. On a Fail they carry its status and
 * message, with HTTP 200 unless that status is 404.
 */
public class Server {
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final String STOP = "/stand-in/stop?pid=" + ProcessHandle.current().pid();
    private static Server instance;

    private final Backend backend = new Backend();
    private final Gson gson = new Gson();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend-stand-in");
        t.setDaemon(true);
        return t;
    });

    private Server() throws IOException {
        String host = NetConstants.SERVER_HOST;
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", Integer.parseInt(host.substring(host.lastIndexOf(':') + 1)));
        HttpServer created = null;
        for (int tries = 0; created == null; tries++) {
            try {
                created = HttpServer.create(address, 0);
            } catch (BindException e) {
                // the port may be held by a stand-in of this JVM started by another class loader (another Robolectric
                // sandbox): ask it to stop, then try again
                if (tries == 20) throw e;
                try {
                    new URL(NetConstants.SERVER + STOP).openStream().close();
                } catch (IOException ignored) {
                }
                try { Thread.sleep(100); } catch (InterruptedException ie) { throw e; }
            }
        }
        http = created;
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts the server with fresh seeded state, or returns the one already running in this JVM. */
    public static synchronized Server start() throws IOException {
        if (instance == null) instance = new Server();
        return instance;
    }

    public void stop() {
        synchronized (Server.class) {
            if (instance == this) instance = null;
        }
        http.stop(0);
        pool.shutdownNow();
    }

    /** The server's clock in epoch seconds: the wall clock moved forward by every advance(). */
    public long now() {
        synchronized (backend) { return backend.now(); }
    }

    /** Moves the server's clock forward: orders arrive and bidding ends by this clock. */
    public void advance(long seconds) {
        synchronized (backend) { backend.advance(seconds); }
    }

    /** The last SMS code sent to phone (what the SMS gateway would deliver to it), or null. */
    public String lastSmsCode(String phone) {
        synchronized (backend) { return backend.lastSmsCode(phone); }
    }

    /** The feedback kept so far, oldest first: uid, content and feederTel of each. */
    public List<Map<String, String>> feedback() {
        synchronized (backend) { return new ArrayList<>(backend.feedback); }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Backend stand-in listening on " + NetConstants.SERVER + " (seed users 13800000001..3 / 123456)");
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (STOP.equals(path + "?" + ex.getRequestURI().getQuery())) {
                html(ex, 200, "stopping");
                new Thread(this::stop).start();
            } else if ("POST".equals(ex.getRequestMethod()) && "/".equals(path)) {
                upload(ex);
            } else if (path.startsWith("/files/")) {
                byte[] file;
                synchronized (backend) { file = backend.files.get(path.substring(7)); }
                if (file == null) send(ex, 404, "text/plain; charset=utf-8", "文件不存在".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, file.length > 3 && file[1] == 'P' && file[2] == 'N' ? "image/png"
                        : file.length > 1 && file[0] == (byte) 0xFF && file[1] == (byte) 0xD8 ? "image/jpeg" : "application/octet-stream", file);
            } else if (path.startsWith("/pay/")) {
                Backend.Receivable r;
                synchronized (backend) { r = backend.pay(path.substring(5), backend.now()); }
                html(ex, r == null ? 404 : 200, r == null ? "收款单不存在" : "支付成功：向收款方付款 " + r.money + " 元（单号 " + r.no + "）");
            } else if ("/rules".equals(path)) {
                send(ex, 200, "text/html; charset=utf-8", backend.rulesHtml().getBytes(StandardCharsets.UTF_8));
            } else {
                api(ex, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", "服务器错误".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path) throws IOException {
        Map<String, Object> result = new LinkedHashMap<>();
        int code = 200;
        try {
            JsonObject[] request = decode(ex.getRequestURI().getQuery());
            Object data;
            synchronized (backend) { data = backend.call(path, request[0], request[1]); }
            result.put("status", 0);
            result.put("msg", "成功");
            result.put("data", data);
        } catch (Backend.Fail f) {
            if (f.status == 404) code = 404;
            result.put("status", f.status);
            result.put("msg", f.getMessage());
        }
        send(ex, code, "application/json; charset=utf-8", gson.toJson(result).getBytes(StandardCharsets.UTF_8));
    }

    /** {head, body} of "param=" + Base64(JSON {head, body: Base64(AES(JSON body))}), or Fail 请求无法解析. */
    static JsonObject[] decode(String query) {
        try {
            if (!query.startsWith("param=")) throw new IllegalArgumentException();
            JsonObject outer = JsonParser.parseString(new String(Base64.getMimeDecoder().decode(query.substring("param=".length())),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            if (!outer.get("head").isJsonObject()) throw new IllegalArgumentException();
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(NetConstants.AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            String body = new String(c.doFinal(Base64.getMimeDecoder().decode(outer.get("body").getAsString())), StandardCharsets.UTF_8);
            return new JsonObject[]{outer.getAsJsonObject("head"), JsonParser.parseString(body).getAsJsonObject()};
        } catch (Exception e) {
            throw new Backend.Fail(1, "请求无法解析");
        }
    }

    /** Qiniu form upload: multipart fields file, crc32, key, token; answers {"key","hash"} as the upload host does. */
    private void upload(HttpExchange ex) throws Exception {
        Map<String, byte[]> parts = multipart(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes());
        byte[] file = parts.get("file");
        String token = text(parts.get("token")), crc = text(parts.get("crc32")), key = text(parts.get("key"));
        Map<String, Object> answer = new LinkedHashMap<>();
        int code = 200;
        synchronized (backend) {
            CRC32 sum = new CRC32();
            if (file != null) sum.update(file);
            if (file == null) { code = 400; answer.put("error", "file not specified"); }
            else if (!backend.validUploadToken(token)) { code = 401; answer.put("error", "bad token"); }
            else if (crc != null && !crc.equals(String.valueOf(sum.getValue()))) { code = 406; answer.put("error", "crc32 not match"); }
            else {
                String hash = Base64.getUrlEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(file));
                if (key == null) key = hash;
                backend.files.put(key, file);
                answer.put("key", key);
                answer.put("hash", hash);
            }
        }
        ex.getResponseHeaders().add("X-Reqid", UUID.randomUUID().toString().replace("-", ""));
        send(ex, code, "application/json", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    /** The parts of a multipart/form-data body by field name. */
    static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) return parts;
        String boundary = "--" + contentType.substring(at + 9).split(";")[0].replace("\"", "").trim();
        String s = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
        for (int p = s.indexOf(boundary); p >= 0; ) {
            int next = s.indexOf("\r\n" + boundary, p + boundary.length());
            if (next < 0) break;
            String part = s.substring(Math.min(next, p + boundary.length() + 2), next);
            int split = part.indexOf("\r\n\r\n");
            Matcher m = PART_NAME.matcher(split < 0 ? "" : part.substring(0, split));
            if (m.find()) parts.put(m.group(1), part.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1));
            p = next + 2;
        }
        return parts;
    }

    private static String text(byte[] b) {
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }

    private static void html(HttpExchange ex, int code, String text) throws IOException {
        send(ex, code, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><p>"
                + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }
}
