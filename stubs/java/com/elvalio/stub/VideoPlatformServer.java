/*
 * Loads users, devices and recordings from the JSON file once in the constructor, then answers
 * each HTTP exchange in handle. handle takes the call name from the path after the base prefix,
 * parses either the form body or the query string, checks the token through userOf, and wraps the
 * call's result in a statusCode/message/data envelope. A login succeeds when the MD5 hex of the
 * stored plain password matches the sent value, and it stores a random UUID token. After
 * construction, the shared token and password maps are touched only in synchronized methods. stop
 * does nothing before start or after an earlier stop.
 */
package com.elvalio.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

/**
 * A stand-in for the video platform's REST backend, which cannot be had here.
 * Written for this project's tests and local runs; it serves only the calls the
 * app makes, under {@code /admin/video/api/}: {@code login} and {@code changePassword} as form
 * POSTs, {@code list}, {@code live/list}, {@code review/list} and {@code review/detail} as GETs.
 * A refused request (wrong password, unknown token) is answered with HTTP 200 and statusCode
 * {@code FAIL}; only a wrong path, method or parameter gets an HTTP error.
 * <p>
 * Data comes from a JSON file (see {@code stubs/data.json}): {@code users} (plain passwords),
 * {@code devices} (sent as they are) and {@code recordings} (snCode, ch, url, start/stop time
 * as "yyyy-MM-dd HH:mm:ss" in the file's {@code timeZone}, sent as epoch millis).
 * Tokens and password changes live in memory only. Listens on 127.0.0.1 only.
 */
public class VideoPlatformServer {

    private static final String BASE = "/admin/video/api/";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** Device as sent on the wire (and as stored in the data file). */
    static class Device {
        String snCode;
        boolean liveFlag;
        List<String> liveUrlList;
    }

    /** Recording as sent on the wire. */
    static class Recording {
        String url;
        long startTime;
        long stopTime;
    }

    /** Layout of the data file. */
    private static class Data {
        String timeZone;
        List<Map<String, String>> users;
        List<Device> devices;
        List<Map<String, String>> recordings;
    }

    /** A recording with the keys it is looked up by. */
    private static class Entry {
        final String snCode;
        final String ch;
        final Recording recording;

        Entry(String snCode, String ch, Recording recording) {
            this.snCode = snCode;
            this.ch = ch;
            this.recording = recording;
        }
    }

    /** A refusal: HTTP status (200 for a business refusal) plus the reason sent to the app. */
    private static class Refusal extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final List<Device> devices;
    private final List<Entry> recordings = new ArrayList<>();
    private final Map<String, String> passwords = new HashMap<>(); // username -> plain password; guarded by this
    private final Map<String, String> tokens = new HashMap<>();    // token -> username; guarded by this
    private HttpServer server;
    private ExecutorService executor;

