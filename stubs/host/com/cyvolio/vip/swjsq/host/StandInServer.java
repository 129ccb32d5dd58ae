/*
 * Stands in for the servers the app talks to: the acceleration portal and interface (/v2/...), the
 * report log, the IP lookup (ip.taobao.com), the speed-test download (downloads.example), the help
 * list (stat.example), the Umeng update feed and feedback (umeng.example), the avatar images
 * (avatar.example) and the web pages (login.example, account.example, jump.vendor.example,
 * k.vendor.example, security.example, social.example). One JDK HttpServer on 127.0.0.1:80;
 * stubs/hosts maps every host name to 127.0.0.1. Answers are computed from the request and the
 * server's own state. Tests and the start command run it in-process.
 */
package com.cyvolio.vip.swjsq.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

/**
 * Answers every request on one loopback HttpServer, and handle() picks the answer from the path.
 * Each request is first recorded. A code set by forceErrno then replaces the normal answer; it
 * matches the exact path, or any path under a key that ends in "/". Calls under /v2/ get a line
 * and dial account derived from the peerid, and shared maps record upgrades and trials left per
 * peer and user, so upgrade, keepalive and recover depend on earlier calls. Tests read the
 * recorded requests, logs, feedback and ranges. All state is static, so tests call reset() between
 * runs.
 */
public final class StandInServer {

    public static final int PORT = 80;
    /** Size of the speed-test file; served at most CHUNK bytes per CHUNK_PAUSE_MS per connection. */
    public static final long SPEED_TEST_SIZE = 8L << 20;
    private static final int CHUNK = 16 * 1024;
    private static final int CHUNK_PAUSE_MS = 16;
    /** Trial length in minutes (query_try_info try_duration). */
    public static final int TRY_MINUTES = 5;

    /**
     * Lines: province, province_name, sp, sp_name, down, up, max down, max up (kbit/s), dial prefix.
     * New peers get the first three in turn; the last (at its maximum: can_upgrade 0) only by setLine.
     */
    private static final String[][] LINES = {
        {"bj", "北京", "cnc", "联通", "4096", "512", "20480", "2048", "010"},
        {"sh", "上海", "ct", "电信", "8192", "1024", "51200", "4096", "021"},
        {"gd", "广东", "cmcc", "移动", "10240", "1024", "102400", "8192", "020"},
        {"zj", "浙江", "ct", "电信", "102400", "10240", "102400", "10240", "0571"},
    };

    /** Address, country, area, region, city, isp; the last row is for any other address. */
    private static final String[][] IP_TABLE = {
        {"127.0.0.1", "中国", "华北", "北京", "北京", "联通"},
        {"0:0:0:0:0:0:0:1", "中国", "华北", "北京", "北京", "联通"},
        {"*", "中国", "华东", "浙江", "杭州", "电信"},
    };

    private static final String[][] HELP = {
        {"什么是宽带提速？", "在Wi-Fi下连接家庭宽带时，开启提速可把下行带宽临时提升到该线路的最高值。"},
        {"为什么不能提速？", "提速需要连接Wi-Fi，且当前宽带所在地区和运营商已开通提速服务。"},
        {"如何试用？", "未开通会员时可点击“试用提速”，每次试用5分钟，次数用完后需开通会员。"},
        {"如何测速？", "提速成功后点击“开始测速”，测速会下载一个文件并显示平均速度。"},
        {"帐号已绑定其他宽带怎么办？", "在“帐号绑定”中解除绑定后，即可为当前宽带提速。"},
    };

    private static final Map<Integer, String> MESSAGES = Map.ofEntries(Map.entry(508, "试用次数已用完"),
            Map.entry(513, "会话已失效"), Map.entry(518, "无效的请求"), Map.entry(520, "该线路暂不支持提速"),
            Map.entry(704, "提速已结束"), Map.entry(708, "该宽带已在其他设备上提速"), Map.entry(711, "服务器繁忙"),
            Map.entry(715, "校验异常"), Map.entry(717, "帐号已在其他地方登录"), Map.entry(718, "帐号异常"),
            Map.entry(720, "帐号已被使用"), Map.entry(722, "该宽带已绑定其他帐号"), Map.entry(812, "该宽带已在提速中"));
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    private static final Pattern AVATAR = Pattern.compile("/([^/]+)/(\\d+)x(\\d+)\\.png");
    private static final byte[] NOISE = new byte[2 * CHUNK];

    private static volatile HttpServer server;
    private static ExecutorService executor;

