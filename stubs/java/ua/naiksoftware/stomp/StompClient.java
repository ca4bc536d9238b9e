/*
 * Stand-in for ua.naiksoftware.stomp.StompClient (StompProtocolAndroid, not served by the package registry): a
 * STOMP 1.2 client over OkHttp's WebSocket with the members the live screens call. connect() opens the socket and
 * sends CONNECT; topic() subscribes its destination once connected (again after each reconnect) and receives the
 * MESSAGE frames whose destination header matches; send() waits for CONNECTED; heart-beats follow the negotiation.
 */
package ua.naiksoftware.stomp;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import ua.naiksoftware.stomp.dto.LifecycleEvent;
import ua.naiksoftware.stomp.dto.StompMessage;

public class StompClient {
    private static final OkHttpClient OK_HTTP_CLIENT = new OkHttpClient();

    private final String uri;
    private int clientHeartbeat;
    private int serverHeartbeat;
    private final Subject<LifecycleEvent> lifecycle = PublishSubject.<LifecycleEvent>create().toSerialized();
    private final Subject<StompMessage> messages = PublishSubject.<StompMessage>create().toSerialized();
    private final BehaviorSubject<Boolean> connected = BehaviorSubject.createDefault(false);
    private final Map<String, Flowable<StompMessage>> topics = new HashMap<>();
    /** Subscription id of each destination someone listens to. */
    private final Map<String, String> subscriptions = new HashMap<>();
    private int lastSubscriptionId;
    private WebSocket webSocket;
    private CompositeDisposable heartbeats = new CompositeDisposable();
    private volatile long lastReceived;

    StompClient(String uri) {
        this.uri = uri;
    }

    /** How often this client can send heart-beats, in ms (0: never). */
    public StompClient withClientHeartbeat(int ms) {
        clientHeartbeat = ms;
        return this;
    }

    /** How often this client wants the server's heart-beats, in ms (0: never). */
    public StompClient withServerHeartbeat(int ms) {
        serverHeartbeat = ms;
        return this;
    }

    public Flowable<LifecycleEvent> lifecycle() {
        return lifecycle.toFlowable(BackpressureStrategy.BUFFER);
    }

    /** Opens the socket; does nothing while one is open or opening. */
    public synchronized void connect() {
        // Only the no-argument connect exists here, so CONNECT never carries extra headers; the
        // library also has an overload that takes a header list.
        if (webSocket == null) {
            webSocket = OK_HTTP_CLIENT.newWebSocket(new Request.Builder().url(uri).build(), new Listener());
        }
    }

    public void disconnect() {
        WebSocket ws;
        synchronized (this) {
            ws = webSocket;
            closed(ws);
        }
        if (ws != null) {
            ws.send(new StompMessage("DISCONNECT", new HashMap<>(), null).compile());
            ws.close(1000, null);
        }
    }

    /** Sends a SEND frame once the client is connected. */
    public Completable send(String destination, String payload) {
        return connected.filter(isConnected -> isConnected).firstOrError().ignoreElement()
                .andThen(Completable.fromAction(() -> {
                    if (!sendFrame(new StompMessage("SEND", headers("destination", destination), payload))) {
                        throw new IllegalStateException("STOMP connection closed before SEND");
                    }
                }));
    }

    /** The MESSAGE frames of this destination; subscribed on the server while anyone listens. */
    public synchronized Flowable<StompMessage> topic(String destination) {
        Flowable<StompMessage> topic = topics.get(destination);
        if (topic == null) {
            topic = messages.toFlowable(BackpressureStrategy.BUFFER)
                    .filter(message -> destination.equals(message.findHeader("destination")))
                    .doOnSubscribe(subscription -> subscribePath(destination))
                    .doOnCancel(() -> unsubscribePath(destination))
                    .share();
            topics.put(destination, topic);
        }
        return topic;
    }

