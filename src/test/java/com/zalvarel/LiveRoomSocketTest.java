package com.zalvarel;

import static org.junit.Assert.assertEquals;

import com.zalvarel.stubserver.ChatSocketServer;

import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import io.reactivex.disposables.Disposable;
import ua.naiksoftware.stomp.Stomp;
import ua.naiksoftware.stomp.StompClient;

/** The live screens' STOMP channel: a room's topic gets that room's broadcasts, and a client's SEND reaches the server. */
public class LiveRoomSocketTest {
    private ChatSocketServer server;
    private StompClient client;
    private final BlockingQueue<String> sent = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();

    @Before
    public void connect() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        server = new ChatSocketServer(port);
        server.onSend((destination, body) -> sent.add(destination + " " + body));
        server.start();
        // As the live screens set it up.
        client = Stomp.over(Stomp.ConnectionProvider.OKHTTP, "ws://127.0.0.1:" + port + "/wxStomp");
        client.withClientHeartbeat(1000).withServerHeartbeat(1000);
    }

    @After
    public void disconnect() {
        client.disconnect();
        server.stop();
    }

    @Test
    public void roomTopicsReceiveTheirBroadcastsAndSendReachesServer() throws Exception {
        Disposable status = client.topic("/topic/liveRoom/updateStatus/1")
                .subscribe(message -> received.add("status " + message.getPayload()));
        Disposable chat = client.topic("/topic/liveRoom/message/1")
                .subscribe(message -> received.add("message " + message.getPayload()));
        client.connect();
        client.send("/app/live/roomAnchorHeart", "{\"roomId\":\"1\",\"username\":\"u1\"}").subscribe();
        assertEquals("/app/live/roomAnchorHeart {\"roomId\":\"1\",\"username\":\"u1\"}", sent.poll(10, TimeUnit.SECONDS));

        // SUBSCRIBE went out before SEND on the same socket, so the server has the subscriptions now.
        server.publish("/topic/liveRoom/updateStatus/2", "{\"status\":2}");
        server.publish("/topic/liveRoom/updateStatus/1", "{\"status\":3}");
        server.publish("/topic/liveRoom/message/1", "{\"content\":\"hi\"}");
        assertEquals("status {\"status\":3}", received.poll(10, TimeUnit.SECONDS));
        assertEquals("message {\"content\":\"hi\"}", received.poll(10, TimeUnit.SECONDS));
        status.dispose();
        chat.dispose();
    }
}
