/*
 * Stand-in for the app's server, which can't be had. One program answers for every host name the
 * code names: the API hosts (open2.api.example, open2.service.example, api.example,
 * open2.app-host.example, open2.appsite.example, open2.api-host.example, open2.modelshow.example and
 * open2.appserver.example; the first three and the last also over https), Alibaba OSS (<bucket>.oss-cn-hangzhou.aliyuncs.com, PUT/GET of
 * objects), the resource host (resource1.<any host>/<key> serves a stored object) and the web pages
 * (www.appsite.example: the about page, product pages, the download page).
 *
 * How the app reaches it: the JVM's http.proxyHost/http.proxyPort and https.proxyHost/https.proxyPort
 * point at one local port. A plain request (absolute URI) goes to an internal HTTP server; a CONNECT
 * is answered "200 Connection established" and tunnelled to an internal HTTPS server that speaks TLS
 * with the key in javax.net.ssl.trustStore (the JKS made by keytool at build time). Both route by
 * path, whatever the host.
 *
 * It keeps what the app sends in memory (users, articles, likes, chat sessions and messages, shares,
 * OSS objects); what the app never creates comes from the seed directory (System property stub.seed,
 * default stubs/seed): users.json, articles.json, banners.json, version.json, chats.json,
 * contacts.json, follows.json, orders.json, products.json, models.json and the objects under
 * oss/<bucket>/<key>. Every answer is {"error":0,"data":...} or {"error":1,"desc":"..."}
 * (version.json excepted). Plain JDK (com.sun.net.httpserver) plus org.json; no android.* classes.
 *
 * Start: StubServer.startForApp() (once per JVM, returns the port), or main() from a shell.
 */
package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Keeps every user, article, chat, model and stored object in one in-memory store, filled from the
 * seed directory when it is built and changed only through route(), which serve() calls under the
 * server's lock so handlers run one at a time. Where it answers for Alibaba OSS it checks and
 * returns less than OSS does, as noted at those lines.
 */
public class StubServer {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    // ---------------------------------------------------------------- start

    /**
     * Starts the server once per JVM (the port is kept in System property "stub.server.port", so a
     * second call, even from another class loader, reuses it) and points http(s).proxyHost/Port at it.
     *
     * @return the proxy port
     */
    public static synchronized int startForApp() {
        String running = System.getProperty("stub.server.port");
        if (running != null && running.length() > 0) {
            return Integer.parseInt(running);
        }
        try {
            StubServer server = new StubServer(new File(System.getProperty("stub.seed", "stubs/seed")));
            int port = server.start(0);
            String p = String.valueOf(port);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", p);
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", p);
            System.setProperty("stub.server.port", p);
            return port;
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    // ---------------------------------------------------------------- state

    private final File seedDir;
    private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    private final List<JSONObject> articles = new ArrayList<JSONObject>();
    private JSONArray banners = new JSONArray();
    private JSONObject version = new JSONObject();
    private final List<JSONObject> sessions = new ArrayList<JSONObject>();
    private final Map<String, List<String>> contacts = new LinkedHashMap<String, List<String>>();
    private final List<String[]> follows = new ArrayList<String[]>();
    private final List<JSONObject> orders = new ArrayList<JSONObject>();
    private JSONArray products = new JSONArray();
    private final List<JSONObject> models = new ArrayList<JSONObject>();
    /** "bucket/key" -> object */
    private final Map<String, StoredObject> objects = new HashMap<String, StoredObject>();
    /** key -> the object last stored under that key in any bucket (for resource1.<host>/<key>) */
    private final Map<String, StoredObject> objectsByKey = new HashMap<String, StoredObject>();
    /** ids of created users, articles, sessions and messages (seed ids stay below) */
    private int nextId = 10001;
    /** creation order of articles, to sort equal times */
    private int nextSeq = 1;

    private static class StoredObject {
        final byte[] data;
        final String contentType;

        StoredObject(byte[] data, String contentType) {
            this.data = data;
            this.contentType = contentType;
        }
    }

    private static class Reply {
        int status = 200;
        String contentType = "application/json; charset=utf-8";
        byte[] body = new byte[0];
        final Map<String, String> headers = new LinkedHashMap<String, String>();
    }

    public StubServer(File seedDir) throws Exception {
        this.seedDir = seedDir;
        loadSeed();
    }

    // ---------------------------------------------------------------- seed

    private void loadSeed() throws Exception {
        File oss = new File(seedDir, "oss");
        File[] buckets = oss.listFiles();
        if (buckets != null) {
            for (File bucket : buckets) {
                if (bucket.isDirectory()) {
                    loadObjects(bucket.getName(), bucket, "");
                }
            }
        }
        JSONArray a = readSeedArray("users.json");
        for (int i = 0; i < a.length(); i++) {
            JSONObject u = a.getJSONObject(i);
            users.put(u.getString("phone"), u);
        }
        a = readSeedArray("articles.json");
        for (int i = 0; i < a.length(); i++) {
            JSONObject art = a.getJSONObject(i);
            normalizeArticle(art);
            articles.add(art);
        }
        banners = readSeedArray("banners.json");
        File v = new File(seedDir, "version.json");
        if (v.isFile()) {
            version = new JSONObject(new String(readFile(v), UTF8));
        }
        a = readSeedArray("chats.json");
        for (int i = 0; i < a.length(); i++) {
            sessions.add(a.getJSONObject(i));
        }
        File c = new File(seedDir, "contacts.json");
        if (c.isFile()) {
            JSONObject cj = new JSONObject(new String(readFile(c), UTF8));
            JSONArray names = cj.names();
            for (int i = 0; names != null && i < names.length(); i++) {
                String phone = names.getString(i);
                contacts.put(phone, toStringList(cj.getJSONArray(phone)));
            }
        }
        a = readSeedArray("follows.json");
        for (int i = 0; i < a.length(); i++) {
            JSONObject f = a.getJSONObject(i);
            follows.add(new String[]{f.getString("follower"), f.getString("followee")});
        }
        a = readSeedArray("orders.json");
        for (int i = 0; i < a.length(); i++) {
            orders.add(a.getJSONObject(i));
        }
        products = readSeedArray("products.json");
        a = readSeedArray("models.json");
        for (int i = 0; i < a.length(); i++) {
            JSONObject m = a.getJSONObject(i);
            if (m.optString("etag").length() == 0) {
                StoredObject o = objects.get(m.optString("bucket") + "/" + m.optString("key"));
                m.put("etag", o == null ? "" : md5Hex(o.data));
            }
            models.add(m);
        }
    }

    private void loadObjects(String bucket, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                loadObjects(bucket, f, prefix + f.getName() + "/");
            } else {
                putObject(bucket, prefix + f.getName(), readFile(f), guessType(f.getName()));
            }
        }
    }