    private static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private static final List<String> reportLogs = Collections.synchronizedList(new ArrayList<>());
    private static final List<String> feedback = Collections.synchronizedList(new ArrayList<>());
    private static final AtomicInteger downloads = new AtomicInteger();
    private static final Map<String, Integer> forced = new ConcurrentHashMap<>();
    private static final Map<String, Integer> lineOf = new ConcurrentHashMap<>();
    /** peerid -> client_type of the request that upgraded it. */
    private static final Map<String, String> upgradedBy = new ConcurrentHashMap<>();
    /** peerid + "/" + userid -> trials left. */
    private static final Map<String, Integer> trials = new ConcurrentHashMap<>();
    private static volatile int defaultTrials = 3;
    private static volatile int latestCode = 1;
    private static volatile String latestVersion = "1.0";
    private static volatile String latestLog = "";
    private static volatile String lastLoginTarget;
    /** Third-party login ids: fresh ints, from a random base so they do not meet the stand-in's own. */
    private static final AtomicInteger nextUserId =
            new AtomicInteger(700000000 + ThreadLocalRandom.current().nextInt(100000000));

    static {
        new java.util.Random(7).nextBytes(NOISE);
    }

    /** Starts the server unless this class already runs it. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        System.setProperty("java.awt.headless", System.getProperty("java.awt.headless", "true"));
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 64);
            executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            });
            s.createContext("/", StandInServer::handle);
            s.setExecutor(executor);
            s.start();
            server = s;
        } catch (IOException e) {
            throw new IllegalStateException("127.0.0.1:" + PORT, e);
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** Forgets requests, logs, feedback, downloads, forced errnos and every peer's state. */
    public static synchronized void reset() {
        for (Collection<?> c : List.of(requests, ranges, reportLogs, feedback, forced.keySet(), lineOf.keySet(),
                upgradedBy.keySet(), trials.keySet())) {
            c.clear();
        }
        downloads.set(0);
        defaultTrials = 3;
        setLatestVersion(1, "1.0", "");
        lastLoginTarget = null;
    }

    /**
     * Every later answer of the path ("/v2/upgrade"; "/jump/" covers the paths under it) carries this
     * errno until forceErrno(path, 0) or reset(): the errno of the acceleration API and report log,
     * the code of the IP lookup, the HTTP status of other paths; -1 breaks the help list off halfway.
     */
    public static void forceErrno(String path, int errno) {
        forced.compute(path, (k, v) -> errno == 0 ? null : errno);
    }

    /** Requests seen, in order, each as "METHOD /path?query". */
    public static List<String> requests() {
        return List.copyOf(requests);
    }

    /** Bodies of POST /report_log, in order. */
    public static List<String> reportLogs() {
        return List.copyOf(reportLogs);
    }

    /** Bodies of POST /feedback/userinfo and /feedback/replies, in order. */
    public static List<String> feedback() {
        return List.copyOf(feedback);
    }

    /** GETs of the update files (umeng.example/apk/...). */
    public static int downloads() {
        return downloads.get();
    }

    /** The newest version the update feed offers (default 1, "1.0": no update for versionCode 1). */
    public static void setLatestVersion(int versionCode, String version, String updateLog) {
        latestCode = versionCode;
        latestVersion = version;
        latestLog = updateLog;
    }

    /** Trials left for every peerid + userid, now and for those not seen yet (default 3). */
    public static void setTrials(int count) {
        defaultTrials = count;
        trials.replaceAll((k, v) -> count);
    }

    /** Puts the peer on line index 0..3 of the line table (3: already at its maximum). */
    public static void setLine(String peerid, int index) {
        lineOf.put(peerid, index);
    }

    public static boolean isUpgraded(String peerid) {
        return upgradedBy.containsKey(peerid);
    }

    /** The URL the last third-party login page sends the user to (with login=ok, userid, sessionid). */
    public static String lastLoginTarget() {
        return lastLoginTarget;
    }

