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
 *             makes the keyed read answer that data for the same param value from then on.
 *   A "by" of "@field" keys by the logged-in doctor's own field, e.g. "@doctorId".
 *   A keyed read with "search": "<param>" keeps, when that param is posted, only the list entries
 *   (of the array, or of its "list" field) with a text value containing it. Keyed reads of one
 *   path in several data files merge their values.
 *   A write rule's "fields": {..} adds fixed fields to the record, and "copy": {"<to>": "<from>"}
 *   copies a record field (a posted param, a file's URL, "id" or "addTime") under another name;
 *   "user": {"<field>": "<param>"} sets the logged-in doctor's own field to a posted param.
 * Every POST to /api/** answers {result, code, error, sessionId, data}. Without a token it answers
 * tokenError; outside "public", a sessionId that login did not issue answers notLogin. Verify codes
 * are printed as the SMS stand-in. Orders stay unpaid unless a test calls setPaid. Unknown paths
 * answer an empty object and are printed. Accounts and records change in memory only.
 */
package com.rendaro.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
        dataFiles.sort(null);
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
                data.getAsJsonObject("reads").entrySet().forEach(e -> {
                    JsonElement before = reads.get(e.getKey());
                    if (before != null && isKeyed(before) && isKeyed(e.getValue())) {
                        e.getValue().getAsJsonObject().getAsJsonObject("values").entrySet().forEach(v ->
                                before.getAsJsonObject().getAsJsonObject("values").add(v.getKey(), v.getValue()));
                    } else {
                        reads.add(e.getKey(), e.getValue());
                    }
                });
            }
            if (data.has("writes")) {
                data.getAsJsonObject("writes").entrySet().forEach(e -> writes.add(e.getKey(), e.getValue()));
            }
        }
        fileDir = Files.createTempDirectory("clinic-files");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/api/", this::handle);
        http.createContext("/files/", this::serveFile);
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
                JsonObject order = new JsonObject();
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
            JsonObject rule = writes.getAsJsonObject(path);
            if (rule.has("user") && account != null) {
                rule.getAsJsonObject("user").entrySet().forEach(e ->
                        account.getAsJsonObject("user").addProperty(e.getKey(), params.get(e.getValue().getAsString())));
            }
            return ok(write(rule, keys, files));
        }
        if (reads.has(path)) {
            return ok(read(reads.get(path), keys));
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

    private static boolean isKeyed(JsonElement read) {
        return read.isJsonObject() && read.getAsJsonObject().has("by") && read.getAsJsonObject().has("values");
    }

    private static JsonElement read(JsonElement read, Map<String, String> params) {
        if (!isKeyed(read)) {
            return read;
        }
        JsonObject values = read.getAsJsonObject().getAsJsonObject("values");
        String value = params.getOrDefault(read.getAsJsonObject().get("by").getAsString(), "*");
        JsonElement data = values.has(value) ? values.get(value) : values.has("*") ? values.get("*") : new JsonObject();
        String search = read.getAsJsonObject().has("search")
                ? params.get(read.getAsJsonObject().get("search").getAsString()) : null;
        return isEmpty(search) ? data : search(data, search);
    }

    /** A copy of the data whose list keeps only the entries with a text value containing the word. */
    private static JsonElement search(JsonElement data, String word) {
        JsonElement found = data.deepCopy();
        JsonArray list = found.isJsonArray() ? found.getAsJsonArray()
                : found.isJsonObject() && found.getAsJsonObject().has("list") ? found.getAsJsonObject().getAsJsonArray("list") : null;
        if (list != null) {
            for (int i = list.size() - 1; i >= 0; i--) {
                boolean match = list.get(i).isJsonObject() && list.get(i).getAsJsonObject().entrySet().stream()
                        .anyMatch(e -> e.getValue().isJsonPrimitive() && e.getValue().getAsString().contains(word));
                if (!match) {
                    list.remove(i);
                }
            }
        }
        return found;
    }

    private JsonObject write(JsonObject rule, Map<String, String> params, Map<String, String> files) {
        JsonObject record = new JsonObject();
        params.forEach((name, value) -> {
            if (!COMMON_PARAMS.contains(name) && !name.startsWith("@")) {
                record.addProperty(name, value);
            }
        });
        files.forEach(record::addProperty);
        record.addProperty("id", String.valueOf(nextId++));
        record.addProperty("addTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        if (rule.has("fields")) {
            rule.getAsJsonObject("fields").entrySet().forEach(e -> record.add(e.getKey(), e.getValue()));
        }
        if (rule.has("copy")) {
            rule.getAsJsonObject("copy").entrySet().forEach(e -> {
                if (record.has(e.getValue().getAsString())) {
                    record.add(e.getKey(), record.get(e.getValue().getAsString()));
                }
            });
        }
        if (rule.has("set")) {
            // replaces what a read answers for this key, e.g. an agreement once accepted
            JsonObject values = reads.getAsJsonObject(rule.get("set").getAsString()).getAsJsonObject("values");
            values.add(params.getOrDefault(rule.get("by").getAsString(), "*"), rule.get("data").deepCopy());
            return record;
        }
        if (!rule.has("appendTo")) {
            return record;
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
        if (isKeyed(target)) {
            JsonObject values = target.getAsJsonObject().getAsJsonObject("values");
            String value = params.getOrDefault(by != null ? by : target.getAsJsonObject().get("by").getAsString(), "*");
            if (!values.has(value)) {
                values.add(value, values.has("*") ? values.get("*").deepCopy() : emptyData(list));
            }
            target = values.get(value);
        }
        if (list == null) {
            target.getAsJsonArray().add(record);
        } else {
            if (!target.getAsJsonObject().has(list)) {
                target.getAsJsonObject().add(list, new JsonArray());
            }
            target.getAsJsonObject().getAsJsonArray(list).add(record);
        }
        return record;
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
