/*
 * Stand-in for ua.naiksoftware.stomp.Stomp (StompProtocolAndroid, not served by the package registry): the factory
 * the live screens call for a STOMP client over OkHttp's WebSocket.
 */
package ua.naiksoftware.stomp;

public class Stomp {
    public enum ConnectionProvider {
        OKHTTP
    }

    public static StompClient over(ConnectionProvider connectionProvider, String uri) {
        return new StompClient(uri);
    }
}
