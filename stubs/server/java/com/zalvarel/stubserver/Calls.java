/*
 * Stand-in backend (stubs/server): one-to-one voice/video calls of the app's backend. A call is placed
 * by the H5 page of the calling party (startCall); the callee's sockets get the invite, and the
 * answer, cancel, hang-up and the countdown before the call's time runs out are pushed to the other
 * party. Message types: CHAT_VIDEO_INVITE, CHAT_VIDEO_ACCEPT, CHAT_VIDEO_REFUSE, CHAT_VIDEO_CANCEL,
 * CHAT_VIDEO_HANGUP, CHAT_COUNTDOWN_NOTICE.
 */
package com.zalvarel.stubserver;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

final class Calls {
    private enum State { RINGING, TALKING, OVER }

    private static final class Call {
        String assemblyId, sessionId, recordId, orgId;
        int roomId, mode, type;
        Data.User caller, callee;
        State state = State.RINGING;
        long lengthMs, endsAt;
        ScheduledFuture<?> notice, cutOff;
    }

    private final Accounts accounts;
    private final Broadcaster sockets;
    private final Data.Call limits;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Call> calls = new ConcurrentHashMap<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stub-call-timer");
        t.setDaemon(true);
        return t;
    });

    Calls(Accounts accounts, Broadcaster sockets) {
        this.accounts = accounts;
        this.sockets = sockets;
        this.limits = accounts.data.call;
    }

    void stop() {
        timer.shutdownNow();
    }

    private static String id() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** CallInfo as the given party sees it: its own ids, the other party's name and icon. */
    private static Map<String, Object> info(Call c, Data.User self, Data.User other) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("recordId", c.recordId);
        m.put("roomId", String.valueOf(c.roomId));
        m.put("userId", self.code);
        m.put("username", self.code);
        m.put("sessionId", c.sessionId);
        m.put("orgId", c.orgId);
        m.put("assemblyId", c.assemblyId);
        m.put("calleeName", other.name);
        m.put("calleeIcon", other.portrait);
        m.put("type", c.type);
        m.put("mode", c.mode);
        return m;
    }

    private void push(Data.User to, String type, Call c) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("messageType", type);
        m.put("assemblyId", c.assemblyId);
        m.put("sessionId", c.sessionId);
        m.put("recordId", c.recordId);
        m.put("roomId", String.valueOf(c.roomId));
        m.put("callerCode", c.caller.code);
        m.put("calleeCode", c.callee.code);
        // The user name the receiving party enters the room with (the voice screen opens the video call with it).
        m.put("calleeUsername", to.code);
        m.put("type", c.type);
        m.put("mode", c.mode);
        sockets.pushToUser(to.code, StubServer.GSON.toJson(m));
    }

    private Call call(Req q) {
        Call c = calls.get(q.need("assemblyId"));
        if (c == null || !c.sessionId.equals(q.p("sessionId"))) throw new Req.Fail("404", "通话不存在");
        return c;
    }

    private static Data.User other(Call c, String userId) {
        return c.caller.code.equals(userId) ? c.callee : c.caller;
    }

    /**
     * The calling party's page places a call (form callerCode or the caller's token, calleeCode,
     * mode 1 voice / 2 video, type 1 one-to-one (default) / 2 group call, optional seconds for the call's
     * time); the callee gets the invite,
     * the caller gets its CallInfo back.
     */
    Map<String, Object> start(Req q) {
        String callerCode = q.p("callerCode");
        Data.User caller = callerCode == null || callerCode.isEmpty() ? accounts.user(q) : accounts.byCode(callerCode);
        Data.User callee = accounts.byCode(q.need("calleeCode"));
        if (caller == null || callee == null || caller == callee) throw new Req.Fail("404", "用户不存在");
        Call c = new Call();
        c.assemblyId = id();
        c.sessionId = id();
        c.recordId = id();
        c.roomId = 100_000 + random.nextInt(900_000);
        c.orgId = caller.orgId;
        c.caller = caller;
        c.callee = callee;
        c.mode = q.num("mode", 2);
        c.type = q.num("type", 1);
        c.lengthMs = q.num("seconds", limits.minutes * 60) * 1000L;
        calls.put(c.assemblyId, c);
        Map<String, Object> invite = new LinkedHashMap<>();
        invite.put("messageType", "CHAT_VIDEO_INVITE");
        invite.putAll(info(c, callee, caller));
        sockets.pushToUser(callee.code, StubServer.GSON.toJson(invite));
        return Map.of("obj", info(c, caller, callee));
    }

    /** inviteResult 1: the callee answers (with mode 2 a voice call is answered with video); 0: the callee refuses, the caller cancels, or a party leaves. */
    synchronized Map<String, Object> inviteEnter(Req q) {
        Call c = call(q);
        String userId = q.need("userId");
        if (q.num("inviteResult", 0) == 1) {
            if (c.state != State.RINGING) throw new Req.Fail("409", "通话已结束");
            c.state = State.TALKING;
            c.mode = q.num("mode", c.mode);
            c.endsAt = System.currentTimeMillis() + c.lengthMs;
            schedule(c);
            push(c.caller, "CHAT_VIDEO_ACCEPT", c);
            return Map.of("map", Map.of("callee", c.callee.code));
        }
        if (c.state != State.OVER) {
            String type = c.state == State.TALKING ? "CHAT_VIDEO_HANGUP"
                    : c.caller.code.equals(userId) ? "CHAT_VIDEO_CANCEL" : "CHAT_VIDEO_REFUSE";
            end(c);
            push(other(c, userId), type, c);
        }
        return Map.of("map", Map.of("callee", c.callee.code));
    }

    synchronized Map<String, Object> hangUp(Req q) {
        Call c = call(q);
        if (c.state != State.OVER) {
            end(c);
            push(other(c, q.need("userId")), "CHAT_VIDEO_HANGUP", c);
        }
        return Map.of();
    }

    /** Extends a call in progress by the extension minutes; the countdown starts over before the new end. */
    synchronized Map<String, Object> addCountdown(Req q) {
        Call c = call(q);
        if (c.state != State.TALKING) throw new Req.Fail("409", c.state == State.RINGING ? "通话尚未接通" : "通话已结束");
        c.endsAt += limits.extendMinutes * 60_000L;
        schedule(c);
        return Map.of();
    }

    private void end(Call c) {
        c.state = State.OVER;
        if (c.notice != null) c.notice.cancel(false);
        if (c.cutOff != null) c.cutOff.cancel(false);
    }

    private void schedule(Call c) {
        if (c.notice != null) c.notice.cancel(false);
        if (c.cutOff != null) c.cutOff.cancel(false);
        long left = c.endsAt - System.currentTimeMillis();
        c.notice = timer.schedule(() -> notice(c), Math.max(0, left - limits.noticeSeconds * 1000L), TimeUnit.MILLISECONDS);
        c.cutOff = timer.schedule(() -> cutOff(c), left, TimeUnit.MILLISECONDS);
    }

    private synchronized void notice(Call c) {
        if (c.state != State.TALKING) return;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("messageType", "CHAT_COUNTDOWN_NOTICE");
        m.put("assemblyId", c.assemblyId);
        m.put("sessionId", c.sessionId);
        m.put("timeLength", limits.extendMinutes);
        m.put("countdown", (int) Math.max(0, (c.endsAt - System.currentTimeMillis() + 999) / 1000));
        String json = StubServer.GSON.toJson(m);
        sockets.pushToUser(c.caller.code, json);
        sockets.pushToUser(c.callee.code, json);
    }

    private synchronized void cutOff(Call c) {
        if (c.state != State.TALKING || System.currentTimeMillis() < c.endsAt) return;
        end(c);
        push(c.caller, "CHAT_VIDEO_HANGUP", c);
        push(c.callee, "CHAT_VIDEO_HANGUP", c);
    }
}
