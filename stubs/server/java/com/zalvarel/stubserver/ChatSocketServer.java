/*
 * Stand-in backend (stubs/server): the chat server's WebSocket side. STOMP 1.2 over WebSocket at /wxStomp
 * (the live rooms' topics) and the call-signalling socket at /callSocket/{userCode}.
 */
package com.zalvarel.stubserver;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class ChatSocketServer implements Broadcaster {
    /** The server sends a heart-beat this often (ms) and asks the same of clients, whose beats it ignores. */
    private static final long HEART_BEAT = 10000;
    private static final String CALL_SOCKET = "/callSocket/";

    /** A /wxStomp connection's attachment: its destinations by subscription id. */
    private static class Subscriptions extends ConcurrentHashMap<String, String> {
    }

    private BiConsumer<String, String> sendHandler = (destination, body) -> { };
    private final WebSocketServer server;
    private final CountDownLatch started = new CountDownLatch(1);
    private final AtomicLong messageIds = new AtomicLong();
    private volatile Exception startError;
    private final Timer heartBeats = new Timer("stomp-heart-beat", true);

    public ChatSocketServer(int port) {
        server = new WebSocketServer(new InetSocketAddress("127.0.0.1", port)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                String path = handshake.getResourceDescriptor();
                if (path.equals("/wxStomp")) {
                    conn.setAttachment(new Subscriptions());
                } else if (path.startsWith(CALL_SOCKET)) {
                    conn.setAttachment(path.substring(CALL_SOCKET.length()));
                } else {
                    conn.close(CloseFrame.POLICY_VALIDATION, "no socket at " + path);
                }
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                if (conn.getAttachment() instanceof Subscriptions) {
                    for (String frame : message.split("\0")) {
                        onFrame(conn, frame);
                    }
                }
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
                if (conn == null) {
                    startError = ex;
                    started.countDown();
                }
            }

            @Override
            public void onStart() {
                started.countDown();
            }
        };
        server.setReuseAddr(true);
    }

    /** Called with (destination, body) for each SEND frame a client sends (e.g. /app/live/roomAnchorHeart). */
    public void onSend(BiConsumer<String, String> handler) {
        sendHandler = handler;
    }

    /** Returns once the server listens. */
    public void start() {
        server.start();
        try {
            started.await();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (startError != null) {
            throw new IllegalStateException("chat socket server did not start", startError);
        }
        // Every /wxStomp connection gets a beat each HEART_BEAT ms here, even one whose CONNECT
        // asked for none, while STOMP 1.2 sends beats only at the larger of the two agreed
        // intervals and not at all when the client's receive interval is 0.
        heartBeats.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                for (WebSocket conn : server.getConnections()) {
                    if (conn.getAttachment() instanceof Subscriptions && conn.isOpen()) {
                        conn.send("\n");
                    }
                }
            }
        }, HEART_BEAT, HEART_BEAT);
    }

    public void stop() {
        heartBeats.cancel();
        try {
            server.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void publish(String destination, String payload) {
        String length = String.valueOf(payload.getBytes(StandardCharsets.UTF_8).length);
        for (WebSocket conn : server.getConnections()) {
            if (!(conn.getAttachment() instanceof Subscriptions)) {
                continue;
            }
            Subscriptions subscriptions = conn.getAttachment();
            for (Map.Entry<String, String> subscription : subscriptions.entrySet()) {
                if (subscription.getValue().equals(destination) && conn.isOpen()) {
                    conn.send(frame("MESSAGE", payload, "destination", destination,
                            "message-id", String.valueOf(messageIds.incrementAndGet()),
                            "subscription", subscription.getKey(), "content-type", "application/json",
                            "content-length", length));
                }
            }
        }
    }

    @Override
    public void pushToUser(String userCode, String json) {
        for (WebSocket conn : server.getConnections()) {
            if (userCode.equals(conn.getAttachment()) && conn.isOpen()) {
                conn.send(json);
            }
        }
    }

    /** One client frame (text before its NUL); end-of-lines alone are heart-beats. */
    private void onFrame(WebSocket conn, String text) {
        String data = text.replaceFirst("^[\r\n]+", "");
        if (data.isEmpty()) {
            return;
        }
        String[] headAndBody = data.split("\r?\n\r?\n", 2);
        String[] lines = headAndBody[0].split("\r?\n");
        String body = headAndBody.length > 1 ? headAndBody[1] : "";
        Map<String, String> headers = new HashMap<>();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            headers.putIfAbsent(unescape(lines[i].substring(0, colon)), unescape(lines[i].substring(colon + 1)));
        }
        Subscriptions subscriptions = conn.getAttachment();
        switch (lines[0]) {
            case "CONNECT":
            case "STOMP":
                // Always answers version 1.2 with a fixed heart-beat and never reads the client's
                // accept-version or heart-beat headers in this stub, whereas under STOMP 1.2 the
                // server picks a version the client accepts or sends an ERROR frame.
                conn.send(frame("CONNECTED", "", "version", "1.2", "heart-beat", HEART_BEAT + "," + HEART_BEAT));
                break;
            case "SUBSCRIBE":
                subscriptions.put(headers.get("id"), headers.get("destination"));
                break;
            case "UNSUBSCRIBE":
                subscriptions.remove(headers.get("id"));
                break;
            // A SEND goes out at once even with a transaction header in this stub, unlike STOMP,
            // where sends in a transaction wait for COMMIT and are dropped on ABORT. BEGIN,
            // COMMIT, ABORT, ACK and NACK fall to the default and do nothing beyond a receipt.
            case "SEND":
                sendHandler.accept(headers.get("destination"), body);
                publish(headers.get("destination"), body);
                break;
            default:
                break;
        }
        if (headers.containsKey("receipt")) {
            conn.send(frame("RECEIPT", "", "receipt-id", headers.get("receipt")));
        }
    }

    private static String frame(String command, String body, String... headers) {
        StringBuilder frame = new StringBuilder(command).append('\n');
        for (int i = 0; i < headers.length; i += 2) {
            frame.append(escape(headers[i])).append(':').append(escape(headers[i + 1])).append('\n');
        }
        return frame.append('\n').append(body).append('\0').toString();
    }

    private static String escape(String value) {
        return value.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n").replace(":", "\\c");
    }

    private static String unescape(String value) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                char next = value.charAt(++i);
                // An undefined escape such as \t is kept as its bare character here, while STOMP
                // 1.2 treats it as a fatal protocol error.
                out.append(next == 'n' ? '\n' : next == 'r' ? '\r' : next == 'c' ? ':' : next);
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