    public VideoPlatformServer(File dataFile) throws IOException {
        Data data;
        try (Reader in = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            data = gson.fromJson(in, Data.class);
        }
        ZoneId zone = ZoneId.of(data.timeZone != null ? data.timeZone : "Asia/Shanghai");
        for (Map<String, String> u : data.users) {
            passwords.put(u.get("username"), u.get("password"));
        }
        devices = data.devices;
        for (Map<String, String> r : data.recordings) {
            Recording rec = new Recording();
            rec.url = r.get("url");
            rec.startTime = LocalDateTime.parse(r.get("startTime"), TIME).atZone(zone).toInstant().toEpochMilli();
            rec.stopTime = LocalDateTime.parse(r.get("stopTime"), TIME).atZone(zone).toInstant().toEpochMilli();
            recordings.add(new Entry(r.get("snCode"), r.get("ch"), rec));
        }
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        JsonObject body = new JsonObject();
        int status = 200;
        try {
            String path = ex.getRequestURI().getPath();
            String call = path.startsWith(BASE) ? path.substring(BASE.length()) : "";
            boolean form = call.equals("login") || call.equals("changePassword");
            String method = form ? "POST" : "GET";
            if (!method.equals(ex.getRequestMethod())) throw new Refusal(405, "仅支持 " + method + " 请求");
            Map<String, String> q = query(form ? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                    : ex.getRequestURI().getRawQuery());
            Object data;
            String message = "查询成功";
            switch (call) {
                case "login":
                    data = login(required(q, "username"), required(q, "password"));
                    message = "登录成功";
                    break;
                case "list":
                    userOf(q);
                    data = listData(devices);
                    break;
                case "live/list":
                    userOf(q);
                    data = listData(devices.stream()
                            .filter(d -> d.liveUrlList != null
                                    && d.liveUrlList.stream().anyMatch(u -> u != null && !u.isEmpty()))
                            .collect(Collectors.toList()));
                    break;
                case "review/list": {
                    userOf(q);
                    Set<String> recorded = recordings.stream().map(e -> e.snCode).collect(Collectors.toSet());
                    data = listData(devices.stream()
                            .filter(d -> recorded.contains(d.snCode)).collect(Collectors.toList()));
                    break;
                }
                case "review/detail":
                    userOf(q);
                    data = reviewDetail(required(q, "snCode"), required(q, "ch"),
                            positive(q, "pageIndex"), positive(q, "pageSize"));
                    break;
                case "changePassword":
                    changePassword(userOf(q), required(q, "oldPassword"), required(q, "newPassword"));
                    data = null;
                    message = "密码修改成功";
                    break;
                default:
                    throw new Refusal(404, "接口不存在");
            }
            body.addProperty("statusCode", "SUCCESS");
            body.addProperty("message", message);
            body.add("data", data == null ? JsonNull.INSTANCE : gson.toJsonTree(data));
        } catch (Refusal r) {
            status = r.status;
            fail(body, r.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            fail(body, "服务器内部错误");
        }
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Plain JDK collections only: Gson 2.8.5 cannot reach into java.util's private classes on newer JDKs. */
    private static Map<String, Object> listData(List<?> list) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", new ArrayList<>(list));
        return data;
    }

    private static void fail(JsonObject body, String message) {
        body.addProperty("statusCode", "FAIL");
        body.addProperty("message", message);
        body.add("data", JsonNull.INSTANCE);
    }

    private synchronized Map<String, Object> login(String username, String passwordMd5) throws Refusal {
        String stored = passwords.get(username);
        if (stored == null || !md5Hex(stored).equalsIgnoreCase(passwordMd5)) {
            throw new Refusal(200, "用户名或密码错误");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, username);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", token);
        data.put("employee", new LinkedHashMap<String, Object>());
        return data;
    }

    /** The user the request's token was handed to. */
    private synchronized String userOf(Map<String, String> q) throws Refusal {
        String token = q.get("token");
        String user = token == null ? null : tokens.get(token);
        if (user == null) throw new Refusal(200, "登录已失效，请重新登录");
        return user;
    }

    private Map<String, Object> reviewDetail(String snCode, String ch, int pageIndex, int pageSize) throws Refusal {
        if (!ch.equals("0") && !ch.equals("1")) throw new Refusal(400, "参数 ch 无效");
        List<Recording> matching = recordings.stream()
                .filter(e -> e.snCode.equals(snCode) && e.ch.equals(ch))
                .map(e -> e.recording)
                .sorted(Comparator.comparingLong((Recording r) -> r.startTime).reversed())
                .collect(Collectors.toList());
        int total = matching.size();
        int pageCount = total == 0 ? 0 : (total - 1) / pageSize + 1;
        long from = (long) (pageIndex - 1) * pageSize;
        List<Recording> page = from >= total ? new ArrayList<>()
                : new ArrayList<>(matching.subList((int) from, (int) Math.min(total, from + pageSize)));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("pageIndex", pageIndex);
        data.put("pageCount", pageCount);
        data.put("list", page);
        return data;
    }

    private synchronized void changePassword(String user, String oldPassword, String newPassword) throws Refusal {
        if (!oldPassword.equals(passwords.get(user))) throw new Refusal(200, "旧密码错误");
        passwords.put(user, newPassword);
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            q.putIfAbsent(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return q;
    }

    private static String required(Map<String, String> q, String name) throws Refusal {
        String value = q.get(name);
        if (value == null || value.isEmpty()) throw new Refusal(400, "缺少参数 " + name);
        return value;
    }

    private static int positive(Map<String, String> q, String name) throws Refusal {
        try {
            int value = Integer.parseInt(required(q, name));
            if (value >= 1) return value;
        } catch (NumberFormatException ignored) {
            // falls through to the refusal below
        }
        throw new Refusal(400, "参数 " + name + " 无效");
    }

    private static String md5Hex(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        File dataFile = new File(args.length > 1 ? args[1] : "stubs/data.json");
        VideoPlatformServer server = new VideoPlatformServer(dataFile);
        server.start(port);
        System.out.println("VideoPlatformServer listening on http://127.0.0.1:" + port + BASE + " (data: " + dataFile + ")");
        // The server's dispatcher thread is not a daemon, so the JVM keeps running.
    }
}
