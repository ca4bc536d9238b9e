/*
 * Stand-in backend (stubs/server): live rooms of the app's backend - create and edit, lists by
 * status and keyword, detail, start, pause/continue/end, chat and voice parameters, messages,
 * entering a room, statistics, the anchor's heartbeats - and the labels rooms are tagged with.
 * Changes are broadcast on the rooms' STOMP topics.
 */
package com.zalvarel.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Lives {
    static final int UPCOMING = 1, LIVE = 2, ENDED = 3, EXPIRED = 4, PAUSED = 5;

    private static final class Room {
        String id;
        int roomId;
        String creator;
        String title, description, coverPlot, password, classify, detail, detailFigure;
        int type, playback, subscription, duration, definition;
        long startTime, endTime;
        Data.User anchor;
        final List<Data.User> comperes = new ArrayList<>();
        JsonElement label;
        int status = UPCOMING;
        int chatStatus = 1, voiceStatus = 1;
        final Set<String> banned = new LinkedHashSet<>();
        long liveSince, liveSeconds, firstLiveAt;
        String recordId;
        final Set<String> present = new LinkedHashSet<>();
        final Set<String> viewers = new LinkedHashSet<>();
        final List<Map<String, Object>> messages = new ArrayList<>();
        long anchorHeartAt;
    }

    private static final class Label {
        final String id, name, typeId, owner;

        Label(String id, String name, String typeId, String owner) {
            this.id = id;
            this.name = name;
            this.typeId = typeId;
            this.owner = owner;
        }
    }

    private final Accounts accounts;
    private final Broadcaster sockets;
    /** The server's address, where the recordings of ended rooms are kept. */
    private final String base;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Room> rooms = new LinkedHashMap<>();
    private final List<Label> labels = new ArrayList<>();

    Lives(Accounts accounts, Broadcaster sockets, String base) {
        this.accounts = accounts;
        this.sockets = sockets;
        this.base = base;
        for (Data.LabelType t : accounts.data.labelTypes) {
            for (String name : t.labels) labels.add(new Label(newId(), name, t.typeId, null));
        }
    }

    private String newId() {
        return String.valueOf(1_000_000_000_000L + (random.nextLong() & Long.MAX_VALUE) % 9_000_000_000_000L);
    }

    private Room room(String id) {
        Room r = rooms.get(id);
        if (r == null) throw new Req.Fail("404", "直播不存在");
        if (r.status == UPCOMING && System.currentTimeMillis() > r.startTime + r.duration * 60_000L) r.status = EXPIRED;
        return r;
    }

    private static int role(Room r, Data.User u) {
        if (r.anchor == u) return 1;
        return r.comperes.contains(u) ? 3 : 0;
    }

    private long liveSeconds(Room r) {
        return r.liveSeconds + (r.liveSince == 0 ? 0 : (System.currentTimeMillis() - r.liveSince) / 1000);
    }

    private static Map<String, Object> person(Data.User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", u.id);
        m.put("name", u.name);
        m.put("username", u.code);
        m.put("portrait", u.portrait);
        return m;
    }

    private void publishParams(Room r) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("currentCount", r.present.size());
        m.put("chatStatus", r.chatStatus);
        m.put("voiceStatus", r.voiceStatus);
        sockets.publish("/topic/liveRoom/updateParams/" + r.id, StubServer.GSON.toJson(m));
    }

    private void publishStatus(Room r) {
        sockets.publish("/topic/liveRoom/updateStatus/" + r.id, StubServer.GSON.toJson(Map.of("status", r.status)));
    }

    // ---- rooms ------------------------------------------------------------------------------

    synchronized Map<String, Object> create(Req q) {
        Data.User me = accounts.user(q);
        Room r;
        String id = q.p("id");
        if (id != null && !id.isEmpty()) {
            r = room(id);
        } else {
            r = new Room();
            r.id = newId();
            do {
                r.roomId = 100_000 + random.nextInt(900_000);
            } while (roomIdTaken(r.roomId));
            r.creator = me.code;
        }
        Data.User anchor = accounts.byId(q.num("anchor", -1));
        if (anchor == null) throw new Req.Fail("400", "主播不存在");
        String start = q.p("startTime");
        long startTime;
        try {
            startTime = start == null || start.isEmpty() ? System.currentTimeMillis()
                    : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(start).getTime();
        } catch (ParseException e) {
            throw new Req.Fail("400", "开始时间格式错误");
        }
        List<Data.User> comperes = new ArrayList<>();
        String compere = q.p("compere");
        if (compere != null && !compere.isEmpty()) {
            for (JsonElement e : JsonParser.parseString(compere).getAsJsonObject().getAsJsonArray("objs")) {
                Data.User u = accounts.byId(e.getAsJsonObject().get("id").getAsInt());
                if (u != null) comperes.add(u);
            }
        }
        r.title = q.need("title");
        r.coverPlot = q.need("coverPlot");
        r.description = q.p("description");
        r.type = q.num("type", 1);
        r.password = q.p("password");
        r.classify = q.p("classify");
        r.playback = q.num("playback", 0);
        r.subscription = q.num("subscription", 0);
        r.startTime = startTime;
        r.duration = q.num("duration", 30);
        r.definition = q.num("definition", 1);
        r.detail = q.p("detail");
        r.detailFigure = q.p("detailFigure");
        r.anchor = anchor;
        r.comperes.clear();
        r.comperes.addAll(comperes);
        String label = q.p("label");
        r.label = label == null || label.isEmpty() ? null : JsonParser.parseString(label);
        if (r.status == EXPIRED && System.currentTimeMillis() < r.startTime + r.duration * 60_000L) r.status = UPCOMING;
        rooms.put(r.id, r);
        return Map.of("obj", Map.of("id", r.id, "roomId", r.roomId));
    }

    private boolean roomIdTaken(int roomId) {
        for (Room r : rooms.values()) if (r.roomId == roomId) return true;
        return false;
    }

    /** status=1: upcoming, live and paused rooms; status=0: ended and expired ones. */
    synchronized Map<String, Object> list(Req q) {
        Data.User me = accounts.user(q);
        boolean open = q.num("status", 1) == 1;
        String keyword = q.p("keyword");
        List<Room> found = new ArrayList<>();
        for (Room r : new ArrayList<>(rooms.values())) {
            int s = room(r.id).status;
            if (role(r, me) == 0 || open != (s == UPCOMING || s == LIVE || s == PAUSED)) continue;
            if (keyword != null && !keyword.isEmpty() && !r.title.contains(keyword)) continue;
            found.add(r);
        }
        found.sort(open ? Comparator.comparingLong(r -> r.startTime) : Comparator.comparingLong((Room r) -> r.startTime).reversed());
        int size = Math.max(1, q.num("pageSize", 20));
        int from = Math.max(0, (q.num("page", 1) - 1) * size);
        List<Object> page = new ArrayList<>();
        for (Room r : found.subList(Math.min(from, found.size()), Math.min(from + size, found.size()))) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", r.id);
            m.put("roomId", r.roomId);
            m.put("anchor", r.anchor.code);
            m.put("roomUserType", role(r, me));
            m.put("coverPlot", r.coverPlot);
            m.put("title", r.title);
            m.put("status", r.status);
            m.put("startTime", String.valueOf(r.startTime));
            m.put("duration", r.duration);
            page.add(m);
        }
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("totalCount", found.size());
        map.put("data", page);
        return Map.of("map", map);
    }

    synchronized Map<String, Object> detail(Req q) {
        Data.User me = accounts.user(q);
        Room r = room(q.need("id"));
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("id", r.id);
        o.put("roomId", r.roomId);
        o.put("title", r.title);
        o.put("description", r.description);
        o.put("detail", r.detail);
        o.put("coverPlot", r.coverPlot);
        o.put("detailFigure", r.detailFigure);
        o.put("type", r.type);
        o.put("password", r.password);
        o.put("classify", r.classify);
        o.put("playback", r.playback);
        // The recording of a live that went out with playback on, once it has ended.
        o.put("playbackUrl", r.status == ENDED && r.recordId != null ? base + "files/playback/" + r.recordId + ".mp4" : null);
        o.put("subscription", r.subscription);
        o.put("subscriptionCount", 0);
        o.put("startTime", String.valueOf(r.startTime));
        // Until the live ends, its end is the one its start time and duration plan.
        o.put("endTime", String.valueOf(r.endTime != 0 ? r.endTime : r.startTime + r.duration * 60_000L));
        o.put("duration", r.duration);
        o.put("definition", r.definition);
        o.put("status", r.status);
        o.put("chatStatus", r.chatStatus);
        o.put("voiceStatus", r.voiceStatus);
        o.put("liveDuration", (int) liveSeconds(r));
        o.put("cumulativeCount", r.viewers.size());
        o.put("currentCount", r.present.size());
        o.put("label", r.label);
        o.put("anchorUser", person(r.anchor));
        List<Object> comperes = new ArrayList<>();
        for (Data.User u : r.comperes) comperes.add(person(u));
        o.put("comperes", comperes.isEmpty() ? null : comperes);
        Map<String, Object> access = new LinkedHashMap<>();
        access.put("username", me.code);
        access.put("roomUserType", role(r, me));
        access.put("userDefineRecordId", r.recordId);
        o.put("accessUser", access);
        o.put("banChatUsernames", new ArrayList<>(r.banned));
        o.put("anchorHeartTime", r.anchorHeartAt == 0 ? null : String.valueOf(r.anchorHeartAt));
        return Map.of("obj", o);
    }

    synchronized Map<String, Object> start(Req q) {
        Data.User me = accounts.user(q);
        Room r = room(q.need("id"));
        if (r.status == ENDED) throw new Req.Fail("400", "直播已结束");
        if (r.status != LIVE) r.liveSince = System.currentTimeMillis();
        if (r.firstLiveAt == 0) r.firstLiveAt = System.currentTimeMillis();
        r.status = LIVE;
        if (r.playback == 1 && r.recordId == null) r.recordId = "rec_" + r.roomId + "_" + newId();
        publishStatus(r);
        Map<String, Object> access = new LinkedHashMap<>();
        access.put("username", me.code);
        access.put("userDefineRecordId", r.recordId);
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("playback", r.playback);
        o.put("accessUser", access);
        return Map.of("obj", o);
    }

    /** 5 pauses, 2 continues, 3 ends (end time, the room empties). */
    synchronized Map<String, Object> updateStatus(Req q) {
        accounts.user(q);
        Room r = room(q.need("id"));
        int s = q.num("status", -1);
        if (s != LIVE && s != ENDED && s != PAUSED) throw new Req.Fail("400", "状态错误");
        long now = System.currentTimeMillis();
        if (r.liveSince != 0 && s != LIVE) {
            r.liveSeconds += (now - r.liveSince) / 1000;
            r.liveSince = 0;
        }
        if (s == LIVE && r.liveSince == 0) r.liveSince = now;
        if (s == ENDED) {
            r.endTime = now;
            r.present.clear();
        }
        r.status = s;
        publishStatus(r);
        return Map.of();
    }

    /** chatStatus with username "" (whole room) or one user's ban; or voiceStatus. */
    synchronized Map<String, Object> updateParams(Req q) {
        accounts.user(q);
        Room r = room(q.need("id"));
        if (q.p("chatStatus") != null) {
            int c = q.num("chatStatus", 1);
            String user = q.p("username");
            if (user == null || user.isEmpty()) {
                r.chatStatus = c;
                sockets.publish("/topic/liveRoom/updateParams/" + r.id, StubServer.GSON.toJson(Map.of("chatStatus", c)));
                publishParams(r);
            } else {
                if (c == 0) r.banned.add(user);
                else r.banned.remove(user);
                sockets.publish("/topic/liveRoom/updateParams/" + r.id,
                        StubServer.GSON.toJson(Map.of("banChatUsernames", new ArrayList<>(r.banned))));
            }
        }
        if (q.p("voiceStatus") != null) {
            r.voiceStatus = q.num("voiceStatus", 1);
            publishParams(r);
        }
        return Map.of();
    }

    synchronized Map<String, Object> sendMessage(Req q) {
        Data.User me = accounts.user(q);
        Room r = room(q.need("roomId"));
        int role = role(r, me);
        if (role == 0 && (r.chatStatus == 0 || r.banned.contains(me.code))) throw new Req.Fail("403", "您已被禁言");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", newId());
        m.put("username", me.code);
        m.put("name", me.name);
        m.put("content", q.need("content"));
        m.put("roomUserType", role);
        m.put("createTime", String.valueOf(System.currentTimeMillis()));
        r.messages.add(m);
        sockets.publish("/topic/liveRoom/message/" + r.id, StubServer.GSON.toJson(m));
        return Map.of();
    }

    synchronized Map<String, Object> messages(Req q) {
        accounts.user(q);
        return Map.of("list", new ArrayList<>(room(q.need("roomId")).messages));
    }

    /** Someone other than the anchor enters the live room; answers how long it has been live. */
    synchronized Map<String, Object> accessRoom(Req q) {
        Data.User me = accounts.user(q);
        Room r = room(q.need("id"));
        if (r.anchor != me) {
            r.viewers.add(me.code);
            if (r.status == LIVE || r.status == PAUSED) r.present.add(me.code);
            publishParams(r);
        }
        return Map.of("obj", Map.of("liveDuration", (int) liveSeconds(r)));
    }

    /** One room's totals (id), or the caller's rooms that went live in the last num days. */
    synchronized Map<String, Object> statistics(Req q) {
        Data.User me = accounts.user(q);
        List<Room> chosen = new ArrayList<>();
        long now = System.currentTimeMillis();
        long from;
        String id = q.p("id");
        if (id != null && !id.isEmpty()) {
            Room r = room(id);
            chosen.add(r);
            from = r.firstLiveAt == 0 ? r.startTime : r.firstLiveAt;
            if (r.endTime != 0) now = r.endTime;
        } else {
            int days = q.num("num", 0);
            from = days > 0 ? now - days * 86_400_000L : 0;
            for (Room r : rooms.values()) {
                if (r.firstLiveAt != 0 && r.firstLiveAt >= from && (role(r, me) != 0 || me.code.equals(r.creator))) chosen.add(r);
            }
        }
        int seconds = 0, viewers = 0, messages = 0;
        Map<String, Integer> byLabel = new LinkedHashMap<>();
        for (Room r : chosen) {
            seconds += liveSeconds(r);
            viewers += r.viewers.size();
            messages += r.messages.size();
            if (r.label != null && r.label.isJsonObject() && r.label.getAsJsonObject().has("labels")) {
                for (JsonElement l : r.label.getAsJsonObject().getAsJsonArray("labels")) {
                    JsonObject lo = l.getAsJsonObject();
                    if (lo.has("labelName")) byLabel.merge(lo.get("labelName").getAsString(), 1, Integer::sum);
                }
            }
        }
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("totalTimes", chosen.size());
        o.put("liveDuration", seconds);
        o.put("cumulativeCount", viewers);
        o.put("messageRecordCount", messages);
        o.put("subscriptionCount", 0);
        o.put("startTime", from);
        o.put("endTime", now);
        o.put("labelStatistics", byLabel);
        return Map.of("obj", o);
    }

    /** A heartbeat {"roomId":<live id>,"username":..} from the anchor's STOMP client. */
    synchronized void heartbeat(String body) {
        JsonObject o = JsonParser.parseString(body).getAsJsonObject();
        Room r = o.has("roomId") ? rooms.get(o.get("roomId").getAsString()) : null;
        if (r != null) r.anchorHeartAt = System.currentTimeMillis();
    }

    /** The share page's title for a room, or null. */
    synchronized String title(String id) {
        Room r = id == null ? null : rooms.get(id);
        return r == null ? null : r.title;
    }

    // ---- labels -----------------------------------------------------------------------------

    /** Label types of the category in "type", each with its shared labels and the caller's own. */
    synchronized Map<String, Object> labelList(Req q) {
        Data.User me = accounts.user(q);
        String category = q.need("type");
        List<Object> rows = new ArrayList<>();
        for (Data.LabelType t : accounts.data.labelTypes) {
            if (!t.category.equals(category)) continue;
            List<Object> list = new ArrayList<>();
            for (Label l : labels) {
                if (l.typeId.equals(t.typeId) && (l.owner == null || l.owner.equals(me.code))) {
                    list.add(Map.of("labelId", l.id, "labelName", l.name));
                }
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("typeId", t.typeId);
            row.put("typeName", t.typeName);
            row.put("allowCreateByPersonal", t.allowCreateByPersonal);
            row.put("list", list);
            rows.add(row);
        }
        return Map.of("map", Map.of("rows", rows, "total", rows.size()));
    }

    synchronized Map<String, Object> saveLabel(Req q) {
        Data.User me = accounts.user(q);
        String typeId = q.need("type");
        String name = q.need("name");
        Data.LabelType type = null;
        for (Data.LabelType t : accounts.data.labelTypes) if (t.typeId.equals(typeId)) type = t;
        if (type == null) throw new Req.Fail("404", "标签类型不存在");
        if (type.allowCreateByPersonal != 1) throw new Req.Fail("403", "该类型不允许添加个人标签");
        Label l = new Label(newId(), name, typeId, me.code);
        labels.add(l);
        return Map.of("map", Map.of("label", Map.of("id", l.id, "name", l.name)));
    }

    synchronized Map<String, Object> removeLabel(Req q) {
        Data.User me = accounts.user(q);
        String id = q.need("id");
        for (Label l : labels) {
            if (l.id.equals(id)) {
                if (!me.code.equals(l.owner)) throw new Req.Fail("403", "只能删除自己添加的标签");
                labels.remove(l);
                return Map.of("map", Map.of("label", Map.of("id", l.id, "name", l.name)));
            }
        }
        throw new Req.Fail("404", "标签不存在");
    }
}
