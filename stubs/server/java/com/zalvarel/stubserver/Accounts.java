/*
 * Stand-in backend (stubs/server): accounts of the app's backend - password, phone-code and client
 * logins, tokens, SMS codes (the SMS gateway is a log line), registration, forgotten passwords, the
 * slider puzzle, the user's details, the doctor-apply check, the organisation's users, CA bindings
 * and sign records, push registration and the multi-login check.
 */
package com.zalvarel.stubserver;

import javax.imageio.ImageIO;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class Accounts {
    static final String NOT_REGISTERED = "11037";
    static final String BAD_CODE = "11035";
    static final String BAD_PASSWORD = "11031";

    /** Puzzle sizes in image pixels and how far off the returned x may be. */
    static final int BG_W = 310, BG_H = 155, PIECE = 50, TOLERANCE = 6;
    private static final long CODE_TTL_MS = 5 * 60 * 1000;

    private enum Kind { USER, APP, CLIENT }

    private static final class Token {
        final Kind kind;
        final String userCode;

        Token(Kind kind, String userCode) {
            this.kind = kind;
            this.userCode = userCode;
        }
    }

    private static final class Sms {
        final String code;
        final long expires;

        Sms(String code, long expires) {
            this.code = code;
            this.expires = expires;
        }
    }

    private static final class Puzzle {
        final int x;
        boolean passed;

        Puzzle(int x) {
            this.x = x;
        }
    }

    final Data data;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Token> tokens = new ConcurrentHashMap<>();
    private final Map<String, Sms> codes = new ConcurrentHashMap<>();
    private final Map<String, Puzzle> puzzles = new ConcurrentHashMap<>();
    private final Map<String, String> pushIds = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> caBindings = new ConcurrentHashMap<>();
    final List<Map<String, String>> signRecords = new ArrayList<>();
    private final Broadcaster sockets;

    Accounts(Data data, Broadcaster sockets) {
        this.data = data;
        this.sockets = sockets;
        for (Data.User u : data.users) u.orgId = data.org.orgId;
    }

    // ---- look-ups -------------------------------------------------------------------------

    synchronized Data.User byCode(String code) {
        for (Data.User u : data.users) if (u.code.equals(code)) return u;
        return null;
    }

    synchronized Data.User byPhone(String phone) {
        for (Data.User u : data.users) if (u.phone.equals(phone)) return u;
        return null;
    }

    synchronized Data.User byId(int id) {
        for (Data.User u : data.users) if (u.id == id) return u;
        return null;
    }

    /** The user the request's token belongs to (a login or changeLogin token). */
    Data.User user(Req r) {
        Token t = r.token == null ? null : tokens.get(r.token);
        if (t == null || t.kind == Kind.CLIENT) throw new Req.Fail("401", "登录已失效，请重新登录");
        return byCode(t.userCode);
    }

    /** Any valid token, a client token included. */
    void anyToken(Req r) {
        if (r.token == null || !tokens.containsKey(r.token)) throw new Req.Fail("401", "登录已失效，请重新登录");
    }

    private Map<String, Object> issue(Kind kind, String userCode) {
        String t = UUID.randomUUID().toString();
        tokens.put(t, new Token(kind, userCode));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("access_token", t);
        d.put("token_type", "bearer");
        return d;
    }

    // ---- logins ---------------------------------------------------------------------------

    Object loginByPassword(Req r) {
        Data.User u = byCode(r.need("code"));
        if (u == null) u = byPhone(r.need("code"));
        if (u == null || u.password == null || !u.password.equals(r.p("password"))) {
            throw new Req.Fail(BAD_PASSWORD, "账号或密码错误");
        }
        return issue(Kind.USER, u.code);
    }

    Object loginByPhone(Req r) {
        String phone = r.need("phone");
        checkCode(phone, r.p("code"));
        Data.User u = byPhone(phone);
        if (u == null) throw new Req.Fail(NOT_REGISTERED, "该手机号未注册");
        codes.remove(phone);
        return issue(Kind.USER, u.code);
    }

    Object clientLogin(Req r) {
        for (Data.Client c : data.clients) {
            if (c.clientId.equals(r.p("clientId")) && c.clientSecret.equals(r.p("clientSecret"))) {
                return issue(Kind.CLIENT, null);
            }
        }
        throw new Req.Fail("40001", "客户端认证失败");
    }

    /** Exchanges the caller's token for one scoped to the app named by appId. */
    Object changeLogin(Req r) {
        Data.User u = user(r);
        r.need("appId");
        return issue(Kind.APP, u.code);
    }

    Object userDetails(Req r) {
        Data.User u = user(r);
        Map<String, Object> org = new LinkedHashMap<>();
        org.put("orgId", u.orgId);
        org.put("orgName", u.orgId == null ? null : data.org.name);
        Map<String, Object> cur = new LinkedHashMap<>();
        cur.put("id", u.id);
        cur.put("code", u.code);
        cur.put("name", u.name);
        cur.put("phone", u.phone);
        cur.put("belongOrganization", org);
        return Map.of("currentUser", cur);
    }

    /** The H5 API's login with the app-scoped token: the user as the app knows it. */
    Map<String, Object> appLogin(Req r) {
        Data.User u = user(r);
        r.need("productIdentification");
        Map<String, Object> sys = new LinkedHashMap<>();
        sys.put("id", u.id);
        sys.put("name", u.name);
        sys.put("username", u.code);
        return Map.of("map", Map.of("sysusers", sys));
    }

    // ---- SMS codes, registration, passwords -------------------------------------------------

    Object sendCode(Req r) {
        String phone = r.need("phone");
        if (!phone.matches("1\\d{10}")) throw new Req.Fail("11030", "手机号码格式错误");
        String puzzleToken = r.p("puzzleXAxisToken");
        if (puzzleToken != null && !puzzleToken.isEmpty()) {
            Puzzle p = puzzles.get(puzzleToken);
            if (p == null || !p.passed) throw new Req.Fail("11034", "请先完成滑块验证");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, new Sms(code, System.currentTimeMillis() + CODE_TTL_MS));
        System.out.println("SMS to " + phone + ": " + code);
        return null;
    }

    String lastSmsCode(String phone) {
        Sms s = codes.get(phone);
        return s == null ? null : s.code;
    }

    private void checkCode(String phone, String code) {
        Sms s = codes.get(phone);
        if (s == null || s.expires < System.currentTimeMillis() || !s.code.equals(code)) {
            throw new Req.Fail(BAD_CODE, "验证码错误或已过期");
        }
    }

    Object validateCode(Req r) {
        checkCode(r.need("phoneOrEmail"), r.p("code"));
        return null;
    }

    Object registerUser(Req r) {
        String phone = r.need("phone");
        checkCode(phone, r.p("code"));
        synchronized (this) {
            if (byPhone(phone) != null) throw new Req.Fail("11036", "该手机号已注册");
            Data.User u = new Data.User();
            int id = 0;
            for (Data.User o : data.users) id = Math.max(id, o.id);
            u.id = id + 1;
            u.code = phone;
            u.phone = phone;
            u.name = "用户" + phone.substring(phone.length() - 4);
            data.users.add(u);
        }
        return null;
    }

    Object forgetPassword(Req r) {
        anyToken(r);
        String phone = r.need("phoneOrEmail");
        Data.User u = byPhone(phone);
        if (u == null) throw new Req.Fail(NOT_REGISTERED, "该手机号未注册");
        checkCode(phone, r.p("checkCode"));
        String pwd = r.need("password");
        if (!pwd.equals(r.p("repassword"))) throw new Req.Fail("11032", "两次输入的密码不一致");
        u.password = pwd;
        codes.remove(phone);
        return null;
    }

    // ---- slider puzzle ----------------------------------------------------------------------

    Object buildPuzzle(Req r) throws IOException {
        int x = PIECE + 10 + random.nextInt(BG_W - 3 * PIECE - 20);
        int y = 5 + random.nextInt(BG_H - PIECE - 10);
        BufferedImage bg = new BufferedImage(BG_W, BG_H, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = bg.createGraphics();
        g.setPaint(new GradientPaint(0, 0, new Color(random.nextInt(0xFFFFFF)), BG_W, BG_H, new Color(random.nextInt(0xFFFFFF))));
        g.fillRect(0, 0, BG_W, BG_H);
        for (int i = 0; i < 12; i++) {
            g.setColor(new Color(random.nextInt(0xFFFFFF)));
            int d = 15 + random.nextInt(40);
            g.fillOval(random.nextInt(BG_W), random.nextInt(BG_H), d, d);
        }
        g.dispose();
        BufferedImage piece = new BufferedImage(PIECE, PIECE, BufferedImage.TYPE_INT_ARGB);
        Graphics2D pg = piece.createGraphics();
        pg.drawImage(bg.getSubimage(x, y, PIECE, PIECE), 0, 0, null);
        pg.setColor(Color.WHITE);
        pg.setStroke(new BasicStroke(2));
        pg.drawRect(1, 1, PIECE - 2, PIECE - 2);
        pg.dispose();
        Graphics2D hole = bg.createGraphics();
        hole.setColor(new Color(0, 0, 0, 140));
        hole.fillRect(x, y, PIECE, PIECE);
        hole.setColor(Color.WHITE);
        hole.drawRect(x, y, PIECE - 1, PIECE - 1);
        hole.dispose();
        String token = UUID.randomUUID().toString();
        puzzles.put(token, new Puzzle(x));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("resourceImg", png(bg));
        d.put("puzzleImg", png(piece));
        d.put("resourceWidth", BG_W);
        d.put("resourceHeight", BG_H);
        d.put("puzzleWidth", PIECE);
        d.put("puzzleHeight", PIECE);
        d.put("puzzleYAxis", y);
        d.put("puzzleXAxisToken", token);
        return d;
    }

    private static String png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /** The x the piece belongs at (what the user sees in the picture); null for an unknown token. */
    Integer sliderAnswer(String token) {
        Puzzle p = puzzles.get(token);
        return p == null ? null : p.x;
    }

    Object validatePuzzle(Req r) {
        Puzzle p = puzzles.get(r.need("puzzleXAxisToken"));
        if (p == null) throw new Req.Fail("11033", "验证已失效，请重试");
        if (Math.abs(r.num("puzzleXAxis", -1000) - p.x) > TOLERANCE) {
            puzzles.remove(r.p("puzzleXAxisToken"));
            throw new Req.Fail("11033", "验证失败，请重试");
        }
        p.passed = true;
        return null;
    }

    // ---- doctor apply, organisation ---------------------------------------------------------

    /** Phones of people outside the organisation are sent to the doctor-apply page. */
    Map<String, Object> checkDoctorApply(Req r) {
        Data.User u = byPhone(r.need("mobile"));
        return Map.of("data", Map.of("isIntercept", u == null || u.orgId == null));
    }

    Map<String, Object> orgUsers(Req r) {
        user(r);
        String name = r.p("name");
        List<Object> depts = new ArrayList<>();
        synchronized (this) {
            for (Data.Dept d : data.org.departments) {
                List<Object> members = new ArrayList<>();
                for (Data.User u : data.users) {
                    if (u.orgId == null || u.dept != d.id) continue;
                    if (name != null && !name.isEmpty() && !u.name.contains(name) && !u.code.contains(name)) continue;
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("id", u.id);
                    m.put("name", u.name);
                    m.put("code", u.code);
                    m.put("dept_id", String.valueOf(d.id));
                    m.put("dept_name", d.name);
                    m.put("is_dept", false);
                    members.add(m);
                }
                if (members.isEmpty() && name != null && !name.isEmpty()) continue;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", d.id);
                m.put("name", d.name);
                m.put("dept_id", String.valueOf(d.id));
                m.put("dept_name", d.name);
                m.put("is_dept", true);
                m.put("users", members);
                depts.add(m);
            }
        }
        return Map.of("map", Map.of("users", depts));
    }

    // ---- CA ---------------------------------------------------------------------------------

    Object userCa(Req r) {
        Data.User u = user(r);
        Map<String, String> b = caBindings.get(u.code + "/" + r.need("channel"));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("detailObj", b);
        return d;
    }

    Object saveUserCa(Req r) {
        Data.User u = user(r);
        Map<String, String> b = new LinkedHashMap<>();
        b.put("loginName", r.need("userName"));
        b.put("secret", r.p("password"));
        b.put("appName", r.p("appName"));
        b.put("contName", r.p("contName"));
        b.put("containerId", r.p("containerId"));
        b.put("caUniqueId", r.p("caUniqueId"));
        b.put("cert", r.p("cert"));
        caBindings.put(u.code + "/" + r.need("channel"), b);
        return null;
    }

    Object addSignRecord(Req r) {
        Data.User u = user(r);
        Map<String, String> rec = new LinkedHashMap<>();
        rec.put("userCode", u.code);
        rec.put("channel", r.need("channel"));
        rec.put("transactionNo", r.p("transactionNo"));
        rec.put("respMsg", r.p("respMsg"));
        rec.put("time", String.valueOf(System.currentTimeMillis()));
        synchronized (signRecords) {
            signRecords.add(rec);
        }
        return null;
    }

    // ---- push -------------------------------------------------------------------------------

    Object pushRegister(Req r) {
        String code = r.need("userName");
        if (byCode(code) == null) throw new Req.Fail("404", "用户不存在");
        pushIds.put(code, r.need("registrationId"));
        return null;
    }

    String pushRegistration(String userCode) {
        return pushIds.get(userCode);
    }

    Object pushLogout(Req r) {
        pushIds.remove(r.need("userName"));
        return null;
    }

    /**
     * Records the device the user now uses; when another device was recorded, the user's sockets
     * get a USER_MULTI_LOGIN_NOTICE naming the new device (the old device logs out).
     */
    Object checkMultiLogin(Req r) {
        String code = r.need("userName");
        String device = r.need("registrationId");
        String old = pushIds.put(code, device);
        boolean multi = old != null && !old.equals(device);
        if (multi) {
            sockets.pushToUser(code, StubServer.GSON.toJson(Map.of("messageType", "USER_MULTI_LOGIN_NOTICE", "registrationId", device)));
        }
        return Map.of("multiLogin", multi);
    }
}
