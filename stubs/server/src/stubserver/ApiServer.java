// Stand-in for the app's HTTP API: every endpoint of com.belrerix.ebook.network.ApiService,
// written from ApiService and the bean getters the screens call. State is kept in memory; the
// catalog, images and books come from stubs/server/data (made by stubs/server/make_data.py).
// JDK HttpServer + Gson only. Run alone: ApiServer.main([port]) prints the base url.
package stubserver;

import com.belrerix.ebook.utils.MD5Tools;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final File data = new File(System.getProperty("stub.data", "stubs/server/data"));
    private final File uploads;
    private final JsonArray banners, articles, books;
    private final Map<String, User> users = new LinkedHashMap<>();   // by mobile
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();       // "mobile/event" -> unused code
    private final Map<String, String> sent = new HashMap<>();        // "mobile/event" -> last code sent
    private final List<String[]> feedback = new ArrayList<>();
    private final List<Map<String, Object>> orders = new ArrayList<>();
    private final Random random = new Random();
    private Map<String, String> lastHeaders = new HashMap<>();
    private String msg;
    private int uploadCount;

    static class User {
        String username, password, mobile, nickname, avatar = "";
        int gender;
        BigDecimal amount = BigDecimal.ZERO;
        Set<Integer> bought = new HashSet<>();
        List<Map<String, Object>> records = new ArrayList<>();   // newest first
    }

    /** A failed request: answered as code 0 with this message. */
    static class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg);
        }
    }

    private ApiServer(int port) throws IOException {
        JsonObject catalog = JsonParser.parseString(new String(Files.readAllBytes(new File(data, "catalog.json").toPath()), UTF_8)).getAsJsonObject();
        banners = catalog.getAsJsonArray("banners");
        articles = catalog.getAsJsonArray("articles");
        books = catalog.getAsJsonArray("books");
        uploads = Files.createTempDirectory("stub-uploads").toFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the server alone on args[0] or 8080 until the process is stopped. */
    public static void main(String[] args) throws InterruptedException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
        Thread.currentThread().join();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The last code sent to this mobile for this event. */
    public synchronized String code(String mobile, String event) {
        return sent.get(mobile + "/" + event);
    }

    /** Adds to a user's balance, as a paid recharge would. */
    public synchronized void credit(String mobile, String amount) {
        User u = users.get(mobile);
        u.amount = u.amount.add(new BigDecimal(amount));
        record(u, "in", new BigDecimal(amount), "余额充值", "充值");
    }

    /** Headers (lower-case names) of the last /api request. */
    public synchronized Map<String, String> lastHeaders() {
        return lastHeaders;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        try {
            if (path.startsWith("/api/")) {
                api(ex, path.substring(5));
            } else if (path.startsWith("/static/")) {
                send(ex, Files.readAllBytes(new File(data, "static/" + name).toPath()), name);
            } else if (path.startsWith("/uploads/")) {
                send(ex, Files.readAllBytes(new File(uploads, name).toPath()), name);
            } else if (path.startsWith("/books/") && name.endsWith(".zip")) {
                send(ex, zip(new File(data, "books/" + name.substring(0, name.length() - 4))), name);
            } else if (path.startsWith("/articles/")) {
                JsonObject a = articles.get(Integer.parseInt(name.replace(".html", "")) - 1).getAsJsonObject();
                send(ex, ("<html><head><meta charset=\"utf-8\"><title>" + str(a, "title") + "</title></head><body><h3>"
                        + str(a, "title") + "</h3><p>" + str(a, "content") + "</p></body></html>").getBytes(UTF_8), name);
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        } catch (Exception e) {
            ex.sendResponseHeaders(404, -1);
        }
        ex.close();
    }

    private void api(HttpExchange ex, String name) throws IOException {
        Map<String, String> h = new HashMap<>();
        ex.getRequestHeaders().forEach((k, v) -> h.put(k.toLowerCase(), v.get(0)));
        lastHeaders = h;
        String type = h.getOrDefault("content-type", "");
        byte[] body = readAll(ex.getRequestBody());
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body, UTF_8), p);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        msg = "请求成功";
        try {
            String nonce = dec(h.get("noncestr"));
            if (nonce == null || !MD5Tools.getMD5(nonce).equals(dec(h.get("sign")))) {
                throw new Fail("签名错误");
            }
            Object result = call(name, p, dec(h.get("token")), type, body);
            out.put("code", 1);
            out.put("msg", msg);
            out.put("data", result);
        } catch (RuntimeException e) {
            out.put("code", 0);
            out.put("msg", e instanceof Fail ? e.getMessage() : "参数错误");
        }
        send(ex, GSON.toJson(out).getBytes(UTF_8), ".json");
    }

    private Object call(String name, Map<String, String> p, String token, String type, byte[] body) throws IOException {
        User u = token == null ? null : tokens.get(token);
        switch (name) {
            case "appInit":
                return map("versiondata", map("enforce", 0));
            case "sendCode": {
                String key = p.get("mobile") + "/" + p.get("event");
                String code = String.format("%04d", random.nextInt(10000));
                codes.put(key, code);
                sent.put(key, code);
                System.out.println("SMS to " + p.get("mobile") + " [" + p.get("event") + "]: " + code);
                msg = "发送成功";
                return null;
            }
            case "userRegister": {
                if (users.containsKey(p.get("mobile"))) {
                    throw new Fail("手机号已注册");
                }
                useCode(p.get("mobile"), "register", p.get("captcha"));
                User n = new User();
                n.username = p.get("username");
                n.nickname = n.username;
                n.password = p.get("password");
                n.mobile = p.get("mobile");
                users.put(n.mobile, n);
                msg = "注册成功";
                return signIn(n);
            }
            case "userLogin":
                for (User x : users.values()) {
                    String account = p.get("account");
                    if ((Objects.equals(account, x.mobile) || Objects.equals(account, x.username)) && Objects.equals(p.get("password"), x.password)) {
                        msg = "登录成功";
                        return signIn(x);
                    }
                }
                throw new Fail("账号或密码错误");
            case "loginByCode":
            case "userResetpwd": {
                User x = users.get(p.get("mobile"));
                if (x == null) {
                    throw new Fail("手机号未注册");
                }
                if (name.equals("loginByCode")) {
                    useCode(x.mobile, "mobilelogin", p.get("captcha"));
                    msg = "登录成功";
                    return signIn(x);
                }
                useCode(x.mobile, "resetpwd", p.get("captcha"));
                x.password = p.get("newpassword");
                msg = "密码重置成功";
                return null;
            }
            case "common/upload":
                msg = "上传成功";
                return map("url", upload(type, body));
            case "userFeedback":
                feedback.add(new String[]{p.get("content"), p.get("imgs")});
                msg = "提交成功";
                return null;
            case "mainIndex": {
                List<Object> list = new ArrayList<>();
                for (JsonElement b : banners) {
                    list.add(map("image", url() + "static/" + str(b, "image"), "url", url() + str(b, "url")));
                }
                return map("banner_list", list, "hot_achives", articles(1, 4));
            }
            case "v1/hotList":
                return articles(num(p, "page"), num(p, "pagesize"));
            case "v1/bookList": {
                List<Integer> ids = new ArrayList<>();
                for (int i = 1; i <= books.size(); i++) {
                    ids.add(i);
                }
                String by = p.getOrDefault("sortby", "id");
                Comparator<Integer> order = Comparator.comparingDouble(i -> book(i).has(by) ? book(i).get(by).getAsDouble() : i);
                ids.sort("desc".equals(p.get("sort")) ? order.reversed() : order);
                List<Object> list = new ArrayList<>();
                for (int i : page(ids, num(p, "page"), num(p, "pagesize"))) {
                    String dir = str(book(i), "dir_name");
                    list.add(map("id", i, "title", str(book(i), "title"), "thumb", url() + "static/" + str(book(i), "thumb"),
                            "zip", dir.isEmpty() ? "" : url() + "books/" + dir + ".zip", "dir_name", dir,
                            "download", str(book(i), "download"), "click", str(book(i), "click"),
                            "had_buy", u != null && u.bought.contains(i) ? 1 : 0));
                }
                return list;
            }
            case "v1/bookInfo":
                return map("pay_status", u != null && u.bought.contains(num(p, "tid")) ? 1 : 0);
        }
        // everything below acts on the token's user
        if (u == null) {
            throw new Fail("请先登录");
        }
        switch (name) {
            case "userLogout":
                tokens.remove(token);
                msg = "退出成功";
                return null;
            case "userInfo":
                return map("userinfo", info(u, token));
            case "userProfile":
                if (p.get("avatar") != null && !p.get("avatar").isEmpty()) {
                    u.avatar = p.get("avatar");
                }
                if (p.get("nickname") != null) {
                    u.nickname = p.get("nickname");
                }
                if (p.get("gender") != null) {
                    u.gender = Integer.parseInt(p.get("gender"));
                }
                msg = "修改成功";
                return map("userinfo", info(u, token));
            case "v1/bookBuy": {
                int tid = num(p, "tid");
                BigDecimal price = new BigDecimal(str(book(tid), "price"));
                if (u.amount.compareTo(price) < 0) {
                    throw new Fail("余额不足，请先充值");
                }
                u.amount = u.amount.subtract(price);
                u.bought.add(tid);
                record(u, "out", price, "购买《" + str(book(tid), "title") + "》", "余额");
                msg = "购买成功";
                return map("amount", money(u.amount));
            }
            case "v1/amountList":
                return map("amout_list", page(u.records, num(p, "page"), num(p, "pagesize")));
            case "v1/doPay": {
                String payType = p.get("pay_type");
                String amount = money(new BigDecimal(p.get("amount")));
                String no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", random.nextInt(10000));
                orders.add(map("out_trade_no", no, "mobile", u.mobile, "pay_type", payType, "amount", amount, "paid", 0));
                if ("alipay".equals(payType)) {
                    return map("callback", "out_trade_no=" + no + "&total_amount=" + amount + "&subject=余额充值");
                }
                if (!"wechat".equals(payType)) {
                    throw new Fail("支付方式错误");
                }
                String pay = "appid=stubappid&noncestr=" + UUID.randomUUID().toString().replace("-", "")
                        + "&package=Sign=WXPay&partnerid=stubpartner&prepayid=wx" + no + "&timestamp=" + System.currentTimeMillis() / 1000;
                Map<String, Object> callback = new LinkedHashMap<>();
                for (String kv : pay.split("&")) {
                    callback.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
                }
                callback.put("sign", MD5Tools.getMD5(pay + "&key=stubkey").toUpperCase());
                return map("callback", callback);
            }
        }
        throw new Fail("接口不存在");
    }

    private void useCode(String mobile, String event, String captcha) {
        String key = mobile + "/" + event;
        if (captcha == null || !captcha.equals(codes.get(key))) {
            throw new Fail("验证码错误");
        }
        codes.remove(key);
    }

    private Map<String, Object> signIn(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        return map("userinfo", info(u, token));
    }

    private Map<String, Object> info(User u, String token) {
        return map("token", token, "nickname", u.nickname, "avatar", u.avatar, "mobile", u.mobile,
                "gender", u.gender, "amount", money(u.amount));
    }

    private void record(User u, String type, BigDecimal amount, String memo, String payType) {
        u.records.add(0, map("type", type, "amount", money(amount), "memo", memo,
                "time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "pay_type", payType));
    }

    private List<Object> articles(int page, int size) {
        List<Object> list = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(page * size, articles.size()); i++) {
            list.add(map("title", str(articles.get(i), "title"), "image", url() + "static/" + str(articles.get(i), "image"),
                    "url", url() + "articles/" + (i + 1) + ".html"));
        }
        return list;
    }

    private String upload(String type, byte[] body) throws IOException {
        String boundary = "\r\n--" + type.substring(type.indexOf("boundary=") + 9);
        String s = new String(body, ISO_8859_1);   // one char per byte, so indexes are byte offsets
        int at = s.indexOf("name=\"file\"");
        if (at < 0) {
            throw new Fail("请选择文件");
        }
        int start = s.indexOf("\r\n\r\n", at) + 4;
        String head = s.substring(at, start);
        int dot = head.lastIndexOf('.', head.indexOf('"', head.indexOf("filename=\"") + 10));
        String file = "u" + (++uploadCount) + "_" + System.currentTimeMillis() + (dot < 0 ? "" : head.substring(dot, head.indexOf('"', dot)));
        Files.write(new File(uploads, file).toPath(), Arrays.copyOfRange(body, start, s.indexOf(boundary, start)));
        return url() + "uploads/" + file;
    }

    private static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            File[] files = folder.listFiles();
            Arrays.sort(files);
            for (File f : files) {
                zip.putNextEntry(new ZipEntry(f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static void send(HttpExchange ex, byte[] body, String name) throws IOException {
        String ext = name.substring(name.lastIndexOf('.') + 1);
        ex.getResponseHeaders().set("Content-Type", ext.equals("json") ? "application/json; charset=utf-8"
                : ext.equals("html") ? "text/html; charset=utf-8" : ext.equals("png") ? "image/png"
                : ext.equals("wav") ? "audio/wav" : ext.equals("zip") ? "application/zip" : "application/octet-stream");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject book(int id) {
        return books.get(id - 1).getAsJsonObject();
    }

    private static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.min((page - 1) * size, all.size());
        return new ArrayList<>(all.subList(from, Math.min(from + size, all.size())));
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static String str(JsonElement o, String key) {
        return o.getAsJsonObject().get(key).getAsString();
    }

    private static int num(Map<String, String> p, String key) {
        return Integer.parseInt(p.get(key));
    }

    private static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String dec(String s) throws IOException {
        return s == null ? null : URLDecoder.decode(s, "UTF-8");
    }

    private static void parse(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String kv : query.split("&")) {
            int eq = kv.indexOf('=');
            into.put(dec(eq < 0 ? kv : kv.substring(0, eq)), eq < 0 ? "" : dec(kv.substring(eq + 1)));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
