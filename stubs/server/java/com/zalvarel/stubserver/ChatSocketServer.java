/*
 * Stand-in backend (stubs/server): the chat server's WebSocket side. STOMP 1.2 over WebSocket at /wxStomp
 * (the live rooms' topics) and the call-signalling socket at /callSocket/{userCode}.
 */
package com.zalvarel.stubserver;

import java.util.function.BiConsumer;

public class ChatSocketServer implements Broadcaster {
    private BiConsumer<String, String> sendHandler = (destination, body) -> { };

    public ChatSocketServer(int port) {
    }

    /** Called with (destination, body) for each SEND frame a client sends (e.g. /app/live/roomAnchorHeart). */
    public void onSend(BiConsumer<String, String> handler) {
        sendHandler = handler;
    }

    public void start() {
    }

    public void stop() {
    }

    @Override
    public void publish(String destination, String payload) {
    }

    @Override
    public void pushToUser(String userCode, String json) {
    }
}