    private static void handle(HttpExchange ex) {
        try {
            String method = ex.getRequestMethod();
            URI uri = ex.getRequestURI();
            String path = uri.getRawPath();
            String rawQuery = uri.getRawQuery();
            Map<String, String> q = parseQuery(rawQuery);
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(method + " " + path + (rawQuery == null ? "" : "?" + rawQuery));
            Integer f = forcedFor(path);
            Matcher avatar = AVATAR.matcher(path);
            Raw answer = path.startsWith("/v2/") ? api(path.substring(4), q, f, ex) : null;
            if (answer != null) {
                json(ex, answer);
            } else if (path.equals("/report_log")) {
                if ("POST".equals(method)) {
                    reportLogs.add(body);
                }
                json(ex, f == null ? obj("errno", 0, "msg", "ok") : obj("errno", f, "msg", MESSAGES.getOrDefault(f, "错误 " + f)));
            } else if (path.equals("/service/getIpInfo2.php")) {
                json(ex, f == null ? ipInfo(ex) : obj("code", f, "data", ""));
            } else if (f != null && f == -1 && path.equals("/activity/helpnode_config_v2.xml")) {
                byte[] list = helpList().getBytes(StandardCharsets.UTF_8); // the answer breaks off halfway
                ex.sendResponseHeaders(200, list.length);
                ex.getResponseBody().write(list, 0, list.length / 2);
                ex.getResponseBody().flush();
            } else if (f != null) {
                send(ex, f, "text/plain", "status " + f);
            } else if (path.startsWith("/speedtest/")) {
                speedTest(ex);
            } else if (path.equals("/activity/helpnode_config_v2.xml")) {
                send(ex, 200, "text/xml; charset=utf-8", helpList());
            } else if (path.equals("/update")) {
                json(ex, obj("update", latestCode > toInt(q.get("versionCode"), 0), "version", latestVersion, "version_code", latestCode,
                        "update_log", latestLog, "path", "http://umeng.example/apk/" + latestVersion + ".apk"));
            } else if (path.startsWith("/apk/")) {
                if ("GET".equals(method)) {
                    downloads.incrementAndGet();
                }
                send(ex, 200, "application/vnd.android.package-archive", NOISE);
            } else if (path.equals("/feedback/userinfo") || path.equals("/feedback/replies")) {
                feedback.add(body);
                json(ex, obj("errno", 0, "msg", "ok"));
            } else if (avatar.matches()) {
                send(ex, 200, "image/png", png(avatar.group(1), toInt(avatar.group(2), 50), toInt(avatar.group(3), 50)));
            } else if (path.equals("/thirdlogin2/entrance.php")) {
                html(ex, thirdLogin(q));
            } else if (path.equals("/client_login.html")) {
                html(ex, "ok".equals(q.get("login"))
                        ? page("登录成功", "<p id=\"result\">登录成功，用户 " + esc(q.get("userid")) + "</p>")
                        : page("帐号登录", "<p>请在客户端中选择登录方式。</p>"));
            } else if (path.equals("/jump/") || path.equals("/unbind_mobile/")) {
                html(ex, unbindPage(q));
            } else if (path.equals("/password_find.html")) {
                String account = q.get("account");
                html(ex, page("找回密码", account == null || account.isBlank()
                        ? "<form method=\"get\"><input name=\"account\" placeholder=\"帐号/手机/邮箱\">"
                                + "<button type=\"submit\">找回密码</button></form>"
                        : "<p id=\"result\">重置密码的链接已发送到帐号 " + esc(account) + " 绑定的手机或邮箱。</p>"));
            } else if (path.equals("/official")) {
                html(ex, page("官方帐号", "<p>关注官方公众号 demo_official_account，获取提速资讯。</p>"));
            } else {
                send(ex, 404, "text/plain", "not found: " + path);
            }
        } catch (Exception e) {
            try {
                send(ex, 500, "text/plain", String.valueOf(e));
            } catch (Exception gone) { // the client has gone (e.g. a speed test that was stopped)
            }
        } finally {
            ex.close();
        }
    }

    private static Integer forcedFor(String path) {
        return forced.entrySet().stream().filter(e -> e.getKey().equals(path)
                || e.getKey().endsWith("/") && path.startsWith(e.getKey())).map(Map.Entry::getValue).findFirst().orElse(null);
    }

