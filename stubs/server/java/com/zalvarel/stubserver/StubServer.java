/*
 * Stand-in backend (stubs/server): the app's backend server on 127.0.0.1 - the REST API of both
 * response families at the app's paths, the H5 pages and files the API hands out, and the chat
 * server's WebSocket side (ChatSocketServer). State lives in memory, seeded from stubs/server/data.json.
 */
package com.zalvarel.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** The H5 API prefix handed out as h5ApiUrl; the doctor-apply check also comes under HCRM. */
    static final String API = "/crmappapi", HCRM = "/hcrm";

    private interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static final class Route {
        final String method;
        final boolean moduleFamily;
        final Handler handler;

        Route(String method, boolean moduleFamily, Handler handler) {
            this.method = method;
            this.moduleFamily = moduleFamily;
            this.handler = handler;
        }
    }

    private static StubServer shared;

    private final String base, chatUrl;
    private final HttpServer http;
    private final ExecutorService pool;
    private final ChatSocketServer sockets;
    private final Accounts accounts;
    private final Lives lives;
    private final Calls calls;
    private final Path uploads;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, String> failNext = new java.util.concurrent.ConcurrentHashMap<>();
    private final Map<String, String> nextAnswers = new java.util.concurrent.ConcurrentHashMap<>();

    private StubServer(int httpPort, int wsPort) throws IOException {
        System.setProperty("java.awt.headless", "true");
        base = "http://127.0.0.1:" + httpPort + "/";
        chatUrl = "http://127.0.0.1:" + wsPort;
        Data data = GSON.fromJson(Files.readString(Paths.get(System.getProperty("stubserver.data", "stubs/server/data.json"))), Data.class);
        sockets = new ChatSocketServer(wsPort);
        accounts = new Accounts(data, sockets);
        lives = new Lives(accounts, sockets, base);
        calls = new Calls(accounts, sockets);
        uploads = Files.createTempDirectory("stubserver-upload");
        sockets.onSend((destination, body) -> {
            if ("/app/live/roomAnchorHeart".equals(destination)) lives.heartbeat(body);
        });
        routes();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Starts the REST server on httpPort and the WebSocket server on wsPort, both on 127.0.0.1. */
    public static StubServer start(int httpPort, int wsPort) throws IOException {
        StubServer s = new StubServer(httpPort, wsPort);
        s.sockets.start();
        s.http.start();
        return s;
    }

    /** One server per JVM on the app's ports (8866 REST, 8867 WebSocket), started on first use. */
    public static synchronized StubServer ensureStarted() throws IOException {
        if (shared == null) shared = start(8866, 8867);
        return shared;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        sockets.stop();
        calls.stop();
    }

    /**
     * The next request to this path (as the app calls it, e.g. "auth-app/auth/changeLogin") fails: with the
     * backend's failure reply of this code, or with HTTP 500 when code is null.
     */
    public void failNext(String path, String code) {
        failNext.put("/" + path, code == null ? "" : code);
    }

    /** The SMS log: the last code sent to this phone, or null. */
    public String lastSmsCode(String phone) {
        return accounts.lastSmsCode(phone);
    }

    /** How many files have been uploaded to the storage service so far. */
    public int uploadCount() {
        String[] names = uploads.toFile().list();
        return names == null ? 0 : names.length;
    }

    /** The x at which the slider puzzle of this token is solved, or null. */
    public Integer sliderAnswer(String puzzleToken) {
        return accounts.sliderAnswer(puzzleToken);
    }

    /** The push registration id recorded for this user, or null when none is (never registered, or logged out). */
    public String pushRegistration(String userCode) {
        return accounts.pushRegistration(userCode);
    }

    /** The CA sign records kept so far (userCode, channel, transactionNo, respMsg, time), oldest first. */
    public List<Map<String, String>> signRecords() {
        synchronized (accounts.signRecords) {
            return new ArrayList<>(accounts.signRecords);
        }
    }

    /** The next request to this path (e.g. "/auth-server/oauth/api/userDetails") is answered with this JSON instead. */
    public void answerNext(String path, String json) {
        nextAnswers.put(path, json);
    }

    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8866;
        int wsPort = args.length > 1 ? Integer.parseInt(args[1]) : 8867;
        start(httpPort, wsPort);
        System.out.println("Stand-in server: REST http://127.0.0.1:" + httpPort + "/ , WebSocket ws://127.0.0.1:" + wsPort);
        Thread.currentThread().join();
    }

    // ---- routes -------------------------------------------------------------------------------

    private void authRoute(String method, String path, Handler h) {
        routes.put("/" + path, new Route(method, false, h));
    }

    private void moduleRoute(String method, String path, Handler h) {
        routes.put(API + path, new Route(method, true, h));
    }

    private void routes() {
        authRoute("POST", "notification/app/register", accounts::pushRegister);
        authRoute("POST", "notification/app/logout", accounts::pushLogout);
        authRoute("GET", "notification/app/checkMultiLogin", accounts::checkMultiLogin);
        authRoute("GET", "auth-manage/app/release/getNotesByCode", r -> accounts.data.version);
        authRoute("POST", "auth-app/auth/loginByPhone", accounts::loginByPhone);
        authRoute("POST", "auth-app/auth/changeLogin", accounts::changeLogin);
        authRoute("GET", "auth-app/auth/client/login", accounts::clientLogin);
        authRoute("POST", "auth-app/auth/login", accounts::loginByPassword);
        authRoute("GET", "auth-app/sliderCheck/build", accounts::buildPuzzle);
        authRoute("GET", "auth-app/sliderCheck/validate", accounts::validatePuzzle);
        authRoute("GET", "auth-server/oauth/api/userDetails", accounts::userDetails);
        authRoute("GET", "realauth/userCa/getUserCaByChanel", accounts::userCa);
        authRoute("POST", "realauth/userCa/saveUserCa", accounts::saveUserCa);
        authRoute("POST", "realauth/ca/addRecord", accounts::addSignRecord);
        authRoute("POST", "user-center/user/manage/forgetPassword", accounts::forgetPassword);
        authRoute("POST", "user-center/send/code/phone", accounts::sendCode);
        authRoute("GET", "user-center/send/code/validateCode", accounts::validateCode);
        authRoute("POST", "user-center/user/manage/registerUser", accounts::registerUser);
        authRoute("GET", "user-center/resource/manage/getResource", this::resource);
        authRoute("POST", "storage-service/storage/uploadFile", this::upload);

        moduleRoute("POST", "/user/appLogin", accounts::appLogin);
        moduleRoute("GET", "/user/getUsers", accounts::orgUsers);
        moduleRoute("POST", "/rest/openapi/doctorApply/checkDoctorApply", accounts::checkDoctorApply);
        routes.put(HCRM + "/rest/openapi/doctorApply/checkDoctorApply", routes.get(API + "/rest/openapi/doctorApply/checkDoctorApply"));
        moduleRoute("GET", "/live/config/getAuth", r -> Map.of("obj", trtc(r, "sdkAppId", "secretKey", "shareUrl")));
        moduleRoute("GET", "/chat/access/getMediaAuth", r -> Map.of("obj", trtc(r, "sdkAppId", "secretKey")));
        moduleRoute("POST", "/live/service/createLiveRoom", lives::create);
        moduleRoute("GET", "/live/service/getLiveRoomList", lives::list);
        moduleRoute("GET", "/live/service/getLiveRoom", lives::detail);
        moduleRoute("POST", "/live/service/startLive", lives::start);
        moduleRoute("POST", "/live/service/updateStatus", lives::updateStatus);
        moduleRoute("POST", "/live/service/updateParams", lives::updateParams);
        moduleRoute("POST", "/live/service/sendMessage", lives::sendMessage);
        moduleRoute("GET", "/live/access/getMessageRecord", lives::messages);
        moduleRoute("POST", "/live/service/accessRoom", lives::accessRoom);
        moduleRoute("GET", "/live/service/getLiveRoomStatistics", lives::statistics);
        moduleRoute("GET", "/label/getLabelList", lives::labelList);
        moduleRoute("POST", "/label/save", lives::saveLabel);
        moduleRoute("POST", "/label/remove", lives::removeLabel);
        moduleRoute("POST", "/chat/access/startCall", calls::start);
        moduleRoute("POST", "/chat/access/videoInviteEnter", calls::inviteEnter);
        moduleRoute("POST", "/chat/access/videoHangUp", calls::hangUp);
        moduleRoute("POST", "/chat/service/addCountdown", calls::addCountdown);
    }

    private Map<String, String> trtc(Req r, String... keys) {
        accounts.user(r);
        Map<String, String> m = new LinkedHashMap<>();
        for (String k : keys) m.put(k, accounts.data.trtc.get(k));
        return m;
    }

    /** The addresses the app uses after login; all point back at this server. */
    private Object resource(Req r) {
        Map<String, String> u = new LinkedHashMap<>();
        u.put("productIdentification", r.p("pid"));
        u.put("apiUrl", base.substring(0, base.length() - 1));
        u.put("h5ApiUrl", base + API.substring(1));
        u.put("pcApiUrl", base + API.substring(1));
        u.put("h5Url", base + "h5");
        u.put("h5HomeUrl", base + "h5/home");
        u.put("mobileUrl", base + "h5");
        u.put("pcUrl", base + "h5");
        u.put("pcHomeUrl", base + "h5/home");
        u.put("pcCheckUrl", base + "h5/home");
        u.put("chatUrl", chatUrl);
        return Map.of("url", GSON.toJson(u));
    }

    /** Stores the uploaded file; its path is served back under /files/upload/. */
    private Object upload(Req r) throws IOException {
        accounts.anyToken(r);
        if (r.files.isEmpty()) throw new Req.Fail("400", "缺少文件");
        String field = r.files.keySet().iterator().next();
        String original = r.fileNames.get(field);
        String ext = original.lastIndexOf('.') < 0 ? "" : original.substring(original.lastIndexOf('.'));
        String name = UUID.randomUUID().toString().replace("-", "") + ext.replaceAll("[^.A-Za-z0-9]", "");
        Files.write(uploads.resolve(name), r.files.get(field));
        return Map.of("path", base + "files/upload/" + name, "name", original);
    }

    // ---- plumbing -----------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            System.out.println("stub-server: " + ex.getRequestMethod() + " " + ex.getRequestURI());
            if (path.startsWith("/files/")) {
                file(ex, path.substring(7));
                return;
            }
            if (path.startsWith("/h5")) {
                send(ex, 200, "text/html;charset=utf-8", page(path.replaceFirst("^/h5/?", ""), ex.getRequestURI().getQuery()));
                return;
            }
            String canned = nextAnswers.remove(path);
            if (canned != null) {
                send(ex, 200, "application/json;charset=utf-8", canned.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Route route = routes.get(path);
            if (route == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (!route.method.equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String fail = failNext.remove(path);
            if ("".equals(fail)) {
                send(ex, 500, "text/plain", "server error".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            try {
                if (fail != null) throw new Req.Fail(fail, "服务繁忙，请稍后再试");
                Object out = route.handler.handle(new Req(ex));
                if (route.moduleFamily) {
                    reply.put("result", "SUCCESS");
                    reply.put("resultMsg", "操作成功");
                    @SuppressWarnings("unchecked") Map<String, Object> extra = (Map<String, Object>) out;
                    reply.putAll(extra);
                } else {
                    reply.put("success", true);
                    reply.put("code", "200");
                    reply.put("msg", "操作成功");
                    reply.put("data", out);
                }
            } catch (Req.Fail f) {
                if (route.moduleFamily) {
                    reply.put("result", "FAILED");
                    reply.put("resultMsg", f.getMessage());
                    reply.put("code", f.code);
                } else {
                    reply.put("success", false);
                    reply.put("code", f.code);
                    reply.put("msg", f.getMessage());
                    reply.put("message", f.getMessage());
                }
            }
            send(ex, 200, "application/json;charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void file(HttpExchange ex, String name) throws IOException {
        if (name.equals("app-release.apk")) {
            send(ex, 200, "application/vnd.android.package-archive", apk());
        } else if (name.startsWith("upload/") && name.matches("upload/[.A-Za-z0-9]+") && Files.exists(uploads.resolve(name.substring(7)))) {
            String type = Files.probeContentType(uploads.resolve(name.substring(7)));
            send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(uploads.resolve(name.substring(7))));
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The package named by the version record: a small zip in the shape of an APK. */
    private byte[] apk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"com.zalvarel\" versionName=\"" + accounts.data.version.get("versionNo") + "\"/>")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[64 * 1024]);
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    /** The H5 pages: the home page with the bridge's actions, the doctor-apply page, a room's share page. */
    private byte[] page(String name, String query) {
        String body;
        if (name.startsWith("doctor-apply-transfer")) {
            body = "<h3>医生认证</h3><p>该手机号尚未加入机构，请提交认证申请。</p>"
                    + "<button onclick=\"Android.backToLogin()\">返回登录</button>";
        } else if (name.startsWith("live")) {
            String id = null;
            for (String pair : String.valueOf(query).split("&")) if (pair.startsWith("id=")) id = pair.substring(3);
            String title = lives.title(id);
            body = "<h3>" + (title == null ? "直播不存在" : title.replace("<", "&lt;")) + "</h3>";
        } else {
            body = "<h3>工作台</h3>"
                    + "<p><button onclick=\"Android.openLive()\">我的直播</button> <button onclick=\"Android.createLive()\">创建直播</button></p>"
                    + "<p><input id=\"callee\" placeholder=\"对方账号\"> <button onclick=\"call(1)\">语音通话</button> "
                    + "<button onclick=\"call(2)\">视频通话</button></p>"
                    + "<p><button onclick=\"Android.MessageSetting()\">消息设置</button> <button onclick=\"Android.AboutUs()\">关于我们</button> "
                    + "<button onclick=\"Android.backToLogin()\">退出登录</button></p>"
                    + "<script>function call(mode){var t=new URLSearchParams(location.search).get('access_token');"
                    + "var x=new XMLHttpRequest();x.open('POST','" + API + "/chat/access/startCall');"
                    + "x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');x.setRequestHeader('Authorization','Bearer '+t);"
                    + "x.onload=function(){var r=JSON.parse(x.responseText);if(r.result=='SUCCESS'){Android.startCallSomeone(JSON.stringify(r.obj));}"
                    + "else{alert(r.resultMsg);}};"
                    + "x.send('calleeCode='+encodeURIComponent(document.getElementById('callee').value)+'&mode='+mode);}</script>";
        }
        return ("<!doctype html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "</head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
