/*
 * Stand-in for the clinic platform's API server (a plain replacement, not the real service), for
 * the tests and the start class. JDK HttpServer on 127.0.0.1 and Gson. It loads stubs/server/data.json,
 * then each area's data-*.json beside it; their lists add up and their objects merge:
 *   "public": ["/api/path", ...]  paths answered without a login
 *   "users":  [{"mobile": "...", "password": "<sha256 hex, as the app sends it>", "user": {User fields}}]
 *   "pages":  {"/wap/path": "<html>"}  web pages the app shows in its web views, served on GET
 *   "reads":  {"/api/path": <data>} or, keyed, {"by": <key>, "values": {"<key>": <data>, "*": <default>}}
 *             answers the data for the key (else "*", else {}). Its items are the array, or the object's
 *             "list". It may add "filter": {"<param>": "<item field>"} (only the items whose field contains
 *             each posted param; ">field": whose field is later, in text order) and "paged": true (the page
 *             of them that "page" and "pageSize" ask, from 1).
 *             Data {"fail": {"code": ..., "error": ...}} answers a failure with them. It may add
 *             "count": {"<field>": {"read": "<path>", "by": "<names>", "where": {"<item field>": "<value>"}}}:
 *             the field (a.b for a nested one) answers how many items that read (else this one) holds for
 *             the key (its own "by" when none is given) whose fields have those values ("!v": not v; ">v":
 *             later, in text order; v may be a "$name" template). "in": "<field>,..." counts the items of
 *             those fields (an object counts as one) in place of the list; "each": "<param>" counts once
 *             for each object of that posted JSON list, with its fields as names, and adds the counts up.
 *             "fields": {"<field>": "<template>"} fills those fields at read time from the names, the
 *             read's own "with" lookups (as a write's) and its counts, which are names too; lookups come
 *             first, then counts, then fields.
 *             "each": {"with", "count", "fields", "when"} does the same for each item, with the item's
 *             fields as names, and keeps only the items for which its "when" (as a write's) holds.
 *   "writes": {"/api/path": <rule> or [<rule>, ...]}, answered by the last rule. A rule's record is the
 *             posted fields and files, "id" (a new id) and "addTime", with its "record" template laid over.
 *     "set": "<read path>" lays "data" (else the record less id and addTime) over what the read answers
 *             for the key; "set": "@user" over the logged-in doctor's own fields.
 *     "appendTo": "<read path>" appends "data" (else the record) to the items that the read answers for
 *             the key (those of its "in": "<field>" in place of its list), in place of an item of the same id.
 *     "items": "<read path>", "match": {"<param>": "<item field>"} finds the items, at any depth of what
 *             the read answers for the key (of every key when none is posted), whose field is one of
 *             the posted comma-separated values; it lays "data" over them, or without it removes them.
 *             With "appendTo" it moves them from any key: they are laid over the record, and none found
 *             appends nothing.
 *     "if": {"<param>": "<value>"} appends only when the posted params hold those values.
 *     "with": {"<name>": {"read": "<path>", "by": "<names>", "match": {...}}} first looks up what the read
 *             answers for that key (with "match", the items found as "items" finds them, and when no key is
 *             posted each key's whole data is one too) as "@name", and
 *             each of its fields (of its first item) as "@name.<field>" ("@name.a.b" for a nested one).
 *     "when": {"<name>": "<value>"} applies the rule only when those names have those values ("!v": not v;
 *             ">v": later than v, in text order; v may be a "$name" template); a list of them holds when
 *             one of them does.
 *     "for": "<name>" applies the rule once for each comma-separated value of that name, as its value.
 *     "add": {"<field>": "<template>"} adds the number to that field of what "set" changes (a.b for a
 *             nested one), keeping its decimals; with "add", "set" lays only a given "data".
 *     "answer": a template answered instead of the appended data, else the record; a read path
 *             ("/api/...") answers what that read answers after the write.
 *   A key is the rule's "by", else the read's: the values of its comma-separated names joined with ","
 *   ("*" when empty), where "a|b" takes the first with a value and 'v' is v itself. Names are the posted
 *   params and files, "@field" the logged-in doctor's own fields, and in writes "@new" (the new id), "@time" and "@files"
 *   (the uploaded files' URLs joined by commas). A key that a read has no value for gets a copy of "*"
 *   (else {}) when a write changes it. Templates may be keyed like a read; in them "$" + names gives that value,
 *   "[]" after it splits the value on commas, "{}" parses it as JSON; "${names}" within a text puts the
 *   value there; {"$each": "<names>", "$in": "<field>,...", "$item": <template>} fills the template
 *   for each item of that JSON value (its items as a count's "in" takes them), with the item's fields
 *   as names; other values stay as they are. "-$" + names gives that value's number negated (e.g. to
 *   take an amount off with "add").
 *   A date "y-M-d" in a key counts as "yyyy-MM-dd", so that both forms key alike.
 * "{server}" in the data files is this server's URL: seeded media are served from stubs/server/files/.
 * Every POST to /api/** answers {result, code, error, sessionId, data}. Without a token it answers
 * tokenError; outside "public", a sessionId that login did not issue answers notLogin. In code: accounts
 * (login, register, forgotten and changed password, the doctor's own info), verify codes (those and the
 * withdrawal's; printed as the SMS stand-in), a saved profile going under review (status "2" unless
 * approved), and payment: orders stay unpaid unless a test calls setPaid; /api/order/toPay answers what
 * its read gives (the pay route) with orderId and payStatus. Unknown paths answer an empty object and
 * are printed. Everything changes in memory only.
 */
