// Stand-in for the app's backend (Client.BASE_URL + name.php): a small working server over the reference data in stubs/data.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public class Backend {
    static final int PER_PAGE = 10;
    static final String[] ATTRS = {"", "纸票", "电票"}, TYPES = {"", "银票", "商票"};
    static final String[] ACCEPTER_TYPES = {"不限", "国股", "大城商", "小城商", "三农和其他"};

    /** A stored row: users, quotes, bids, monitors and logs alike. */
    static class Rec extends LinkedHashMap<String, String> {
        String s(String k) {
            String v = get(k);
            return v == null ? "" : v;
        }
    }

    /** An error answer; relogin and need_mobile_valid go before error in the envelope. */
    static class Fail extends Exception {
        final int code, relogin, needMobile;

        Fail(int code, String msg, int relogin, int needMobile) {
            super(msg);
            this.code = code;
            this.relogin = relogin;
            this.needMobile = needMobile;
        }
    }

    private final HttpServer http;
    private final JsonObject data;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> sms = new HashMap<>(), captchas = new HashMap<>();
    private final Map<String, Rec> tokens = new HashMap<>();
    private final Map<String, Rec> pushes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<Rec> users = new ArrayList<>(), discounts = new ArrayList<>(), bids = new ArrayList<>(),
            collects = new ArrayList<>(), rates = new ArrayList<>(), monitors = new ArrayList<>(),
            images = new ArrayList<>(), logs = new ArrayList<>();
    private JsonObject version;
    private int seq = 1000;

    private Backend(HttpServer http, JsonObject data) {
        this.http = http;
        this.data = data;
        this.version = data.getAsJsonObject("version");
    }

    /** Starts the server on 127.0.0.1 (port 0 = any free one), with the data file stubs/data.json. */
    public static Backend start(int port) throws IOException {
        JsonObject data;
        try (Reader r = Files.newBufferedReader(Paths.get("stubs/data.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        Backend b = new Backend(http, data);
        http.createContext("/", b::handle);
        http.start();
        return b;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The last SMS code captcha.php issued for this mobile. */
    public synchronized String smsCode(String mobile) {
        return sms.get(mobile);
    }

    /** The last report complain.php received (page, pageid, comment), for tests. */
    public synchronized Map<String, String> lastComplaint() {
        List<Rec> all = select(logs, r -> r.s("kind").equals("complain"));
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** Marks a user (by username or mobile) paid for a year: only a test calls this. */
    public synchronized void setPaid(String username) {
        for (Rec u : users) {
            if (username.equals(u.get("username")) || username.equals(u.get("tel"))) {
                u.put("expire", LocalDate.now().plusYears(1).toString());
            }
        }
    }

    /** Replaces the latest release that checkupdate.php answers. */
    public synchronized void setLatestVersion(String name, int isforce) {
        version = new JsonObject();
        version.addProperty("version", name);
        version.addProperty("isforce", isforce);
        version.addProperty("upgradeinfo", "新版本 " + name);
        version.addProperty("url", "page.php?name=about");
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend at " + b.baseUrl());
    }

    // ---------------------------------------------------------------- transport

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        byte[] body = readAll(ex.getRequestBody());
        Map<String, String> p = new HashMap<>();
        Map<String, byte[]> up = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), p, up);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), p);
        }
        if (path.startsWith("img/")) {
            byte[] img = files.get(path.substring(4));
            send(ex, img == null ? 404 : 200, "image/jpeg", img == null ? new byte[0] : img);
            return;
        }
        if (path.equals("art.php")) {
            send(ex, 200, "image/png", art(p));
            return;
        }
        if (path.equals("page.php")) {
            send(ex, 200, "text/html; charset=utf-8", page(p).getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject out = new JsonObject();
        try {
            if (!path.endsWith(".php")) throw new Fail(404, "没有这个接口", 0, 0);
            JsonObject res = call(path.substring(0, path.length() - 4), p, up);
            out.addProperty("error", 0);
            for (Map.Entry<String, JsonElement> e : res.entrySet()) out.add(e.getKey(), e.getValue());
        } catch (Fail f) {
            if (f.relogin > 0) out.addProperty("relogin", 1);
            if (f.needMobile > 0) out.addProperty("need_mobile_valid", 1);
            out.addProperty("error", f.code);
            out.addProperty("error_message", f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            out.addProperty("error", 500);
            out.addProperty("error_message", "服务器错误");
        }
        send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // one request a connection, so that the app's client never reuses a kept-alive one the server dropped
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
        return bo.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> up) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + boundary.replace("\"", ""), -1)) {
            int h = part.indexOf("\r\n\r\n");
            int n = part.indexOf("name=\"");
            if (h < 0 || n < 0 || n > h) continue;
            String name = part.substring(n + 6, part.indexOf('"', n + 6));
            String value = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, h).contains("filename=")) up.put(name, bytes);
            else p.put(name, new String(bytes, StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- helpers

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else o.addProperty((String) kv[i], v == null ? "" : v.toString());
        }
        return o;
    }

    static JsonObject pick(Rec r, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.addProperty(k, r.s(k));
        return o;
    }

    static Fail fail(String msg) {
        return new Fail(1, msg, 0, 0);
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String str(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null ? "" : v.trim();
    }

    static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    /** A date as the forms send it, "Y-M-D" with or without zero padding, or null. */
    static LocalDate date(String s) {
        try {
            String[] d = s.trim().split("-");
            return LocalDate.of(Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private String url(String u) {
        return u == null || u.isEmpty() || u.startsWith("http") ? u : baseUrl() + u;
    }

    private Rec rec(List<Rec> list, Rec r) {
        r.put("id", String.valueOf(++seq));
        r.put("publish_date", now());
        list.add(r);
        return r;
    }

    private Rec find(List<Rec> list, String id) throws Fail {
        for (Rec r : list) {
            if (r.s("id").equals(id) && !r.containsKey("deleted")) return r;
        }
        throw new Fail(4, "记录不存在或已删除", 0, 0);
    }

    /** Newest first, filtered. */
    private static List<Rec> select(List<Rec> list, Predicate<Rec> keep) {
        List<Rec> out = new ArrayList<>();
        for (int i = list.size() - 1; i >= 0; i--) {
            Rec r = list.get(i);
            if (!r.containsKey("deleted") && keep.test(r)) out.add(r);
        }
        return out;
    }

    private Rec userById(String uid) {
        for (Rec u : users) if (u.s("uid").equals(uid)) return u;
        return new Rec();
    }

    private Rec userOf(Map<String, String> p) {
        return tokens.get(str(p, "token"));
    }

    private Rec need(Map<String, String> p) throws Fail {
        Rec u = userOf(p);
        if (u == null) throw new Fail(401, "请先登录", 1, 0);
        return u;
    }

    private Rec needMobile(Map<String, String> p) throws Fail {
        Rec u = need(p);
        if (!u.s("tel_valid").equals("1")) throw new Fail(403, "请先验证手机号", 0, 1);
        return u;
    }

    private JsonObject paged(JsonArray rows, Map<String, String> p) {
        int page = Math.max(1, num(str(p, "page")));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * PER_PAGE; i < Math.min(rows.size(), page * PER_PAGE); i++) out.add(rows.get(i));
        return obj("total", rows.size(), "page", page, "count", out.size(), "data", out);
    }

    /** City codes to names, and all codes known. */
    private Map<String, String> cities() {
        Map<String, String> m = new LinkedHashMap<>();
        for (JsonElement pr : data.getAsJsonArray("district")) {
            for (JsonElement c : pr.getAsJsonObject().getAsJsonArray("city")) {
                m.put(c.getAsJsonObject().get("code").getAsString(), c.getAsJsonObject().get("name").getAsString());
            }
        }
        return m;
    }

    private String cityCodes(String s) throws Fail {
        Map<String, String> m = cities();
        List<String> codes = new ArrayList<>();
        for (String c : s.split(",")) {
            if (c.trim().isEmpty()) continue;
            if (!m.containsKey(c.trim())) throw fail("未知的城市：" + c);
            codes.add(c.trim());
        }
        if (codes.isEmpty()) throw fail("请选择交易地区");
        return String.join(",", codes);
    }

    private String cityNames(String codes) {
        Map<String, String> m = cities();
        List<String> names = new ArrayList<>();
        for (String c : codes.split(",")) if (m.containsKey(c)) names.add(m.get(c));
        return String.join(" ", names);
    }

    private static boolean inDistrict(Rec r, String district) {
        if (district.isEmpty()) return true;
        for (String d : district.split(",")) {
            for (String c : r.s("tradecity").split(",")) if (c.equals(d.trim())) return true;
        }
        return false;
    }

    private String token(Rec u) {
        String t = md5(u.s("uid") + random.nextLong());
        tokens.put(t, u);
        return t;
    }

    private JsonObject userData(Rec u) {
        JsonObject d = pick(u, "uid", "username", "email", "tel", "mark", "expire", "tel_valid", "org", "level",
                "credit", "promocode");
        d.addProperty("qq_bind", u.containsKey("qq"));
        d.addProperty("wx_bind", u.containsKey("wechat"));
        d.addProperty("share_url", url("page.php?name=share&shareuid=" + u.s("uid")));
        return d;
    }

    private JsonObject loggedIn(Rec u, String msg) {
        return obj("access_token", token(u), "system_message", msg, "success_message", msg, "data", userData(u));
    }

    private Rec newUser() {
        Rec u = new Rec();
        u.put("uid", String.valueOf(++seq));
        u.put("promocode", Integer.toString(seq, 36).toUpperCase() + (100 + random.nextInt(900)));
        u.put("tel_valid", "0");
        u.put("credit", "3");
        u.put("level", "普通会员");
        users.add(u);
        return u;
    }

    private Rec byLogin(String name) {
        for (Rec u : users) {
            if (!name.isEmpty() && (name.equals(u.get("username")) || name.equals(u.get("tel")))) return u;
        }
        return null;
    }

    private void checkSign(Map<String, String> p) throws Fail {
        String salt = data.getAsJsonObject("setting").get("salt").getAsString();
        if (str(p, "key").isEmpty() || !md5(salt + str(p, "key") + salt).toUpperCase().equals(str(p, "sign"))) {
            throw fail("签名错误");
        }
        if (!str(p, "type").equals("qq") && !str(p, "type").equals("wechat")) throw fail("不支持的登录方式");
    }

    private Rec byThird(Map<String, String> p) {
        for (Rec u : users) if (str(p, "key").equals(u.get(str(p, "type")))) return u;
        return null;
    }

    private void bindThird(Rec u, Map<String, String> p) throws Fail {
        Rec other = byThird(p);
        if (other != null && other != u) throw fail("该第三方账号已关联其他用户");
        u.put(str(p, "type"), str(p, "key"));
        u.put(str(p, "type") + "_unionid", str(p, "unionid"));
    }

    /** Reads the digits in a picture with Debian's tesseract; none where it is not installed. */
    static String ocrDigits(byte[] img) {
        try {
            Process t = new ProcessBuilder("tesseract", "-", "stdout", "--psm", "6",
                    "-c", "tessedit_char_whitelist=0123456789").redirectError(ProcessBuilder.Redirect.DISCARD).start();
            try (OutputStream in = t.getOutputStream()) {
                in.write(img);
            }
            String text = new String(readAll(t.getInputStream()), StandardCharsets.UTF_8);
            t.waitFor();
            return text.replaceAll("\\D", "");
        } catch (IOException | InterruptedException e) {
            return "";
        }
    }

    private static JsonObject done(String msg) {
        return obj("success_message", msg, "system_message", msg);
    }

    private void checkCode(String mobile, String type, String code) throws Fail {
        String want = captchas.get(mobile + "|" + type);
        if (want == null || !want.equals(code)) throw fail("验证码错误");
        captchas.remove(mobile + "|" + type);
    }

    // ---------------------------------------------------------------- endpoints

    private JsonObject call(String name, Map<String, String> p, Map<String, byte[]> up) throws Fail, IOException {
        switch (name) {
            case "login": {
                Rec u = byLogin(str(p, "username"));
                if (u == null || !u.s("pwd").equalsIgnoreCase(str(p, "password"))) throw fail("用户名或密码错误");
                return loggedIn(u, "登录成功");
            }
            case "register": {
                String tel = str(p, "tel");
                if (str(p, "password").isEmpty()) throw fail("请输入密码");
                if (!tel.isEmpty() && byLogin(tel) != null) throw fail("该手机号已注册");
                Rec u;
                if (p.containsKey("captcha")) {
                    checkCode(tel, "register", str(p, "captcha"));
                    u = newUser();
                    u.put("tel_valid", "1");
                    u.put("inviter", str(p, "promocode"));
                } else {
                    if (str(p, "username").isEmpty() || !str(p, "email").contains("@")) throw fail("请输入用户名和有效的邮箱");
                    for (Rec o : users) {
                        if (str(p, "username").equals(o.get("username")) || str(p, "email").equals(o.get("email"))) {
                            throw fail("用户名或邮箱已被使用");
                        }
                    }
                    u = newUser();
                    u.put("username", str(p, "username"));
                    u.put("email", str(p, "email"));
                }
                u.put("tel", tel);
                u.put("pwd", md5(str(p, "password")));
                return loggedIn(u, "注册成功");
            }
            case "resetpwd": {
                if ((str(p, "username") + str(p, "email") + str(p, "tel")).isEmpty()) throw fail("请输入用户名、邮箱或手机号");
                for (Rec u : users) {
                    if ((str(p, "username").isEmpty() || str(p, "username").equals(u.get("username")))
                            && (str(p, "email").isEmpty() || str(p, "email").equals(u.get("email")))
                            && (str(p, "tel").isEmpty() || str(p, "tel").equals(u.get("tel")))) {
                        String pwd = String.valueOf(100000 + random.nextInt(900000));
                        u.put("pwd", md5(pwd));
                        System.out.println("[backend] new password for " + u.s("uid") + ": " + pwd);
                        return done("新密码已发送");
                    }
                }
                throw fail("没有找到该用户");
            }
            case "editpwd": {
                Rec u = need(p);
                if (!u.s("pwd").equalsIgnoreCase(str(p, "pwd"))) throw fail("原密码错误");
                if (str(p, "newpwd").isEmpty()) throw fail("请输入新密码");
                u.put("pwd", str(p, "newpwd").toLowerCase());
                return done("密码修改成功");
            }
            case "edituser": {
                Rec u = need(p);
                if (!str(p, "newpwd").isEmpty()) {
                    if (!u.s("pwd").equals(md5(str(p, "pwd")))) throw fail("原密码错误");
                    u.put("pwd", md5(str(p, "newpwd")));
                }
                if (!str(p, "tel").isEmpty() && !str(p, "tel").equals(u.get("tel"))) {
                    u.put("tel", str(p, "tel"));
                    u.put("tel_valid", "0");
                }
                if (p.containsKey("mark")) u.put("mark", str(p, "mark"));
                return done("资料已更新");
            }
            case "user":
                return obj("data", userData(need(p)));
            case "captcha": {
                String mobile = str(p, "mobile"), type = str(p, "type");
                if (!mobile.matches("1\\d{10}")) throw fail("请输入正确的手机号");
                if (type.equals("register") && byLogin(mobile) != null) throw fail("该手机号已注册");
                String code = String.valueOf(100000 + random.nextInt(900000));
                captchas.put(mobile + "|" + type, code);
                sms.put(mobile, code);
                System.out.println("[backend] SMS to " + mobile + ": " + code);
                return done("验证码已发送");
            }
            case "captcha_check": {
                Rec u = need(p);
                checkCode(str(p, "mobile"), "valid", str(p, "captcha"));
                u.put("tel", str(p, "mobile"));
                u.put("tel_valid", "1");
                return done("手机验证成功");
            }
            case "login_3rd": {
                checkSign(p);
                Rec u = byThird(p);
                if (u == null && !str(p, "create").equals("1")) {
                    return obj("need_choose", 1, "system_message", "该账号尚未关联，请选择");
                }
                if (u == null) {
                    u = newUser();
                    u.put("mark", str(p, "nick"));
                    bindThird(u, p);
                }
                return loggedIn(u, "登录成功");
            }
            case "login_3rd_bind": {
                checkSign(p);
                Rec u = byLogin(str(p, "username"));
                if (u == null || !u.s("pwd").equalsIgnoreCase(str(p, "password"))) throw fail("用户名或密码错误");
                bindThird(u, p);
                return loggedIn(u, "关联成功");
            }
            case "bind_3rd": {
                Rec u = need(p);
                checkSign(p);
                bindThird(u, p);
                return done("绑定成功");
            }
            case "permission": {
                Rec u = need(p);
                LocalDate expire = date(u.s("expire"));
                return obj("vip", expire != null && !expire.isBefore(LocalDate.now()) ? 1 : 0);
            }
            case "registerpush": {
                Rec u = userOf(p);
                Rec r = new Rec();
                r.putAll(p);
                pushes.put(u != null ? u.s("uid") : str(p, "deviceid"), r);
                return done(str(p, "mi_regid").isEmpty() && str(p, "push_userid").isEmpty() ? "已解除推送" : "已注册推送");
            }
            case "share": {
                Rec u = userById(str(p, "uid"));
                return obj("link", url("page.php?name=share&shareuid=" + u.s("uid")), "words", "邀请码 " + u.s("promocode"));
            }
            case "bill":
                return bill(str(p, "billid"), obj());
            case "monitorlist": {
                Rec u = need(p);
                JsonArray rows = new JsonArray();
                for (Rec m : select(monitors, r -> r.s("uid").equals(u.s("uid")) && r.s("bill_code").contains(str(p, "billcode")))) {
                    rows.add(obj("id", m.s("id"), "bill_code", m.s("bill_code"), "status", notices(m.s("bill_code")).size() > 0 ? 0 : 1));
                }
                return obj("count", rows.size(), "data", rows);
            }
            case "monitordetail": {
                Rec u = need(p);
                Rec m = find(monitors, str(p, "id"));
                if (!m.s("uid").equals(u.s("uid"))) throw fail("无权查看该监控");
                return bill(m.s("bill_code"), obj("bill_code", m.s("bill_code")));
            }
            case "monitoradd": {
                Rec u = need(p);
                String code = str(p, "billcode").replace(" ", "");
                if (!code.matches("\\d{16}|\\d{30}")) throw fail("票号应为16位或30位数字");
                if (!select(monitors, r -> r.s("uid").equals(u.s("uid")) && r.s("bill_code").equals(code)).isEmpty()) {
                    throw fail("该票据已在监控中");
                }
                Rec m = new Rec();
                m.put("uid", u.s("uid"));
                m.put("bill_code", code);
                rec(monitors, m);
                return done("已加入监控");
            }
            case "monitordelete": {
                Rec u = need(p);
                Rec m = find(monitors, str(p, "id"));
                if (!m.s("uid").equals(u.s("uid"))) throw fail("无权删除该监控");
                m.put("deleted", "1");
                return done("已取消监控");
            }
            case "bill_ocr": {
                byte[] img = Base64.getMimeDecoder().decode(str(p, "image"));
                if (ImageIO.read(new ByteArrayInputStream(img)) == null) throw fail("图片无效");
                files.put("ocr" + (++seq) + ".jpg", img);
                String no = ocrDigits(img);
                if (!no.matches("\\d{16}")) throw fail("无法识别票号，请手动输入");
                return obj("bill_no", no);
            }
            case "quote_image_upload": {
                Rec u = need(p);
                byte[] img = up.get("image");
                BufferedImage bi = img == null ? null : ImageIO.read(new ByteArrayInputStream(img));
                if (bi == null) throw fail("请上传图片");
                Rec r = rec(images, new Rec());
                r.put("uid", u.s("uid"));
                files.put(r.s("id") + ".jpg", img);
                files.put(r.s("id") + "_t.jpg", thumb(bi));
                JsonObject d = imageJson(r.s("id"));
                return obj("success_message", "上传成功", "data", d);
            }
            case "quote_discount_add": {
                Rec u = needMobile(p);
                Rec r = new Rec();
                int attr = num(str(p, "attr")), type = num(str(p, "type"));
                if (attr < 1 || attr > 2 || type < 1 || type > 2) throw fail("请选择票据类型");
                if (str(p, "accepter").isEmpty()) throw fail("请输入承兑人");
                double amount;
                try {
                    amount = Double.parseDouble(str(p, "billamount"));
                } catch (NumberFormatException e) {
                    amount = 0;
                }
                if (amount <= 0) throw fail("请输入票面金额");
                LocalDate end = date(str(p, "enddate"));
                if (end == null || !end.isAfter(LocalDate.now())) throw fail("请选择有效的到期日");
                List<String> ids = new ArrayList<>();
                for (String id : str(p, "images").split(",")) {
                    if (id.trim().isEmpty()) continue;
                    if (!find(images, id.trim()).s("uid").equals(u.s("uid"))) throw fail("图片无效");
                    ids.add(id.trim());
                }
                if (ids.size() > 8) throw fail("最多上传8张图片");
                r.put("tradecity", cityCodes(str(p, "tradecity")));
                for (String k : new String[]{"openingbank", "acceptertype", "accepter", "rateexpect", "remark",
                        "contactuser", "contacttel", "contactorg"}) {
                    r.put(k, str(p, k));
                }
                r.put("uid", u.s("uid"));
                r.put("bill_attr", String.valueOf(attr));
                r.put("bill_type", String.valueOf(type));
                r.put("bill_amount", str(p, "billamount"));
                r.put("end_date", end.toString());
                r.put("images", String.join(",", ids));
                r.put("trade_status", "0");
                rec(discounts, r);
                return done("发布成功");
            }
            case "quote_discount_list": {
                Rec me = str(p, "me").equals("1") ? need(p) : null;
                String bt = str(p, "billtype");
                int type = bt.length() == 2 ? bt.charAt(0) - '0' : 0, attr = bt.length() == 2 ? bt.charAt(1) - '0' : 0;
                int months = num(str(p, "enddate")), amount = num(str(p, "amount"));
                JsonArray rows = new JsonArray();
                for (Rec r : select(discounts, r -> (me == null || r.s("uid").equals(me.s("uid")))
                        && inDistrict(r, str(p, "district"))
                        && (type == 0 || r.s("bill_type").equals(String.valueOf(type)))
                        && (attr == 0 || r.s("bill_attr").equals(String.valueOf(attr)))
                        && (months == 0 || !date(r.s("end_date")).isAfter(LocalDate.now().plusMonths(months)))
                        && (amount == 0 || (Double.parseDouble(r.s("bill_amount")) >= 100) == (amount == 1)))) {
                    JsonObject o = pick(r, "id", "accepter", "bill_amount", "publish_date", "trade_status", "bill_attr", "bill_type");
                    o.addProperty("bill_mode", billMode(r));
                    o.addProperty("left_day", leftDay(r));
                    o.addProperty("trade_city", cityNames(r.s("tradecity")));
                    o.addProperty("trade_status_word", r.s("trade_status").equals("0") ? "交易中" : "已交易");
                    rows.add(o);
                }
                return paged(rows, p);
            }
            case "quote_discount_view": {
                Rec r = find(discounts, str(p, "id"));
                Rec u = userOf(p);
                boolean owner = u != null && u.s("uid").equals(r.s("uid"));
                JsonObject o = pick(r, "id", "accepter", "bill_amount", "bill_type", "bill_attr", "end_date", "publish_date", "remark");
                o.addProperty("bill_mode", billMode(r));
                o.addProperty("opening_bank", r.s("openingbank"));
                o.addProperty("rate_expect", r.s("rateexpect"));
                o.addProperty("trade_city", cityNames(r.s("tradecity")));
                o.addProperty("left_day", leftDay(r));
                o.addProperty("trade_status", num(r.s("trade_status")));
                o.addProperty("show_btn_bid", u != null && !owner && r.s("trade_status").equals("0") ? 1 : 0);
                o.addProperty("show_btn_delete", owner ? 1 : 0);
                o.addProperty("show_btn_tradestatus", owner && r.s("trade_status").equals("0") ? 1 : 0);
                JsonArray imgs = new JsonArray();
                for (String id : r.s("images").split(",")) if (!id.isEmpty()) imgs.add(imageJson(id));
                o.add("images", imgs);
                o.add("share", obj("link", url("page.php?name=discount&id=" + r.s("id")), "words", words(r)));
                return o;
            }
            case "quote_discount_delete":
            case "quote_discount_tradestatus": {
                Rec u = need(p);
                Rec r = find(discounts, str(p, "id"));
                if (!r.s("uid").equals(u.s("uid"))) throw fail("只能操作自己发布的贴现");
                if (name.endsWith("delete")) {
                    r.put("deleted", "1");
                    return done("已删除");
                }
                r.put("trade_status", String.valueOf(num(str(p, "tradestatus"))));
                return done(r.s("trade_status").equals("0") ? "已标记为未交易" : "已标记为已交易");
            }
            case "quote_discount_bid_add": {
                Rec u = needMobile(p);
                Rec d = find(discounts, str(p, "discountid"));
                if (d.s("uid").equals(u.s("uid"))) throw fail("不能对自己的贴现报价");
                if (!d.s("trade_status").equals("0")) throw fail("该贴现已交易");
                if (str(p, "rate").isEmpty()) throw fail("请输入报价");
                List<Rec> mine = select(bids, b -> b.s("discount_id").equals(d.s("id")) && b.s("uid").equals(u.s("uid")));
                Rec b = mine.isEmpty() ? rec(bids, new Rec()) : mine.get(0);
                b.put("publish_date", now());
                b.put("discount_id", d.s("id"));
                b.put("uid", u.s("uid"));
                for (String k : new String[]{"rate", "remark", "contactuser", "contactorg"}) b.put(k, str(p, k));
                return done("报价成功");
            }
            case "quote_discount_bid_delete": {
                Rec u = need(p);
                Rec b = find(bids, str(p, "id"));
                if (!b.s("uid").equals(u.s("uid"))) throw fail("只能删除自己的报价");
                b.put("deleted", "1");
                return done("已删除");
            }
            case "quote_discount_bid_send": {
                Rec u = need(p);
                JsonArray rows = new JsonArray();
                for (Rec b : select(bids, b -> b.s("uid").equals(u.s("uid")))) {
                    Rec d = discountOf(b);
                    if (d == null) continue;
                    JsonObject o = bidRow(d);
                    o.addProperty("id", b.s("id"));
                    o.addProperty("rate", b.s("rate"));
                    o.addProperty("remark", b.s("remark"));
                    o.addProperty("trade_status", d.s("trade_status"));
                    rows.add(o);
                }
                return obj("total", rows.size(), "count", rows.size(), "page", 1, "data", rows);
            }
            case "quote_discount_bid_receive": {
                Rec u = need(p);
                JsonArray rows = new JsonArray();
                if (str(p, "discountid").isEmpty()) {
                    for (Rec d : select(discounts, d -> d.s("uid").equals(u.s("uid")))) {
                        if (bidsOn(d) > 0) rows.add(bidRow(d));
                    }
                } else {
                    Rec d = find(discounts, str(p, "discountid"));
                    if (!d.s("uid").equals(u.s("uid"))) throw new Fail(3, "只能查看自己贴现收到的报价", 0, 0);
                    for (Rec b : select(bids, b -> b.s("discount_id").equals(d.s("id")))) {
                        Rec bidder = userById(b.s("uid"));
                        JsonObject o = pick(b, "publish_date", "rate", "remark");
                        o.addProperty("contact_org", b.s("contactorg"));
                        o.addProperty("contact_user", b.s("contactuser"));
                        o.addProperty("contact_tel", bidder.s("tel"));
                        o.addProperty("credit", bidder.s("credit"));
                        rows.add(o);
                    }
                }
                return paged(rows, p);
            }
            case "quote_collect_add": {
                Rec u = needMobile(p);
                String bt = str(p, "billtype");
                if (!bt.matches("[12][12]")) throw fail("请选择票据类型");
                if (!str(p, "acceptertype").matches("[1-4]?")) throw fail("承兑人类型无效");
                Rec r = new Rec();
                r.put("tradecity", cityCodes(str(p, "tradecity")));
                r.put("uid", u.s("uid"));
                r.put("bill_type", bt.substring(0, 1));
                r.put("bill_attr", bt.substring(1));
                for (String k : new String[]{"acceptertype", "rateexpect", "remark", "contactuser", "contacttel", "contactorg"}) {
                    r.put(k, str(p, k));
                }
                rec(collects, r);
                return done("发布成功");
            }
            case "quote_collect_list": {
                Rec me = str(p, "me").equals("1") ? need(p) : null;
                String bt = str(p, "billtype");
                int type = bt.length() == 2 ? bt.charAt(0) - '0' : 0, attr = bt.length() == 2 ? bt.charAt(1) - '0' : 0;
                JsonArray rows = new JsonArray();
                for (Rec r : select(collects, r -> (me == null || r.s("uid").equals(me.s("uid")))
                        && inDistrict(r, str(p, "district"))
                        && (type == 0 || r.s("bill_type").equals(String.valueOf(type)))
                        && (attr == 0 || r.s("bill_attr").equals(String.valueOf(attr)))
                        && (str(p, "acceptertype").isEmpty() || r.s("acceptertype").equals(str(p, "acceptertype"))))) {
                    JsonObject o = pick(r, "id", "publish_date");
                    o.addProperty("contact_org", r.s("contactorg"));
                    o.addProperty("rate_expect", r.s("rateexpect"));
                    o.addProperty("trade_city", cityNames(r.s("tradecity")));
                    rows.add(o);
                }
                return paged(rows, p);
            }
            case "quote_collect_view": {
                Rec r = find(collects, str(p, "id"));
                Rec u = userOf(p);
                JsonObject o = pick(r, "publish_date", "remark");
                o.addProperty("bill_type", collectType(r));
                o.addProperty("accepter_type", ACCEPTER_TYPES[num(r.s("acceptertype"))]);
                o.addProperty("rate_expect", r.s("rateexpect"));
                o.addProperty("trade_city", cityNames(r.s("tradecity")));
                o.addProperty("contact_org", r.s("contactorg"));
                o.addProperty("contact_user", r.s("contactuser"));
                o.addProperty("contact_tel", r.s("contacttel"));
                o.addProperty("credit", userById(r.s("uid")).s("credit"));
                o.addProperty("show_btn_delete", u != null && u.s("uid").equals(r.s("uid")) ? 1 : 0);
                o.add("share", obj("link", url("page.php?name=collect&id=" + r.s("id")), "words", collectWords(r)));
                return o;
            }
            case "quote_collect_delete":
            case "quote_rate_delete": {
                Rec r = find(name.startsWith("quote_collect") ? collects : rates, str(p, "id"));
                if (!r.s("uid").equals(need(p).s("uid"))) throw fail("只能删除自己发布的信息");
                r.put("deleted", "1");
                return done("已删除");
            }
            case "quote_rate_add": {
                Rec u = needMobile(p);
                if (str(p, "paperstate").isEmpty()) throw fail("请输入报价");
                LocalDate d = date(str(p, "date"));
                if (d == null || d.isBefore(LocalDate.now())) throw fail("请选择有效的日期");
                Rec r = new Rec();
                r.put("tradecity", cityCodes(str(p, "tradecity")));
                r.put("uid", u.s("uid"));
                r.put("date", d.toString());
                for (String k : new String[]{"paperstate", "remark", "contactuser", "contacttel", "contactorg"}) r.put(k, str(p, k));
                rec(rates, r);
                return done("发布成功");
            }
            case "quote_rate_list": {
                Rec me = str(p, "me").equals("1") ? need(p) : null;
                JsonArray rows = new JsonArray();
                for (Rec r : select(rates, r -> (me == null || r.s("uid").equals(me.s("uid"))) && inDistrict(r, str(p, "district")))) {
                    JsonObject o = pick(r, "date", "remark", "publish_date");
                    o.addProperty("contact_org", r.s("contactorg"));
                    o.addProperty("contact_user", r.s("contactuser"));
                    o.addProperty("contact_tel", r.s("contacttel"));
                    o.addProperty("paper_state", r.s("paperstate"));
                    o.addProperty("trade_city", cityNames(r.s("tradecity")));
                    rows.add(o);
                }
                return obj("total", rows.size(), "data", rows);
            }
            case "complain":
            case "calc_log":
            case "addressbook": {
                if (name.equals("complain") && str(p, "pageid").isEmpty()) throw fail("缺少投诉对象");
                Rec r = new Rec();
                r.putAll(p);
                r.remove("token");
                Rec u = userOf(p);
                r.put("uid", u == null ? "" : u.s("uid"));
                r.put("kind", name);
                rec(logs, r);
                return done(name.equals("complain") ? "已收到您的投诉，我们会尽快处理" : "已记录");
            }
            case "setting":
                return setting(p);
            case "checkupdate": {
                JsonObject v = version.deepCopy();
                v.addProperty("url", url(v.get("url").getAsString()));
                return v;
            }
            case "slide": {
                JsonArray rows = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("slides")) {
                    JsonObject s = e.getAsJsonObject().deepCopy();
                    s.addProperty("image", url(s.get("image").getAsString()));
                    s.addProperty("url", url(s.get("url").getAsString()));
                    rows.add(s);
                }
                return obj("data", rows);
            }
            case "district":
                return obj("data", data.getAsJsonArray("district").deepCopy());
            case "areacode": {
                JsonArray rows = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("district")) {
                    JsonObject pr = e.getAsJsonObject().getAsJsonObject("province");
                    if (str(p, "province").isEmpty()) {
                        rows.add(obj("id", pr.get("code"), "province", pr.get("name"), "city", ""));
                    } else if (pr.get("name").getAsString().equals(str(p, "province"))) {
                        for (JsonElement c : e.getAsJsonObject().getAsJsonArray("city")) {
                            rows.add(obj("id", c.getAsJsonObject().get("code"), "province", "", "city", c.getAsJsonObject().get("name")));
                        }
                    }
                }
                return obj("data", rows);
            }
            case "bankcode":
                return obj("data", data.getAsJsonArray("banks").deepCopy());
            case "bankno": {
                JsonArray rows = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("branches")) {
                    JsonObject b = e.getAsJsonObject();
                    if ((str(p, "bankcode").isEmpty() || b.get("parent").getAsString().equals(str(p, "bankcode")))
                            && (str(p, "areacode").isEmpty() || b.get("city").getAsString().equals(str(p, "areacode")))
                            && (b.get("bank_name").getAsString() + b.get("bank_addr").getAsString()).contains(str(p, "bankname"))) {
                        rows.add(obj("bank_code", b.get("bank_code"), "bank_name", b.get("bank_name"), "bank_addr", b.get("bank_addr"), "tel", b.get("tel")));
                    }
                }
                return obj("system_message", rows.size() == 0 ? "" : "共找到" + rows.size() + "个网点", "data", rows);
            }
            case "map":
                return map(p);
            case "shibor":
                return shibor(str(p, "date"));
            case "shibor_tran":
                return shiborTran(str(p, "date"));
            case "shibor_basic":
                return shiborBasic(p);
            default:
                throw new Fail(404, "没有这个接口", 0, 0);
        }
    }

    // ---------------------------------------------------------------- quotes

    private static String billMode(Rec r) {
        return ATTRS[num(r.s("bill_attr"))].substring(0, 1) + TYPES[num(r.s("bill_type"))].substring(0, 1);
    }

    private static String leftDay(Rec r) {
        return String.valueOf(ChronoUnit.DAYS.between(LocalDate.now(), date(r.s("end_date"))));
    }

    private String words(Rec r) {
        return ATTRS[num(r.s("bill_attr"))] + TYPES[num(r.s("bill_type"))] + " " + r.s("accepter") + " "
                + r.s("bill_amount") + "万元 " + r.s("end_date") + "到期 " + cityNames(r.s("tradecity"));
    }

    private static String collectType(Rec r) {
        return ATTRS[num(r.s("bill_attr"))] + " " + TYPES[num(r.s("bill_type"))];
    }

    private String collectWords(Rec r) {
        return "收票：" + collectType(r) + " " + ACCEPTER_TYPES[num(r.s("acceptertype"))] + " " + cityNames(r.s("tradecity"));
    }

    private Rec discountOf(Rec bid) {
        for (Rec d : discounts) if (d.s("id").equals(bid.s("discount_id")) && !d.containsKey("deleted")) return d;
        return null;
    }

    private int bidsOn(Rec d) {
        return select(bids, b -> b.s("discount_id").equals(d.s("id"))).size();
    }

    private JsonObject bidRow(Rec d) {
        JsonObject o = pick(d, "accepter", "bill_attr", "bill_type", "bill_amount", "end_date");
        o.addProperty("discount_id", d.s("id"));
        o.addProperty("left_day", leftDay(d));
        o.addProperty("bid_num", String.valueOf(bidsOn(d)));
        return o;
    }

    private JsonObject imageJson(String id) {
        return obj("id", id, "image", baseUrl() + "img/" + id + ".jpg", "thumb", baseUrl() + "img/" + id + "_t.jpg");
    }

    private static byte[] thumb(BufferedImage bi) throws IOException {
        int w = 160, h = Math.max(1, bi.getHeight() * w / Math.max(1, bi.getWidth()));
        BufferedImage t = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = t.createGraphics();
        g.drawImage(bi, 0, 0, w, h, null);
        g.dispose();
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ImageIO.write(t, "jpg", bo);
        return bo.toByteArray();
    }

    // ---------------------------------------------------------------- bills

    private List<JsonObject> notices(String billid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("notices")) {
            if (!billid.isEmpty() && e.getAsJsonObject().get("billid").getAsString().equals(billid)) out.add(e.getAsJsonObject());
        }
        return out;
    }

    private JsonObject bill(String billid, JsonObject o) throws Fail {
        if (billid.isEmpty()) throw fail("请输入票号");
        JsonArray rows = new JsonArray();
        for (JsonObject n : notices(billid)) {
            JsonObject d = n.deepCopy();
            d.addProperty("bill_code", billid);
            rows.add(d);
        }
        o.addProperty("count", rows.size());
        o.addProperty("query_message", rows.size() > 0
                ? "截至" + LocalDate.now() + "，该票据有" + rows.size() + "条公示催告记录，请注意风险"
                : "截至" + LocalDate.now() + "，未查到该票据的公示催告记录");
        o.addProperty("antifake_url", url("page.php?name=antifake&billid=" + billid));
        o.add("data", rows);
        return o;
    }

    // ---------------------------------------------------------------- setting

    private JsonObject setting(Map<String, String> p) {
        JsonObject s = data.getAsJsonObject("setting").deepCopy();
        for (Map.Entry<String, JsonElement> e : s.entrySet()) {
            if (e.getKey().endsWith("_url")) s.addProperty(e.getKey(), url(e.getValue().getAsString()));
        }
        s.addProperty("android_share_url", url("page.php?name=share&shareuid=" + str(p, "shareuid")));
        s.addProperty("android_latest_version", version.get("version").getAsString());
        JsonArray menu = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("menu")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            m.addProperty("ico", url(m.get("ico").getAsString()));
            m.addProperty("data", url(m.get("data").getAsString()));
            menu.add(m);
        }
        s.add("menu", menu);
        // each holiday gets its name and the days to the next working day (e; p = e + 3 for the calculator's third type)
        Map<String, String> days = new TreeMap<>();
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("holidays").entrySet()) days.put(e.getKey(), e.getValue().getAsString());
        JsonObject cal = new JsonObject();
        for (Map.Entry<String, String> e : days.entrySet()) {
            LocalDate d = LocalDate.parse(e.getKey()), next = d;
            while (days.containsKey(next.toString()) || next.getDayOfWeek().getValue() > 5) next = next.plusDays(1);
            long n = ChronoUnit.DAYS.between(d, next);
            cal.add(e.getKey(), obj("i", e.getValue(), "e", String.valueOf(n), "p", String.valueOf(n + 3)));
        }
        s.add("calc_holiday", cal);
        return s;
    }

    // ---------------------------------------------------------------- map

    private JsonObject map(Map<String, String> p) throws Fail {
        double lat, lng;
        try {
            lat = Double.parseDouble(str(p, "lat"));
            lng = Double.parseDouble(str(p, "lng"));
        } catch (NumberFormatException e) {
            throw fail("位置无效");
        }
        List<JsonObject> agents = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("agents")) agents.add(e.getAsJsonObject().deepCopy());
        for (JsonObject a : agents) a.addProperty("distance", km(lat, lng, a.get("lat").getAsDouble(), a.get("lng").getAsDouble()));
        agents.sort((a, b) -> Double.compare(a.get("distance").getAsDouble(), b.get("distance").getAsDouble()));
        JsonArray rows = new JsonArray();
        for (JsonObject a : agents.subList(0, Math.min(100, agents.size()))) rows.add(a);
        return obj("count", rows.size(), "data", rows);
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return Math.round(6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * 100) / 100.0;
    }

    // ---------------------------------------------------------------- SHIBOR

    /** The day asked for (or the latest before it; the latest of all when none is asked) and the day before it. */
    private static String[] days(JsonObject series, String date) {
        String day = null, prev = null;
        for (String d : new java.util.TreeSet<>(series.keySet())) {
            if (!date.isEmpty() && d.compareTo(date) > 0) break;
            prev = day;
            day = d;
        }
        return new String[]{day, prev};
    }

    static String bp(double now, double before) {
        return String.format(Locale.ROOT, "%.2f", Math.round((now - before) * 10000) / 100.0);
    }

    private JsonObject shibor(String date) throws Fail {
        JsonObject series = data.getAsJsonObject("shibor");
        String[] d = days(series, date);
        if (d[0] == null) throw fail("没有该日期的Shibor数据");
        JsonArray rows = new JsonArray();
        for (Map.Entry<String, JsonElement> e : series.getAsJsonObject(d[0]).entrySet()) {
            double r = e.getValue().getAsDouble();
            double before = d[1] == null ? r : series.getAsJsonObject(d[1]).get(e.getKey()).getAsDouble();
            rows.add(obj("term", e.getKey(), "shibor", String.format(Locale.ROOT, "%.4f", r), "bp", bp(r, before), "url", url("page.php?name=shibor&term=" + e.getKey())));
        }
        return obj("date", d[0], "system_message", "单位：%　BP：较上一交易日变动基点", "data", rows);
    }

    private JsonObject shiborTran(String date) throws Fail {
        JsonObject series = data.getAsJsonObject("shibor_tran");
        String[] d = days(series, date);
        if (d[0] == null) throw fail("没有该日期的行情数据");
        JsonArray rows = new JsonArray();
        for (JsonElement e : series.getAsJsonArray(d[0])) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            double r = o.get("rate").getAsDouble(), before = r;
            if (d[1] != null) {
                for (JsonElement y : series.getAsJsonArray(d[1])) {
                    if (y.getAsJsonObject().get("quote_kind").equals(o.get("quote_kind"))) before = y.getAsJsonObject().get("rate").getAsDouble();
                }
            }
            o.addProperty("quote_day", d[0]);
            o.addProperty("upOrDown", r > before ? "up" : r < before ? "down" : "flat");
            o.addProperty("bp_upOrDown", bp(r, before));
            rows.add(o);
        }
        return obj("date", d[0], "data", rows);
    }

    private JsonObject shiborBasic(Map<String, String> p) throws Fail {
        JsonObject series = data.getAsJsonObject("shibor");
        String day = days(series, str(p, "date"))[0];
        if (day == null) throw fail("没有该日期的Shibor数据");
        Map<String, Set<String>> lists = new LinkedHashMap<>();
        String[][] keys = {{"orgname", "orgName"}, {"quotetype", "quoteType"}, {"term", "term"}};
        for (String[] k : keys) lists.put(k[0], new LinkedHashSet<>());
        JsonArray rows = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("shibor_basic")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            boolean keep = true;
            for (String[] k : keys) {
                lists.get(k[0]).add(o.get(k[1]).getAsString());
                keep &= str(p, k[0]).isEmpty() || str(p, k[0]).equals(o.get(k[1]).getAsString());
            }
            if (!keep) continue;
            double latest = series.getAsJsonObject(day).get(o.get("term").getAsString()).getAsDouble();
            o.addProperty("latestShibor", String.format(Locale.ROOT, "%.4f", latest));
            o.addProperty("buy_referValue", String.format(Locale.ROOT, "%.4f", latest + o.get("buy_addPoint").getAsDouble() / 100));
            o.addProperty("sell_referValue", String.format(Locale.ROOT, "%.4f", latest + o.get("sell_addpoint").getAsDouble() / 100));
            o.addProperty("quoteDate", day);
            rows.add(o);
        }
        JsonObject filter = new JsonObject();
        for (Map.Entry<String, Set<String>> e : lists.entrySet()) {
            JsonArray f = new JsonArray();
            f.add(obj("title", "全部", "value", ""));
            for (String v : e.getValue()) f.add(obj("title", v, "value", v));
            filter.add(e.getKey(), f);
        }
        return obj("date", day, "data", rows, "filter", filter);
    }

    // ---------------------------------------------------------------- pages and art

    /** Small web pages the settings, menu and shares point at. */
    private String page(Map<String, String> p) {
        String name = str(p, "name"), title, body;
        JsonObject pg = data.getAsJsonObject("pages").getAsJsonObject(name);
        title = pg == null ? name : pg.get("title").getAsString();
        body = pg == null ? "" : pg.get("body").getAsString();
        try {
            if (name.equals("discount")) body = words(find(discounts, str(p, "id")));
            if (name.equals("collect")) body = collectWords(find(collects, str(p, "id")));
            if (name.equals("antifake")) body = bill(str(p, "billid"), obj()).get("query_message").getAsString();
            if (name.equals("shibor")) {
                title = "SHIBOR " + str(p, "term");
                for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("shibor").entrySet())
                    body += "<p>" + e.getKey() + "　" + e.getValue().getAsJsonObject().get(str(p, "term")) + "</p>";
            }
        } catch (Fail f) {
            body = f.getMessage();
        }
        Rec u = userOf(p);
        if (name.equals("logout") && u != null) {
            if (str(p, "confirm").equals("1")) {
                users.remove(u);
                tokens.values().removeIf(x -> x == u);
                body = "账号已注销";
            } else {
                body += "<p><a href=\"page.php?name=logout&confirm=1&token=" + str(p, "token") + "\">确认注销</a></p>";
            }
        }
        if (name.equals("corp") && u != null) {
            if (!str(p, "org").isEmpty()) u.put("org", str(p, "org"));
            body += "<p>当前企业：" + u.s("org") + "</p><form><input type=\"hidden\" name=\"name\" value=\"corp\">"
                    + "<input type=\"hidden\" name=\"token\" value=\"" + str(p, "token") + "\">"
                    + "<input name=\"org\"><button>保存</button></form>";
        }
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    /** A solid placeholder picture: art.php?c=RRGGBB&w=W&h=H. */
    private static byte[] art(Map<String, String> p) throws IOException {
        int w = Math.max(1, Math.min(1000, num(str(p, "w")))), h = Math.max(1, Math.min(1000, num(str(p, "h"))));
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(Integer.parseInt(str(p, "c").isEmpty() ? "888888" : str(p, "c"), 16)));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bo);
        return bo.toByteArray();
    }
}
