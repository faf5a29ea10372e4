// Stands in for the app's web server (http://test.photoapp.example/): a local JDK HttpServer reached as the JVM's HTTP proxy.
package com.cydanex.meitu.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app posts to http://test.photoapp.example/v1/&lt;path&gt;; with http.proxyHost/http.proxyPort pointing
 * here, those requests (and Glide's image loads) arrive in absolute form and are routed on the path:
 * /v1/... API calls and web pages, /img/... placeholder and uploaded images, /h5/... detail pages.
 * Request: form field "params" = RSA-encrypted JSON of a String map, or multipart with "params" and
 * a file part; "?accessToken=" names the session. Reply: {"code","msg","data"}, data the encrypted JSON.
 */
public final class FakeServer implements AutoCloseable {
    public static final String HOST = "test.photoapp.example";
    public static final String BASE = "http://" + HOST + "/";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String PRIVATE_KEY =
            "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBAML0cmy+wa3nXVT7bQuepxYoGHECq/zmNhM+si/voej0WnpARuUeSPZCM6L2CNBgMJNbRAEFh1NfMw2HcYFA3fgbohlXJRwXrJQs8X3VmstJu53N+2uF3QDN003w+ItaWmkVjHh+Z6zaho7frEAA16d3Feok9c/wvjoXT6O7HprfAgMBAAECgYBj6YlW5/A0otU3P1+kS9vPxB66lCb2hjkCZehGHuZ4j/pqmtR6ianU4xq5kqPzvshGTMiuSVoQRULR1S87kbXvkvKAW3cuNqwXJmVirQqwrouKDyo2pLI7KEKDtyLZNmKScX5p2+Tx1AU7FgezIqsIBwfS492hqueMqzS4373K2QJBAPGO77vJZHyu1UUgierUmhwE+FDMldUjgowQtrcYNtR1xEffFMvDnEd3CzJCuWcaiMTTHPDJxD9VV6/SK9RcYdMCQQDOnD3njSAcm8oHqhpZ/8sr7aB9wKUdtHDgZEDjAv/+SMKPJ7hE5p9EIHMa7TuNMwTu+plYmemmKmUXxrr6o69FAkAYfRkovH4HdeIBJA9XUz5cYNSbvGHkPblaYcdkQHwuhdHkR2VgUvBg/lyQN9t77GC5M33Xm1zd3tUI6hGvcb4pAkEAimXmocDLDd7dihzL4hWShy56H0J4WFmScv006dwMls0uZq54pM7HSN9ju1nGVmMinuKG7e7LsF8dsLuSbGpQ8QJAEmwnesrWV92pN489T/5gY3IUywjV7FQ6Xcv1QI+YeU9Nzp7P8VXc1ROjzXybWGVVzH3t/I0WEbBgD1fkiKXU5w==";

    private final HttpServer http;
    private final State state;
    private final Api api;
    private final Map<String, byte[]> pngs = new ConcurrentHashMap<>();
    /** Every request seen: "METHOD path", for tests that check what the app asked for. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    /** A server over the seeded state, started on 127.0.0.1 and a free port. */
    public static FakeServer start() throws IOException { return new FakeServer(State.seeded()); }

    public FakeServer(State state) throws IOException {
        System.setProperty("java.awt.headless", "true");
        this.state = state;
        this.api = new Api(state);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() { return http.getAddress().getPort(); }
    public State state() { return state; }
    public String lastSmsCode(String mobile) { synchronized (state) { return state.smsCodes.get(mobile); } }

    /** Routes every plain-http request of this JVM through this server. */
    public FakeServer installAsHttpProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    @Override public void close() {
        http.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    public static String img(String name) { return BASE + "img/" + name + ".png"; }

    // ---- one exchange
    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            requests.add(ex.getRequestMethod() + " " + path);
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            if (path.startsWith("/img/")) {
                String name = path.substring(5);
                byte[] up;
                synchronized (state) { up = state.uploads.get(name); }
                if (up != null) send(ex, 200, "image/jpeg", up);
                else send(ex, 200, "image/png", pngs.computeIfAbsent(name, FakeServer::png));
                return;
            }
            String route = path.startsWith("/v1/") ? path.substring(4) : path.substring(1);
            String page;
            synchronized (state) { page = api.page(route, query); }
            if (page != null) { send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8)); return; }
            Api.Req req = new Api.Req();
            req.token = query.get("accessToken");
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            String params;
            if (type.startsWith("multipart/")) {
                Map<String, byte[]> parts = multipart(body, type.substring(type.indexOf("boundary=") + 9));
                byte[] p = parts.remove("params");
                params = p == null ? null : new String(p, StandardCharsets.UTF_8);
                if (!parts.isEmpty()) req.file = parts.values().iterator().next();
            } else {
                params = form(new String(body, StandardCharsets.UTF_8)).get("params");
            }
            if (params != null) req.p.putAll(GSON.fromJson(decrypt(params), new TypeToken<Map<String, String>>() {}.getType()));
            Map<String, Object> reply = new LinkedHashMap<>();
            int status = 200;
            try {
                Object data;
                synchronized (state) { data = api.call(route, req); }
                reply.put("code", 200);
                reply.put("msg", "success");
                reply.put("data", data == null ? null : encrypt(GSON.toJson(data)));
            } catch (Api.Fail f) {
                reply.put("code", f.code);
                reply.put("msg", f.getMessage());
                if (f.code == 404) status = 404;
            }
            send(ex, status, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            String json = GSON.toJson(State.m("code", 500, "msg", "服务器错误"));
            send(ex, 500, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    /** Parts of a multipart/form-data body by field name. */
    static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        byte[] delim = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length + 2;                          // after delimiter and CRLF
            int next = indexOf(body, delim, start);
            if (next < 0 || start >= body.length) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int n = head.indexOf("name=\"");
            String name = head.substring(n + 6, head.indexOf('"', n + 6));
            parts.put(name, Arrays.copyOfRange(body, headEnd + 4, next - 2)); // content ends with CRLF
            at = next;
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

    // ---- RSA in blocks (see HELPERS.md wire format)
    private static Key privateKey() throws Exception {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
    }

    public static String encrypt(String plain) throws Exception {
        return Base64.getEncoder().encodeToString(blocks(Cipher.ENCRYPT_MODE, plain.getBytes(StandardCharsets.UTF_8), 117));
    }

    public static String decrypt(String b64) throws Exception {
        return new String(blocks(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(b64.trim()), 128), StandardCharsets.UTF_8);
    }

    private static byte[] blocks(int mode, byte[] in, int size) throws Exception {
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(mode, privateKey());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < in.length; i += size) out.write(c.doFinal(in, i, Math.min(size, in.length - i)));
        return out.toByteArray();
    }

    // ---- placeholder images: a solid shape on a solid ground, colours from the name
    static byte[] png(String name) {
        Random r = new Random(name.hashCode());
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(r.nextInt(0xFFFFFF)));
        g.fillRect(0, 0, 320, 240);
        g.setColor(new Color(r.nextInt(0xFFFFFF)));
        if (r.nextBoolean()) g.fillOval(100, 60, 120, 120); else g.fillRect(90, 60, 140, 120);
        g.dispose();
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ImageIO.write(img, "png", bos);
            return bos.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