package com.rendaro.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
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
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class ClinicServer {

    private static final Set<String> COMMON_PARAMS =
            Set.of("appId", "time", "token", "sessionId", "clientversion", "channel", "deviceId");

    /** One request as the server received it; file fields map to the URL they are served at. */
    public static class Request {
        public final String path;
        public final Map<String, String> params;
        public final Map<String, String> files;

        Request(String path, Map<String, String> params, Map<String, String> files) {
            this.path = path;
            this.params = params;
            this.files = files;
        }
    }

    private final HttpServer http;
    private final Path fileDir;
    private final Path seedFiles;
    private final Set<String> publicPaths = new HashSet<>();
    private final JsonArray users;
    private final JsonObject reads;
    private final JsonObject writes;
    private final JsonObject pages;
    private final List<Request> requests = new ArrayList<>();
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    /** The mobile whose code was checked, by step: "register"/"reset" + deviceId, "modify" + sessionId. */
    private final Map<String, String> checked = new HashMap<>();
    private final Set<String> paidOrders = new HashSet<>();
    private final Random random = new Random();
    private int nextId = 1000;

    private ClinicServer(Path dataDir) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        seedFiles = dataDir.resolve("files");
        JsonObject all = JsonParser.parseString("{public: [], users: [], reads: {}, writes: {}, pages: {}}").getAsJsonObject();
        List<Path> dataFiles = new ArrayList<>();
        try (var found = Files.newDirectoryStream(dataDir, "data*.json")) {
            found.forEach(dataFiles::add);
        }
        // data.json first, then the areas' files, so an area may replace a read of data.json
        dataFiles.sort(Comparator.comparing((Path p) -> p.getFileName().toString().replace(".json", "")));
        for (Path dataFile : dataFiles) {
            {
                JsonObject data = JsonParser.parseString(Files.readString(dataFile).replace("{server}", url())).getAsJsonObject();
                for (String list : List.of("public", "users")) {
                    if (data.has(list)) {
                        all.getAsJsonArray(list).addAll(data.remove(list).getAsJsonArray());
                    }
                }
                merge(all, data);
            }
        }
        all.getAsJsonArray("public").forEach(p -> publicPaths.add(p.getAsString()));
        users = all.getAsJsonArray("users");
        reads = all.getAsJsonObject("reads");
        writes = all.getAsJsonObject("writes");
        pages = all.getAsJsonObject("pages");
        fileDir = Files.createTempDirectory("clinic-files");
        http.createContext("/api/", this::handle);
        http.createContext("/files/", this::serve);
        http.createContext("/wap/", this::serve);
        http.createContext("/html/", this::serve);
    }

    public static ClinicServer start() throws IOException {
        ClinicServer server = new ClinicServer(Paths.get("stubs/server"));
        server.http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        try (var files = Files.list(fileDir)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.delete(file);
            }
            Files.delete(fileDir);
        } catch (IOException e) {
            System.out.println("Could not remove " + fileDir + ": " + e);
        }
    }

    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    public synchronized Request last(String path) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).path.equals(path)) {
                return requests.get(i);
            }
        }
        return null;
    }

    public synchronized String verifyCode(String mobile) {
        return codes.get(mobile);
    }

    public synchronized void setPaid(String orderId) {
        paidOrders.add(orderId);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = new LinkedHashMap<>();
            Map<String, String> files = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            readBody(exchange, params, files);
            requests.add(new Request(path, params, files));
            send(exchange, "application/json; charset=UTF-8",
                    new Gson().toJson(answer(path, params, files)).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        }
    }

    private JsonObject answer(String path, Map<String, String> params, Map<String, String> files) {
        // The video SDK's own server (/api/avideo/) signs with "ak" and sends no token or session.
        boolean video = path.startsWith("/api/avideo/");
        if (!video && isEmpty(params.get("token"))) {
            return fail("tokenError", "非法请求");
        }
        String sessionId = params.getOrDefault("sessionId", "");
        JsonObject account = sessions.get(sessionId);
        JsonObject user = account != null ? account.getAsJsonObject("user") : null;
        if (account == null && !video && !publicPaths.contains(path)) {
            return fail("notLogin", "请先登录");
        }
        String mobile = params.get("mobile");
        String device = params.getOrDefault("deviceId", "");
        switch (path) {
            case "/api/user_passport/login":
                return login(mobile, params.get("password"));
            case "/api/user_passport/logout":
                sessions.remove(sessionId);
                return ok(new JsonObject());
            case "/api/doctor_register/getVerifyCode":
                return findAccount(mobile) != null ? fail("mobileExist", "该手机号已注册") : sendCode(mobile);
            case "/api/doctor_register/saveMobile":
                return checkCode(mobile, params.get("code"), "register" + device);
            case "/api/doctor_register/saveUserInfo":
                return register(checked.remove("register" + device), params);
            case "/api/doctor_forgetpass/getVerifyCode": {
                JsonObject found = findAccount(mobile);
                boolean match = found != null && found.getAsJsonObject("user").has("doctorName")
                        && found.getAsJsonObject("user").get("doctorName").getAsString().equals(params.get("doctorName"));
                return match ? sendCode(mobile) : fail("userError", "手机号与姓名不匹配");
            }
            case "/api/doctor_forgetpass/checkVerifyCode":
                return checkCode(mobile, params.get("code"), "reset" + device);
            case "/api/doctor_forgetpass/modifyPassword":
                return setPassword(checked.remove("reset" + device), params.get("password"));
            case "/api/doctor_modpassword/getVerifyCode":
                return sendCode(account.get("mobile").getAsString());
            case "/api/doctor_modpassword/checkVerifyCode":
                return checkCode(account.get("mobile").getAsString(), params.get("code"), "modify" + sessionId);
            case "/api/doctor_modpassword/modPassword":
                return setPassword(checked.remove("modify" + sessionId), params.get("password"));
            case "/api/doctor_retinue/getDoctorInfo":
            case "/api/index_app/getDoctorInfoNew":
                return ok(user);
            case "/api/withdraw/getCode":
                return sendCode(mobile);
            case "/api/withdraw/applyWithdraw":
                if (!codeMatches(params.get("phone_mob"), params.get("VerifyCode"))) {
                    return fail("codeError", "验证码错误");
                }
                break;
            case "/api/order/toPay": {
                JsonObject order = reads.has(path) ? read(reads.get(path), params).getAsJsonObject().deepCopy() : new JsonObject();
                String orderId = params.getOrDefault("orderId", "");
                order.addProperty("orderId", orderId);
                order.addProperty("payStatus", paidOrders.contains(orderId) ? "1" : "0");
                return ok(order);
            }
            case "/api/doctor_retinue/saveDoctorInfo": {
                // a saved profile goes under review; an approved doctor (status "1") stays approved
                user.addProperty("statusNew", "2");
                if (!user.has("status") || !user.get("status").getAsString().equals("1")) {
                    user.addProperty("status", "2");
                }
                break;
            }
            default:
                break;
        }
        // the names that keys, records and templates take (see the header comment)
        Map<String, String> keys = new HashMap<>(params);
        keys.putAll(files);
        if (user != null) {
            user.entrySet().forEach(e -> {
                if (e.getValue().isJsonPrimitive()) {
                    keys.put("@" + e.getKey(), e.getValue().getAsString());
                }
            });
        }
        if (writes.has(path)) {
            keys.put("@new", String.valueOf(nextId++));
            keys.put("@time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            keys.put("@files", String.join(",", files.values()));
            JsonElement rules = writes.get(path);
            JsonElement answer = null;
            for (JsonElement rule : rules.isJsonArray() ? rules.getAsJsonArray() : List.of(rules)) {
                // "for": the rule applies once for each comma-separated value of that name
                String each = rule.getAsJsonObject().has("for") ? rule.getAsJsonObject().get("for").getAsString() : null;
                String all = each != null ? keys.getOrDefault(each, "") : null;
                for (String one : each != null ? all.split(",") : new String[] {""}) {
                    if (each != null && one.isEmpty()) {
                        continue;
                    }
                    if (each != null) {
                        keys.put(each, one);
                    }
                    JsonElement written = write(rule.getAsJsonObject(), keys, user);
                    answer = written != null ? written : answer;
                }
                if (each != null) {
                    keys.put(each, all);
                }
            }
            return ok(answer != null ? answer : new JsonObject());
        }
        if (reads.has(path)) {
            JsonElement data = read(reads.get(path), keys);
            if (data.isJsonObject() && data.getAsJsonObject().has("fail")) {
                JsonObject failure = data.getAsJsonObject().getAsJsonObject("fail");
                return fail(failure.get("code").getAsString(), failure.get("error").getAsString());
            }
            return ok(data);
        }
        System.out.println("Unknown path: " + path);
        return ok(new JsonObject());
    }

    private JsonObject login(String mobile, String password) {
        JsonObject found = findAccount(mobile);
        if (found == null || !found.get("password").getAsString().equals(password)) {
            return fail("loginError", "手机号或密码错误");
        }
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sessionId, found);
        JsonObject reply = ok(found.get("user"));
        reply.addProperty("sessionId", sessionId);
        return reply;
    }

    private JsonObject register(String mobile, Map<String, String> params) {
        if (mobile == null) {
            return fail("codeError", "请先验证手机号");
        }
        int id = nextId++;
        JsonObject user = new JsonObject();
        user.addProperty("userId", "u" + id);
        user.addProperty("username", mobile);
        user.addProperty("doctorId", "d" + id);
        user.addProperty("doctorName", params.get("name"));
        user.addProperty("level", params.get("level"));
        // "4": registered, profile not completed yet
        user.addProperty("status", "4");
        user.addProperty("statusNew", "4");
        JsonObject newAccount = new JsonObject();
        newAccount.addProperty("mobile", mobile);
        newAccount.addProperty("password", params.get("password"));
        newAccount.add("user", user);
        users.add(newAccount);
        return ok(user);
    }

    private JsonObject setPassword(String mobile, String password) {
        if (mobile == null) {
            return fail("codeError", "请先验证手机号");
        }
        findAccount(mobile).addProperty("password", password);
        return ok(new JsonObject());
    }

    private JsonObject sendCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        System.out.println("SMS to " + mobile + ": " + code);
        return ok(new JsonObject());
    }

    private JsonObject checkCode(String mobile, String code, String step) {
        if (!codeMatches(mobile, code)) {
            return fail("codeError", "验证码错误");
        }
        checked.put(step, mobile);
        return ok(new JsonObject());
    }

    /** Whether code is the one sent to mobile; a good code is used up. */
    private boolean codeMatches(String mobile, String code) {
        if (mobile == null || code == null || !code.equals(codes.get(mobile))) {
            return false;
        }
        codes.remove(mobile);
        return true;
    }

    private JsonObject findAccount(String mobile) {
        for (JsonElement account : users) {
            if (account.getAsJsonObject().get("mobile").getAsString().equals(mobile)) {
                return account.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean isKeyed(JsonElement read) {
        return read != null && read.isJsonObject() && read.getAsJsonObject().has("values");
    }

    /** The data a read holds for the key (else for "*", else {}), as it is kept. */
    private static JsonElement data(JsonElement read, String key) {
        if (!isKeyed(read)) {
            return read != null ? read : new JsonObject();
        }
        JsonObject values = read.getAsJsonObject().getAsJsonObject("values");
        return values.has(key) ? values.get(key) : values.has("*") ? values.get("*") : new JsonObject();
    }

    private static JsonElement by(JsonElement read) {
        return isKeyed(read) ? read.getAsJsonObject().get("by") : null;
    }

    /** Whether each name's value is the one wanted ("!v": is not v). */
    private static boolean holds(JsonObject wanted, java.util.function.Function<String, String> value) {
        return wanted.entrySet().stream().allMatch(w -> {
            String v = w.getValue().getAsString();
            boolean not = v.startsWith("!");
            if (v.startsWith(">")) {
                return value.apply(w.getKey()).compareTo(v.substring(1)) > 0;
            }
            return value.apply(w.getKey()).equals(not ? v.substring(1) : v) != not;
        });
    }

    private static String string(JsonElement e) {
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    /** Sets a field, a.b for a nested one (made where missing). */
    private static void field(JsonObject into, String name, JsonElement value) {
        int dot = name.indexOf('.');
        if (dot < 0) {
            into.add(name, value);
            return;
        }
        String head = name.substring(0, dot);
        if (!into.has(head) || !into.get(head).isJsonObject()) {
            into.add(head, new JsonObject());
        }
        field(into.getAsJsonObject(head), name.substring(dot + 1), value);
    }

    /** A field's value, a.b for a nested one; null where missing. */
    private static JsonElement field(JsonObject from, String name) {
        JsonElement at = from;
        for (String part : name.split("\\.")) {
            at = at != null && at.isJsonObject() ? at.getAsJsonObject().get(part) : null;
        }
        return at;
    }

    /** Keeps what the read answers for a lookup's key (its matched items with "match") under "@" + name (see the header comment). */
    private void lookUp(String name, JsonObject spec, Map<String, String> keys) {
        JsonElement read = reads.get(spec.get("read").getAsString());
        String key = key(spec.has("by") ? spec.get("by") : by(read), keys);
        JsonElement found = spec.has("match") ? data(read, key) : read(read, key, keys);
        if (isKeyed(read) && spec.has("match") && key.equals("*")) {
            // matched on every key, each key's data is an item too
            JsonArray all = new JsonArray();
            read.getAsJsonObject().getAsJsonObject("values").asMap().values().forEach(all::add);
            found = all;
        }
        if (spec.has("match")) {
            List<JsonElement> items = new ArrayList<>();
            find(found, item -> spec.getAsJsonObject("match").entrySet().stream().allMatch(m -> Arrays.asList(
                    keys.getOrDefault(m.getKey(), "").split(",")).contains(string(item.get(m.getValue().getAsString())))), items);
            JsonArray array = new JsonArray();
            items.forEach(array::add);
            found = array;
        }
        keys.put("@" + name, found.toString());
        flatten("@" + name, found.isJsonArray() && found.getAsJsonArray().size() > 0 ? found.getAsJsonArray().get(0) : found, keys);
    }

    private static void flatten(String prefix, JsonElement e, Map<String, String> keys) {
        if (e.isJsonObject()) {
            e.getAsJsonObject().entrySet().forEach(f -> {
                if (f.getValue().isJsonPrimitive()) {
                    keys.put(prefix + "." + f.getKey(), f.getValue().getAsString());
                } else {
                    flatten(prefix + "." + f.getKey(), f.getValue(), keys);
                }
            });
        }
    }

    /** The picked items within data, at any depth (a picked item's own items are not searched). */
    private static void find(JsonElement data, Predicate<JsonObject> picked, List<JsonElement> found) {
        if (data != null && data.isJsonArray()) {
            data.getAsJsonArray().forEach(item -> {
                if (item.isJsonObject() && picked.test(item.getAsJsonObject())) {
                    found.add(item);
                } else {
                    find(item, picked, found);
                }
            });
        } else if (data != null && data.isJsonObject()) {
            data.getAsJsonObject().entrySet().forEach(e -> find(e.getValue(), picked, found));
        }
    }

    /** The items that a count counts: the data's array, else the items of its "in" fields (else its "list"), an object counting as one. */
    private static List<JsonElement> items(JsonElement data, JsonElement in) {
        if (data.isJsonArray()) {
            return data.getAsJsonArray().asList();
        }
        List<JsonElement> items = new ArrayList<>();
        for (String name : (in != null ? in.getAsString() : "list").split(",")) {
            JsonElement at = data.isJsonObject() ? data.getAsJsonObject().get(name) : null;
            if (at != null && at.isJsonArray()) {
                items.addAll(at.getAsJsonArray().asList());
            } else if (at != null && at.isJsonObject()) {
                items.add(at);
            }
        }
        return items;
    }

    /** Adds a number to a field's, keeping the most decimals of the two. */
    private static String add(JsonElement to, String number) {
        java.math.BigDecimal a = new java.math.BigDecimal(string(to).isEmpty() ? "0" : string(to));
        java.math.BigDecimal b = new java.math.BigDecimal(number.isEmpty() ? "0" : number);
        return a.add(b).setScale(Math.max(Math.max(a.scale(), b.scale()), 0)).toPlainString();
    }

    /** What a read answers for the keys, filtered, paged and counted as it says (see the header comment). */
    private JsonElement read(JsonElement read, Map<String, String> keys) {
        return read(read, isKeyed(read) ? key(by(read), keys) : "*", keys);
    }

    /** What a read answers for the key (see the header comment). */
    private JsonElement read(JsonElement read, String key, Map<String, String> keys) {
        if (!isKeyed(read)) {
            return data(read, key);
        }
        JsonObject rule = read.getAsJsonObject();
        JsonElement data = data(read, key);
        if (rule.has("count") || rule.has("fields") || rule.has("each")) {
            data = data.deepCopy();
        }
        if (data.isJsonObject()) {
            derive(rule, data.getAsJsonObject(), read, new HashMap<>(keys));
        }
        boolean listed = data.isJsonObject() && data.getAsJsonObject().has("list");
        if (rule.has("each") && (data.isJsonArray() || listed)) {
            JsonObject each = rule.getAsJsonObject("each");
            for (var items = (listed ? data.getAsJsonObject().getAsJsonArray("list") : data.getAsJsonArray()).iterator(); items.hasNext(); ) {
                JsonElement item = items.next();
                Map<String, String> names = names(keys, item);
                if (item.isJsonObject()) {
                    derive(each, item.getAsJsonObject(), read, names);
                }
                if (each.has("when") && !when(each.get("when"), names)) {
                    items.remove();
                }
            }
        }
        if (!rule.has("filter") && !rule.has("paged") || !data.isJsonArray() && !listed) {
            return data;
        }
        JsonArray items = listed ? data.getAsJsonObject().getAsJsonArray("list") : data.getAsJsonArray();
        List<JsonElement> kept = items.asList().stream().filter(item -> !rule.has("filter")
                || rule.getAsJsonObject("filter").entrySet().stream().allMatch(f -> {
                    String wanted = keys.get(f.getKey());
                    String name = f.getValue().getAsString();
                    JsonElement field = item.getAsJsonObject().get(name.replaceFirst("^>", ""));
                    return isEmpty(wanted) || field != null && (name.startsWith(">")
                            ? field.getAsString().compareTo(wanted) > 0 : field.getAsString().contains(wanted));
                })).collect(Collectors.toList());
        if (rule.has("paged") && !isEmpty(keys.get("page")) && !isEmpty(keys.get("pageSize"))) {
            int size = Integer.parseInt(keys.get("pageSize"));
            int from = Math.max(0, Math.min(kept.size(), (Integer.parseInt(keys.get("page")) - 1) * size));
            kept = kept.subList(from, Math.min(kept.size(), from + size));
        }
        JsonArray page = new JsonArray();
        kept.forEach(page::add);
        if (!listed) {
            return page;
        }
        JsonObject copy = data.getAsJsonObject().deepCopy();
        copy.add("list", page);
        return copy;
    }

    /** Lays a read's lookups, counts and fields (see the header comment) over target, in that order; each count is a name too. */
    private void derive(JsonObject spec, JsonObject target, JsonElement read, Map<String, String> names) {
        if (spec.has("with")) {
            spec.getAsJsonObject("with").entrySet().forEach(w -> lookUp(w.getKey(), w.getValue().getAsJsonObject(), names));
        }
        if (spec.has("count")) {
            for (Map.Entry<String, JsonElement> count : spec.getAsJsonObject("count").entrySet()) {
                String n = String.valueOf(count(count.getValue().getAsJsonObject(), read, names));
                field(target, count.getKey(), new JsonPrimitive(n));
                names.put(count.getKey(), n);
            }
        }
        if (spec.has("fields")) {
            JsonObject filled = new JsonObject();
            spec.getAsJsonObject("fields").entrySet().forEach(f -> filled.add(f.getKey(), template(f.getValue(), names)));
            merge(target, filled);
        }
    }

    /** The keys, with the fields of an object (an item) as names over them. */
    private static Map<String, String> names(Map<String, String> keys, JsonElement item) {
        Map<String, String> names = new HashMap<>(keys);
        if (item.isJsonObject()) {
            item.getAsJsonObject().entrySet().forEach(f -> names.put(f.getKey(), string(f.getValue())));
        }
        return names;
    }

    /** The wanted values, each a "$name" template (after its "!" or ">") filled from the names. */
    private static JsonObject wanted(JsonObject spec, Map<String, String> names) {
        JsonObject wanted = new JsonObject();
        spec.entrySet().forEach(w -> {
            String v = w.getValue().getAsString();
            int op = v.startsWith("!") || v.startsWith(">") ? 1 : 0;
            wanted.addProperty(w.getKey(), v.substring(0, op) + fill(new JsonPrimitive(v.substring(op)), names).getAsString());
        });
        return wanted;
    }

    /** Whether a "when" holds for the names; a list of them holds when one does. */
    private static boolean when(JsonElement when, Map<String, String> names) {
        if (when.isJsonArray()) {
            return when.getAsJsonArray().asList().stream().anyMatch(one -> when(one, names));
        }
        return holds(wanted(when.getAsJsonObject(), names), name -> value(name, names));
    }

    /** How many items a count of the read (see the header comment) finds for the keys. */
    private long count(JsonObject spec, JsonElement read, Map<String, String> keys) {
        JsonElement counted = spec.has("read") ? reads.get(spec.get("read").getAsString()) : read;
        JsonElement each = spec.has("each") ? JsonParser.parseString(value(spec.get("each").getAsString(), keys)) : null;
        long n = 0;
        for (JsonElement one : each == null ? List.<JsonElement>of(new JsonObject()) : each.isJsonArray() ? each.getAsJsonArray().asList() : List.<JsonElement>of()) {
            Map<String, String> names = names(keys, one);
            JsonObject where = spec.has("where") ? wanted(spec.getAsJsonObject("where"), names) : new JsonObject();
            n += items(data(counted, key(spec.has("by") ? spec.get("by") : by(counted), names)), spec.get("in")).stream()
                    .filter(item -> where.size() == 0 || item.isJsonObject() && holds(where, f -> string(item.getAsJsonObject().get(f)))).count();
        }
        return n;
    }

    /** Applies one write rule (see the header comment) and gives what it answers. */
    private JsonElement write(JsonObject rule, Map<String, String> keys, JsonObject user) {
        if (rule.has("with")) {
            rule.getAsJsonObject("with").entrySet().forEach(w -> lookUp(w.getKey(), w.getValue().getAsJsonObject(), keys));
        }
        if (rule.has("when") && !when(rule.get("when"), keys)) {
            return null;
        }
        JsonObject record = new JsonObject();
        keys.forEach((name, value) -> {
            if (!COMMON_PARAMS.contains(name) && !name.startsWith("@")) {
                record.addProperty(name, value);
            }
        });
        record.addProperty("id", keys.get("@new"));
        record.addProperty("addTime", keys.get("@time"));
        if (rule.has("record")) {
            merge(record, template(rule.get("record"), keys).getAsJsonObject());
        }
        JsonElement data = rule.has("data") ? template(rule.get("data"), keys) : null;
        JsonElement answer = rule.has("answer") ? template(rule.get("answer"), keys) : record;
        if (rule.has("set")) {
            JsonObject posted = record.deepCopy();
            posted.remove("id");
            posted.remove("addTime");
            String read = rule.get("set").getAsString();
            JsonObject target = read.equals("@user") ? user : entry(read, rule, keys).getAsJsonObject();
            merge(target, data != null ? data.getAsJsonObject() : rule.has("add") ? new JsonObject() : posted);
            if (rule.has("add")) {
                rule.getAsJsonObject("add").entrySet().forEach(a -> field(target, a.getKey(),
                        new JsonPrimitive(add(field(target, a.getKey()), template(a.getValue(), keys).getAsString()))));
            }
        }
        List<JsonElement> removed = new ArrayList<>();
        if (rule.has("items")) {
            JsonElement within = reads.get(rule.get("items").getAsString());
            if (isKeyed(within)) {
                String key = key(within, rule, keys);
                JsonObject values = within.getAsJsonObject().getAsJsonObject("values");
                within = key.equals("*") || rule.has("appendTo") ? values : values.get(key);
            }
            edit(within, item -> rule.getAsJsonObject("match").entrySet().stream().allMatch(m -> {
                JsonElement field = item.get(m.getValue().getAsString());
                return field != null && field.isJsonPrimitive()
                        && Arrays.asList(keys.getOrDefault(m.getKey(), "").split(",")).contains(field.getAsString());
            }), data, removed);
            if (rule.has("appendTo")) {
                removed.forEach(moved -> merge(record, moved.getAsJsonObject()));
            }
        }
        boolean append = rule.has("appendTo") && (!rule.has("items") || !removed.isEmpty()) && (!rule.has("if")
                || rule.getAsJsonObject("if").entrySet().stream().allMatch(e -> e.getValue().getAsString().equals(keys.get(e.getKey()))));
        if (!append) {
            return answered(rule, answer, keys);
        }
        JsonElement item = data != null ? data : record;
        JsonElement target = entry(rule.get("appendTo").getAsString(), rule, keys);
        String list = rule.has("in") ? rule.get("in").getAsString() : "list";
        if (target.isJsonObject() && !target.getAsJsonObject().has(list)) {
            target.getAsJsonObject().add(list, new JsonArray());
        }
        JsonArray items = target.isJsonArray() ? target.getAsJsonArray() : target.getAsJsonObject().getAsJsonArray(list);
        JsonElement id = item.isJsonObject() ? item.getAsJsonObject().get("id") : null;
        int same = IntStream.range(0, items.size()).filter(i -> id != null && items.get(i).isJsonObject()
                && id.equals(items.get(i).getAsJsonObject().get("id"))).findFirst().orElse(-1);
        if (same < 0) {
            items.add(item);
        } else {
            items.set(same, item);
        }
        return rule.has("answer") ? answered(rule, answer, keys) : item;
    }

    /** The rule's answer; one that names a read answers what it answers now. */
    private JsonElement answered(JsonObject rule, JsonElement answer, Map<String, String> keys) {
        String path = answer.isJsonPrimitive() ? answer.getAsString() : "";
        return path.startsWith("/api/") && isKeyed(reads.get(path)) ? read(reads.get(path), key(reads.get(path), rule, keys), keys)
                : path.startsWith("/api/") && reads.has(path) ? reads.get(path) : answer;
    }

    /** What the read at path answers for the rule's key, kept under that key from then on (a copy of "*", else {}). */
    private JsonElement entry(String path, JsonObject rule, Map<String, String> keys) {
        JsonElement read = reads.get(path);
        if (!isKeyed(read)) {
            return read;
        }
        JsonObject values = read.getAsJsonObject().getAsJsonObject("values");
        String key = key(read, rule, keys);
        if (!values.has(key)) {
            values.add(key, values.has("*") ? values.get("*").deepCopy() : new JsonObject());
        }
        return values.get(key);
    }

    /** Lays change over (without it, removes into removed) each picked item within data; the others are searched in turn. */
    private static void edit(JsonElement data, Predicate<JsonObject> picked, JsonElement change, List<JsonElement> removed) {
        if (data != null && data.isJsonArray()) {
            for (var items = data.getAsJsonArray().iterator(); items.hasNext(); ) {
                JsonElement item = items.next();
                if (!item.isJsonObject() || !picked.test(item.getAsJsonObject())) {
                    edit(item, picked, change, removed);
                } else if (change == null) {
                    items.remove();
                    removed.add(item);
                } else {
                    merge(item.getAsJsonObject(), change.getAsJsonObject());
                }
            }
        } else if (data != null && data.isJsonObject()) {
            data.getAsJsonObject().entrySet().forEach(e -> edit(e.getValue(), picked, change, removed));
        }
    }

    /** The key of a keyed read for a rule: by the rule's "by", else the read's own. */
    private static String key(JsonElement read, JsonObject rule, Map<String, String> keys) {
        return key(rule.has("by") ? rule.get("by") : read.getAsJsonObject().get("by"), keys);
    }

    /** A key: the values of the by's comma-separated names joined with ","; "*" when that is empty or there is no by. */
    private static String key(JsonElement by, Map<String, String> keys) {
        String key = by == null ? "" : Arrays.stream(by.getAsString().split(",", -1))
                .map(names -> day(value(names, keys))).collect(Collectors.joining(","));
        return key.isEmpty() ? "*" : key;
    }

    /** A date "y-M-d" as "yyyy-MM-dd", so that "2024-5-7" and "2024-05-07" key alike; another value as it is. */
    private static String day(String value) {
        Matcher m = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})").matcher(value);
        return m.matches() ? String.format("%s-%02d-%02d", m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))) : value;
    }

        /** The value of the first of the "|"-separated names that has one, else ""; a name in quotes is its own value. */
    private static String value(String names, Map<String, String> keys) {
        for (String name : names.split("\\|")) {
            if (name.length() > 1 && name.startsWith("'") && name.endsWith("'")) {
                return name.substring(1, name.length() - 1);
            }
            if (!isEmpty(keys.get(name))) {
                return keys.get(name);
            }
        }
        return "";
    }

    /** A template, keyed like a read or not, filled from the keys (see the header comment). */
    private JsonElement template(JsonElement template, Map<String, String> keys) {
        return fill(read(template, keys), keys);
    }

    private static JsonElement fill(JsonElement template, Map<String, String> keys) {
        if (template.isJsonPrimitive() && template.getAsString().contains("${")) {
            return new JsonPrimitive(Pattern.compile("\\$\\{([^}]*)}").matcher(template.getAsString())
                    .replaceAll(m -> Matcher.quoteReplacement(value(m.group(1), keys))));
        }
        if (template.isJsonObject() && template.getAsJsonObject().has("$each")) {
            JsonObject spec = template.getAsJsonObject();
            String list = value(spec.get("$each").getAsString(), keys);
            JsonArray filled = new JsonArray();
            if (!list.isEmpty()) {
                items(JsonParser.parseString(list), spec.get("$in")).forEach(one -> filled.add(fill(spec.get("$item"), names(keys, one))));
            }
            return filled;
        }
        if (template.isJsonObject()) {
            JsonObject filled = new JsonObject();
            template.getAsJsonObject().entrySet().forEach(e -> filled.add(e.getKey(), fill(e.getValue(), keys)));
            return filled;
        }
        if (template.isJsonPrimitive() && template.getAsString().startsWith("-$")) {
            String value = fill(new JsonPrimitive(template.getAsString().substring(1)), keys).getAsString();
            return new JsonPrimitive(value.isEmpty() ? "" : new java.math.BigDecimal(value).negate().toPlainString());
        }
        if (!template.isJsonPrimitive() || !template.getAsString().startsWith("$")) {
            return template.deepCopy();
        }
        String spec = template.getAsString().substring(1);
        String kind = spec.endsWith("[]") || spec.endsWith("{}") ? spec.substring(spec.length() - 2) : "";
        String value = value(spec.substring(0, spec.length() - kind.length()), keys);
        if (kind.equals("{}")) {
            return value.isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(value);
        }
        if (kind.equals("[]")) {
            JsonArray parts = new JsonArray();
            Arrays.stream(value.split(",")).filter(part -> !part.isEmpty()).forEach(parts::add);
            return parts;
        }
        return new JsonPrimitive(value);
    }

    /** Copies each field of from into into, merging objects that both hold. */
    private static void merge(JsonObject into, JsonObject from) {
        from.entrySet().forEach(e -> {
            if (into.has(e.getKey()) && into.get(e.getKey()).isJsonObject() && e.getValue().isJsonObject()) {
                merge(into.getAsJsonObject(e.getKey()), e.getValue().getAsJsonObject());
            } else {
                into.add(e.getKey(), e.getValue().deepCopy());
            }
        });
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject reply = reply(true, "", "");
        reply.add("data", data);
        return reply;
    }

    private static JsonObject fail(String code, String error) {
        return reply(false, code, error);
    }

    private static JsonObject reply(boolean result, String code, String error) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", result);
        reply.addProperty("code", code);
        reply.addProperty("error", error);
        reply.addProperty("sessionId", "");
        return reply;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (isEmpty(form)) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private void readBody(HttpExchange exchange, Map<String, String> params, Map<String, String> files)
            throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.toLowerCase().startsWith("multipart/form-data")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
            return;
        }
        // ISO-8859-1 keeps each byte one char: the parts split as text and give their bytes back whole
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(attribute(type, "boundary")))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = new String(part.substring(0, headEnd).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            // each part ends with the CRLF before the next boundary
            byte[] content = part.substring(headEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            String name = attribute(head, "name");
            String fileName = attribute(head, "filename");
            if (fileName == null) {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            } else {
                String saved = (nextId++) + "_" + fileName.replaceAll("[^\\w.-]", "_");
                Files.write(fileDir.resolve(saved), content);
                files.put(name, url() + "/files/" + saved);
            }
        }
    }

    /** The value of name=value or name="value" in a header; a leading ';' or space keeps "name" from matching "filename". */
    private static String attribute(String header, String name) {
        Matcher m = Pattern.compile("(?:^|[;\\s])" + name + "=(?:\"([^\"]*)\"|([^;\\s]*))").matcher(header);
        return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
    }

    /** A page of "pages", a file saved from an upload or a seeded one; else 404. */
    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Path file = fileDir.resolve(path.substring(path.indexOf('/', 1) + 1)).normalize();
        if (!Files.isRegularFile(file) && file.getParent().equals(fileDir)) {
            file = seedFiles.resolve(file.getFileName());
        }
        if (pages.has(path)) {
            send(exchange, "text/html; charset=UTF-8", pages.get(path).getAsString().getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/files/") && Files.isRegularFile(file)
                && (fileDir.equals(file.getParent()) || seedFiles.equals(file.getParent()))) {
            String type = URLConnection.guessContentTypeFromName(file.getFileName().toString());
            send(exchange, type != null ? type : "application/octet-stream", Files.readAllBytes(file));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Starts the server for manual tries and prints its URL. */
    public static void main(String[] args) throws IOException {
        System.out.println(start().url());
    }
}