    private static Raw api(String call, Map<String, String> q, Integer f, HttpExchange ex) {
        String peer = q.getOrDefault("peerid", "");
        String[] line = peer.isEmpty() ? LINES[0] : line(peer);
        String dial = line[8] + String.format("%07d", Math.floorMod(peer.hashCode(), 10000000));
        if (f != null || call.equals("queryportal")) {
            InetSocketAddress local = ex.getLocalAddress();
            return f != null ? err(f, dial) : obj("errno", 0, "message", "", "interface_ip",
                    local.getAddress().getHostAddress(), "interface_port", String.valueOf(local.getPort()));
        } else if (peer.isEmpty()) {
            return err(518, dial);
        }
        String tryKey = peer + "/" + q.getOrDefault("userid", "0");
        boolean upgraded = upgradedBy.containsKey(peer);
        boolean canUpgrade = !line[4].equals(line[6]);
        Raw base = obj("downstream", Long.parseLong(line[4]), "upstream", Long.parseLong(line[5]));
        Raw max = obj("downstream", Long.parseLong(line[6]), "upstream", Long.parseLong(line[7]));
        switch (call) {
        case "bandwidth":
            return upgraded ? err(812, dial) : obj("errno", 0, "message", "", "can_upgrade", canUpgrade ? 1 : 0,
                    "bandwidth", base, "max_bandwidth", max, "province", line[0], "province_name", line[1],
                    "sp", line[2], "sp_name", line[3], "dial_account", dial);
        case "query_try_info":
            return obj("errno", 0, "message", "", "try_duration", TRY_MINUTES,
                    "number_of_try", trials.getOrDefault(tryKey, defaultTrials));
        case "upgrade":
            synchronized (trials) {
                int left = trials.getOrDefault(tryKey, defaultTrials);
                boolean trial = "2".equals(q.get("user_type"));
                if (upgraded || !canUpgrade || (trial && left < 1)) {
                    return err(upgraded ? 812 : !canUpgrade ? 520 : 508, dial);
                } else if (trial) {
                    trials.put(tryKey, left - 1);
                }
                upgradedBy.put(peer, q.getOrDefault("client_type", "swjsq-android"));
            }
            return obj("errno", 0, "message", "", "bandwidth", max, "province", line[0], "province_name", line[1],
                    "sp", line[2], "sp_name", line[3], "dial_account", dial);
        case "keepalive":
            String client = upgradedBy.get(peer);
            return client == null ? err(704, dial) : obj("errno", 0, "message", "", "client_type", client);
        case "recover":
            upgradedBy.remove(peer);
            return obj("errno", 0, "message", "", "bandwidth", base, "province", line[0], "province_name", line[1],
                    "sp", line[2], "sp_name", line[3], "dial_account", dial);
        default:
            return null;
        }
    }

    /** An error answer; 812 (already upgraded) carries the line's dial account. */
    private static Raw err(int errno, String dial) {
        String message = MESSAGES.getOrDefault(errno, "错误 " + errno);
        return errno == 812 ? obj("errno", errno, "message", message, "dial_account", dial)
                : obj("errno", errno, "message", message);
    }

    private static String[] line(String peer) {
        synchronized (lineOf) {
            return LINES[Math.floorMod(lineOf.computeIfAbsent(peer, p -> lineOf.size() % 3), LINES.length)];
        }
    }

    private static Raw ipInfo(HttpExchange ex) {
        String ip = ex.getRemoteAddress().getAddress().getHostAddress();
        String[] row = Arrays.stream(IP_TABLE).filter(r -> r[0].equals(ip) || r[0].equals("*")).findFirst().get();
        return obj("code", 0, "data", obj("ip", ip, "country", row[1], "area", row[2], "region", row[3],
                "city", row[4], "isp", row[5]));
    }

