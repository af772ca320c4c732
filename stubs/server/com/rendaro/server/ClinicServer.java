/*
 * Stand-in for the clinic platform's API server (a plain replacement, not the real service), for
 * the tests and the start class. JDK HttpServer on 127.0.0.1 and Gson. It loads
 * stubs/server/data.json and each data-*.json beside it (one per area), merged:
 *   "public": ["/api/path", ...]   paths answered without a login
 *   "users":  [{"mobile": "...", "password": "<sha256 hex, as the app sends it>", "user": {User fields}}]
 *   "reads":  {"/api/path": <data>}, or answered by one posted param:
 *             {"/api/path": {"by": "<param>", "values": {"<value>": <data>, "*": <default>}}}
 *   "writes": {"/api/path": {"appendTo": "/api/read/path", "by": "<param>", "list": "<field>"}}
 *             keeps the posted fields plus "id" and "addTime" as a record and appends it to the
 *             named list field (or, without "list", to the array) that the read path answers for
 *             the same param value; {"set": "/api/read/path", "by": "<param>", "data": <data>}
 *             makes the keyed read answer that data for the same param value from then on;
 *             {"merge": "/api/read/path", "by": "<param>"} copies the posted fields into what the
 *             keyed read answers for the same param value ("into": into that field of it; "from":
 *             the fields of the JSON object posted in that param instead; "as": {"<field>": "<param>"}
 *             also copies a param under another name).
 *             "take": "/api/read/path", "match": "<param>" moves the item of that read's array whose
 *             field equals the posted param into the record (none found: nothing is appended);
 *             "if": {"<param>": "<value>"} appends only when the posted params hold those values.
 *             {"each": "/api/read/path", "by": "<param>", "data": {fields}} sets those fields on
 *             each item of that read whose "id" is among the posted (comma-separated) ids, or,
 *             without "data", removes those items.
 *   A "set" without "data" lays the posted fields over what the read answered for that key.
 *   A read that answers {"fail": {"code": ..., "error": ...}} answers a failure with them.
 *   data.json is read first, then the areas' files.
 *   {"/api/path": {"search": "<list field>", "match": {"<param>": "<item field>"}, "data": <data>}}
 *             answers data with only the list items whose field contains each posted match param,
 *             one page of them when "page" and "pageSize" are posted; appends go to its list.
 *   A "by" of "a,b" keys a read by several params, their values joined with "," ("c1,,1").
 *   A "by" of "@field" keys by the logged-in doctor's own field, e.g. "@doctorId".
 *   A write may be a list of rules; "record" (the appended record), "data" (of "set", keyed or not), "answer"
 *   (what the write answers instead of the record) and a "by" starting with "$" are templates:
 *   "$param" takes the posted value, "$a|$b" the first non-empty one, "$@new" the write's new id,
 *   "$@time" its time, "$@files" the uploaded files' URLs joined by commas; a trailing "[]"
 *   splits the value on commas, "{}" parses it as JSON. "set" merges into an object already there;
 *   an appended record replaces one with the same id. Objects of a read in several data files merge.
 *   "pages":  {"/wap/path": "<html>"}  web pages the app shows in its web views, served on GET
 *   A keyed read may add "filter": {"param": "<param>", "field": "<field>"}: when the param is posted,
 *   only the items (of the array, or of its "list" field) whose field contains it are answered (a search).
 *   A write rule's "user": {"<field>": "<param>"} sets the logged-in doctor's own field to a posted param.
 *   A write may add "fileAs": "<field>" (the record answers the first posted file's URL under that
 *   name, an upload) and "account": {"lists": ["<field>"], "data": {...}}: the posted fields, comma
 *   lists split, and the data are kept on the logged-in doctor (a saved profile); a doctor not
 *   approved yet (status other than "1") goes under review (status "2").
 *   A rule may also give "fields": {"<name>": "<source>"} (or keyed like a read), copying into its record a posted param,
 *             a file, an "@field", a record field (e.g. "id") or a "=literal"; a "merge" keys by
 *             the record's field when no such param is posted; {"removeFrom": "/api/read/path", "list": "<field>",
 *             "match": "<param>"} drops the entries whose field equals the posted one (for the "by"
 *             value, or under every key).
 *   A write may add "sendCode": "<param>" (sends a verify code to the mobile posted in that param)
 *   or "checkCode": "<mobile param>,<code param>" (answers codeError unless the code posted is the
 *   one sent to that mobile, before any of its rules apply; a good code is used up).
 *   A keyed read with "paged": true answers, when "page" and "pageSize" are posted, only that page
 *   of its array.
 * Every POST to /api/** answers {result, code, error, sessionId, data}. Without a token it answers
 * tokenError; outside "public", a sessionId that login did not issue answers notLogin. Verify codes
 * are printed as the SMS stand-in. Orders stay unpaid unless a test calls setPaid; /api/order/toPay
 * answers what its read gives for the posted params (the pay route) with orderId and payStatus.
 * Unknown paths answer an empty object and are printed. Accounts and records change in memory only.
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
import java.io.Reader;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
    private final Set<String> publicPaths = new HashSet<>();
    private final JsonArray users;
    private final JsonObject reads;
    private final JsonObject writes;
    private final JsonObject pages = new JsonObject();
    private final List<Request> requests = new ArrayList<>();
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    /** The mobile whose code was checked, by step: "register"/"reset" + deviceId, "modify" + sessionId. */
    private final Map<String, String> checked = new HashMap<>();
    private final Set<String> paidOrders = new HashSet<>();
    private final Random random = new Random();
    private int nextId = 1000;

    private ClinicServer(Path dataDir) throws IOException {
        users = new JsonArray();
        reads = new JsonObject();
        writes = new JsonObject();
        // data.json and each area's data-*.json beside it, merged
        List<Path> dataFiles = new ArrayList<>();
        try (var found = Files.newDirectoryStream(dataDir, "data*.json")) {
            found.forEach(dataFiles::add);
        }
        // data.json first, then the areas' files, so an area may replace a read of data.json
        dataFiles.sort(Comparator.comparing((Path p) -> p.getFileName().toString().replace(".json", "")));
        for (Path dataFile : dataFiles) {
            JsonObject data;
            try (Reader in = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
                data = JsonParser.parseReader(in).getAsJsonObject();
            }
            if (data.has("public")) {
                data.getAsJsonArray("public").forEach(p -> publicPaths.add(p.getAsString()));
            }
            if (data.has("users")) {
                users.addAll(data.getAsJsonArray("users"));
            }
            if (data.has("reads")) {
                merge(reads, data.getAsJsonObject("reads"));
            }
            if (data.has("writes")) {
                data.getAsJsonObject("writes").entrySet().forEach(e -> writes.add(e.getKey(), e.getValue()));
            }
            if (data.has("pages")) {
                data.getAsJsonObject("pages").entrySet().forEach(e -> pages.add(e.getKey(), e.getValue()));
            }
        }
        fileDir = Files.createTempDirectory("clinic-files");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/api/", this::handle);
        http.createContext("/files/", this::serveFile);
        http.createContext("/wap/", this::servePage);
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
            case "/api/order/toPay": {
                JsonObject order = reads.has(path) ? read(reads.get(path), params).getAsJsonObject().deepCopy() : new JsonObject();
                String orderId = params.getOrDefault("orderId", "");
                order.addProperty("orderId", orderId);
                order.addProperty("payStatus", paidOrders.contains(orderId) ? "1" : "0");
                return ok(order);
            }
            default:
                break;
        }
        // "@field" keys a read or write by the logged-in doctor's own field, e.g. "@doctorId"
        Map<String, String> keys = new HashMap<>(params);
        if (account != null) {
            account.getAsJsonObject("user").entrySet().forEach(e -> {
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
                JsonObject r = rule.getAsJsonObject();
                if (r.has("sendCode")) {
                    sendCode(params.get(r.get("sendCode").getAsString()));
                }
                if (r.has("checkCode")) {
                    String[] names = r.get("checkCode").getAsString().split(",");
                    String code = params.get(names[1]);
                    if (code == null || !code.equals(codes.get(params.get(names[0])))) {
                        return fail("codeError", "验证码错误");
                    }
                    codes.remove(params.get(names[0]));
                }
                if (r.has("user")) {
                    r.getAsJsonObject("user").entrySet().forEach(e ->
                            account.getAsJsonObject("user").addProperty(e.getKey(), params.get(e.getValue().getAsString())));
                }
                answer = write(rule.getAsJsonObject(), keys, files);
                if (rule.getAsJsonObject().has("account")) {
                    keepOnAccount(account.getAsJsonObject("user"), rule.getAsJsonObject().getAsJsonObject("account"), answer.getAsJsonObject());
                }
            }
            return ok(answer);
        }
        if (reads.has(path)) {
            JsonElement data = read(reads.get(path), keys);
            if (data.isJsonObject() && data.getAsJsonObject().has("fail")) {
                JsonObject failure = data.getAsJsonObject().getAsJsonObject("fail");
                return fail(failure.get("code").getAsString(), failure.get("error").getAsString());
            }
            return ok(data);
        }
        if (path.equals("/api/doctor_retinue/getDoctorInfo") || path.equals("/api/index_app/getDoctorInfoNew")) {
            return ok(account.get("user"));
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
        if (mobile == null || code == null || !code.equals(codes.get(mobile))) {
            return fail("codeError", "验证码错误");
        }
        codes.remove(mobile);
        checked.put(step, mobile);
        return ok(new JsonObject());
    }

    private JsonObject findAccount(String mobile) {
        for (JsonElement account : users) {
            if (account.getAsJsonObject().get("mobile").getAsString().equals(mobile)) {
                return account.getAsJsonObject();
            }
        }
        return null;
    }

    private static void keepOnAccount(JsonObject user, JsonObject rule, JsonObject record) {
        Set<String> lists = new HashSet<>();
        if (rule.has("lists")) {
            rule.getAsJsonArray("lists").forEach(l -> lists.add(l.getAsString()));
        }
        record.entrySet().forEach(e -> {
            if (lists.contains(e.getKey())) {
                JsonArray items = new JsonArray();
                Arrays.stream(e.getValue().getAsString().split(",")).filter(v -> !v.isEmpty()).forEach(items::add);
                user.add(e.getKey(), items);
            } else if (!e.getKey().equals("id") && !e.getKey().equals("addTime")) {
                user.add(e.getKey(), e.getValue());
            }
        });
        if (rule.has("data")) {
            rule.getAsJsonObject("data").entrySet().forEach(e -> user.add(e.getKey(), e.getValue().deepCopy()));
        }
        if (!user.has("status") || !user.get("status").getAsString().equals("1")) {
            user.addProperty("status", "2");
        }
    }

    private static boolean isKeyed(JsonElement read) {
        return read.isJsonObject() && read.getAsJsonObject().has("by") && read.getAsJsonObject().has("values");
    }

    private static JsonElement read(JsonElement read, Map<String, String> params) {
        if (read.isJsonObject() && read.getAsJsonObject().has("search")) {
            return search(read.getAsJsonObject(), params);
        }
        if (!isKeyed(read)) {
            return read;
        }
        JsonObject values = read.getAsJsonObject().getAsJsonObject("values");
        String by = read.getAsJsonObject().get("by").getAsString();
        String value = !by.contains(",") ? params.getOrDefault(by, "*")
                : String.join(",", Arrays.stream(by.split(",")).map(p -> params.getOrDefault(p, "")).toArray(String[]::new));
        JsonElement data = values.has(value) ? values.get(value) : values.has("*") ? values.get("*") : new JsonObject();
        JsonObject filter = read.getAsJsonObject().getAsJsonObject("filter");
        boolean listed = data.isJsonObject() && data.getAsJsonObject().has("list");
        if (filter == null || !params.containsKey(filter.get("param").getAsString()) || !data.isJsonArray() && !listed) {
            return page(read, data, params);
        }
        String wanted = params.get(filter.get("param").getAsString());
        JsonArray found = new JsonArray();
        for (JsonElement item : listed ? data.getAsJsonObject().getAsJsonArray("list") : data.getAsJsonArray()) {
            JsonElement field = item.getAsJsonObject().get(filter.get("field").getAsString());
            if (field != null && field.getAsString().contains(wanted)) {
                found.add(item);
            }
        }
        if (listed) {
            JsonObject copy = data.getAsJsonObject().deepCopy();
            copy.add("list", found);
            return copy;
        }
        return page(read, found, params);
    }

    /** The posted page of a "paged" read's array (pages count from 1). */
    private static JsonElement page(JsonElement read, JsonElement data, Map<String, String> params) {
        if (!read.getAsJsonObject().has("paged") || !data.isJsonArray() || isEmpty(params.get("page")) || isEmpty(params.get("pageSize"))) {
            return data;
        }
        int size = Integer.parseInt(params.get("pageSize"));
        int from = (Integer.parseInt(params.get("page")) - 1) * size;
        JsonArray page = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(from + size, data.getAsJsonArray().size()); i++) {
            page.add(data.getAsJsonArray().get(i));
        }
        return page;
    }

    private static JsonElement search(JsonObject rule, Map<String, String> params) {
        JsonObject data = rule.getAsJsonObject("data").deepCopy();
        String list = rule.get("search").getAsString();
        List<JsonElement> kept = new ArrayList<>();
        for (JsonElement item : data.getAsJsonArray(list)) {
            boolean match = true;
            for (Map.Entry<String, JsonElement> m : rule.getAsJsonObject("match").entrySet()) {
                String value = params.get(m.getKey());
                JsonElement field = item.getAsJsonObject().get(m.getValue().getAsString());
                match &= isEmpty(value) || field != null && field.getAsString().contains(value);
            }
            if (match) {
                kept.add(item);
            }
        }
        if (!isEmpty(params.get("page")) && !isEmpty(params.get("pageSize"))) {
            int size = Integer.parseInt(params.get("pageSize"));
            int from = Math.min(kept.size(), (Integer.parseInt(params.get("page")) - 1) * size);
            kept = kept.subList(from, Math.min(kept.size(), from + size));
        }
        JsonArray page = new JsonArray();
        kept.forEach(page::add);
        data.add(list, page);
        return data;
    }

    private JsonElement write(JsonObject rule, Map<String, String> params, Map<String, String> files) {
        JsonObject record = rule.has("record") ? fill(rule.get("record"), params).getAsJsonObject() : new JsonObject();
        if (!rule.has("record")) {
            params.forEach((name, value) -> {
                if (!COMMON_PARAMS.contains(name) && !name.startsWith("@")) {
                    record.addProperty(name, value);
                }
            });
            files.forEach(record::addProperty);
            if (rule.has("fileAs") && !files.isEmpty()) {
                record.addProperty(rule.get("fileAs").getAsString(), files.values().iterator().next());
            }
            record.addProperty("id", params.get("@new"));
            record.addProperty("addTime", params.get("@time"));
        }
        if (rule.has("fields")) {
            read(rule.get("fields"), params).getAsJsonObject().entrySet().forEach(e -> {
                String source = e.getValue().getAsString();
                String value = source.startsWith("=") ? source.substring(1)
                        : record.has(source) ? record.get(source).getAsString() : params.get(source);
                if (value != null) {
                    record.addProperty(e.getKey(), value);
                }
            });
        }
        JsonElement answer = rule.has("answer") ? fill(rule.get("answer"), params) : record;
        if (rule.has("each")) {
            Set<String> ids = new HashSet<>(Arrays.asList(params.getOrDefault(rule.get("by").getAsString(), "").split(",")));
            matchItems(reads.get(rule.get("each").getAsString()), ids, rule.get("data"));
            return answer;
        }
        if (rule.has("removeFrom")) {
            JsonElement target = reads.get(rule.get("removeFrom").getAsString());
            String list = rule.get("list").getAsString();
            String match = rule.get("match").getAsString();
            List<JsonElement> lists = new ArrayList<>();
            if (isKeyed(target)) {
                String by = rule.has("by") ? rule.get("by").getAsString() : target.getAsJsonObject().get("by").getAsString();
                target.getAsJsonObject().getAsJsonObject("values").entrySet().forEach(e -> {
                    if (params.get(by) == null || params.get(by).equals(e.getKey())) {
                        lists.add(e.getValue().getAsJsonObject().get(list));
                    }
                });
            } else {
                lists.add(target.getAsJsonObject().get(list));
            }
            for (JsonElement items : lists) {
                if (items != null && items.isJsonArray()) {
                    items.getAsJsonArray().asList().removeIf(item -> item.isJsonObject() && item.getAsJsonObject().has(match)
                            && item.getAsJsonObject().get(match).getAsString().equals(params.get(match)));
                }
            }
            return answer;
        }
        if (rule.has("set")) {
            // replaces what a read answers for this key, e.g. an agreement once accepted
            JsonObject values = reads.getAsJsonObject(rule.get("set").getAsString()).getAsJsonObject("values");
            String key = key(rule.get("by").getAsString(), params);
            // without "data", the posted fields are laid over what the read answered for that key
            JsonElement data = rule.has("data") ? fill(read(rule.get("data"), params), params) : record.deepCopy();
            if (values.has(key) && values.get(key).isJsonObject() && data.isJsonObject()) {
                merge(values.getAsJsonObject(key), data.getAsJsonObject());
            } else {
                values.add(key, data);
            }
            return answer;
        }
        if (rule.has("merge")) {
            JsonObject values = reads.getAsJsonObject(rule.get("merge").getAsString()).getAsJsonObject("values");
            String by = rule.get("by").getAsString();
            String key = params.containsKey(by) ? params.get(by) : record.has(by) ? record.get(by).getAsString() : "*";
            if (!values.has(key)) {
                values.add(key, values.has("*") ? values.get("*").deepCopy() : new JsonObject());
            }
            JsonObject target = values.getAsJsonObject(key);
            if (rule.has("into")) {
                target = target.getAsJsonObject(rule.get("into").getAsString());
            }
            JsonObject posted = record.deepCopy();
            posted.remove("id");
            posted.remove("addTime");
            if (rule.has("from")) {
                posted = JsonParser.parseString(params.get(rule.get("from").getAsString())).getAsJsonObject();
            }
            for (Map.Entry<String, JsonElement> field : posted.entrySet()) {
                target.add(field.getKey(), field.getValue());
            }
            if (rule.has("as")) {
                for (Map.Entry<String, JsonElement> field : rule.getAsJsonObject("as").entrySet()) {
                    target.addProperty(field.getKey(), params.get(field.getValue().getAsString()));
                }
            }
            return record;
        }
        boolean taken = !rule.has("take");
        if (rule.has("take")) {
            String match = rule.get("match").getAsString();
            JsonArray from = reads.get(rule.get("take").getAsString()).getAsJsonArray();
            for (int i = 0; i < from.size(); i++) {
                if (from.get(i).getAsJsonObject().get(match).getAsString().equals(params.get(match))) {
                    from.remove(i).getAsJsonObject().entrySet().forEach(e -> record.add(e.getKey(), e.getValue()));
                    taken = true;
                    break;
                }
            }
        }
        if (!taken || rule.has("if") && rule.getAsJsonObject("if").entrySet().stream()
                .anyMatch(e -> !e.getValue().getAsString().equals(params.get(e.getKey())))) {
            return record;
        }
        if (!rule.has("appendTo")) {
            return answer;
        }
        String readPath = rule.get("appendTo").getAsString();
        String list = rule.has("list") ? rule.get("list").getAsString() : null;
        String by = rule.has("by") ? rule.get("by").getAsString() : null;
        if (!reads.has(readPath)) {
            JsonObject keyed = new JsonObject();
            keyed.addProperty("by", by);
            keyed.add("values", new JsonObject());
            reads.add(readPath, by != null ? keyed : emptyData(list));
        }
        JsonElement target = reads.get(readPath);
        if (target.isJsonObject() && target.getAsJsonObject().has("search")) {
            target = target.getAsJsonObject().get("data");
        }
        if (isKeyed(target)) {
            JsonObject values = target.getAsJsonObject().getAsJsonObject("values");
            String value = key(by != null ? by : target.getAsJsonObject().get("by").getAsString(), params);
            if (!values.has(value)) {
                values.add(value, values.has("*") ? values.get("*").deepCopy() : emptyData(list));
            }
            target = values.get(value);
        }
        if (list != null && !target.getAsJsonObject().has(list)) {
            target.getAsJsonObject().add(list, new JsonArray());
        }
        JsonArray items = list == null ? target.getAsJsonArray() : target.getAsJsonObject().getAsJsonArray(list);
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isJsonObject() && record.has("id") && record.get("id").equals(items.get(i).getAsJsonObject().get("id"))) {
                items.set(i, record);
                return answer;
            }
        }
        items.add(record);
        return answer;
    }

    /** The value of a "by": a template when it starts with "$", else the named param ("*" without it). */
    private static String key(String by, Map<String, String> params) {
        return by.startsWith("$") ? fill(new JsonPrimitive(by), params).getAsString() : params.getOrDefault(by, "*");
    }

    /** A template filled from the params, as the header comment says. */
    private static JsonElement fill(JsonElement template, Map<String, String> params) {
        if (template.isJsonObject()) {
            JsonObject filled = new JsonObject();
            template.getAsJsonObject().entrySet().forEach(e -> filled.add(e.getKey(), fill(e.getValue(), params)));
            return filled;
        }
        if (!template.isJsonPrimitive() || !template.getAsString().startsWith("$")) {
            return template.deepCopy();
        }
        String spec = template.getAsString();
        String kind = spec.endsWith("[]") || spec.endsWith("{}") ? spec.substring(spec.length() - 2) : "";
        String value = "";
        for (String name : spec.substring(0, spec.length() - kind.length()).split("\\|")) {
            value = params.getOrDefault(name.substring(1), "");
            if (!value.isEmpty()) {
                break;
            }
        }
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

    /** Sets the fields of change on (or, when change is null, removes) each item whose "id" is in ids. */
    private static void matchItems(JsonElement data, Set<String> ids, JsonElement change) {
        if (data != null && data.isJsonArray()) {
            for (var items = data.getAsJsonArray().iterator(); items.hasNext(); ) {
                JsonElement item = items.next();
                if (!item.isJsonObject() || !item.getAsJsonObject().has("id")
                        || !ids.contains(item.getAsJsonObject().get("id").getAsString())) {
                    matchItems(item, ids, change);
                } else if (change == null) {
                    items.remove();
                } else {
                    change.getAsJsonObject().entrySet().forEach(f -> item.getAsJsonObject().add(f.getKey(), f.getValue().deepCopy()));
                }
            }
        } else if (data != null && data.isJsonObject()) {
            data.getAsJsonObject().entrySet().forEach(e -> matchItems(e.getValue(), ids, change));
        }
    }

    private static JsonElement emptyData(String list) {
        return list != null ? new JsonObject() : new JsonArray();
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
        String boundary = attribute(type, "boundary");
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        // The first delimiter has no leading CRLF; each part runs to the next CRLF + delimiter.
        int at = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0) - 2;
        while (at >= -2 && at + delimiter.length + 2 <= body.length && body[at + delimiter.length] != '-') {
            int headStart = at + delimiter.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = indexOf(body, delimiter, headEnd);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next);
            String name = attribute(head, "name");
            String fileName = attribute(head, "filename");
            if (fileName == null) {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            } else {
                String saved = (nextId++) + "_" + fileName.replaceAll("[^\\w.-]", "_");
                Files.write(fileDir.resolve(saved), content);
                files.put(name, url() + "/files/" + saved);
            }
            at = next;
        }
    }

    /** The value of name=value or name="value" in a header; a leading ';' or space keeps "name" from matching "filename". */
    private static String attribute(String header, String name) {
        Matcher m = Pattern.compile("(?:^|[;\\s])" + name + "=(?:\"([^\"]*)\"|([^;\\s]*))").matcher(header);
        return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        Path file = fileDir.resolve(exchange.getRequestURI().getPath().substring("/files/".length())).normalize();
        if (!file.getParent().equals(fileDir) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getFileName().toString());
        send(exchange, type != null ? type : "application/octet-stream", Files.readAllBytes(file));
    }

    private void servePage(HttpExchange exchange) throws IOException {
        JsonElement page = pages.get(exchange.getRequestURI().getPath());
        if (page == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        send(exchange, "text/html; charset=UTF-8", page.getAsString().getBytes(StandardCharsets.UTF_8));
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
