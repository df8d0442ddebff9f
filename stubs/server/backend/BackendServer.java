// Stand-in for the app's backend (every api.*.example and file.*.example host, with its SMS gateway):
// one in-process HTTP(S) server over an in-memory store. Routes on the path only:
// /timestory/app/<path> answers the API over https only (plain http gets code 403), /timestory/<stored path>
// serves uploaded files on both.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {
    /** One API call: returns the reply's data (or a {@link Res}), or throws {@link Fail}. */
    interface Api {
        Object call(Req r) throws Exception;
    }

    static final Map<String, Api> ROUTES = new HashMap<>();
    static final Set<String> OPEN = new HashSet<>(); // paths that need no token
    static final Object LOCK = new Object();
    static final String STARTED = "backend.started";
    static final String SMS = "backend.sms";
    static final String VIP = "backend.vip";

    private BackendServer() {
    }

    /** Starts the servers on 127.0.0.1:80 and :443 once per JVM (whatever class loader asks). */
    public static void start() {
        synchronized (System.getProperties()) {
            if (System.getProperty(STARTED) != null) return;
            Store.load();
            AccountApi.register();
            ContentApi.register();
            RoomApi.register();
            final Throwable[] failed = new Throwable[1];
            // servers started from a daemon thread get daemon dispatcher threads, so the JVM can exit
            Thread t = new Thread(() -> {
                try {
                    ExecutorService pool = Executors.newCachedThreadPool(r -> {
                        Thread w = new Thread(r, "backend");
                        w.setDaemon(true);
                        return w;
                    });
                    HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
                    HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                    https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                    for (HttpServer s : new HttpServer[]{http, https}) {
                        s.createContext("/", BackendServer::serve);
                        s.setExecutor(pool);
                        s.start();
                    }
                } catch (Throwable e) {
                    failed[0] = e;
                }
            }, "backend-start");
            t.setDaemon(true);
            t.start();
            try {
                t.join();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            if (failed[0] != null) throw new IllegalStateException("backend server did not start", failed[0]);
            System.setProperty(STARTED, "true");
            System.getProperties().put(VIP, (Consumer<String>) BackendServer::vip);
            System.out.println("[backend] listening on 127.0.0.1:80 and :443");
        }
    }

    /** The SMS code last sent to this phone (what its owner reads), or null. */
    public static String smsCode(String phone) {
        return sms().get(phone);
    }

    /** Test hook: a month of VIP for the token's user, in the store of the running server. */
    @SuppressWarnings("unchecked")
    public static void makeVip(String token) {
        ((Consumer<String>) System.getProperties().get(VIP)).accept(token);
    }

    private static void vip(String token) {
        synchronized (LOCK) {
            Store.User u = Store.userByToken(token);
            u.vipStartTime = Store.now();
            u.vipEndTime = Store.time(new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
        }
    }

    /** Shared through the system properties so that every class loader sees the same codes. */
    @SuppressWarnings("unchecked")
    static Map<String, String> sms() {
        synchronized (System.getProperties()) {
            Object m = System.getProperties().get(SMS);
            if (m == null) System.getProperties().put(SMS, m = new ConcurrentHashMap<String, String>());
            return (Map<String, String>) m;
        }
    }

    private static SSLContext sslContext() throws Exception {
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/backend.jks"))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    static void on(String path, Api api) {
        ROUTES.put(path, api);
    }

    static void open(String path, Api api) {
        ROUTES.put(path, api);
        OPEN.add(path);
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] in = readAll(ex.getRequestBody());
            int status = 200;
            byte[] out;
            String type = "application/json;charset=utf-8";
            if (path.startsWith("/timestory/app/")) {
                JsonObject reply;
                if (!(ex instanceof HttpsExchange)) {
                    System.out.println("[backend] refused plain http: " + path);
                    reply = reply(403, "请使用https", null);
                } else {
                    synchronized (LOCK) {
                        reply = dispatch(path.substring("/timestory/app/".length()), ex, in);
                    }
                }
                if (reply.get("code").getAsInt() == 404) status = 404;
                out = reply.toString().getBytes(StandardCharsets.UTF_8);
            } else {
                Store.FileRec f = null;
                if (path.startsWith("/timestory/")) {
                    synchronized (LOCK) {
                        f = Store.FILES_BY_PATH.get(path.substring("/timestory".length()));
                    }
                }
                if (f == null) {
                    status = 404;
                    out = new byte[0];
                } else {
                    out = f.bytes;
                    type = f.type;
                }
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } finally {
            ex.close();
        }
    }

    private static JsonObject dispatch(String path, HttpExchange ex, byte[] in) {
        Api api = ROUTES.get(path);
        if (api == null) return reply(404, "接口不存在", null);
        Store.User me = Store.userByToken(ex.getRequestHeaders().getFirst("token"));
        if (me == null && !OPEN.contains(path)) return reply(401, "token失效，请重新登录", null);
        if (me != null) me.lastOnlineTime = Store.now();
        try {
            Req r = new Req(me, ex.getRequestHeaders().getFirst("Content-Type"), in);
            Object data = api.call(r);
            if (data instanceof Res) {
                Res res = (Res) data;
                return reply(res.code, res.msg, res.data);
            }
            return reply(200, "操作成功", data);
        } catch (Fail f) {
            return reply(f.code, f.getMessage(), null);
        } catch (Exception e) {
            e.printStackTrace();
            return reply(500, "参数错误", null);
        }
    }

    private static JsonObject reply(int code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", j(data));
        return o;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    // ---- JSON helpers ----

    static JsonElement j(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object o : (Collection<?>) v) a.add(j(o));
            return a;
        }
        throw new IllegalArgumentException("not JSON: " + v);
    }

    /** An object from key/value pairs. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], j(kv[i + 1]));
        return o;
    }

    static Res ok(Object data, String msg) {
        return new Res(200, msg, data);
    }

    /** A reply with its own code and msg. */
    static final class Res {
        final int code;
        final String msg;
        final Object data;

        Res(int code, String msg, Object data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }
    }

    /** A refused call: code 500 (unless given) with the msg the app shows. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(String msg) {
            this(500, msg);
        }

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** The request: its user (by token), JSON body or multipart form. */
    static final class Req {
        final Store.User me;
        final JsonObject body;
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();

        Req(Store.User me, String contentType, byte[] in) {
            this.me = me;
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                body = new JsonObject();
                multipart(contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", ""), in);
            } else {
                String s = new String(in, StandardCharsets.UTF_8).trim();
                JsonElement e = s.isEmpty() ? null : new JsonParser().parse(s);
                body = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            }
        }

        private void multipart(String boundary, byte[] in) {
            byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(in, sep, 0);
            while (pos >= 0) {
                int start = pos + sep.length + 2; // past CRLF
                int end = indexOf(in, sep, start);
                if (end < 0) break;
                int headEnd = indexOf(in, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headEnd > 0 && headEnd < end) {
                    String head = new String(in, start, headEnd - start, StandardCharsets.UTF_8);
                    byte[] value = java.util.Arrays.copyOfRange(in, headEnd + 4, end - 2); // before CRLF
                    String name = attr(head, "name");
                    String fileName = attr(head, "filename");
                    if (fileName != null) {
                        files.put(name, value);
                        fileNames.put(name, fileName);
                    } else if (name != null) {
                        body.addProperty(name, new String(value, StandardCharsets.UTF_8));
                    }
                }
                pos = end;
            }
        }

        private static String attr(String head, String key) {
            int i = head.indexOf(" " + key + "=\"");
            if (i < 0) i = head.indexOf(";" + key + "=\"");
            if (i < 0) return null;
            int s = i + key.length() + 3;
            return head.substring(s, head.indexOf('"', s));
        }

        private static int indexOf(byte[] a, byte[] b, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
                for (int k = 0; k < b.length; k++) if (a[i + k] != b[k]) continue outer;
                return i;
            }
            return -1;
        }

        /**
         * The first of these fields that is present, as text; null if none. The text "null" counts as absent:
         * the app's JSON reads a null it was given as that text and sends it back so.
         */
        String s(String... keys) {
            for (String k : keys) {
                JsonElement e = body.get(k);
                String v = e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
                if (v != null && !v.equals("null")) return v;
            }
            return null;
        }

        /** A text field that must not be empty. */
        String need(String key, String msg) {
            String v = s(key);
            if (v == null || v.trim().isEmpty()) throw new Fail(msg);
            return v.trim();
        }

        /** A whole number (sent as number or text); def when absent or not a number. */
        int i(String key, int def) {
            String v = s(key);
            try {
                return v == null ? def : new java.math.BigDecimal(v.trim()).intValueExact();
            } catch (RuntimeException e) {
                return def;
            }
        }

        /** An id (first present of these keys) that must be there. */
        long id(String... keys) {
            String v = s(keys);
            try {
                return Long.parseLong(v.trim());
            } catch (RuntimeException e) {
                throw new Fail("参数错误");
            }
        }

        /** A list of ids sent as a JSON array or as its text. */
        JsonArray arr(String key) {
            JsonElement e = body.get(key);
            if (e != null && e.isJsonPrimitive()) e = new JsonParser().parse(e.getAsString());
            return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        }
    }
}
