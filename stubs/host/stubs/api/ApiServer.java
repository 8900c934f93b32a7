// A small working stand-in for the platform's API server, written for this project's runs and
// tests (it is not the platform's server). It takes the JSON body the app posts, checks the sign
// and the token, answers each "method" by doing the work on its in-memory data (Store), and
// replies in the shape the app's rsp classes read. Uploaded images are served at /img/N.ext.
// This file: the HTTP side, the request checks, and the account, SMS, push and shop methods;
// GoodsApi and OrderApi hold the goods and order methods.
package stubs.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the app's JSON API on the loopback address: exchange tallies bytes into traffic, can
 * delay or answer 503, serves stored images under /img/, and passes POST bodies to answer. answer
 * parses the body, checks the upper-case MD5 sign, and runs the handler registered under its
 * method by registerAccount, registerShop, GoodsApi or OrderApi while holding the store's lock. It
 * turns an ApiError into a failure reply with that error's code, and other runtime errors into
 * ERR_SERVER. Each Call reads one request's parameters leniently and maps its token to an account.
 * reset and resume swap the volatile store; the test helpers also lock it.
 */
public final class ApiServer {
    /** ReqFactory's apiKey: sign = MD5(timestamp + method + API_KEY), upper-case hex. */
    static final String API_KEY = "YOUR_API_KEY";
    static final String API_PATH = "/api/v3";
    static final Pattern PHONE = Pattern.compile("1\\d{10}");
    static final Pattern PASSWORD = Pattern.compile("[A-Za-z0-9_]{6,32}");
    static final long CODE_LIFE_MS = 10 * 60 * 1000;

    interface Handler {
        Map<String, Object> handle(Call c);
    }