    private JSONArray readSeedArray(String name) throws Exception {
        File f = new File(seedDir, name);
        if (!f.isFile()) {
            System.out.println("[stub] no seed file " + f);
            return new JSONArray();
        }
        return new JSONArray(new String(readFile(f), UTF8));
    }

    private void putObject(String bucket, String key, byte[] data, String type) {
        StoredObject o = new StoredObject(data, type);
        objects.put(bucket + "/" + key, o);
        objectsByKey.put(key, o);
    }

    // ---------------------------------------------------------------- network

    /** Starts the internal servers and the proxy port; returns the proxy port. */
    public int start(int port) throws Exception {
        ExecutorService pool = Executors.newCachedThreadPool(daemonThreads("stub-http"));
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        };
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 0), 50);
        http.createContext("/", handler);
        http.setExecutor(pool);
        http.start();
        final int httpPort = http.getAddress().getPort();

        int httpsPort = -1;
        SSLContext ssl = sslContext();
        if (ssl != null) {
            HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 0), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", handler);
            https.setExecutor(pool);
            https.start();
            httpsPort = https.getAddress().getPort();
        }
        final int tlsPort = httpsPort;

        final ServerSocket front = new ServerSocket(port, 50, loopback);
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        final Socket client = front.accept();
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                proxy(client, httpPort, tlsPort);
                            }
                        }, "stub-proxy");
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "stub-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        return front.getLocalPort();
    }

    /** The TLS key: the JKS in javax.net.ssl.trustStore (its private key entry). Null without one. */
    private static SSLContext sslContext() {
        String path = System.getProperty("javax.net.ssl.trustStore");
        if (path == null || !new File(path).isFile()) {
            System.out.println("[stub] no keystore in javax.net.ssl.trustStore: https calls will fail");
            return null;
        }
        try {
            char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "stubpass").toCharArray();
            KeyStore ks = KeyStore.getInstance("JKS");
            InputStream in = new FileInputStream(path);
            try {
                ks.load(in, pass);
            } finally {
                in.close();
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            kmf.init(ks, pass);
            // the first provider's TLS, as the client's (under Robolectric that is Conscrypt: mixing in
            // the JDK's own TLS there breaks on Conscrypt's EC parameters)
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (Exception e) {
            System.out.println("[stub] keystore " + path + " unusable: " + e);
            return null;
        }
    }

    /** One client connection: CONNECT is tunnelled to the HTTPS server, anything else piped to HTTP. */
    private static void proxy(Socket client, int httpPort, int httpsPort) {
        try {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int b;
            int state = 0;
            while (state < 4 && (b = in.read()) >= 0) {
                head.write(b);
                if ((b == '\r' && (state == 0 || state == 2)) || (b == '\n' && (state == 1 || state == 3))) {
                    state++;
                } else {
                    state = b == '\r' ? 1 : 0;
                }
                if (head.size() > 65536) {
                    break;
                }
            }
            if (head.size() == 0) {
                client.close();
                return;
            }
            String first = new String(head.toByteArray(), "ISO-8859-1");
            OutputStream out = client.getOutputStream();
            if (first.regionMatches(true, 0, "CONNECT ", 0, 8)) {
                if (httpsPort < 0) {
                    out.write("HTTP/1.1 502 No TLS key\r\nContent-Length: 0\r\n\r\n".getBytes("ISO-8859-1"));
                    out.flush();
                    client.close();
                    return;
                }
                Socket server = new Socket("127.0.0.1", httpsPort);
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("ISO-8859-1"));
                out.flush();
                tunnel(client, in, server, null);
            } else {
                Socket server = new Socket("127.0.0.1", httpPort);
                tunnel(client, in, server, head.toByteArray());
            }
        } catch (IOException e) {
            closeQuietly(client);
        }
    }

    private static void tunnel(final Socket client, final InputStream clientIn, final Socket server,
                               byte[] already) throws IOException {
        if (already != null) {
            server.getOutputStream().write(already);
            server.getOutputStream().flush();
        }
        final AtomicInteger open = new AtomicInteger(2);
        Thread up = new Thread(new Runnable() {
            @Override
            public void run() {
                pipe(clientIn, server, client, server, open);
            }
        }, "stub-pipe-up");
        up.setDaemon(true);
        up.start();
        pipe(server.getInputStream(), client, client, server, open);
    }

    private static void pipe(InputStream in, Socket to, Socket a, Socket b, AtomicInteger open) {
        byte[] buf = new byte[16384];
        try {
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buf)) >= 0) {
                out.write(buf, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            closeQuietly(a);
            closeQuietly(b);
        }
        if (open.decrementAndGet() == 0) {
            closeQuietly(a);
            closeQuietly(b);
        }
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            // already gone
        }
    }

    private static ThreadFactory daemonThreads(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name);
                t.setDaemon(true);
                return t;
            }
        };
    }

    // ---------------------------------------------------------------- dispatch

    private void serve(HttpExchange ex) throws IOException {
        Reply r;
        String method = ex.getRequestMethod().toUpperCase(Locale.US);
        URI uri = ex.getRequestURI();
        String host = uri.getHost();
        if (host == null) {
            host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = "";
            }
            int colon = host.indexOf(':');
            if (colon >= 0) {
                host = host.substring(0, colon);
            }
        }
        host = host.toLowerCase(Locale.US);
        String path = uri.getPath() == null || uri.getPath().length() == 0 ? "/" : uri.getPath();
        try {
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> query = parseQuery(uri.getRawQuery());
            synchronized (this) {
                r = route(method, host, path, query, body, ex.getRequestHeaders());
            }
        } catch (Exception e) {
            e.printStackTrace();
            r = new Reply();
            r.status = 500;
            r.contentType = "text/plain; charset=utf-8";
            r.body = ("stub server error: " + e).getBytes(UTF8);
        }
        System.out.println("[stub] " + method + " " + host + path + " -> " + r.status);
        for (Map.Entry<String, String> h : r.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        ex.getResponseHeaders().set("Content-Type", r.contentType);
        if ("HEAD".equals(method)) {
            ex.sendResponseHeaders(r.status, -1);
        } else {
            ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
            if (r.body.length > 0) {
                OutputStream os = ex.getResponseBody();
                os.write(r.body);
                os.close();
            }
        }
        ex.close();
    }

    private Reply route(String method, String host, String path, Map<String, String> query, byte[] body,
                        Headers headers) throws Exception {
        if (host.endsWith(".aliyuncs.com")) {
            return oss(method, host, path, body, headers);
        }
        if (host.startsWith("resource1.")) {
            return resource(path);
        }
        if (host.startsWith("www.")) {
            return page(path);
        }
        return api(method, path, query, body);
    }

    // ---------------------------------------------------------------- OSS and resources

    private Reply oss(String method, String host, String path, byte[] body, Headers headers) throws Exception {
        int dot = host.indexOf(".oss-");
        String key = path.startsWith("/") ? path.substring(1) : path;
        if (dot <= 0 || key.length() == 0) {
            // A GET on a bucket with no object key lists the bucket's objects on OSS; here it
            // always gives 400 InvalidRequest.
            return ossError(400, "InvalidRequest", "bucket and object key needed");
        }
        String bucket = host.substring(0, dot);
        if ("PUT".equals(method)) {
            String auth = headers.getFirst("Authorization");
            // OSS checks the signature after the colon against the account key and refuses a wrong
            // one with 403 SignatureDoesNotMatch; this stub accepts any header of the form "OSS
            // <id>:<sig>".
            if (auth == null || !auth.startsWith("OSS ") || auth.indexOf(':') < 0) {
                return ossError(403, "AccessDenied", "request not signed");
            }
            String type = headers.getFirst("Content-Type");
            // A Content-MD5 header, which OSS checks against the body, is ignored here, and the
            // object replaces any earlier one under the same bucket and key.
            putObject(bucket, key, body, type == null ? guessType(key) : type);
            Reply r = new Reply();
            r.headers.put("ETag", "\"" + md5Hex(body) + "\"");
            return r;
        }
        if ("GET".equals(method) || "HEAD".equals(method)) {
            StoredObject o = objects.get(bucket + "/" + key);
            if (o == null) {
                return ossError(404, "NoSuchKey", key);
            }
            // OSS honours a Range header with a 206 partial answer and sends ETag and
            // Last-Modified on GET and HEAD; this returns the whole object with only its
            // Content-Type.
            return bytes(o);
        }
        // OSS also accepts DELETE, POST and other object calls; here any method but PUT, GET and
        // HEAD gets 405.
        return ossError(405, "MethodNotAllowed", method);
    }

    private static Reply ossError(int status, String code, String message) {
        Reply r = new Reply();
        r.status = status;
        r.contentType = "application/xml";
        // OSS error bodies also carry RequestId and HostId elements; this one has only Code and
        // the given Message.
        r.body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>"
                + message + "</Message></Error>").getBytes(UTF8);
        return r;
    }

    private Reply resource(String path) {
        String key = path.startsWith("/") ? path.substring(1) : path;
        StoredObject o = objectsByKey.get(key);
        if (o == null) {
            Reply r = new Reply();
            r.status = 404;
            r.contentType = "text/plain; charset=utf-8";
            r.body = ("no object " + key).getBytes(UTF8);
            return r;
        }
        return bytes(o);
    }

    private static Reply bytes(StoredObject o) {
        Reply r = new Reply();
        r.contentType = o.contentType;
        r.body = o.data;
        return r;
    }

    // ---------------------------------------------------------------- web pages

    private Reply page(String path) throws Exception {
        String p = trimSlashes(path);
        if (p.length() == 0) {
            return html("关于我们",
                    "<h2>关于我们</h2>"
                    + "<p>我们用3D扫描为每一张脸建立模型，测量三庭五眼，和朋友分享、PK。</p>"
                    + "<p>客服电话：400-000-0000</p>"
                    + "<button id=\"ok\" onclick=\"window.Android.showToast()\">知道了</button> "
                    + "<button id=\"back\" onclick=\"Android.goBack('back')\">返回</button>");
        }
        if (p.equals("download")) {
            return html("下载新版本", "<h2>新版本 " + esc(version.optString("name")) + "</h2><p>"
                    + esc(version.optString("description")) + "</p>");
        }
        for (int i = 0; i < products.length(); i++) {
            JSONObject pr = products.getJSONObject(i);
            if (trimSlashes(URI.create(pr.optString("link")).getPath()).equals(p)) {
                return html(pr.optString("name"),
                        "<h2>" + esc(pr.optString("name")) + "</h2>"
                        + "<img src=\"" + esc(pr.optString("image")) + "\" width=\"96\" height=\"96\"/>"
                        + "<p>预约数：" + esc(pr.optString("fnumber")) + "</p>"
                        + "<p>原价 ¥" + esc(pr.optString("oprice")) + "，现价 ¥" + esc(pr.optString("cprice"))
                        + "</p>"
                        + "<button onclick=\"alert('预约成功')\">立即预约</button>");
            }
        }
        Reply r = html("未找到", "<h2>页面不存在</h2>");
        r.status = 404;
        return r;
    }

    private static Reply html(String title, String body) {
        Reply r = new Reply();
        r.contentType = "text/html; charset=utf-8";
        r.body = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + esc(title) + "</title></head><body>" + body + "</body></html>").getBytes(UTF8);
        return r;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- API

    private Reply api(String method, String path, Map<String, String> query, byte[] rawBody) throws Exception {
        List<String> seg = new ArrayList<String>();
        for (String s : path.split("/")) {
            if (s.length() > 0) {
                seg.add(s);
            }
        }
        if (!seg.isEmpty() && seg.get(0).matches("V\\d+(\\.\\d+)*")) {
            seg.remove(0);
        }
        JSONObject body = parseBody(rawBody);
        if (body == null) {
            return fail("请求格式错误");
        }
        String uid = query.get("uid") == null ? "" : query.get("uid");
        int n = seg.size();
        String s0 = n > 0 ? seg.get(0) : "";
        String s1 = n > 1 ? seg.get(1) : "";
        String s2 = n > 2 ? seg.get(2) : "";
        boolean get = "GET".equals(method);
        boolean post = "POST".equals(method);
        boolean put = "PUT".equals(method);

        if (n == 1 && s0.equals("version.json") && get) {
            Reply r = new Reply();
            r.body = version.toString().getBytes(UTF8);
            return r;
        }
        if (s0.equals("user") && n == 2) {
            if (s1.equals("authentication") && (put || post)) {
                return authenticate(body);
            }
            if (s1.equals("create") && post) {
                return createUser(body);
            }
            if (s1.equals("info") && get) {
                return userInfo(query.get("username"));
            }
            if (s1.equals("data") && (put || post)) {
                return userData(body);
            }
            if (s1.equals("property") && (put || post)) {
                return userProperty(body);
            }
            if (s1.equals("share") && post) {
                return share(body);
            }
            if (s1.equals("adslide") && get) {
                return ok(banners);
            }
        }
        if (s0.equals("article")) {
            if (n == 1 && get) {
                return articleList(null, "online", query, uid);
            }
            if (n == 1 && post) {
                return createArticle(body, uid);
            }
            if (n == 3 && s1.equals("zan") && post) {
                String user = body.optString("user");
                return like(s2, user.length() > 0 ? user : uid);
            }
            if (n == 3 && s1.equals("zan") && "DELETE".equals(method)) {
                String user = body.optString("userID");
                return unlike(s2, user.length() > 0 ? user : uid);
            }
            if (n == 2 && get) {
                return articleList(s1, query.get("state"), query, uid);
            }
        }
        if (s0.equals("immessage") && s1.equals("session")) {
            if (n == 2 && get) {
                String user = query.get("username");
                return sessionList(user != null ? user : uid);
            }
            if (n == 3 && s2.equals("query") && get) {
                return sessionQuery(query.get("userlist"));
            }
            if (n == 4 && seg.get(3).equals("message") && get) {
                return messages(s2);
            }
            if (n == 4 && seg.get(3).equals("message") && post) {
                String user = body.optString("username");
                return sendMessage(s2, user.length() > 0 ? user : uid, body.optString("text"));
            }
        }
        if (s0.equals("sns") && n == 3 && get) {
            if (s1.equals("contact")) {
                return contactList(s2);
            }
            if (s1.equals("followed")) {
                return followList(s2, true);
            }
            if (s1.equals("following")) {
                return followList(s2, false);
            }
        }
        if (s0.equals("order") && n == 2 && get) {
            return orderList(s1, query.get("state"));
        }
        if (s0.equals("product") && get) {
            return ok(products);
        }
        if (s0.equals("3dmodel") && get) {
            if (n == 3 && s1.equals("list")) {
                return modelList(s2);
            }
            if (n == 2 && s1.equals("pkmodellist")) {
                return modelList(null);
            }
            if (n == 3 && s1.equals("detail")) {
                return modelDetail(s2);
            }
        }
        Reply r = fail("没有这个接口: " + method + " " + path);
        r.status = 404;
        return r;
    }

    // ---- users

    private Reply authenticate(JSONObject body) throws Exception {
        String phone = body.optString("username");
        JSONObject u = users.get(phone);
        if (u == null) {
            return fail("该手机号未注册");
        }
        if (!u.optString("password").equals(body.optString("password"))) {
            return fail("密码错误");
        }
        JSONObject r = new JSONObject();
        r.put("error", 0);
        r.put("data", userOut(u));
        r.put("valid", 1);
        return json(r);
    }

    private Reply createUser(JSONObject body) throws Exception {
        String phone = body.optString("phone");
        if (phone.length() == 0) {
            phone = body.optString("username");
        }
        if (phone.length() == 0) {
            return fail("手机号不能为空");
        }
        if (body.optString("password").length() == 0) {
            return fail("密码不能为空");
        }
        if (users.containsKey(phone)) {
            return fail("该手机号已注册");
        }
        String id = String.valueOf(nextId++);
        JSONObject u = new JSONObject();
        u.put("phone", phone);
        u.put("password", body.optString("password"));
        u.put("nickname", body.optString("nickname"));
        u.put("id", id);
        u.put("_id", String.format("56e0%020d", Long.parseLong(id)));
        u.put("ctime", now());
        u.put("icon", "");
        u.put("signature", "");
        u.put("location", "");
        u.put("gender", "");
        u.put("age", "");
        users.put(phone, u);
        return ok(userOut(u));
    }

    private Reply userInfo(String phone) throws Exception {
        JSONObject u = phone == null ? null : users.get(phone);
        if (u == null) {
            return fail("用户不存在");
        }
        JSONObject out = userOut(u);
        JSONObject prop = new JSONObject();
        prop.put("age", u.optString("age"));
        prop.put("gender", u.optString("gender"));
        prop.put("location", u.optString("location"));
        prop.put("icon", u.optString("icon"));
        prop.put("signature", u.optString("signature"));
        out.put("array2", new JSONArray().put(prop));
        return ok(out);
    }

    private Reply userData(JSONObject body) throws Exception {
        JSONObject u = users.get(body.optString("username"));
        if (u == null) {
            return fail("用户不存在");
        }
        String nickname = body.optString("nickname").trim();
        if (nickname.length() == 0) {
            return fail("昵称不能为空");
        }
        u.put("nickname", nickname);
        return ok(userOut(u));
    }

    private Reply userProperty(JSONObject body) throws Exception {
        JSONObject u = users.get(body.optString("username"));
        if (u == null) {
            return fail("用户不存在");
        }
        for (String k : new String[]{"icon", "signature", "location", "gender", "age"}) {
            if (body.has(k)) {
                u.put(k, body.optString(k));
            }
        }
        return userInfo(u.optString("phone"));
    }

    private static JSONObject userOut(JSONObject u) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("phone", u.optString("phone"));
        o.put("id", u.optString("id"));
        o.put("username", u.optString("phone"));
        o.put("_id", u.optString("_id"));
        o.put("nickname", u.optString("nickname"));
        o.put("ctime", u.optString("ctime"));
        return o;
    }

    // ---- articles

    /** Seed and created articles alike: data.title/content strings, data.images an array, likes and comments arrays. */
    private void normalizeArticle(JSONObject a) throws JSONException {
        if (a.optInt("seq") == 0) {
            a.put("seq", nextSeq++);
        }
        JSONObject data = a.optJSONObject("data");
        if (data == null) {
            data = new JSONObject();
            a.put("data", data);
        }
        data.put("title", data.optString("title"));
        data.put("content", data.optString("content"));
        Object images = data.opt("images");
        JSONArray list = new JSONArray();
        if (images instanceof JSONArray) {
            list = (JSONArray) images;
        } else if (images instanceof String && ((String) images).trim().startsWith("[")) {
            list = new JSONArray((String) images);
        }
        data.put("images", list);
        if (a.optJSONArray("likes") == null) {
            a.put("likes", new JSONArray());
        }
        if (a.optJSONArray("comments") == null) {
            a.put("comments", new JSONArray());
        }
    }

    private Reply articleList(String owner, String state, Map<String, String> query, String uid) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject a : articles) {
            if (owner != null && !owner.equals(a.optString("owner"))) {
                continue;
            }
            if (state != null && state.length() > 0 && !state.equals(a.optString("state"))) {
                continue;
            }
            list.add(a);
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject x, JSONObject y) {
                int c = y.optString("ctime").compareTo(x.optString("ctime"));
                return c != 0 ? c : y.optInt("seq") - x.optInt("seq");
            }
        });
        int page = parseInt(query.get("page"), 0);
        int number = parseInt(query.get("number"), owner == null ? 30 : 1000);
        if (number < 1) {
            number = 30;
        }
        JSONArray out = new JSONArray();
        for (int i = Math.max(0, page) * number; i < list.size() && out.length() < number; i++) {
            out.put(articleOut(list.get(i), uid));
        }
        return ok(out);
    }

    private Reply createArticle(JSONObject body, String uid) throws Exception {
        String owner = body.optString("owner");
        if (owner.length() == 0) {
            owner = uid;
        }
        if (owner.length() == 0) {
            return fail("请先登录");
        }
        JSONObject a = new JSONObject();
        a.put("id", String.valueOf(nextId++));
        a.put("owner", owner);
        a.put("ctime", now());
        a.put("type", body.optString("type", "text"));
        a.put("state", body.optString("state", "online"));
        a.put("tag", body.optJSONArray("tag") == null ? new JSONArray() : body.optJSONArray("tag"));
        a.put("meta", body.optJSONObject("meta") == null ? new JSONObject() : body.optJSONObject("meta"));
        JSONObject data = body.optJSONObject("data");
        a.put("data", data == null ? new JSONObject() : data);
        normalizeArticle(a);
        articles.add(a);
        return ok(articleOut(a, owner));
    }

    private JSONObject findArticle(String id) {
        for (JSONObject a : articles) {
            if (a.optString("id").equals(id)) {
                return a;
            }
        }
        return null;
    }

    private Reply like(String id, String user) throws Exception {
        JSONObject a = findArticle(id);
        if (a == null) {
            return fail("文章不存在");
        }
        if (user.length() == 0) {
            return fail("请先登录");
        }
        JSONArray likes = a.getJSONArray("likes");
        if (indexOf(likes, user) < 0) {
            likes.put(user);
        }
        return ok(likeOut(a, user));
    }

    private Reply unlike(String id, String user) throws Exception {
        JSONObject a = findArticle(id);
        if (a == null) {
            return fail("文章不存在");
        }
        if (user.length() == 0) {
            return fail("请先登录");
        }
        JSONArray likes = a.getJSONArray("likes");
        JSONArray kept = new JSONArray();
        for (int i = 0; i < likes.length(); i++) {
            if (!likes.optString(i).equals(user)) {
                kept.put(likes.optString(i));
            }
        }
        a.put("likes", kept);
        return ok(likeOut(a, user));
    }

    private static JSONObject likeOut(JSONObject a, String user) throws JSONException {
        JSONArray likes = a.getJSONArray("likes");
        JSONObject o = new JSONObject();
        o.put("id", a.optString("id"));
        o.put("likecount", likes.length());
        o.put("isliked", indexOf(likes, user) >= 0 ? 1 : 0);
        return o;
    }

    private JSONObject articleOut(JSONObject a, String uid) throws JSONException {
        String owner = a.optString("owner");
        JSONObject u = users.get(owner);
        JSONArray likes = a.getJSONArray("likes");
        JSONArray comments = a.getJSONArray("comments");
        JSONObject o = new JSONObject();
        o.put("id", a.optString("id"));
        o.put("owner", owner);
        o.put("nickname", u != null ? u.optString("nickname") : a.optString("nickname", owner));
        o.put("icon", u != null ? u.optString("icon") : a.optString("icon"));
        o.put("ctime", a.optString("ctime"));
        o.put("type", a.optString("type"));
        o.put("state", a.optString("state"));
        o.put("data", a.getJSONObject("data"));
        o.put("likecount", likes.length());
        o.put("commentcount", comments.length());
        o.put("isliked", uid != null && uid.length() > 0 && indexOf(likes, uid) >= 0 ? 1 : 0);
        JSONArray cs = new JSONArray();
        for (int i = 0; i < comments.length(); i++) {
            JSONObject c = comments.getJSONObject(i);
            JSONObject cu = users.get(c.optString("user"));
            JSONObject co = new JSONObject();
            co.put("user", c.optString("user"));
            co.put("nickename", cu != null ? cu.optString("nickname") : c.optString("nickename"));
            co.put("logo", cu != null ? cu.optString("icon") : c.optString("logo"));
            co.put("ctime", c.optString("ctime"));
            co.put("text", c.optString("text"));
            cs.put(co);
        }
        o.put("comments", cs);
        return o;
    }

    // ---- chat

    private JSONObject findSession(String id) {
        for (JSONObject s : sessions) {
            if (s.optString("id").equals(id)) {
                return s;
            }
        }
        return null;
    }

    private Reply sessionList(String user) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject s : sessions) {
            if (user != null && indexOf(s.getJSONArray("members"), user) >= 0) {
                list.add(s);
            }
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject x, JSONObject y) {
                return y.optString("time").compareTo(x.optString("time"));
            }
        });
        JSONArray out = new JSONArray();
        for (JSONObject s : list) {
            out.put(sessionOut(s, user));
        }
        return ok(out);
    }

    private JSONObject sessionOut(JSONObject s, String me) throws JSONException {
        JSONArray members = s.getJSONArray("members");
        JSONArray nicknames = new JSONArray();
        StringBuilder name = new StringBuilder();
        StringBuilder member = new StringBuilder();
        String icon = "";
        for (int i = 0; i < members.length(); i++) {
            String phone = members.getString(i);
            JSONObject u = users.get(phone);
            String nick = u != null ? u.optString("nickname") : phone;
            nicknames.put(new JSONObject().put("user", phone).put("nickname", nick));
            if (member.length() > 0) {
                member.append(':');
            }
            member.append(phone);
            if (!phone.equals(me)) {
                if (name.length() > 0) {
                    name.append('、');
                }
                name.append(nick);
                if (icon.length() == 0 && u != null) {
                    icon = u.optString("icon");
                }
            }
        }
        JSONObject o = new JSONObject();
        o.put("id", s.optString("id"));
        o.put("name", name.toString());
        o.put("icon", icon);
        o.put("member", member.toString());
        o.put("time", s.optString("time"));
        o.put("nickname", nicknames);
        return o;
    }

    private Reply sessionQuery(String userlist) throws Exception {
        List<String> members = new ArrayList<String>();
        if (userlist != null) {
            for (String p : userlist.split(":")) {
                if (p.trim().length() > 0 && !members.contains(p.trim())) {
                    members.add(p.trim());
                }
            }
        }
        if (members.size() < 2) {
            return fail("会话成员不足");
        }
        for (JSONObject s : sessions) {
            List<String> have = toStringList(s.getJSONArray("members"));
            if (have.size() == members.size() && have.containsAll(members)) {
                return ok(s.optString("id"));
            }
        }
        JSONObject s = new JSONObject();
        s.put("id", String.valueOf(nextId++));
        s.put("members", new JSONArray(members));
        s.put("messages", new JSONArray());
        s.put("time", now());
        sessions.add(s);
        return ok(s.optString("id"));
    }

    private Reply messages(String sessionId) throws Exception {
        JSONObject s = findSession(sessionId);
        if (s == null) {
            return fail("会话不存在");
        }
        JSONArray msgs = s.getJSONArray("messages");
        JSONArray out = new JSONArray();
        for (int i = 0; i < msgs.length(); i++) {
            JSONObject m = msgs.getJSONObject(i);
            JSONObject u = users.get(m.optString("userID"));
            JSONObject o = new JSONObject();
            o.put("id", m.optString("id"));
            o.put("userID", m.optString("userID"));
            o.put("nickname", u != null ? u.optString("nickname") : m.optString("userID"));
            o.put("ctime", m.optString("ctime"));
            o.put("text", m.optString("text"));
            out.put(o);
        }
        return ok(out);
    }

    private Reply sendMessage(String sessionId, String user, String text) throws Exception {
        JSONObject s = findSession(sessionId);
        if (s == null) {
            return fail("会话不存在");
        }
        if (indexOf(s.getJSONArray("members"), user) < 0) {
            return fail("你不在这个会话中");
        }
        if (text.trim().length() == 0) {
            return fail("消息不能为空");
        }
        JSONObject m = new JSONObject();
        m.put("id", String.valueOf(nextId++));
        m.put("userID", user);
        m.put("ctime", now());
        m.put("text", text);
        s.getJSONArray("messages").put(m);
        s.put("time", m.optString("ctime"));
        return ok(m);
    }

    // ---- contacts, follows, orders

    private Reply contactList(String me) throws Exception {
        List<String> list = contacts.get(me);
        if (list == null) {
            // contacts come from the seed: a user with no list there (e.g. just registered) has none
            list = new ArrayList<String>();
        }
        JSONArray out = new JSONArray();
        for (String phone : list) {
            JSONObject u = users.get(phone);
            if (u != null) {
                JSONObject row = userRow(u);
                row.put("user", phone);
                out.put(row);
            }
        }
        return ok(out);
    }

    /** fans of me (followers) or the users I follow; userB is the other user, the one to open */
    private Reply followList(String me, boolean followers) throws Exception {
        JSONArray out = new JSONArray();
        for (String[] f : follows) {
            String other = followers ? f[0] : f[1];
            String self = followers ? f[1] : f[0];
            JSONObject u = users.get(other);
            if (self.equals(me) && u != null) {
                JSONObject row = userRow(u);
                row.put("user", me);
                row.put("userB", other);
                out.put(row);
            }
        }
        return ok(out);
    }

    private static JSONObject userRow(JSONObject u) throws JSONException {
        JSONObject row = new JSONObject();
        row.put("nickename", u.optString("nickname"));
        row.put("icon", u.optString("icon"));
        row.put("signature", u.optString("signature"));
        row.put("location", u.optString("location"));
        return row;
    }

    private Reply orderList(String me, String state) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject o : orders) {
            if (!o.optString("owner").equals(me)) {
                continue;
            }
            if (state != null && state.length() > 0 && !state.equals("all") && !state.equals(o.optString("state"))) {
                continue;
            }
            JSONObject row = new JSONObject();
            for (String k : new String[]{"productId", "state", "productPhone", "productTitle", "productLocation"}) {
                row.put(k, o.optString(k));
            }
            row.put("logs", o.optJSONArray("logs") == null ? new JSONArray() : o.optJSONArray("logs"));
            out.put(row);
        }
        return ok(out);
    }

    // ---- 3D models

    private JSONObject findModel(String id) {
        for (JSONObject m : models) {
            if (m.optString("id").equals(id)) {
                return m;
            }
        }
        return null;
    }

    /** owner null: every model (the PK list) */
    private Reply modelList(String owner) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject m : models) {
            if (owner == null || indexOf(m.getJSONArray("owners"), owner) >= 0) {
                out.put(modelOut(m));
            }
        }
        return ok(out);
    }

    private Reply modelDetail(String id) throws Exception {
        JSONObject m = findModel(id);
        if (m == null) {
            return fail("模型不存在");
        }
        JSONObject o = modelOut(m);
        o.put("array2", m.optJSONArray("array2") == null ? new JSONArray() : m.optJSONArray("array2"));
        return ok(o);
    }

    private static JSONObject modelOut(JSONObject m) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : new String[]{"id", "name", "image", "key", "bucket", "etag"}) {
            o.put(k, m.optString(k));
        }
        return o;
    }

    private Reply share(JSONObject body) throws Exception {
        JSONObject m = findModel(body.optString("id"));
        if (m == null) {
            return fail("模型不存在");
        }
        JSONArray owners = m.getJSONArray("owners");
        if (indexOf(owners, body.optString("owner")) < 0) {
            return fail("只能分享自己的模型");
        }
        String to = body.optString("username");
        if (!users.containsKey(to)) {
            return fail("该手机号未注册");
        }
        if (indexOf(owners, to) < 0) {
            owners.put(to);
        }
        return ok(modelOut(m));
    }

    // ---------------------------------------------------------------- helpers

    private static Reply ok(Object data) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("error", 0);
        o.put("data", data);
        return json(o);
    }

    private static Reply fail(String desc) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("error", 1);
        o.put("desc", desc);
        return json(o);
    }

    private static Reply json(JSONObject o) {
        Reply r = new Reply();
        r.body = o.toString().getBytes(UTF8);
        return r;
    }

    /** JSON object body; empty body gives {}; anything else null */
    private static JSONObject parseBody(byte[] body) {
        String s = new String(body, UTF8).trim();
        if (s.length() == 0) {
            return new JSONObject();
        }
        try {
            return new JSONObject(s);
        } catch (JSONException e) {
            return null;
        }
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> q = new LinkedHashMap<String, String>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return q;
    }

    private static int indexOf(JSONArray a, String value) {
        for (int i = 0; i < a.length(); i++) {
            if (a.optString(i).equals(value)) {
                return i;
            }
        }
        return -1;
    }

    private static List<String> toStringList(JSONArray a) {
        List<String> l = new ArrayList<String>();
        for (int i = 0; i < a.length(); i++) {
            l.add(a.optString(i));
        }
        return l;
    }

    private static int parseInt(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return dflt;
        }
    }

    private static String trimSlashes(String p) {
        String s = p == null ? "" : p;
        while (s.startsWith("/")) {
            s = s.substring(1);
        }
        while (s.endsWith("/")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new java.util.Date());
    }

    private static String guessType(String name) {
        String n = name.toLowerCase(Locale.US);
        if (n.endsWith(".png")) {
            return "image/png";
        }
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        return "application/octet-stream";
    }

    private static String md5Hex(byte[] data) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static byte[] readFile(File f) throws IOException {
        InputStream in = new FileInputStream(f);
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