    private static String helpList() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<help_nodes>\n");
        for (String[] h : HELP) {
            sb.append("  <help_node><node_name>").append(esc(h[0])).append("</node_name><node_value>")
                    .append(esc(h[1])).append("</node_value></help_node>\n");
        }
        return sb.append("</help_nodes>\n").toString();
    }

    /** Whole file or one byte range of generated bytes, CHUNK bytes at a time with a pause between. */
    private static void speedTest(HttpExchange ex) throws IOException {
        long n = SPEED_TEST_SIZE;
        long from = 0;
        long to = n - 1;
        int status = 200;
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && "GET".equals(ex.getRequestMethod())) {
            ranges.add(range);
        }
        if (range != null) {
            Matcher m = RANGE.matcher(range.trim());
            boolean ok = m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty());
            if (ok && m.group(1).isEmpty()) {
                from = Math.max(0, n - Long.parseLong(m.group(2)));
            } else if (ok) {
                from = Long.parseLong(m.group(1));
                to = m.group(2).isEmpty() ? n - 1 : Math.min(Long.parseLong(m.group(2)), n - 1);
            }
            if (!ok || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + n);
                send(ex, 416, "text/plain", "bad range");
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + n);
        }
        long length = to - from + 1;
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, length);
        OutputStream out = ex.getResponseBody();
        for (long pos = from; pos <= to; pos += CHUNK) {
            out.write(NOISE, (int) (pos % CHUNK), (int) Math.min(CHUNK, to - pos + 1));
            out.flush();
            pause(CHUNK_PAUSE_MS);
        }
        out.close();
    }

    /** A solid square in a colour taken from the user id. */
    private static byte[] png(String id, int w, int h) throws IOException {
        BufferedImage img = new BufferedImage(Math.max(1, Math.min(w, 512)), Math.max(1, Math.min(h, 512)),
                BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x404040 | Math.floorMod(id.hashCode(), 0xC0C0C0)));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static String thirdLogin(Map<String, String> q) {
        String partner = q.getOrDefault("partner", "");
        String name = partner.equals("qq") ? "QQ" : partner.equals("renren") ? "人人网"
                : partner.equals("sina") ? "新浪微博" : partner;
        String cu = q.getOrDefault("cu", "http://account.example/client_login.html");
        int cut = cu.indexOf('?');
        int id = nextUserId.getAndIncrement();
        String session = Long.toHexString(ThreadLocalRandom.current().nextLong() | Long.MIN_VALUE)
                + Long.toHexString(ThreadLocalRandom.current().nextLong() | Long.MIN_VALUE);
        // The app looks for "client_login.html?login=ok", so login=ok comes first, then cu's own query.
        String target = (cut < 0 ? cu : cu.substring(0, cut)) + "?login=ok&userid=" + id + "&sessionid=" + session
                + (cut < 0 ? "" : "&" + cu.substring(cut + 1));
        lastLoginTarget = target;
        return page("使用" + esc(name) + "帐号登录",
                "<p>使用" + esc(name) + "帐号登录，授权后返回客户端。</p>\n"
                + "<button id=\"authorize\" onclick=\"authorize()\">授权并登录</button>\n"
                + "<p><a id=\"target\" href=\"" + esc(target) + "\">没有跳转？点此继续</a></p>\n"
                + "<script>function authorize() { window.location.href = " + jsonStr(target) + "; }</script>");
    }

    private static String unbindPage(Map<String, String> q) {
        String from = q.getOrDefault("referfrom", "");
        return page("帐号绑定",
                "<p>当前宽带已与帐号绑定（" + esc(q.getOrDefault("jump_key", "")) + "）。解除绑定后可用当前帐号为本宽带提速。</p>\n"
                + "<button id=\"unbind\" onclick=\"account.showDialog('确定解绑？')\">解除绑定</button>\n"
                + "<p class=\"from\">" + esc(from) + "</p>\n"
                + "<script>var Unbind = {}; Unbind['delete'] = function () { account.userAccountUnbind(0, '解绑成功'); };</script>");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + title + "</title></head>\n<body>\n<h1>" + title + "</h1>\n" + body + "\n</body></html>\n";
    }

    private static void html(HttpExchange ex, String html) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", html);
    }

    private static void json(HttpExchange ex, Raw json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json.json());
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type + (type.startsWith("text/plain") ? "; charset=utf-8" : ""),
                text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String part : raw.split("&")) {
                int eq = part.indexOf('=');
                q.putIfAbsent(decode(eq < 0 ? part : part.substring(0, eq)), eq < 0 ? "" : decode(part.substring(eq + 1)));
            }
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("stopped", e);
        }
    }

    /** A JSON text; obj() builds objects from key, value pairs (String, Number, Boolean, Raw, List). */
    private record Raw(String json) {
    }

    private static Raw obj(Object... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            sb.append(i == 0 ? "" : ",").append(jsonStr(String.valueOf(kv[i]))).append(':').append(value(kv[i + 1]));
        }
        return new Raw(sb.append('}').toString());
    }

    private static String value(Object v) {
        if (v instanceof Raw) {
            return ((Raw) v).json();
        } else if (v instanceof Number || v instanceof Boolean) {
            return v.toString();
        } else if (v instanceof List) {
            return ((List<?>) v).stream().map(StandInServer::value).collect(Collectors.joining(",", "[", "]"));
        }
        return jsonStr(String.valueOf(v));
    }

    private static String jsonStr(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == '<' || c == '>') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static String esc(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static final List<String> ranges = Collections.synchronizedList(new ArrayList<>());

    /** Range headers of the speed-test GETs, in the order they came. */
    public static List<String> ranges() {
        return List.copyOf(ranges);
    }
}