    /** A refused request: the reply is success false with this code and message. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        ApiError(int code, String msg) { super(msg); this.code = code; }
    }

    static final int ERR_SIGN = 1001, ERR_TOKEN = 1002, ERR_PARAM = 1003, ERR_NOT_FOUND = 1004, ERR_STATE = 1005,
            ERR_METHOD = 1006, ERR_SERVER = 1500;

    private final Path seed;
    private volatile Store store;
    private final HttpServer http;
    private final ExecutorService pool;
    private final String base;
    private final Map<String, Handler> methods = new HashMap<>();
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final AtomicLong[] traffic = {new AtomicLong(), new AtomicLong()};
    private volatile boolean down;
    private volatile long lateMs;

    private ApiServer(int port, Path seed) throws IOException {
        this.seed = seed;
        store = Store.load(seed);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        registerAccount();
        registerShop();
        GoodsApi.register(methods);
        OrderApi.register(methods);
    }

    /** Starts the server on 127.0.0.1 (port 0: any free port) with the given seed file, or the shipped seed if null. */
    public static ApiServer start(int port, Path seedFileOrNull) {
        try {
            ApiServer s = new ApiServer(port, seedFileOrNull);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The URL the app posts to (Constants.API_URL). */
    public String apiUrl() {
        return base + API_PATH;
    }

    /** Loads the seed data again, as a fresh start would: for tests that each begin from the seed. */
    public void reset() {
        store = Store.load(seed);
        down = false;
        lateMs = 0;
    }

    /** While down, every request gets 503 Service Unavailable, as from the platform's gateway when its servers are down. */
    public void down(boolean on) {
        down = on;
    }

    /** From now on each answer leaves ms late, as over a slow link. */
    public void late(long ms) {
        lateMs = ms;
    }

    /** Writes the server's whole state, sessions included, for a later run to resume. */
    public void save(Path file) throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(file))) {
            synchronized (store) {
                out.writeObject(store);
            }
        }
    }

    /** Starts the server with the state that a run saved, or with the shipped seed when there is none. */
    public static ApiServer resume(int port, Path saved) throws IOException, ClassNotFoundException {
        ApiServer s = start(port, null);
        if (Files.exists(saved)) {
            try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(saved))) {
                s.store = (Store) in.readObject();
            }
        }
        return s;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last verification code sent to this phone (what the SMS gateway delivered), or null. */
    public String lastCode(String phone) {
        synchronized (store) {
            return store.lastCodes.get(phone);
        }
    }

    /** The push client ids registered (push.set.clientid add) for the account with this phone. */
    public Set<String> clientIds(String phone) {
        synchronized (store) {
            Set<String> ids = new TreeSet<>();
            Store.Account a = store.account(phone);
            if (a != null) {
                store.clientIds.forEach((id, reg) -> {
                    if (reg.get("user_id").equals(a.user_id)) ids.add(id);
                });
            }
            return ids;
        }
    }

    /**
     * A buyer's new order at the shop of the account with this phone, as the platform takes it
     * before it pushes the news: the items and buyer of that shop's first order, with this buyer's
     * message, unconfirmed, placed now, with the next order id and number. Returns its order_id.
     */
    public int newOrder(String phone, String buyerMessage) {
        synchronized (store) {
            Store.Account a = store.account(phone);
            Store.Order first = null;
            int maxId = 0;
            long maxSn = 0;
            for (Store.Order o : store.orders) {
                if (first == null && o.shop_id == a.shop_id) first = o;
                maxId = Math.max(maxId, o.order_id);
                maxSn = Math.max(maxSn, Long.parseLong(o.order_sn));
            }
            Store.Order o = gson.fromJson(gson.toJson(first), Store.Order.class);
            o.order_id = maxId + 1;
            o.order_sn = String.valueOf(maxSn + 1);
            o.order_status = 0;
            o.refund_status = 0;
            o.created_time = Store.now();
            o.shipping_time = null;
            o.buyer_message = buyerMessage;
            store.orders.add(o);
            return o.order_id;
        }
    }

    /** The feedback (user.feedback) stored with the account that has this phone. */
    public List<Map<String, Object>> feedback(String phone) {
        synchronized (store) {
            Store.Account a = store.account(phone);
            return a == null ? new ArrayList<>() : new ArrayList<>(a.feedback);
        }
    }

    /** The shop of the account with this phone as shop.detail gives it, and its album (image_id, image_url) as "album". */
    public Map<String, Object> shop(String phone) {
        synchronized (store) {
            Call c = new Call(new JsonObject());
            Store.Shop shop = store.shop(store.account(phone).shop_id);
            Map<String, Object> m = shopInfo(c, shop, null, null);
            m.put("album", c.imgList(shop.album));
            return m;
        }
    }

    /** The goods of the shop of the account with this phone, each as shop.goods.list gives it (on sale or not). */
    public List<Map<String, Object>> goods(String phone) {
        synchronized (store) {
            Call c = new Call(new JsonObject());
            List<Map<String, Object>> list = new ArrayList<>();
            for (Store.Goods g : store.shop(store.account(phone).shop_id).goods) list.add(GoodsApi.goodsJson(c, g, true));
            return list;
        }
    }

    /** The goods categories of the shop of the account with this phone, as shop.cate.list gives them. */
    public List<Map<String, Object>> categories(String phone) {
        synchronized (store) {
            return GoodsApi.cateList(store.shop(store.account(phone).shop_id));
        }
    }

    /** args: [port] [seed file]. Prints the API URL and serves until the process ends. */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        ApiServer s = start(port, args.length > 1 ? Path.of(args[1]) : null);
        System.out.println("API server: " + s.apiUrl());
    }

    // ---------------------------------------------------------------- HTTP

    private void exchange(HttpExchange ex) throws IOException {
        try {
            traffic[1].addAndGet(head(ex.getRequestMethod() + " " + ex.getRequestURI() + " HTTP/1.1", ex.getRequestHeaders()));
            String path = ex.getRequestURI().getPath();
            if (lateMs > 0) Thread.sleep(lateMs);
            if (down) {
                send(ex, 503, "text/plain", "Service Unavailable".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/img/")) {
                serveImage(ex, path.substring(5));
            } else if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "application/json; charset=utf-8", json(fail(ERR_METHOD, "请使用POST请求")));
            } else {
                byte[] in = ex.getRequestBody().readAllBytes();
                traffic[1].addAndGet(in.length);
                String body = new String(in, StandardCharsets.UTF_8);
                send(ex, 200, "application/json; charset=utf-8", json(answer(body)));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            ex.close();
        }
    }

    private void serveImage(HttpExchange ex, String name) throws IOException {
        byte[] data = null;
        Matcher m = Pattern.compile("(\\d+)(\\.\\w+)?").matcher(name);
        if (m.matches()) {
            synchronized (store) {
                data = store.images.get(Integer.parseInt(m.group(1)));
            }
        }
        if (data == null) {
            send(ex, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, Store.imageType(data)[1], data);
        }
    }

    private void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        traffic[0].addAndGet(head("HTTP/1.1 " + status, ex.getResponseHeaders()) + body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The bytes of a request's or reply's first line and headers. */
    private static long head(String firstLine, Headers headers) {
        long n = firstLine.length() + 4;
        for (Map.Entry<String, List<String>> h : headers.entrySet()) {
            for (String v : h.getValue()) n += h.getKey().length() + v.length() + 4;
        }
        return n;
    }

    /**
     * The bytes on the app's link to this server, its only network here, as the phone's traffic
     * counter sees them: [0] received by the app, [1] sent by it (first lines, headers and bodies).
     */
    public long[] traffic() {
        return new long[]{traffic[0].get(), traffic[1].get()};
    }

    private byte[] json(Map<String, Object> reply) {
        return gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
    }

    /** Checks the request and runs its method; every refusal is a reply with success false. */
    Map<String, Object> answer(String body) {
        JsonObject p;
        try {
            p = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            return fail(ERR_PARAM, "请求格式错误");
        }
        Call c = new Call(p);
        String method = c.str("method");
        if (method == null || method.isEmpty()) return fail(ERR_PARAM, "缺少method参数");
        String timestamp = c.str("timestamp"), sign = c.str("sign");
        if (timestamp == null || sign == null || !sign.equals(md5(timestamp + method + API_KEY))) {
            return fail(ERR_SIGN, "签名错误");
        }
        Handler h = methods.get(method);
        if (h == null) return fail(ERR_METHOD, "不支持的接口: " + method);
        synchronized (store) {
            try {
                return h.handle(c);
            } catch (ApiError e) {
                return fail(e.code, e.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                return fail(ERR_SERVER, "服务器内部错误");
            }
        }
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, Object> ok(String msg) {
        return reply(true, 0, msg);
    }

    static Map<String, Object> fail(int code, String msg) {
        return reply(false, code, msg);
    }

    static Map<String, Object> reply(boolean success, int code, String msg) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("success", success);
        r.put("resultCode", code);
        r.put("resultMsg", msg);
        return r;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    // ---------------------------------------------------------------- one request

    /** One request: its parameters, read leniently (a number may come as text and the reverse), and its session. */
    final class Call {
        final JsonObject p;
        final Store s = store;

        Call(JsonObject p) { this.p = p; }

        /** The same session reading another object's keys (an entry of a list). */
        Call sub(JsonObject o) {
            return new Call(o);
        }

        JsonElement raw(String key) {
            JsonElement e = p.get(key);
            return e == null || e.isJsonNull() ? null : e;
        }

        String str(String key) {
            JsonElement e = raw(key);
            return e == null ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        /** Text with surrounding blanks removed; null when absent or blank. */
        String text(String key) {
            String v = str(key);
            return v == null || v.trim().isEmpty() ? null : v.trim();
        }

        Integer integer(String key) {
            String v = text(key);
            if (v == null) return null;
            try {
                return new java.math.BigDecimal(v).intValueExact();
            } catch (ArithmeticException | NumberFormatException e) {
                throw new ApiError(ERR_PARAM, "参数" + key + "格式不正确");
            }
        }

        int integer(String key, int dflt) {
            Integer v = integer(key);
            return v == null ? dflt : v;
        }

        Double number(String key) {
            String v = text(key);
            if (v == null) return null;
            try {
                double d = Double.parseDouble(v);
                if (Double.isNaN(d) || Double.isInfinite(d)) throw new NumberFormatException();
                return d;
            } catch (NumberFormatException e) {
                throw new ApiError(ERR_PARAM, "参数" + key + "格式不正确");
            }
        }

        /** An upload: Base64 text (a data: prefix allowed) or a JSON number array (a byte[] as Gson writes it). */
        byte[] bytes(String key) {
            JsonElement e = raw(key);
            byte[] data = null;
            if (e != null && e.isJsonArray()) {
                JsonArray a = e.getAsJsonArray();
                data = new byte[a.size()];
                for (int i = 0; i < data.length; i++) data[i] = (byte) a.get(i).getAsInt();
            } else if (e != null && e.isJsonPrimitive()) {
                String t = e.getAsString().trim();
                if (t.startsWith("data:") && t.contains(",")) t = t.substring(t.indexOf(',') + 1);
                try {
                    data = Base64.getMimeDecoder().decode(t.replace('-', '+').replace('_', '/'));
                } catch (IllegalArgumentException ex) {
                    throw new ApiError(ERR_PARAM, "图片数据格式不正确");
                }
            }
            if (data == null || data.length == 0) throw new ApiError(ERR_PARAM, "图片数据为空");
            return data;
        }

        /** The account of the request's token; refused when the token is missing or unknown. */
        Store.Account user() {
            String token = str("token");
            Integer id = token == null ? null : s.tokens.get(token);
            Store.Account a = id == null ? null : s.accountById(id);
            if (a == null) throw new ApiError(ERR_TOKEN, "登录已过期,请重新登录");
            return a;
        }

        /** The token's shop; a shop_id in the request must be that shop. */
        Store.Shop shop() {
            Store.Account a = user();
            Store.Shop shop = s.shop(a.shop_id);
            if (shop == null) throw new ApiError(ERR_STATE, "该账号还没有店铺");
            Integer asked = integer("shop_id");
            if (asked != null && asked != shop.shop_id) throw new ApiError(ERR_STATE, "无权操作该店铺");
            return shop;
        }

        String img(Integer id) {
            if (id == null || !s.images.containsKey(id)) return null;
            return base + "/img/" + id + "." + Store.imageType(s.images.get(id))[0];
        }

        List<Map<String, Object>> imgList(List<Integer> ids) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Integer id : ids) list.add(map("image_id", id, "image_url", img(id)));
            return list;
        }
    }

    // ---------------------------------------------------------------- accounts, SMS, push

    private void registerAccount() {
        methods.put("user.login", c -> {
            String phone = c.text("username"), type = c.text("type");
            if (phone == null) throw new ApiError(ERR_PARAM, "请输入手机号");
            Store.Account a = c.s.account(phone);
            if ("2".equals(type)) {
                if (a == null) throw new ApiError(ERR_NOT_FOUND, "该手机还没注册");
                if (!useCode(phone, "public", c.text("code"), true)) throw new ApiError(ERR_PARAM, "验证码错误或已过期");
            } else if (type == null || "1".equals(type)) {
                if (a == null || !a.password.equals(c.str("password"))) throw new ApiError(ERR_PARAM, "用户名或密码错误");
            } else {
                throw new ApiError(ERR_PARAM, "不支持的登录方式");
            }
            Map<String, Object> r = userReply(c, a, "登录成功");
            r.put("token", c.s.newToken(a));
            return r;
        });
        methods.put("user.detail", c -> userReply(c, c.user(), "获取成功"));
        methods.put("update.token", c -> {
            Store.Account a = c.user();
            c.s.tokens.remove(c.str("token"));
            Map<String, Object> r = userReply(c, a, "令牌已更新");
            r.put("token", c.s.newToken(a));
            return r;
        });
        methods.put("user.logout", c -> {
            String token = c.str("token");
            if (token != null) c.s.tokens.remove(token);
            return ok("退出登录成功");
        });
        methods.put("push.set.clientid", c -> {
            String id = c.text("clientid"), op = c.text("op_type");
            if (id == null) throw new ApiError(ERR_PARAM, "clientid不能为空");
            if ("add".equals(op)) {
                Store.Account a = c.user();
                c.s.clientIds.put(id, map("user_id", a.user_id, "alert_type", c.integer("alert_type", 0),
                        "app_type", c.integer("app_type", 0)));
                return ok("推送设置成功");
            }
            if ("delete".equals(op)) {
                c.s.clientIds.remove(id);
                return ok("推送已取消");
            }
            throw new ApiError(ERR_PARAM, "op_type参数错误");
        });
        methods.put("user.phone.registered", c -> {
            String phone = phone(c, "phone");
            return c.s.account(phone) != null ? reply(true, 1, "该手机已注册") : reply(true, 0, "该手机还没注册");
        });
        methods.put("sms.send", c -> {
            String phone = phone(c, "mobilephone"), type = c.text("type");
            boolean registered = c.s.account(phone) != null;
            if ("public".equals(type) || "find.password".equals(type)) {
                if (!registered) throw new ApiError(ERR_NOT_FOUND, "该手机还没注册");
            } else if ("register".equals(type)) {
                if (registered) throw new ApiError(ERR_STATE, "该手机已注册");
            } else {
                throw new ApiError(ERR_PARAM, "验证码类型不正确");
            }
            boolean voice = c.integer("notification", 1) == 2;
            String code = String.format("%06d", random.nextInt(1_000_000));
            c.s.codes.put(phone + "|" + type, new Store.Code(code, System.currentTimeMillis() + CODE_LIFE_MS));
            c.s.lastCodes.put(phone, code);
            System.out.println((voice ? "voice call to " : "SMS to ") + phone + ": " + code);
            return ok(voice ? "语音验证码已发送,请注意接听来电" : "验证码已发送");
        });
        methods.put("sms.code.verify", c -> {
            String phone = phone(c, "phone");
            if (!useCode(phone, c.text("type"), c.text("code"), false)) throw new ApiError(ERR_PARAM, "验证码错误或已过期");
            return ok("验证成功");
        });
        methods.put("user.password.find", c -> {
            String phone = phone(c, "phone");
            Store.Account a = c.s.account(phone);
            if (a == null) throw new ApiError(ERR_NOT_FOUND, "该手机还没注册");
            String password = newPassword(c.str("password"));
            if (!useCode(phone, "find.password", c.text("code"), true)) throw new ApiError(ERR_PARAM, "验证码错误或已过期");
            a.password = password;
            c.s.dropTokens(a);
            return ok("密码已重置,请重新登录");
        });
        methods.put("user.password.reset", c -> {
            Store.Account a = c.user();
            if (!a.password.equals(c.str("old_password"))) throw new ApiError(ERR_PARAM, "原密码不正确");
            a.password = newPassword(c.str("new_password"));
            c.s.dropTokens(a);
            return ok("密码修改成功");
        });
        methods.put("user.feedback", c -> {
            Store.Account a = c.user();
            String text = c.text("description");
            if (text == null) throw new ApiError(ERR_PARAM, "请填写反馈内容");
            a.feedback.add(map("description", text, "phone", c.text("phone"), "email", c.text("email"),
                    "type", c.integer("type"), "time", Store.now()));
            return ok("感谢您的反馈,我们会尽快处理");
        });
    }

    private Map<String, Object> userReply(Call c, Store.Account a, String msg) {
        int deals = 0, unrated = 0;
        for (Store.Order o : c.s.orders) {
            if (o.shop_id == a.shop_id && o.order_status == 4) {
                deals++;
                if (!o.is_rate) unrated++;
            }
        }
        Map<String, Object> r = ok(msg);
        r.put("userinfo", map("user_id", a.user_id, "user_name", a.user_name, "mobilephone", a.phone,
                "shop_id", a.shop_id, "shop_status", a.shop_status));
        r.put("deal_num", deals);
        r.put("unevaluated_num", unrated);
        return r;
    }

    private static String phone(Call c, String key) {
        String phone = c.text(key);
        if (phone == null || !PHONE.matcher(phone).matches()) throw new ApiError(ERR_PARAM, "手机号码格式不正确");
        return phone;
    }

    private static String newPassword(String p) {
        if (p == null || !PASSWORD.matcher(p).matches()) throw new ApiError(ERR_PARAM, "密码须为6-32位字母、数字或下划线");
        return p;
    }

    /** Whether code is the live code sent to phone for type; a used code is spent when consume is set. */
    private boolean useCode(String phone, String type, String code, boolean consume) {
        String key = phone + "|" + type;
        Store.Code sent = store.codes.get(key);
        if (sent == null || code == null || sent.expires < System.currentTimeMillis() || !sent.code.equals(code)) return false;
        if (consume) store.codes.remove(key);
        return true;
    }

    // ---------------------------------------------------------------- shop, album, logo

    private void registerShop() {
        methods.put("shop.detail", c -> {
            Store.Shop shop = c.shop();
            Map<String, Object> r = ok("获取成功");
            r.put("info", shopInfo(c, shop, c.number("latitude"), c.number("longitude")));
            return r;
        });
        methods.put("shop.edit", c -> {
            Store.Shop shop = c.shop();
            editShop(c, shop);
            Map<String, Object> r = ok("保存成功");
            r.put("info", shopInfo(c, shop, null, null));
            return r;
        });
        methods.put("shop.album.list", c -> {
            Store.Shop shop = c.shop();
            Map<String, Object> r = ok("获取成功");
            r.put("album_list", c.imgList(shop.album));
            return r;
        });
        methods.put("shop.album.add", c -> {
            Store.Shop shop = c.shop();
            if (shop.album.size() >= 20) throw new ApiError(ERR_STATE, "相册最多只能有20张相片");
            int id = c.s.addImage(c.bytes("upload_data"));
            shop.album.add(id);
            Map<String, Object> r = ok("添加相片成功");
            r.put("image_id", id);
            r.put("image_url", c.img(id));
            return r;
        });
        methods.put("shop.album.delete", c -> {
            Store.Shop shop = c.shop();
            Integer id = c.integer("image_id");
            if (id == null || !shop.album.remove(id)) throw new ApiError(ERR_NOT_FOUND, "相片不存在");
            return ok("删除相片成功");
        });
        methods.put("shop.logo.update", c -> {
            Store.Shop shop = c.shop();
            shop.logo = c.s.addImage(c.bytes("upload_data"));
            Map<String, Object> r = ok("店铺LOGO更新成功");
            r.put("thumb", c.img(shop.logo));
            return r;
        });
    }

    /** shop.edit: each screen sends its own fields; "", 0, -1.0 and null leave a field as it was. */
    private static void editShop(Call c, Store.Shop shop) {
        String name = c.text("shop_name"), address = c.text("address"), description = c.text("description"),
                notice = c.text("notice"), hours = c.text("delivery_time"), tel = c.text("telephone"),
                mobile = c.text("mobilephone");
        if (name != null) {
            if (name.length() > 50) throw new ApiError(ERR_PARAM, "店铺名称过长");
            shop.shop_name = name;
        }
        if (address != null) shop.address = address;
        if (description != null) shop.description = description;
        if (notice != null) shop.notice = notice;
        if (hours != null) {
            if (hours(hours) == null) throw new ApiError(ERR_PARAM, "营业时间格式不正确");
            shop.delivery_time = hours;
        }
        if (tel != null || mobile != null) {   // the phone screen sends both; an empty one clears it
            for (String p : new String[]{tel, mobile}) {
                if (p != null && !p.matches("[0-9+\\- ]{5,20}")) throw new ApiError(ERR_PARAM, "电话号码格式不正确");
            }
            shop.telephone = tel == null ? "" : tel;
            shop.mobilephone = mobile == null ? "" : mobile;
        }
        for (String k : new String[]{"province_id", "city_id", "district_id"}) {
            Integer v = c.integer(k);
            if (v == null || v == 0) continue;
            if (k.equals("province_id")) shop.province_id = v;
            else if (k.equals("city_id")) shop.city_id = v;
            else shop.district_id = v;
        }
        Double lat = c.number("latitude"), lng = c.number("longitude");
        if (lat != null && lng != null && lat != -1.0 && lng != -1.0) {
            if (Math.abs(lat) > 90 || Math.abs(lng) > 180) throw new ApiError(ERR_PARAM, "店铺位置不正确");
            shop.latitude = lat;
            shop.longitude = lng;
        }
        Integer fee = c.integer("delivery_fee_f");
        if (fee != null) {
            if (fee < 0 || fee > 1000) throw new ApiError(ERR_PARAM, "配送费金额不正确");
            shop.delivery_fee_f = fee;
            shop.delivery_fee = fee;
        }
    }

    /** Business hours "08:00-12:00 13:00-22:00" as minute ranges, or null when malformed. */
    static List<int[]> hours(String text) {
        List<int[]> ranges = new ArrayList<>();
        for (String part : text.trim().split(" +")) {
            Matcher m = Pattern.compile("(\\d{1,2}):(\\d\\d)-(\\d{1,2}):(\\d\\d)").matcher(part);
            if (!m.matches()) return null;
            int from = Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2));
            int to = Integer.parseInt(m.group(3)) * 60 + Integer.parseInt(m.group(4));
            if (from >= to || to > 24 * 60 || Integer.parseInt(m.group(2)) > 59 || Integer.parseInt(m.group(4)) > 59) return null;
            ranges.add(new int[]{from, to});
        }
        return ranges.isEmpty() || ranges.size() > 2 ? null : ranges;
    }

    private static Map<String, Object> shopInfo(Call c, Store.Shop shop, Double lat, Double lng) {
        LocalTime now = LocalTime.now();
        int minute = now.getHour() * 60 + now.getMinute();
        boolean open = false;
        List<int[]> ranges = shop.delivery_time == null ? null : hours(shop.delivery_time);
        if (ranges != null) for (int[] r : ranges) open |= minute >= r[0] && minute < r[1];
        int onSale = 0, monthSales = 0, rated = 0;
        for (Store.Goods g : shop.goods) if (g.marketable == 1) onSale++;
        String monthAgo = LocalDateTime.now().minusDays(30).format(Store.TIME);
        for (Store.Order o : c.s.orders) {
            if (o.shop_id != shop.shop_id) continue;
            if (o.order_status == 4 && o.created_time.compareTo(monthAgo) >= 0) monthSales++;
            if (o.is_rate) rated++;
        }
        Map<String, Object> m = map("shop_id", shop.shop_id, "shop_name", shop.shop_name, "seller_name", shop.seller_name,
                "thumb", c.img(shop.logo), "address", shop.address, "telephone", shop.telephone,
                "mobilephone", shop.mobilephone, "service_phone", shop.service_phone, "notice", shop.notice,
                "delivery_time", shop.delivery_time, "delivery_fee", round2(shop.delivery_fee),
                "delivery_fee_f", shop.delivery_fee_f, "startmoney", shop.startmoney, "description", shop.description,
                "business_scope", shop.business_scope, "province_id", shop.province_id, "city_id", shop.city_id,
                "district_id", shop.district_id, "province_name", shop.province_name, "city_name", shop.city_name,
                "district_name", shop.district_name, "latitude", shop.latitude, "longitude", shop.longitude,
                "is_open", open, "operating_status", open ? "1" : "0", "service_type", shop.service_type,
                "rating", shop.rating, "rating_count", rated, "month_salse", monthSales, "goods_count", onSale);
        if (lat != null && lng != null && (lat != 0 || lng != 0) && (shop.latitude != 0 || shop.longitude != 0)) {
            m.put("distance", (float) distanceKm(lat, lng, shop.latitude, shop.longitude));
        }
        return m;
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return round2(6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }
}
