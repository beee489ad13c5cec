/*
 * Stand-in for the warehouse app's backend: the host behind NetConstant.BASE_URL (".../api/v1.0/").
 * Plain JDK (com.sun.net.httpserver, javax.imageio); data in memory; every answer is computed from the
 * request and what the server holds.
 *
 * Start:  java stubs/server/stubs/server/WarehouseServer.java [port]     (default 8080, run from the project root)
 *         prints the base URL http://127.0.0.1:<port>/api/v1.0/ and the seeded main account's mobile.
 * Tests:  WarehouseServer.start(0) (free port), baseUrl(), stop(), and the read accessors at the end.
 *
 * Protocol: POST <base>/<path>, form-urlencoded UTF-8 fields plus `token`. Reply (always HTTP 200):
 *   {"code":int,"msg":string,"data":...}; code 0 success, 401 missing/unknown token (any path but
 *   send_code/login, also for a disabled or deleted account), 1 bad input (msg says what is wrong),
 *   404 unknown path. Empty lists are "data":[]; replies the app ignores carry "data":{}.
 *   GET /icons/<module id>.png serves the home tiles' icons (a solid colour per module).
 *
 * Accounts: one company, seeded with the main account (identity 1, id 1, mobile = username = SEED_MOBILE).
 *   Main logs in with mobile + SMS code (login_type=admin); the code is printed "SMS to <mobile>: <code>"
 *   and kept until used. Sub-accounts (identity 0, made by add_secondary) log in with username + password
 *   (login_type=user); they start with DEFAULT_PASSWORD "123456" and is_default_pwd=1
 *   (trans_to_default_pwd sets both again, change_password clears the flag); a disabled one is refused.
 *   last_login_time is "" until the first login. Every account works on the company's shared storages,
 *   material tree, stock rows and packages. The main account sees all operation logs; a sub-account
 *   sees its own. get_user_module: main gets all modules, a sub-account those set_user_role gave it.
 *
 * Stock: a row is one material in one storage (in_storage_list `id`). in_storage needs storage_id.
 *   Deleting a storage, a class or a material deletes the stock rows under it and takes them out of
 *   every package; the logs of such rows are "voided". Names of storages, classes, materials and
 *   packages are unique among their siblings.
 *
 * Log types: stock rows 0 in (made a new row), 1 in (added to a row), 2 out, 6 transfer;
 *   7/8/9 = 0-1/2/6 undone. Packages 3 package out, 4 new package, 5 content set; 10 = 3 undone.
 *   Logs keep the names and the row's stock (storage_num; for 6 the target row's) as at the operation;
 *   the operator's `username` is the current one. in_storage_time is the row's last stock-in.
 *   Package logs: top-level package_num = packages taken out (3/10), else 0; each package_content item
 *   has package_num = its quantity per package, oprate_num = quantity moved (per package x count for
 *   3/10, the per-package quantity for 5), in_storage_num = the row's stock after the operation.
 *   is_cancel = 1 when undone or voided. is_self_logs = 1 for the caller's own entries.
 *   cancel_oprate undoes the caller's own live, unvoided 0/1/2/6/3 log: it reverses the stock change
 *   (refused if that would make a row negative) and turns the type into 7/8/9/10.
 *
 * get_storage_logs tab values (`type`), newest first, 20 a page from page 0, each within the optional
 * start_time/end_time (yyyy-MM-dd, inclusive, on oprate_time "yyyy-MM-dd HH:mm:ss"):
 *   0 all   every stock-row log (types 0,1,2,6,7,8,9), voided ones included   -> CommonHistoryLogData
 *   1 in    types 0 and 1                                                       -> CommonHistoryLogData
 *   3 out   type 2                                                              -> CommonHistoryLogData
 *   6 transfer  type 6                                                          -> CommonHistoryLogData
 *   2 package logs  types 3,4,5,10                                              -> PackageHistoryLogData
 *   4 undone    types 7,8,9                                                     -> CommonHistoryLogData
 *   5 voided    stock-row logs (any type) whose row, or for a transfer either row, was deleted
 *               with its storage, class or material                             -> CommonHistoryLogData
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

public class WarehouseServer {
    public static final String SEED_MOBILE = "13800000000";
    public static final String DEFAULT_PASSWORD = "123456";
    static final String API = "/api/v1.0/";
    static final int PAGE_SIZE = 20;

    /** Role tree: first-level group ids 1..3 (index + 1) over the home module ids. */
    static final String[] GROUPS = {"仓库管理", "物料管理", "账户管理"};
    static final int[][] GROUP_MODULES = {{7, 24, 25, 14}, {8, 9}, {12, 27}};
    static final Map<Integer, String> MODULE_NAMES = Map.of(7, "仓库", 24, "入库", 25, "出库", 14, "盘点",
            8, "分类管理", 9, "类型管理", 12, "子账号", 27, "操作记录");
    static final Map<Integer, Integer> MODULE_COLOURS = Map.of(7, 0x2E86DE, 24, 0x27AE60, 25, 0xE67E22,
            14, 0x8E44AD, 8, 0x16A085, 9, 0xC0392B, 12, 0xF1C40F, 27, 0x34495E);

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final Pattern MOBILE = Pattern.compile("\\d{11}");
    static final Pattern ICON = Pattern.compile("/icons/(\\d{1,6})\\.png");
    static final Pattern CONTENT = Pattern.compile("\\s*\\[\\s*(\\{[^{}\\[\\]]*\\}\\s*(,\\s*\\{[^{}\\[\\]]*\\}\\s*)*)?\\]\\s*");
    static final Pattern CONTENT_ITEM = Pattern.compile("\\{([^{}]*)\\}");
    static final Pattern CONTENT_FIELD = Pattern.compile("\\s*\"(\\w+)\"\\s*:\\s*(-?\\d+)\\s*");

    static final class Account {
        int id, identity, active = 1, defaultPwd;
        String mobile = "", username, nickname, company = "", password, lastLogin = "";
        Set<Integer> groups = new TreeSet<>(), modules = new TreeSet<>();
    }

    static final class Storage { int id, uid; String name, address; }

    /** parent 0 = first-level class. */
    static final class Cls { int id, parent; String name; }

    static final class Material { int id, first, second; String name, type, remarks; }

    static final class Row { int id, storage, material, num, alert, creator; String remark = "", creatorName, time; }

    static final class Pkg {
        int id, creator; String name, creatorName;
        Map<Integer, Integer> content = new LinkedHashMap<>();   // stock row id -> quantity per package
    }

    static final class Log {
        int id, type, oper, operIdentity, rowId, row2Id, num, stock, alert, pkgId, pkgNum;
        String time, operName, remark = "", materiel = "", typeName = "", first = "", second = "",
                storageName = "", origStorage = "", pkgName = "";
        List<Map<String, Object>> items = new ArrayList<>();
        Map<Integer, Integer> moves = new LinkedHashMap<>();      // package out: stock row id -> quantity taken
    }

    /** A refused request: its code and message go back in the envelope. */
    static final class Bad extends RuntimeException {
        final int code;
        Bad(int code, String msg) { super(msg); this.code = code; }
    }

    static Bad bad(String msg) { return new Bad(1, msg); }

    final Map<Integer, Account> accounts = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<Integer, Storage> storages = new LinkedHashMap<>();
    final Map<Integer, Cls> classes = new LinkedHashMap<>();
    final Map<Integer, Material> materials = new LinkedHashMap<>();
    final Map<Integer, Row> rows = new LinkedHashMap<>();
    final Map<Integer, Pkg> packages = new LinkedHashMap<>();
    final Map<Integer, Log> logs = new LinkedHashMap<>();
    int accountSeq, storageSeq, classSeq, materialSeq, rowSeq, packageSeq, logSeq;
    final SecureRandom random = new SecureRandom();
    final Map<Integer, byte[]> icons = new HashMap<>();
    HttpServer http;
    ExecutorService pool;

    WarehouseServer() {
        Account main = new Account();
        main.id = ++accountSeq;
        main.identity = 1;
        main.mobile = SEED_MOBILE;
        main.username = SEED_MOBILE;
        main.nickname = "管理员";
        main.company = "示例仓储有限公司";
        accounts.put(main.id, main);
    }

    // ------------------------------------------------------------------ start / stop

    public static void main(String[] args) throws IOException {
        WarehouseServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Warehouse stand-in server: " + server.baseUrl());
        System.out.println("Seeded main account mobile: " + SEED_MOBILE + " (send_code, then login with login_type=admin)");
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port). */
    public static WarehouseServer start(int port) throws IOException {
        WarehouseServer server = new WarehouseServer();
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server::handle);
        server.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "warehouse-server");
            t.setDaemon(true);
            return t;
        });
        server.http.setExecutor(server.pool);
        server.http.start();
        return server;
    }

    public String root() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    public String baseUrl() { return root() + API; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Matcher icon = ICON.matcher(path);
            byte[] png = "GET".equals(ex.getRequestMethod()) && icon.matches() ? icon(Integer.parseInt(icon.group(1))) : null;
            if ("POST".equals(ex.getRequestMethod()) && path.startsWith(API)) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                send(ex, 200, "application/json; charset=utf-8", answer(path.substring(API.length()), form(body)).getBytes(StandardCharsets.UTF_8));
            } else if (png != null) {
                send(ex, 200, "image/png", png);
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    synchronized byte[] icon(int moduleId) throws IOException {
        Integer rgb = MODULE_COLOURS.get(moduleId);
        if (rgb == null) return null;
        if (!icons.containsKey(moduleId)) {
            BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) image.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            icons.put(moduleId, out.toByteArray());
        }
        return icons.get(moduleId);
    }

    static Map<String, String> form(String body) {
        Map<String, String> f = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            f.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return f;
    }

    synchronized String answer(String path, Map<String, String> f) {
        try {
            Account me = path.equals("send_code") || path.equals("login") ? null : caller(f.get("token"));
            return json(obj("code", 0, "msg", "操作成功", "data", route(path, me, f)));
        } catch (Bad b) {
            return json(obj("code", b.code, "msg", b.getMessage(), "data", obj()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            return json(obj("code", 500, "msg", "服务器错误: " + e, "data", obj()));
        }
    }

    Object route(String path, Account me, Map<String, String> f) {
        return switch (path) {
            case "send_code" -> sendCode(f, null);
            case "send_new_mobile_code" -> sendCode(f, me);
            case "login" -> login(f);
            case "get_user_info" -> userInfo(me);
            case "modify_user_info" -> modifyUserInfo(me, f);
            case "change_account" -> changeAccount(me, f);
            case "change_password" -> changePassword(me, f);
            case "add_secondary" -> addSecondary(f);
            case "second_account_list" -> secondAccountList();
            case "trans_status" -> transStatus(me, f);
            case "trans_to_default_pwd" -> transToDefaultPwd(f);
            case "delete_secondary" -> deleteSecondary(me, f);
            case "get_all_role" -> allRoles(f);
            case "set_user_role" -> setUserRole(f);
            case "get_user_module" -> userModules(me);
            case "load_in_storages_data" -> materialTree();
            case "add_materiel_class_and_type" -> addClassOrMaterial(f);
            case "modify_type_info" -> modifyClassOrMaterial(f);
            case "delete_type_class" -> deleteClassOrMaterial(f);
            case "storage_info" -> storageInfo();
            case "add_storage" -> addStorage(me, f);
            case "modify_storage_name" -> modifyStorage(f);
            case "delete_storage" -> deleteStorage(f);
            case "in_storage" -> inStorage(me, f);
            case "in_storage_list" -> inStorageList(me, f);
            case "out_storage" -> outStorage(me, f);
            case "change_storage" -> changeStorage(me, f);
            case "add_package" -> addPackage(me, f);
            case "package_list" -> packageList(f);
            case "add_package_content" -> addPackageContent(me, f);
            case "modify_package_info" -> modifyPackage(f);
            case "delete_package_info" -> deletePackage(f);
            case "out_package" -> outPackage(me, f);
            case "get_storage_logs" -> storageLogs(me, f);
            case "cancel_oprate" -> cancelOprate(me, f);
            default -> throw new Bad(404, "未知接口: " + path);
        };
    }

    // ------------------------------------------------------------------ field helpers

    static String opt(Map<String, String> f, String key) {
        String v = f.get(key);
        return v == null || v.trim().isEmpty() ? null : v.trim();
    }

    static String req(Map<String, String> f, String key, String what) {
        String v = opt(f, key);
        if (v == null) throw bad(what + "不能为空");
        return v;
    }

    static int toInt(String v, String what) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw bad(what + "必须是整数: " + v);
        }
    }

    static int num(Map<String, String> f, String key, String what) { return toInt(req(f, key, what), what); }

    static int positive(Map<String, String> f, String key, String what) {
        int n = num(f, key, what);
        if (n <= 0) throw bad(what + "必须大于0");
        return n;
    }

    static int flag(Map<String, String> f, String key, String what, String fallback) {
        String v = opt(f, key) == null ? fallback : opt(f, key);
        if (v == null) throw bad(what + "不能为空");
        if (!v.equals("0") && !v.equals("1")) throw bad(what + "只能是0或1: " + v);
        return Integer.parseInt(v);
    }

    static int page(Map<String, String> f) {
        String v = opt(f, "page");
        int page = v == null ? 0 : toInt(v, "页码");
        if (page < 0) throw bad("页码不能小于0");
        return page;
    }

    static <T> List<T> slice(List<T> list, int page) {
        int from = (int) Math.min(list.size(), (long) page * PAGE_SIZE);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + PAGE_SIZE)));
    }

    static String mobile(Map<String, String> f, String key, String what) {
        String m = req(f, key, what);
        if (!MOBILE.matcher(m).matches()) throw bad(what + "格式不正确: " + m);
        return m;
    }

    static String now() { return LocalDateTime.now().format(TIME); }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    static void write(StringBuilder sb, Object o) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else if (o instanceof Map<?, ?> m) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : m.entrySet()) {
                sb.append(sep);
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (o instanceof Collection<?> c) {
            sb.append('[');
            String sep = "";
            for (Object item : c) {
                sb.append(sep);
                write(sb, item);
                sep = ",";
            }
            sb.append(']');
        } else {
            sb.append('"');
            for (char ch : o.toString().toCharArray()) {
                switch (ch) {
                    case '"' -> sb.append("\\\"");
                    case '\\' -> sb.append("\\\\");
                    case '\n' -> sb.append("\\n");
                    case '\r' -> sb.append("\\r");
                    case '\t' -> sb.append("\\t");
                    default -> sb.append(ch < 0x20 ? String.format("\\u%04x", (int) ch) : String.valueOf(ch));
                }
            }
            sb.append('"');
        }
    }

    // ------------------------------------------------------------------ accounts

    Account main() { return accounts.get(1); }

    /** An account's current username, or the one it had when `snapshot` was taken if it was deleted since. */
    String username(int id, String snapshot) { return accounts.containsKey(id) ? accounts.get(id).username : snapshot; }

    Account caller(String token) {
        if (token == null || token.isEmpty()) throw new Bad(401, "请先登录");
        Integer id = tokens.get(token);
        Account a = id == null ? null : accounts.get(id);
        if (a == null) throw new Bad(401, "登录已失效，请重新登录");
        if (a.active == 0) throw new Bad(401, "账号已被禁用，请重新登录");
        return a;
    }

    Account byUsername(String username) {
        return accounts.values().stream().filter(a -> a.username.equals(username)).findFirst().orElse(null);
    }

    /** send_code (me == null: a registered main account's mobile) and send_new_mobile_code (a mobile no other account logs in with). */
    Object sendCode(Map<String, String> f, Account me) {
        String mobile = mobile(f, "mobile", "手机号");
        Account owner = byUsername(mobile);
        if (me == null && (owner == null || owner.identity != 1)) throw bad("该手机号未注册");
        if (me != null && owner != null && owner != me) throw bad("该手机号已被使用");
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(mobile, code);
        System.out.println("SMS to " + mobile + ": " + code);
        return obj();
    }

    void useCode(String mobile, String code) {
        String sent = smsCodes.get(mobile);
        if (sent == null) throw bad("请先获取验证码");
        if (!sent.equals(code)) throw bad("验证码错误");
        smsCodes.remove(mobile);
    }

    Object login(Map<String, String> f) {
        String type = req(f, "login_type", "登录方式");
        Account a;
        if (type.equals("admin")) {
            String mobile = mobile(f, "mobile", "手机号");
            String code = req(f, "code", "验证码");
            a = byUsername(mobile);
            if (a == null || a.identity != 1) throw bad("该手机号未注册");
            useCode(mobile, code);
        } else if (type.equals("user")) {
            String username = req(f, "username", "账号");
            String password = req(f, "password", "密码");
            a = byUsername(username);
            if (a == null || a.identity != 0 || !password.equals(a.password)) throw bad("账号或密码错误");
            if (a.active == 0) throw bad("账号已被禁用");
        } else {
            throw bad("登录方式错误: " + type);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a.id);
        a.lastLogin = now();
        return obj("id", a.id, "token", token, "user_id", String.valueOf(main().id), "oprater_id", a.id,
                "is_default_pwd", a.defaultPwd, "identity", a.identity);
    }

    Object userInfo(Account me) {
        Map<Integer, Integer> count = new HashMap<>();
        for (Log l : logs.values()) if (l.oper == me.id) count.merge(l.type, 1, Integer::sum);
        return obj("change_storage_num", count.getOrDefault(6, 0), "companyname", main().company, "mobile", me.mobile,
                "id", me.id, "identity", me.identity,
                "in_storage_num", count.getOrDefault(0, 0) + count.getOrDefault(1, 0), "nickname", me.nickname,
                "out_package_num", count.getOrDefault(3, 0), "out_storage_num", count.getOrDefault(2, 0),
                "username", me.username);
    }

    Object modifyUserInfo(Account me, Map<String, String> f) {
        String nickname = req(f, "nickname", "昵称");
        if (me.identity == 1) {
            main().company = req(f, "company_name", "公司名称");
        } else {
            me.mobile = mobile(f, "mobile", "手机号");
        }
        me.nickname = nickname;
        return obj();
    }

    Object changeAccount(Account me, Map<String, String> f) {
        String old = mobile(f, "old_mobile", "原手机号码");
        String mobile = mobile(f, "mobile", "新手机号码");
        String code = req(f, "code", "验证码");
        if (!old.equals(me.mobile)) throw bad("原手机号码不正确");
        if (mobile.equals(old)) throw bad("新手机号码不能与原手机号码相同");
        Account owner = byUsername(mobile);
        if (owner != null && owner != me) throw bad("该手机号已被使用");
        useCode(mobile, code);
        me.mobile = mobile;
        if (me.identity == 1) me.username = mobile;
        return obj();
    }

    Object changePassword(Account me, Map<String, String> f) {
        if (me.identity != 0) throw bad("主账号使用验证码登录，没有登录密码");
        String old = req(f, "password", "原密码");
        String next = req(f, "new_pwd", "新密码");
        String confirm = req(f, "confirm_pwd", "确认密码");
        if (!old.equals(me.password)) throw bad("原密码错误");
        if (!next.equals(confirm)) throw bad("新密码与确认密码不一致");
        me.password = next;
        me.defaultPwd = 0;
        return obj();
    }

    Object addSecondary(Map<String, String> f) {
        String username = req(f, "username", "登录账号");
        String nickname = req(f, "nickname", "昵称");
        String mobile = opt(f, "mobile") == null ? "" : mobile(f, "mobile", "手机号");
        int active = flag(f, "is_active", "账号状态", "1");
        if (byUsername(username) != null) throw bad("登录账号已存在: " + username);
        Account a = new Account();
        a.id = ++accountSeq;
        a.username = username;
        a.nickname = nickname;
        a.mobile = mobile;
        a.active = active;
        a.password = DEFAULT_PASSWORD;
        a.defaultPwd = 1;
        accounts.put(a.id, a);
        return obj();
    }

    Object secondAccountList() {
        return accounts.values().stream().filter(a -> a.identity == 0).map(a -> obj("id", a.id, "is_active", a.active,
                "last_login_time", a.lastLogin, "mobile", a.mobile, "nickname", a.nickname,
                "user_id", String.valueOf(main().id), "username", a.username)).collect(Collectors.toList());
    }

    Account sub(Map<String, String> f) {
        Account a = accounts.get(num(f, "id", "子账号ID"));
        if (a == null || a.identity != 0) throw bad("子账号不存在");
        return a;
    }

    Object transStatus(Account me, Map<String, String> f) {
        Account a = sub(f);
        int status = flag(f, "status_code", "状态", null);
        if (a == me) throw bad("不能修改自己的账号状态");
        a.active = status;
        return obj();
    }

    Object transToDefaultPwd(Map<String, String> f) {
        Account a = sub(f);
        a.password = DEFAULT_PASSWORD;
        a.defaultPwd = 1;
        return obj();
    }

    Object deleteSecondary(Account me, Map<String, String> f) {
        Account a = sub(f);
        if (a == me) throw bad("不能删除自己的账号");
        accounts.remove(a.id);
        tokens.values().removeIf(id -> id == a.id);
        for (Storage s : storages.values()) if (s.uid == a.id) s.uid = main().id;
        return obj();
    }

    Object allRoles(Map<String, String> f) {
        Account a = sub(f);
        List<Object> tree = new ArrayList<>();
        for (int g = 0; g < GROUPS.length; g++) {
            List<Object> seconds = new ArrayList<>();
            for (int m : GROUP_MODULES[g]) {
                seconds.add(obj("second_is_checked", a.modules.contains(m) ? 1 : 0, "second_role_id", m,
                        "second_role_name", MODULE_NAMES.get(m)));
            }
            tree.add(obj("first_is_checked", a.groups.contains(g + 1) ? 1 : 0, "first_role_id", g + 1,
                    "first_role_name", GROUPS[g], "second_module_info", seconds));
        }
        return tree;
    }

    /** A comma list with a trailing comma ("7,24,"); each id must be one of `known`. */
    static Set<Integer> idList(Map<String, String> f, String key, Set<Integer> known) {
        String v = f.get(key);
        if (v == null) throw bad(key + "不能为空");
        Set<Integer> ids = new TreeSet<>();
        for (String part : v.split(",")) {
            if (part.trim().isEmpty()) continue;
            int id = toInt(part, key);
            if (!known.contains(id)) throw bad("未知的权限ID: " + id);
            ids.add(id);
        }
        return ids;
    }

    Object setUserRole(Map<String, String> f) {
        Account a = sub(f);
        Set<Integer> groups = idList(f, "first_module", Set.of(1, 2, 3));
        Set<Integer> modules = idList(f, "second_module", MODULE_NAMES.keySet());
        a.groups = groups;
        a.modules = modules;
        return obj();
    }

    Object userModules(Account me) {
        List<Object> list = new ArrayList<>();
        for (int[] group : GROUP_MODULES) {
            for (int m : group) {
                if (me.identity == 1 || me.modules.contains(m)) {
                    list.add(obj("id", m, "module_img", root() + "/icons/" + m + ".png", "module_link", "",
                            "module_name", MODULE_NAMES.get(m)));
                }
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ material tree

    Object materialTree() {
        List<Object> firsts = new ArrayList<>();
        for (Cls first : classes.values()) {
            if (first.parent != 0) continue;
            List<Object> seconds = new ArrayList<>();
            for (Cls second : classes.values()) {
                if (second.parent != first.id) continue;
                List<Object> types = new ArrayList<>();
                for (Material m : materials.values()) {
                    if (m.second == second.id) types.add(obj("id", m.id, "materiel_name", m.name, "type_name", m.type));
                }
                seconds.add(obj("id", second.id, "class_name", second.name, "upper_class_id", first.id,
                        "is_upper_class", 0, "type_info", types));
            }
            firsts.add(obj("id", first.id, "class_name", first.name, "is_upper_class", 1, "second_class", seconds));
        }
        return firsts;
    }

    Cls cls(int id, boolean first) {
        Cls c = classes.get(id);
        if (c == null || (c.parent == 0) != first) throw bad((first ? "一级" : "二级") + "分类不存在: " + id);
        return c;
    }

    Material material(int id) {
        Material m = materials.get(id);
        if (m == null) throw bad("物料不存在: " + id);
        return m;
    }

    void uniqueClass(int parent, String name, int self) {
        for (Cls c : classes.values()) {
            if (c.parent == parent && c.name.equals(name) && c.id != self) throw bad("分类已存在: " + name);
        }
    }

    void uniqueMaterial(int second, String name, String type, int self) {
        for (Material m : materials.values()) {
            if (m.second == second && m.name.equals(name) && m.type.equals(type) && m.id != self) {
                throw bad("物料已存在: " + name + "/" + type);
            }
        }
    }

    Object addClassOrMaterial(Map<String, String> f) {
        String tag = req(f, "tag", "tag");
        if (tag.equals("0")) {
            int upper = flag(f, "is_upper_class", "is_upper_class", null);
            String name = req(f, "class_name", "分类名称");
            int parent = upper == 1 ? 0 : cls(num(f, "upper_class_id", "上级分类"), true).id;
            uniqueClass(parent, name, 0);
            Cls c = new Cls();
            c.id = ++classSeq;
            c.parent = parent;
            c.name = name;
            classes.put(c.id, c);
        } else if (tag.equals("1")) {
            Cls first = cls(num(f, "first_class", "一级分类"), true);
            Cls second = cls(num(f, "second_class", "二级分类"), false);
            if (second.parent != first.id) throw bad("二级分类不属于所选一级分类");
            String name = req(f, "materiel_name", "物料名称");
            String type = req(f, "type_name", "物料型号");
            uniqueMaterial(second.id, name, type, 0);
            Material m = new Material();
            m.id = ++materialSeq;
            m.first = first.id;
            m.second = second.id;
            m.name = name;
            m.type = type;
            m.remarks = opt(f, "remarks") == null ? "" : opt(f, "remarks");
            materials.put(m.id, m);
        } else {
            throw bad("tag只能是0(分类)或1(物料): " + tag);
        }
        return obj();
    }

    Object modifyClassOrMaterial(Map<String, String> f) {
        String sign = req(f, "sign", "sign");
        int id = num(f, "id", "ID");
        if (sign.equals("1") || sign.equals("2")) {
            Cls c = cls(id, sign.equals("1"));
            String name = req(f, "class_name", "分类名称");
            uniqueClass(c.parent, name, c.id);
            c.name = name;
        } else if (sign.equals("0")) {
            Material m = material(id);
            String name = req(f, "materiel_name", "物料名称");
            String type = req(f, "type_name", "物料型号");
            uniqueMaterial(m.second, name, type, m.id);
            m.name = name;
            m.type = type;
        } else {
            throw bad("sign只能是1(一级分类)、2(二级分类)或0(物料): " + sign);
        }
        return obj();
    }

    Object deleteClassOrMaterial(Map<String, String> f) {
        String sign = req(f, "sign", "sign");
        int id = num(f, "id", "ID");
        if (sign.equals("0")) {
            Cls c = classes.get(id);
            if (c == null) throw bad("分类不存在: " + id);
            Set<Integer> gone = new HashSet<>();
            for (Cls other : classes.values()) if (other.id == id || other.parent == id) gone.add(other.id);
            Set<Integer> goneMaterials = materials.values().stream().filter(m -> gone.contains(m.second))
                    .map(m -> m.id).collect(Collectors.toSet());
            removeRows(r -> goneMaterials.contains(r.material));
            materials.keySet().removeAll(goneMaterials);
            classes.keySet().removeAll(gone);
        } else if (sign.equals("1")) {
            Material m = material(id);
            removeRows(r -> r.material == m.id);
            materials.remove(m.id);
        } else {
            throw bad("sign只能是0(分类)或1(物料): " + sign);
        }
        return obj();
    }

    /** Deletes stock rows and takes them out of every package; their logs become voided. */
    void removeRows(Predicate<Row> which) {
        Set<Integer> gone = rows.values().stream().filter(which).map(r -> r.id).collect(Collectors.toSet());
        rows.keySet().removeAll(gone);
        for (Pkg p : packages.values()) p.content.keySet().removeAll(gone);
    }

    // ------------------------------------------------------------------ storages

    Storage storage(int id) {
        Storage s = storages.get(id);
        if (s == null) throw bad("仓库不存在: " + id);
        return s;
    }

    Object storageInfo() {
        return storages.values().stream().map(s -> {
            Account owner = accounts.get(s.uid);
            return obj("id", s.id, "storage_name", s.name, "username", owner.username, "nickname", owner.nickname,
                    "storage_address", s.address, "uid", s.uid);
        }).collect(Collectors.toList());
    }

    Account owner(Map<String, String> f, Account fallback) {
        String v = opt(f, "user_id");
        if (v == null) return fallback;
        Account a = accounts.get(toInt(v, "仓库所属用户"));
        if (a == null) throw bad("仓库所属用户不存在: " + v);
        return a;
    }

    void uniqueStorage(String name, int self) {
        for (Storage s : storages.values()) if (s.name.equals(name) && s.id != self) throw bad("仓库名称已存在: " + name);
    }

    Object addStorage(Account me, Map<String, String> f) {
        String name = req(f, "storage_name", "仓库名称");
        String address = req(f, "storage_address", "仓库地址");
        Account owner = owner(f, me);
        uniqueStorage(name, 0);
        Storage s = new Storage();
        s.id = ++storageSeq;
        s.name = name;
        s.address = address;
        s.uid = owner.id;
        storages.put(s.id, s);
        return obj();
    }

    Object modifyStorage(Map<String, String> f) {
        Storage s = storage(num(f, "id", "仓库ID"));
        String name = req(f, "storage_name", "仓库名称");
        String address = req(f, "storage_address", "仓库地址");
        Account owner = owner(f, accounts.get(s.uid));
        uniqueStorage(name, s.id);
        s.name = name;
        s.address = address;
        s.uid = owner.id;
        return obj();
    }

    Object deleteStorage(Map<String, String> f) {
        Storage s = storage(num(f, "storage_id", "仓库ID"));
        removeRows(r -> r.storage == s.id);
        storages.remove(s.id);
        return obj();
    }

    // ------------------------------------------------------------------ stock

    Row row(int id) {
        Row r = rows.get(id);
        if (r == null) throw bad("库存记录不存在: " + id);
        return r;
    }

    Row findOrCreateRow(Account me, int storage, int material) {
        for (Row r : rows.values()) if (r.storage == storage && r.material == material) return r;
        Row r = new Row();
        r.id = ++rowSeq;
        r.storage = storage;
        r.material = material;
        r.creator = me.id;
        r.creatorName = me.username;
        r.time = now();
        rows.put(r.id, r);
        return r;
    }

    Map<String, Object> rowJson(Row r, Account me) {
        Material m = materials.get(r.material);
        return obj("alert_num", r.alert, "first_classs_name", classes.get(m.first).name, "id", r.id,
                "in_storage_time", r.time, "is_self_data", r.creator == me.id ? 1 : 0, "materiel_name", m.name,
                "second_classs_name", classes.get(m.second).name, "storage_id", r.storage,
                "storage_name", storages.get(r.storage).name, "storage_num", r.num, "type_name", m.type,
                "username", username(r.creator, r.creatorName));
    }

    Object inStorage(Account me, Map<String, String> f) {
        Cls first = cls(num(f, "first_class", "一级分类"), true);
        Cls second = cls(num(f, "second_class", "二级分类"), false);
        Material m = material(num(f, "type_id", "物品分类"));
        if (m.first != first.id || m.second != second.id) throw bad("物料不属于所选分类");
        int n = positive(f, "materiel_num", "入库数量");
        boolean alert = flag(f, "is_set_alert", "is_set_alert", "0") == 1;
        int alertNum = alert ? num(f, "alert_num", "低库存预警数量") : 0;
        if (alertNum < 0) throw bad("低库存预警数量不能小于0");
        if (opt(f, "storage_id") == null) throw bad("请选择仓库");
        Storage s = storage(num(f, "storage_id", "仓库"));
        boolean fresh = rows.values().stream().noneMatch(r -> r.storage == s.id && r.material == m.id);
        Row r = findOrCreateRow(me, s.id, m.id);
        r.num += n;
        r.time = now();
        if (alert) r.alert = alertNum;
        if (opt(f, "remark") != null) r.remark = opt(f, "remark");
        stockLog(me, fresh ? 0 : 1, r, n, opt(f, "remark"));
        return obj();
    }

    Object inStorageList(Account me, Map<String, String> f) {
        int page = page(f);
        String name = opt(f, "materiel_name");
        Integer first = opt(f, "first_class") == null ? null : num(f, "first_class", "一级分类");
        Integer second = opt(f, "second_class") == null ? null : num(f, "second_class", "二级分类");
        Integer type = opt(f, "type_id") == null ? null : num(f, "type_id", "物品分类");
        List<Row> list = new ArrayList<>();
        for (Row r : rows.values()) {
            Material m = materials.get(r.material);
            if ((name == null || m.name.contains(name)) && (first == null || m.first == first)
                    && (second == null || m.second == second) && (type == null || m.id == type)) list.add(0, r);
        }
        return slice(list, page).stream().map(r -> rowJson(r, me)).collect(Collectors.toList());
    }

    Object outStorage(Account me, Map<String, String> f) {
        Row r = row(num(f, "id", "库存ID"));
        int n = positive(f, "storage_num", "出库数量");
        if (n > r.num) throw bad("库存不足，当前库存" + r.num);
        r.num -= n;
        stockLog(me, 2, r, n, opt(f, "remark"));
        return obj();
    }

    Object changeStorage(Account me, Map<String, String> f) {
        Row from = row(num(f, "id", "库存ID"));
        if (opt(f, "storage_id") != null && num(f, "storage_id", "原仓库") != from.storage) throw bad("库存记录不在所给的原仓库中");
        if (opt(f, "new_storage_id") == null) throw bad("请选择调拨仓库");
        Storage target = storage(num(f, "new_storage_id", "调拨仓库"));
        if (target.id == from.storage) throw bad("调拨仓库不能与原仓库相同");
        int n = positive(f, "num", "调拨数量");
        if (n > from.num) throw bad("库存不足，当前库存" + from.num);
        Row to = findOrCreateRow(me, target.id, from.material);
        from.num -= n;
        to.num += n;
        Log l = stockLog(me, 6, to, n, opt(f, "remark"));
        l.rowId = from.id;
        l.row2Id = to.id;
        l.origStorage = storages.get(from.storage).name;
        return obj();
    }

    // ------------------------------------------------------------------ packages

    Pkg pkg(int id) {
        Pkg p = packages.get(id);
        if (p == null) throw bad("套餐不存在: " + id);
        return p;
    }

    void uniquePackage(String name, int self) {
        for (Pkg p : packages.values()) if (p.name.equals(name) && p.id != self) throw bad("套餐名称已存在: " + name);
    }

    Object addPackage(Account me, Map<String, String> f) {
        String name = req(f, "package_name", "套餐名称");
        uniquePackage(name, 0);
        Pkg p = new Pkg();
        p.id = ++packageSeq;
        p.name = name;
        p.creator = me.id;
        p.creatorName = me.username;
        packages.put(p.id, p);
        packageLog(me, 4, p, 0, null);
        return obj();
    }

    Object packageList(Map<String, String> f) {
        List<Pkg> list = new ArrayList<>(packages.values());
        Collections.reverse(list);
        return slice(list, page(f)).stream().map(p -> {
            List<Object> detail = new ArrayList<>();
            p.content.forEach((rowId, n) -> {
                Row r = rows.get(rowId);
                Material m = materials.get(r.material);
                detail.add(obj("first_class_name", classes.get(m.first).name, "id", r.id, "materiel_name", m.name,
                        "num", n, "second_class_name", classes.get(m.second).name,
                        "storage_name", storages.get(r.storage).name, "storage_num", r.num, "type_name", m.type));
            });
            return obj("add_id", p.creator, "has_package_content", p.content.isEmpty() ? 0 : 1, "id", p.id,
                    "package_detail", detail, "package_name", p.name, "username", username(p.creator, p.creatorName));
        }).collect(Collectors.toList());
    }

    /** Parses package_content `[{"id":1,"num":2},...]` into stock row id -> quantity. */
    Map<Integer, Integer> parseContent(String text) {
        if (!CONTENT.matcher(text).matches()) throw bad("package_content格式错误，应为[{\"id\":库存ID,\"num\":数量},...]");
        Map<Integer, Integer> content = new LinkedHashMap<>();
        Matcher item = CONTENT_ITEM.matcher(text);
        while (item.find()) {
            Map<String, Integer> fields = new HashMap<>();
            for (String part : item.group(1).split(",")) {
                Matcher field = CONTENT_FIELD.matcher(part);
                if (!field.matches()) throw bad("package_content格式错误: " + item.group());
                fields.put(field.group(1), toInt(field.group(2), field.group(1)));
            }
            Integer id = fields.get("id"), n = fields.get("num");
            if (id == null || n == null) throw bad("package_content每一项都需要id和num: " + item.group());
            row(id);
            if (n <= 0) throw bad("套餐内容数量必须大于0: " + item.group());
            if (content.put(id, n) != null) throw bad("套餐内容重复: 库存ID " + id);
        }
        return content;
    }

    Object addPackageContent(Account me, Map<String, String> f) {
        Pkg p = pkg(num(f, "package_id", "套餐ID"));
        Map<Integer, Integer> content = parseContent(req(f, "package_content", "套餐内容"));
        p.content = content;
        Log l = packageLog(me, 5, p, 0, null);
        content.forEach((rowId, n) -> l.items.add(itemJson(rows.get(rowId), n, n)));
        return obj();
    }

    Object modifyPackage(Map<String, String> f) {
        Pkg p = pkg(num(f, "id", "套餐ID"));
        String name = req(f, "package_name", "套餐名称");
        uniquePackage(name, p.id);
        p.name = name;
        return obj();
    }

    Object deletePackage(Map<String, String> f) {
        packages.remove(pkg(num(f, "id", "套餐ID")).id);
        return obj();
    }

    Object outPackage(Account me, Map<String, String> f) {
        Pkg p = pkg(num(f, "id", "套餐ID"));
        int count = positive(f, "num", "出库数量");
        if (p.content.isEmpty()) throw bad("套餐内容为空，无法出库");
        for (Map.Entry<Integer, Integer> e : p.content.entrySet()) {
            Row r = rows.get(e.getKey());
            long need = (long) e.getValue() * count;
            if (need > r.num) {
                throw bad("库存不足: " + materials.get(r.material).name + "(" + storages.get(r.storage).name
                        + ")需要" + need + "，当前库存" + r.num);
            }
        }
        Log l = packageLog(me, 3, p, count, opt(f, "remark"));
        p.content.forEach((rowId, per) -> {
            Row r = rows.get(rowId);
            r.num -= per * count;
            l.moves.put(rowId, per * count);
            l.items.add(itemJson(r, per, per * count));
        });
        return obj();
    }

    Map<String, Object> itemJson(Row r, int perPackage, int moved) {
        Material m = materials.get(r.material);
        return obj("f_class_name", classes.get(m.first).name, "in_storage_num", r.num, "materiel_name", m.name,
                "oprate_num", moved, "package_num", perPackage, "s_class_name", classes.get(m.second).name,
                "storage_name", storages.get(r.storage).name, "type_name", m.type);
    }

    // ------------------------------------------------------------------ logs

    Log newLog(Account me, int type, String remark) {
        Log l = new Log();
        l.id = ++logSeq;
        l.type = type;
        l.oper = me.id;
        l.operIdentity = me.identity;
        l.operName = me.username;
        l.time = now();
        l.remark = remark == null ? "" : remark;
        logs.put(l.id, l);
        return l;
    }

    /** A stock-row log with names and stock of `r` as they are now. */
    Log stockLog(Account me, int type, Row r, int n, String remark) {
        Log l = newLog(me, type, remark);
        Material m = materials.get(r.material);
        l.rowId = r.id;
        l.num = n;
        l.stock = r.num;
        l.alert = r.alert;
        l.materiel = m.name;
        l.typeName = m.type;
        l.first = classes.get(m.first).name;
        l.second = classes.get(m.second).name;
        l.storageName = storages.get(r.storage).name;
        return l;
    }

    Log packageLog(Account me, int type, Pkg p, int count, String remark) {
        Log l = newLog(me, type, remark);
        l.pkgId = p.id;
        l.pkgName = p.name;
        l.pkgNum = count;
        return l;
    }

    static boolean isStockLog(Log l) { return l.type <= 2 || (l.type >= 6 && l.type <= 9); }

    boolean voided(Log l) {
        if (isStockLog(l)) return !rows.containsKey(l.rowId) || (l.row2Id != 0 && !rows.containsKey(l.row2Id));
        return !rows.keySet().containsAll(l.moves.keySet());
    }

    static String date(Map<String, String> f, String key) {
        String v = opt(f, key);
        if (v == null) return null;
        try {
            return LocalDate.parse(v).toString();
        } catch (RuntimeException e) {
            throw bad(key + "日期格式应为yyyy-MM-dd: " + v);
        }
    }

    Object storageLogs(Account me, Map<String, String> f) {
        String tab = req(f, "type", "记录类型");
        Predicate<Log> select = switch (tab) {
            case "0" -> WarehouseServer::isStockLog;
            case "1" -> l -> l.type == 0 || l.type == 1;
            case "3" -> l -> l.type == 2;
            case "6" -> l -> l.type == 6;
            case "2" -> l -> !isStockLog(l);
            case "4" -> l -> l.type >= 7 && l.type <= 9;
            case "5" -> l -> isStockLog(l) && voided(l);
            default -> throw bad("记录类型只能是0、1、2、3、4、5或6: " + tab);
        };
        String start = date(f, "start_time"), end = date(f, "end_time");
        int page = page(f);
        List<Log> list = new ArrayList<>();
        for (Log l : logs.values()) {
            String day = l.time.substring(0, 10);
            if ((me.identity == 1 || l.oper == me.id) && select.test(l)
                    && (start == null || day.compareTo(start) >= 0) && (end == null || day.compareTo(end) <= 0)) list.add(0, l);
        }
        return slice(list, page).stream().map(l -> {
            int cancelled = l.type >= 7 || voided(l) ? 1 : 0;
            if (!isStockLog(l)) {
                return obj("account_type", l.operIdentity, "id", l.id, "is_cancel", cancelled,
                        "user_id", String.valueOf(main().id), "oprate_time", l.time, "package_content", l.items,
                        "package_id", l.pkgId, "package_name", l.pkgName, "package_num", l.pkgNum, "remark", l.remark,
                        "type", l.type, "username", username(l.oper, l.operName), "is_self_logs", l.oper == me.id ? 1 : 0, "oprater_id", l.oper);
            }
            return obj("alert_num", l.alert, "first_classs_name", l.first, "id", l.id, "is_cancel", cancelled,
                    "materiel_name", l.materiel, "oprate_num", l.num, "oprate_time", l.time,
                    "second_classs_name", l.second, "storage_name", l.storageName, "original_storage_name", l.origStorage,
                    "storage_num", l.stock, "type", l.type, "type_name", l.typeName, "username", username(l.oper, l.operName),
                    "is_self_logs", l.oper == me.id ? 1 : 0, "oprater_id", l.oper);
        }).collect(Collectors.toList());
    }

    Object cancelOprate(Account me, Map<String, String> f) {
        Log l = logs.get(num(f, "log_id", "记录ID"));
        if (l == null) throw bad("记录不存在");
        if (l.oper != me.id) throw bad("只能撤销自己的操作");
        if (l.type >= 7) throw bad("该操作已撤销");
        if (l.type == 4 || l.type == 5) throw bad("该操作不能撤销");
        if (voided(l)) throw bad("该记录已作废，不能撤销");
        switch (l.type) {
            case 0, 1 -> {
                Row r = rows.get(l.rowId);
                if (r.num < l.num) throw bad("库存不足，无法撤销入库，当前库存" + r.num);
                r.num -= l.num;
                l.type = 7;
            }
            case 2 -> {
                rows.get(l.rowId).num += l.num;
                l.type = 8;
            }
            case 6 -> {
                Row to = rows.get(l.row2Id);
                if (to.num < l.num) throw bad("调拨仓库库存不足，无法撤销，当前库存" + to.num);
                to.num -= l.num;
                rows.get(l.rowId).num += l.num;
                l.type = 9;
            }
            default -> {
                l.moves.forEach((rowId, n) -> rows.get(rowId).num += n);
                l.type = 10;
            }
        }
        return obj();
    }

    // ------------------------------------------------------------------ read accessors for tests

    /** The SMS code last sent to `mobile` and not yet used, or null. */
    public synchronized String lastSmsCode(String mobile) { return smsCodes.get(mobile); }

    /** An account by username (main or sub), or null: id, identity, mobile, nickname, password, is_active, is_default_pwd, last_login_time, modules. */
    public synchronized Map<String, Object> account(String username) {
        Account a = byUsername(username);
        return a == null ? null : obj("id", a.id, "identity", a.identity, "mobile", a.mobile, "nickname", a.nickname,
                "password", a.password, "is_active", a.active, "is_default_pwd", a.defaultPwd,
                "last_login_time", a.lastLogin, "modules", new ArrayList<>(a.modules));
    }

    /** The company name. */
    public synchronized String companyName() { return main().company; }

    /** A storage by name, or null: id, storage_name, storage_address, uid (owner account id). */
    public synchronized Map<String, Object> storage(String name) {
        for (Storage s : storages.values()) {
            if (s.name.equals(name)) return obj("id", s.id, "storage_name", s.name, "storage_address", s.address, "uid", s.uid);
        }
        return null;
    }

    /** Stock of the material(s) named `materielName` in the storage named `storageName`, or null if there is no such row. */
    public synchronized Integer stockNum(String storageName, String materielName) {
        Integer sum = null;
        for (Row r : rows.values()) {
            if (storages.get(r.storage).name.equals(storageName) && materials.get(r.material).name.equals(materielName)) {
                sum = (sum == null ? 0 : sum) + r.num;
            }
        }
        return sum;
    }

    /** Whether a class (either level) with this name exists. */
    public synchronized boolean hasClass(String className) {
        return classes.values().stream().anyMatch(c -> c.name.equals(className));
    }

    /** Whether a material with this name and type name exists. */
    public synchronized boolean hasMaterial(String materielName, String typeName) {
        return materials.values().stream().anyMatch(m -> m.name.equals(materielName) && m.type.equals(typeName));
    }

    /** A package's content as material name -> quantity per package, or null if no package has this name. */
    public synchronized Map<String, Integer> packageContent(String packageName) {
        for (Pkg p : packages.values()) {
            if (!p.name.equals(packageName)) continue;
            Map<String, Integer> content = new LinkedHashMap<>();
            p.content.forEach((rowId, n) -> content.merge(materials.get(rows.get(rowId).material).name, n, Integer::sum));
            return content;
        }
        return null;
    }

    /** The remark of every log ("" without one), oldest first. */
    public synchronized List<String> logRemarks() {
        return logs.values().stream().map(l -> l.remark).collect(Collectors.toList());
    }

    /** The type of every log, oldest first. */
    public synchronized List<Integer> logTypes() {
        return logs.values().stream().map(l -> l.type).collect(Collectors.toList());
    }
}
