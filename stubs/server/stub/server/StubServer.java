/*
 * The stand-in for the app's server (stubs/server, package stub.server), written from the app's calls alone: the
 * app's own backend (*.example hosts), WeChat's sign-in API (api.weixin.qq.com) and the Mindhit ad host, all on
 * 127.0.0.1 or -Dstub.address (names from stubs/hosts via -Djdk.net.hosts.file), HTTP on port stub.http.port (80) and HTTPS on
 * stub.https.port (443, key store target/stubs/server.p12 made by stubs/mkcert.sh; -1 turns HTTPS off).
 * Routes by path, whatever the host, and on cmd-style paths by the form field `cmd`. POST bodies are
 * application/x-www-form-urlencoded UTF-8; answers are JSON. Anything not known: {"result":-1}, logged to stderr.
 * State lives in memory (State), seeded from stubs/seed.json (-Dstub.seed) at each start.
 * Run alone: java -cp <out>:<gson.jar> stub.server.StubServer
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    /** One call as the server sees it. */
    static final class Req {
        final State state;
        final String method, host, path;
        final Map<String, String> params;
        /** File parts of a multipart/form-data body, by part name. */
        final Map<String, byte[]> files;

        Req(State state, String method, String host, String path, Map<String, String> params,
            Map<String, byte[]> files) {
            this.state = state;
            this.method = method;
            this.host = host;
            this.path = path;
            this.params = params;
            this.files = files;
        }

        /** A parameter, "" when absent. */
        String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }
    }

    /** A finished answer (status, content type, bytes); handlers may also return a JsonElement (sent as JSON). */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(JsonElement json, String type) {
            return new Reply(200, type, GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(int status, String title, String bodyHtml) {
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head>"
                    + "<body><h3>" + esc(title) + "</h3>" + bodyHtml + "</body></html>";
            return new Reply(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String JSON = "application/json; charset=utf-8";
    /** path -> cmd -> handler (the same cmd means different things on different paths). */
    private static final Map<String, Map<String, Handler>> CMDS = new HashMap<>();
    /** path -> handler, whatever the cmd. */
    private static final Map<String, Handler> PATHS = new HashMap<>();

    static {
        cmd("/cmd.jsp", "submit_device_info", Backend::submitDeviceInfo);
        cmd("/cmd.jsp", "load_config", Backend::loadConfig);
        cmd("/cmd.jsp", "login_wx", Backend::loginWx);
        cmd("/cmd.jsp", "0", Backend::loadConfig);
        cmd("/user_info.jsp", "0", Backend::loadConfig);
        cmd("/pay.jsp", "1", Backend::placeOrder);
        cmd("/pay.jsp", "2", Backend::placeOrder);
        cmd("/pay.jsp", "5", Backend::placeOrder);
        PATHS.put("/pay_order_verify.jsp", Backend::verifyOrder);
        PATHS.put("/mp/lmsq_config.txt", Backend::adsConfig);
        PATHS.put("/sns/oauth2/access_token", Backend::wxAccessToken);
        PATHS.put("/sns/userinfo", Backend::wxUserInfo);
        PATHS.put("/gapi", Backend::mindhitNoAd);
        Accounts.routes();
        Groups.routes();
        ShakeVip.routes();
        UserVoice.routes();
        Tasks.routes();
        Benefits.routes();
        Shop.routes();
    }

    static void path(String path, Handler h) {
        PATHS.put(path, h);
    }

    static void cmd(String path, String cmd, Handler h) {
        CMDS.computeIfAbsent(path, k -> new HashMap<>()).put(cmd, h);
    }

    private static HttpServer http;
    private static HttpsServer https;
    private static ExecutorService pool;
    private static volatile State state;

    private StubServer() {
    }

    /** Starts both listeners with a fresh state from the seed; does nothing when already running. */
    public static synchronized void start() {
        if (http != null) {
            return;
        }
        int httpPort = Integer.getInteger("stub.http.port", 80);
        int httpsPort = Integer.getInteger("stub.https.port", 443);
        try {
            state = State.load(Path.of(System.getProperty("stub.seed", "stubs/seed.json")));
            pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            InetAddress lo = InetAddress.getByName(System.getProperty("stub.address", "127.0.0.1"));
            http = HttpServer.create(new InetSocketAddress(lo, httpPort), 64);
            http.createContext("/", StubServer::serve);
            http.setExecutor(pool);
            if (httpsPort >= 0) {
                https = HttpsServer.create(new InetSocketAddress(lo, httpsPort), 64);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext(
                        System.getProperty("stub.keystore", "target/stubs/server.p12"))));
                https.createContext("/", StubServer::serve);
                https.setExecutor(pool);
                https.start();
            }
            http.start();
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("stub server could not start (ports " + httpPort + "/" + httpsPort
                    + "; key store made by stubs/mkcert.sh?): " + e, e);
        }
    }

    /** Stops both listeners; the state goes with them (the next start reads the seed again). */
    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
        }
        if (https != null) {
            https.stop(0);
        }
        if (pool != null) {
            pool.shutdownNow();
        }
        http = null;
        https = null;
        pool = null;
    }

    /** The server's memory (users, WeChat codes/tokens, orders), for test code. */
    public static State state() {
        return state;
    }

    /** Orders by out_trade_no; test code may set an order's {@code paid} flag here (nothing in the server does). */
    public static Map<String, State.Order> orders() {
        return state.orders;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.err.println("[stub-server] listening on 127.0.0.1 http " + Integer.getInteger("stub.http.port", 80)
                + ", https " + Integer.getInteger("stub.https.port", 443));
        new CountDownLatch(1).await();
    }

    private static SSLContext sslContext(String keyStore) throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void serve(HttpExchange ex) {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> params = new LinkedHashMap<>();
            form(ex.getRequestURI().getRawQuery(), params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, byte[]> files = new LinkedHashMap<>();
            if (body.length > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
                form(new String(body, StandardCharsets.UTF_8), params);
            } else if (type != null && type.startsWith("multipart/form-data")) {
                multipart(body, type.substring(type.indexOf("boundary=") + "boundary=".length()), params, files);
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            State s = state;
            Req r = new Req(s, ex.getRequestMethod(), host, ex.getRequestURI().getPath(),
                    Collections.unmodifiableMap(params), files);
            Object out;
            synchronized (s) {
                out = route(r);
            }
            if (Boolean.getBoolean("stub.verbose")) {
                System.err.println("[stub-server] " + r.method + " " + host + r.path + " " + params);
            }
            send(ex, out instanceof Reply ? (Reply) out : Reply.json((JsonElement) out, JSON));
        } catch (Throwable t) {
            t.printStackTrace();
            send(ex, new Reply(500, JSON, "{\"result\":-1}".getBytes(StandardCharsets.UTF_8)));
        } finally {
            ex.close();
        }
    }

    private static Object route(Req r) throws Exception {
        Map<String, Handler> byCmd = CMDS.get(r.path);
        Handler h = byCmd == null ? null : byCmd.get(r.p("cmd"));
        if (h == null) {
            h = PATHS.get(r.path);
        }
        if (h != null) {
            return h.handle(r);
        }
        if ("GET".equals(r.method) && r.path.startsWith("/img/") && r.path.endsWith(".png")) {
            return image(r);
        }
        if ("GET".equals(r.method) && r.state.files.containsKey(r.path)) {
            byte[] file = r.state.files.get(r.path);
            return new Reply(200, r.path.endsWith(".amr") ? "audio/amr" : "image/jpeg", file);
        }
        if ("GET".equals(r.method) && r.path.startsWith("/order/")) {
            return Backend.orderPage(r);
        }
        if ("GET".equals(r.method) && r.path.endsWith(".apk")) {
            return apk(r.path);
        }
        if ("GET".equals(r.method) && r.path.equals("/") && r.params.isEmpty()) {
            return Reply.html(200, r.host, "<p>" + esc(r.host) + " (stand-in server)</p>");
        }
        System.err.println("[stub-server] unknown call: " + r.method + " " + r.host + r.path
                + (r.params.containsKey("cmd") ? " cmd=" + r.p("cmd") : ""));
        return Backend.result(-1);
    }

    static void form(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** A multipart/form-data body: text parts (UTF-8) into params, parts with a filename into files. */
    private static void multipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("\\Q--" + boundary + "\\E")) {
            int head = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (head < 0 || !name.find() || name.start() > head) {
                continue;
            }
            String value = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, head).contains("filename=")) {
                files.put(name.group(1), bytes);
            } else {
                params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static void send(HttpExchange ex, Reply reply) {
        try {
            ex.getResponseHeaders().set("Content-Type", reply.type);
            boolean head = "HEAD".equals(ex.getRequestMethod());
            ex.sendResponseHeaders(reply.status, head ? -1 : reply.body.length);
            if (!head) {
                ex.getResponseBody().write(reply.body);
            }
        } catch (IOException e) {
            System.err.println("[stub-server] could not answer " + ex.getRequestURI() + ": " + e);
        }
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** /img/<name>.png: a solid PNG, colour and size from the seed's "images" (else from the name, 96x96). */
    private static Reply image(Req r) {
        String name = r.path.substring("/img/".length(), r.path.length() - ".png".length());
        JsonObject spec = r.state.seed.getAsJsonObject("images").getAsJsonObject(name);
        int rgb = spec != null ? Integer.parseInt(spec.get("color").getAsString(), 16) : (name.hashCode() & 0xFFFFFF);
        int w = spec != null ? spec.get("w").getAsInt() : 96;
        int h = spec != null ? spec.get("h").getAsInt() : 96;
        return new Reply(200, "image/png", png(w, h, rgb));
    }

    static byte[] png(int w, int h, int rgb) {
        byte[] row = new byte[1 + w * 3];
        for (int x = 0; x < w; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.writeBytes(row);
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) {
            idat.write(buf, 0, d.deflate(buf));
        }
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        byte[] ihdr = {(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
                (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        int n = data.length;
        out.writeBytes(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.writeBytes(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }

    /** *.apk (ad, plugin and lite-app downloads): a small zip standing in for the package. */
    private static Reply apk(String path) throws IOException {
        // Every path ending in .apk, whatever the host or query, gets the same kind of small zip
        // with one text entry naming the path; unlike a real Android package it holds no manifest
        // or code, so Android's package installer cannot install it.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("stand-in.txt"));
            zip.write(("stand-in package for " + path + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return new Reply(200, "application/vnd.android.package-archive", bytes.toByteArray());
    }
}
