package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * 后台替身：代替 App 的服务器（ServerConnection.url，上下文 /touring-car-core-interface）。
 * JDK HttpsServer 只监听 127.0.0.1（自签证书，见 sslContext），按路径分发到 DriverService / OrderService，
 * 应答是 QueryResult 信封 {success, result, exceptionCode, exceptionMessage}。
 * 乘客端的几个动作（下单派单、支付、取消）走 /stub/ 路径，也是本类的 Java 方法，供测试在同一 JVM 中调用。
 */
public class StubServer {

    public static final String CONTEXT = "/touring-car-core-interface";
    public static final String DEFAULT_DATA = "stubs/server/data.json";
    /** 本机自签证书的密钥库（没有时用 JDK 的 keytool 生成），测试把它当作信任库 */
    public static final String KEYSTORE = System.getProperty("stub.keystore", "target/stub-server.p12");
    private static final String KEYSTORE_PASSWORD = "stubserver";

    /** 一次请求：路径、参数（表单或 multipart）、上传文件、cookie */
    static class Req {
        String path;
        String host;
        final Map<String, String> params = new LinkedHashMap<>();
        final List<Upload> files = new ArrayList<>();
        final Map<String, String> cookies = new HashMap<>();
        final List<String> setCookies = new ArrayList<>();

        /** 参数值（去掉首尾空白），没有时为 null */
        String p(String name) {
            String v = params.get(name);
            return v == null ? null : v.trim();
        }

        /** 必填参数，缺少时 err01001 */
        String need(String name) {
            String v = p(name);
            if (v == null || v.isEmpty() || "null".equals(v)) throw new Store.Fail("err01001");
            return v;
        }

        float number(String name, String errCode) {
            try {
                return Float.parseFloat(need(name));
            } catch (NumberFormatException e) {
                throw new Store.Fail(errCode);
            }
        }

        /** 整数参数，缺省为 def */
        int integer(String name, int def) {
            String v = p(name);
            if (v == null || v.isEmpty()) return def;
            try {
                return Integer.parseInt(v);
            } catch (NumberFormatException e) {
                throw new Store.Fail("err01001");
            }
        }

        /** 日期参数规整为 yyyy-MM-dd，空时为 def */
        String day(String name, String def) {
            String v = p(name);
            if (v == null || v.isEmpty()) return def;
            java.util.Date d = Store.parse(v);
            if (d == null) throw new Store.Fail("err01001");
            return Store.format(d, Store.DAY);
        }

        /** 经纬度 */
        double degrees(String name) {
            try {
                return Double.parseDouble(need(name));
            } catch (NumberFormatException e) {
                throw new Store.Fail("err01001");
            }
        }

        /** 可缺省的数字参数，空串按 0 */
        float numberOr0(String name) {
            String v = p(name);
            if (v == null || v.isEmpty()) return 0;
            try {
                return Float.parseFloat(v);
            } catch (NumberFormatException e) {
                throw new Store.Fail("err01001");
            }
        }
    }

    /** multipart 里上传的一个文件 */
    static class Upload {
        String name;
        String fileName;
        byte[] bytes;
    }

    interface Handler {
        Object handle(Req r);
    }

    /** 处理器直接给出的完整应答（不再套信封） */
    static class Answer extends LinkedHashMap<String, Object> {
    }

    /** 不校验登录设备的接口 */
    private static final List<String> OPEN = Arrays.asList(
            "/driver/d_driverLogin.json", "/driver/d_getSmsValidateCode.json", "/driver/d_register.json",
            "/driver/d_getResetPasswordSmsCode.json", "/driver/d_resetPassword.json",
            "/appVersionInfo/checkUpdate.json");

    final Store store;
    final DriverService drivers;
    final OrderService orders;
    final BusService buses;
    private final Map<String, Handler> routes = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService workers = Executors.newCachedThreadPool();
    private final ExecutorService pushQueue = Executors.newSingleThreadExecutor();
    private PushSender pushSender;

    private StubServer(int port, String dataFile) throws Exception {
        store = new Store(dataFile);
        drivers = new DriverService(this);
        orders = new OrderService(this);
        buses = new BusService(this);
        drivers.register(routes);
        orders.register(routes);
        buses.register(routes);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        http = https;
        http.createContext("/", this::serve);
        http.setExecutor(workers);
    }