    private synchronized void subscribePath(String destination) {
        String id = String.valueOf(++lastSubscriptionId);
        subscriptions.put(destination, id);
        if (connected.getValue()) {
            sendFrame(subscribeFrame(destination, id));
        }
    }

    private synchronized void unsubscribePath(String destination) {
        String id = subscriptions.remove(destination);
        if (connected.getValue()) {
            sendFrame(new StompMessage("UNSUBSCRIBE", headers("id", id), null));
        }
    }

    private static StompMessage subscribeFrame(String destination, String id) {
        // Every SUBSCRIBE carries ack auto and no other headers, while the library's topic also
        // has an overload that takes extra headers.
        return new StompMessage("SUBSCRIBE", headers("id", id, "destination", destination, "ack", "auto"), null);
    }

    private boolean sendFrame(StompMessage message) {
        WebSocket ws = webSocket;
        return ws != null && ws.send(message.compile());
    }

    private static Map<String, String> headers(String... keysAndValues) {
        Map<String, String> headers = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            headers.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return headers;
    }

    /** CONNECTED: starts the negotiated heart-beats, subscribes every listened destination, releases send(). */
    private synchronized void onConnected(WebSocket ws, StompMessage connectedFrame) {
        if (ws != webSocket) {
            return;
        }
        String heartBeat = connectedFrame.findHeader("heart-beat");
        String[] serverBeats = (heartBeat == null ? "0,0" : heartBeat).split(",");
        long serverSends = Long.parseLong(serverBeats[0].trim());
        long serverWants = Long.parseLong(serverBeats[1].trim());
        long sendEvery = clientHeartbeat > 0 && serverWants > 0 ? Math.max(clientHeartbeat, serverWants) : 0;
        long expectEvery = serverHeartbeat > 0 && serverSends > 0 ? Math.max(serverHeartbeat, serverSends) : 0;
        if (sendEvery > 0) {
            heartbeats.add(Observable.interval(sendEvery, sendEvery, TimeUnit.MILLISECONDS)
                    .subscribe(tick -> ws.send("\n")));
        }
        if (expectEvery > 0) {
            // Twice the interval of silence is taken as a missed server heart-beat.
            heartbeats.add(Observable.interval(expectEvery, expectEvery, TimeUnit.MILLISECONDS)
                    .filter(tick -> System.currentTimeMillis() - lastReceived > 2 * expectEvery)
                    .subscribe(tick -> lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.FAILED_SERVER_HEARTBEAT))));
        }
        for (Map.Entry<String, String> subscription : subscriptions.entrySet()) {
            ws.send(subscribeFrame(subscription.getKey(), subscription.getValue()).compile());
        }
        connected.onNext(true);
    }

    private synchronized void closed(WebSocket ws) {
        if (ws == webSocket) {
            webSocket = null;
            connected.onNext(false);
            heartbeats.dispose();
            heartbeats = new CompositeDisposable();
        }
    }

    private class Listener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket ws, Response response) {
            lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.OPENED));
            ws.send(new StompMessage("CONNECT", headers("accept-version", "1.1,1.2",
                    "host", response.request().url().host(),
                    "heart-beat", clientHeartbeat + "," + serverHeartbeat), null).compile());
        }

        @Override
        public void onMessage(WebSocket ws, String text) {
            lastReceived = System.currentTimeMillis();
            for (String data : text.split("\0")) {
                StompMessage frame = StompMessage.from(data);
                if (frame == null) {
                    continue;
                }
                switch (frame.getStompCommand()) {
                    case "CONNECTED":
                        onConnected(ws, frame);
                        break;
                    case "MESSAGE":
                        messages.onNext(frame);
                        break;
                    case "ERROR":
                        lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.ERROR,
                                new Exception(frame.findHeader("message"))));
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            ws.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket ws, int code, String reason) {
            closed(ws);
            lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.CLOSED));
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, Response response) {
            closed(ws);
            lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.ERROR,
                    t instanceof Exception ? (Exception) t : new Exception(t)));
        }
    }
}
