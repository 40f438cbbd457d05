/*
 * Stand-in for the servers an Android game SDK talks to: its authorize
 * (account / sign-in) server, its payments server and its data (analysis)
 * server. It is meant for tests and example runs on this machine only: it
 * listens on 127.0.0.1, keeps everything in memory and answers each path from
 * the request's values. It is not a real sign-in or billing service.
 *
 * Every request is a POST with a JSON object body; every answer is HTTP 200
 * with {"ret":1,"msg":"ok","content":...} or {"ret":0,"msg":"<reason>"}.
 * Unknown paths answer 404.
 */
package sdkserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class SdkServer {
    private static final String LETTERS_DIGITS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private final Set<String> appIds = Collections.synchronizedSet(new HashSet<String>());
    private final Set<String> payRestricted = Collections.synchronizedSet(new HashSet<String>());
    private final Map<String, String> passwords = new ConcurrentHashMap<>();   // account -> password
    private final Map<String, String> phoneByAccount = new ConcurrentHashMap<>();
    private final Map<String, String> accountByPhone = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();    // tel -> last code
    private final Map<String, String> tokens = new ConcurrentHashMap<>();      // code -> account
    private final Map<String, String> lastCode = new ConcurrentHashMap<>();    // account -> code
    private final List<JsonObject> orders = Collections.synchronizedList(new ArrayList<JsonObject>());
    private final List<JsonObject> reports = Collections.synchronizedList(new ArrayList<JsonObject>());
    private final AtomicInteger orderCounter = new AtomicInteger();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();

    private volatile JsonArray notices = new JsonArray();
    private volatile JsonArray exitPush = new JsonArray();
    private volatile int abTest = 1;
    private volatile String base;
    private HttpServer server;
    private ExecutorService executor;

    public SdkServer(String... appIds) {
        this.appIds.addAll(Arrays.asList(appIds));
    }

    public SdkServer notices(String jsonArray) { notices = JsonParser.parseString(jsonArray).getAsJsonArray(); return this; }
    public SdkServer exitPush(String jsonArray) { exitPush = JsonParser.parseString(jsonArray).getAsJsonArray(); return this; }
    public SdkServer abTest(int variant) { abTest = variant; return this; }
    public SdkServer restrictPay(String account) { payRestricted.add(account); return this; }

    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return base;
    }

    public synchronized void stop() {
        if (server != null) { server.stop(0); server = null; }
        if (executor != null) { executor.shutdownNow(); executor = null; }
    }

    public void addAccount(String account, String password) { passwords.put(account, password); }
    public String password(String account) { return passwords.get(account); }
    public String phoneOf(String account) { return phoneByAccount.get(account); }
    public synchronized void bindPhone(String account, String tel) {
        String oldTel = phoneByAccount.put(account, tel);
        if (oldTel != null) accountByPhone.remove(oldTel);
        String oldAccount = accountByPhone.put(tel, account);
        if (oldAccount != null && !oldAccount.equals(account)) phoneByAccount.remove(oldAccount);
    }
    public String smsCode(String tel) { return smsCodes.get(tel); }
    public String authorizeCode(String account) { return lastCode.get(account); }
    public List<JsonObject> orders() { synchronized (orders) { return copies(orders); } }
    public List<JsonObject> reports() { synchronized (reports) { return copies(reports); } }

    private static List<JsonObject> copies(List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) out.add(o.deepCopy());
        return out;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            JsonObject body = readBody(ex.getRequestBody());
            JsonObject answer = answer(ex.getRequestURI().getPath(), body);
            if (answer == null) send(ex, 404, fail("未知接口"));
            else send(ex, 200, answer);
        } catch (RuntimeException e) {
            send(ex, 200, fail("服务器错误"));
        } finally {
            ex.close();
        }
    }

    /** The answer for a path, or null for an unknown path. */
    private synchronized JsonObject answer(String path, JsonObject b) {
        switch (path) {
            case "/v1/activeAccept":
                return appIds.contains(str(b, "app_id")) ? ok(null) : fail("应用未激活");
            case "/v1/randomAccountPw": {
                String account;
                do { account = "jh" + randomFrom("0123456789", 8); } while (passwords.containsKey(account));
                JsonObject c = new JsonObject();
                c.addProperty("union_user_account", account);
                c.addProperty("union_password_str", randomFrom(LETTERS_DIGITS, 8));
                return ok(c);
            }
            case "/v1/register": {
                String account = str(b, "union_user_account");
                if (account == null || account.isEmpty()) return fail("账号不能为空");
                if (passwords.containsKey(account)) return fail("账号已存在");
                passwords.put(account, nz(str(b, "union_password_str")));
                return ok(null);
            }
            case "/v1/authorize": {
                String name = nz(str(b, "union_user_account"));
                String account = passwords.containsKey(name) ? name : accountByPhone.get(name);
                if (account == null || !passwords.get(account).equals(str(b, "union_password_str")))
                    return fail("账号或密码错误");
                String code = randomFrom("0123456789abcdef", 32);
                tokens.put(code, account);
                lastCode.put(account, code);
                JsonObject c = new JsonObject();
                c.addProperty("authorize_code", code);
                return ok(c);
            }
            case "/abtest":
                return ok(gson.toJsonTree(abTest));
            case "/v1/checkTelBind": {
                String account = nz(str(b, "union_user_account"));
                if (!passwords.containsKey(account)) return fail("账号不存在");
                JsonObject c = new JsonObject();
                c.addProperty("is_bind", phoneByAccount.containsKey(account) ? 1 : 0);
                return ok(c);
            }
            case "/v1/verifyCode": {
                String tel = nz(str(b, "tel_num"));
                String event = str(b, "union_event");
                if ("forgetPassword".equals(event) && !accountByPhone.containsKey(tel)) return fail("该手机号未绑定账号");
                if ("bindTel".equals(event) && accountByPhone.containsKey(tel)) return fail("该手机号已绑定");
                smsCodes.put(tel, randomFrom("0123456789", 6));
                return ok(null);
            }
            case "/v1/bindTel": {
                String account = nz(str(b, "union_user_account"));
                String tel = nz(str(b, "tel_num"));
                if (!passwords.containsKey(account)) return fail("账号不存在");
                if (!useCode(tel, str(b, "verify_code"))) return fail("验证码错误");
                bindPhone(account, tel);
                return ok(null);
            }
            case "/v1/forgetPassword": {
                String tel = nz(str(b, "tel_num"));
                if (!useCode(tel, str(b, "verify_code"))) return fail("验证码错误");
                String account = accountByPhone.get(tel);
                if (account == null) return fail("该手机号未绑定账号");
                passwords.put(account, nz(str(b, "union_new_password_str")));
                return ok(null);
            }
            case "/v1/resetPassword": {
                String account = nz(str(b, "union_user_account"));
                String old = passwords.get(account);
                if (old == null || !old.equals(str(b, "union_password_str"))) return fail("原密码错误");
                passwords.put(account, nz(str(b, "union_new_password_str")));
                return ok(null);
            }
            case "/v1/PackCenterSDK/getEventNotice":
                return ok(notices.deepCopy());
            case "/v1/PackCenterSDK/getExitPush":
                return ok(exitPush.deepCopy());
            case "/v1/userCenter/antiAddictionForPay": {
                String account = tokens.get(nz(str(b, "access_token")));
                if (account == null) return fail("登录已失效");
                JsonObject c = new JsonObject();
                c.addProperty("payment_restriction", payRestricted.contains(account) ? 1 : 0);
                return ok(c);
            }
            case "/v1/order": {
                if (!tokens.containsKey(nz(str(b, "access_token")))) return fail("登录已失效");
                String id = "JH" + System.currentTimeMillis() + orderCounter.incrementAndGet();
                orders.add(b);
                JsonObject c = new JsonObject();
                c.addProperty("order_id", id);
                c.addProperty("pay_url", base + "/v1/cashier?order_id=" + id);
                return ok(c);
            }
            case "/api/analysisReport":
                reports.add(b);
                return ok(null);
            default:
                return null;
        }
    }

    /** True if code is the last one made for tel; the code is then used up. */
    private boolean useCode(String tel, String code) {
        String expected = smsCodes.get(tel);
        if (expected == null || !expected.equals(code)) return false;
        smsCodes.remove(tel);
        return true;
    }

    private String randomFrom(String chars, int n) {
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String nz(String s) { return s == null ? "" : s; }

    private static JsonObject ok(JsonElement content) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", 1);
        o.addProperty("msg", "ok");
        if (content != null) o.add("content", content);
        return o;
    }

    private static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", 0);
        o.addProperty("msg", msg);
        return o;
    }

    private static JsonObject readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0) buf.write(chunk, 0, n);
        String text = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return new JsonObject();
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static void send(HttpExchange ex, int status, JsonObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        List<String> ids = new ArrayList<>();
        ids.add("10001");
        ids.addAll(Arrays.asList(args));
        SdkServer s = new SdkServer(ids.toArray(new String[0]));
        System.out.println(s.start());
    }
}