    /** 启动，数据取自 dataFile */
    public static StubServer start(int port, String dataFile) throws Exception {
        StubServer s = new StubServer(port, dataFile);
        s.http.start();
        log("后台替身已启动: https://127.0.0.1:" + s.getPort() + CONTEXT + " 数据 " + dataFile);
        return s;
    }

    /** 启动，数据取自 stubs/server/data.json */
    public static StubServer start(int port) throws Exception {
        return start(port, DEFAULT_DATA);
    }

    /** 用 KEYSTORE 里 127.0.0.1 / localhost 的自签证书做 TLS */
    private static synchronized SSLContext sslContext() throws Exception {
        File file = new File(KEYSTORE);
        if (!file.exists()) {
            file.getAbsoluteFile().getParentFile().mkdirs();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", file.getPath(), "-storetype", "PKCS12", "-storepass", KEYSTORE_PASSWORD,
                    "-alias", "stubserver", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost").inheritIO().start();
            if (keytool.waitFor() != 0) throw new IOException("keytool 生成 " + file + " 失败");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keys.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, KEYSTORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    public void stop() {
        http.stop(0);
        workers.shutdownNow();
        pushQueue.shutdownNow();
        log("后台替身已停止");
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    // ---------- 乘客端（真实系统中来自乘客 App） ----------

    /**
     * 乘客下单并派单，参数同 /stub/createOrder：orderType(默认 OT00001)、customerPhone(必填)、
     * orderBeginAddress(必填)、orderTargetAddress、beginLatitude、beginLongitude、expectDistance(公里)、
     * expectDurationTime(分钟)、useCarTime(预约单必填, yyyy-MM-dd HH:mm:ss)、passengerName、passengerPhone、
     * flightNumber、passengerMessage、driverId(立即单可指定派给哪位司机)。返回订单号；失败抛 Store.Fail(错误码)。
     */
    public String createOrder(Map<String, String> params) {
        Req r = new Req();
        r.params.putAll(params);
        synchronized (store) {
            return orders.createOrder(r).orderId;
        }
    }

    /** 立即单：派给一位上班中的空车司机，推送 pushOrder */
    public String createImmediateOrder(String customerPhone, String beginAddress, String targetAddress) {
        Map<String, String> p = new HashMap<>();
        p.put("orderType", "OT00001");
        p.put("customerPhone", customerPhone);
        p.put("orderBeginAddress", beginAddress);
        p.put("orderTargetAddress", targetAddress);
        return createOrder(p);
    }

    /** 预约单（OT00002..OT00006）：推送 pushOrder 给所有上班的司机，先抢先得 */
    public String createReservedOrder(String orderType, String customerPhone, String beginAddress, String targetAddress,
                                      String useCarTime) {
        Map<String, String> p = new HashMap<>();
        p.put("orderType", orderType);
        p.put("customerPhone", customerPhone);
        p.put("orderBeginAddress", beginAddress);
        p.put("orderTargetAddress", targetAddress);
        p.put("useCarTime", useCarTime);
        return createOrder(p);
    }

    /** 乘客支付待支付的订单，推送 paySuccessful 给司机 */
    public void payOrder(String orderId) {
        Req r = new Req();
        r.params.put("orderId", orderId);
        synchronized (store) {
            orders.payOrder(r);
        }
    }

    /** 乘客取消订单，推送 cancelOrder 给接单司机 */
    public void cancelOrder(String orderId, String reason) {
        Req r = new Req();
        r.params.put("orderId", orderId);
        r.params.put("reason", reason);
        synchronized (store) {
            orders.cancelOrder(r);
        }
    }

    // ---------- 测试用的查看与设置 ----------

    /** 最近发给该手机号的验证码（短信网关替身，也写在日志里） */
    public String lastSmsCode(String phone) {
        synchronized (store) {
            return store.lastSmsCode.get(phone);
        }
    }

    /** 最近发给该手机号的整条短信 */
    public String lastSms(String phone) {
        synchronized (store) {
            return store.lastSms.get(phone);
        }
    }

    /** 设定最新版本，供检查更新 */
    public void setLatestVersion(int versionCode, String versionName, int isForceUpdate) {
        synchronized (store) {
            store.data.latestVersion.appVersionCode = versionCode;
            store.data.latestVersion.appVersionName = versionName;
            store.data.latestVersion.isForceUpdate = isForceUpdate;
        }
    }

    /** 订单当前的 JSON（OrderInfo 字段名），没有时为 null */
    public String orderJson(String orderId) {
        synchronized (store) {
            Store.Order o = store.order(orderId);
            return o == null ? null : store.orderJson(o);
        }
    }

    /** 司机当前状态 DS0000x */
    public String driverState(String driverId) {
        synchronized (store) {
            Store.Driver d = store.driver(driverId);
            return d == null ? null : d.driverState;
        }
    }

    /** 已发出的推送，每条 "司机编号 类型 订单号" */
    public List<String> pushLog() {
        synchronized (store) {
            return new ArrayList<>(store.pushLog);
        }
    }

    /** 司机上传过的文件，每个 "字段名:文件名:字节数" */
    public List<String> uploads(String driverId) {
        synchronized (store) {
            return new ArrayList<>(store.driver(driverId).uploads);
        }
    }

    /** 代充值的预支付记录，每条 "编号 渠道 乘客 金额 到账 状态"（不会真的付款，状态总是 unpaid） */
    public List<String> prepayments() {
        synchronized (store) {
            List<String> list = new ArrayList<>();
            for (Store.Prepay p : store.prepays) {
                list.add(p.prepayId + " " + p.channel + " " + p.customerId + " " + p.amount + " " + p.credited + " " + p.state);
            }
            return list;
        }
    }

    // ---------- 推送 ----------

    /** 经 XMPP 推送给司机；推送服务器不在时只记日志 */
    void push(final String driverId, final String type, final String title, final String message, Store.Order o) {
        final String extras = store.orderJson(o);
        store.pushLog.add(driverId + " " + type + " " + o.orderId);
        log("推送 " + type + " -> " + driverId + " 订单 " + o.orderId);
        pushQueue.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    if (pushSender == null) {
                        pushSender = new PushSender(System.getProperty("push.host", "127.0.0.1"),
                                Integer.getInteger("push.port", 5222));
                    }
                    pushSender.send(driverId, type, title, message, extras);
                } catch (Throwable e) {
                    log("推送失败 " + type + " -> " + driverId + ": " + e);
                }
            }
        });
    }

    // ---------- HTTP ----------

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = URI.create(ex.getRequestURI().getRawPath()).normalize().getPath();
            if (path.startsWith("/apk/")) {
                serveApk(ex, path);
                return;
            }
            Req r = parse(ex);
            Object answer;
            if (path.startsWith(CONTEXT + "/")) {
                r.path = path.substring(CONTEXT.length());
            } else {
                r.path = path;
            }
            Handler h = routes.get(r.path);
            if (h == null) {
                log(ex.getRequestMethod() + " " + path + " -> 404");
                send(ex, 404, Store.OUT.toJson(fail("err01034")));
                return;
            }
            try {
                synchronized (store) {
                    checkDevice(r);
                    Object result = h.handle(r);
                    if (result instanceof Answer) {
                        answer = result;
                    } else {
                        Answer a = new Answer();
                        a.put("success", true);
                        a.put("result", result);
                        answer = a;
                    }
                }
                log(ex.getRequestMethod() + " " + r.path + " " + shown(r.params) + " -> 成功");
            } catch (Store.Fail f) {
                answer = fail(f.code);
                log(ex.getRequestMethod() + " " + r.path + " " + shown(r.params) + " -> " + f.code);
            }
            for (String c : r.setCookies) {
                ex.getResponseHeaders().add("Set-Cookie", c);
            }
            send(ex, 200, Store.OUT.toJson(answer));
        } catch (Exception e) {
            log("处理请求出错 " + ex.getRequestURI() + ": " + e);
            e.printStackTrace(System.out);
            send(ex, 500, "{\"success\":false}");
        } finally {
            ex.close();
        }
    }

    static Answer fail(String code) {
        Answer a = new Answer();
        a.put("success", false);
        a.put("exceptionCode", code);
        a.put("exceptionMessage", code);
        return a;
    }

    /** cookie 里的设备号与司机最近登录的设备不同：已在别处登录 */
    private void checkDevice(Req r) {
        String device = r.cookies.get("cookieDeviceId");
        if (device == null || device.isEmpty() || "null".equals(device) || OPEN.contains(r.path)) return;
        Store.Driver d = store.driver(r.p("driverId"));
        if (d == null) d = store.driver(store.sessions.get(r.cookies.get("JSESSIONID")));
        if (d == null) {
            Store.Order o = store.order(r.p("orderId"));
            if (o != null) d = store.driver(o.driverId);
        }
        if (d != null && d.currentLoginDeviceId != null && !d.currentLoginDeviceId.equals(device)) {
            throw new Store.Fail("err01021");
        }
    }

    /** 日志里不写密码 */
    private static String shown(Map<String, String> params) {
        Map<String, String> m = new LinkedHashMap<>(params);
        for (Map.Entry<String, String> e : m.entrySet()) {
            if (e.getKey().toLowerCase().contains("password")) e.setValue("***");
        }
        return m.toString();
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        Headers h = ex.getRequestHeaders();
        r.host = h.getFirst("Host");
        List<String> cookieHeaders = h.get("Cookie");
        if (cookieHeaders != null) {
            for (String line : cookieHeaders) {
                for (String c : line.split(";")) {
                    int eq = c.indexOf('=');
                    if (eq <= 0) continue;
                    String v = c.substring(eq + 1).trim();
                    if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
                    r.cookies.put(c.substring(0, eq).trim(), v);
                }
            }
        }
        formParams(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = h.getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            multipart(body, type, r);
        } else if (body.length > 0) {
            formParams(new String(body, StandardCharsets.UTF_8), r.params);
        }
        return r;
    }

    private static void formParams(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    /** multipart/form-data：文字字段进 params，文件进 files */
    private static void multipart(byte[] body, String type, Req r) {
        String boundary = null;
        for (String part : type.split(";")) {
            part = part.trim();
            if (part.toLowerCase().startsWith("boundary=")) {
                boundary = part.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) return;
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        int pos = all.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (all.startsWith("--", start)) break;
            int next = all.indexOf(delim, start);
            if (next < 0) break;
            String part = all.substring(start, next);
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd >= 0) {
                String head = part.substring(0, headEnd);
                int contentStart = headEnd + 4;
                int contentEnd = part.endsWith("\r\n") ? part.length() - 2 : part.length();
                byte[] content = part.substring(contentStart, Math.max(contentStart, contentEnd))
                        .getBytes(StandardCharsets.ISO_8859_1);
                String name = headerParam(head, "name");
                String fileName = headerParam(head, "filename");
                if (name != null) {
                    if (fileName != null) {
                        Upload u = new Upload();
                        u.name = name;
                        u.fileName = new String(fileName.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                        u.bytes = content;
                        r.files.add(u);
                    } else {
                        r.params.put(name, new String(content, StandardCharsets.UTF_8));
                    }
                }
            }
            pos = next;
        }
    }

    private static String headerParam(String head, String key) {
        for (String line : head.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition")) continue;
            for (String p : line.split(";")) {
                p = p.trim();
                if (p.startsWith(key + "=")) {
                    return p.substring(key.length() + 1).replace("\"", "");
                }
            }
        }
        return null;
    }

    /** 新版本安装包：由服务端现做的小 zip */
    private void serveApk(HttpExchange ex, String path) throws IOException {
        byte[] apk;
        synchronized (store) {
            apk = apkBytes(store.data.latestVersion);
        }
        log(ex.getRequestMethod() + " " + path + " -> " + apk.length + " 字节");
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(200, "HEAD".equals(ex.getRequestMethod()) ? -1 : apk.length);
        if (!"HEAD".equals(ex.getRequestMethod())) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(apk);
            }
        }
        ex.close();
    }

    /**
     * The zip holds only a version.txt entry, with no AndroidManifest.xml or classes.dex. It is
     * served with the Android package MIME type, but Android's package installer would not accept
     * it as an app, unlike a real APK.
     */
    static byte[] apkBytes(Store.AppVersion v) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(buf)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(("versionCode=" + v.appVersionCode + "\nversionName=" + v.appVersionName + "\n")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return buf.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }

    static void log(String line) {
        System.out.println("[后台替身 " + Store.format(new java.util.Date(), "HH:mm:ss") + "] " + line);
    }
}
