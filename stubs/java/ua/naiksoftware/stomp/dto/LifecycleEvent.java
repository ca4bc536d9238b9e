/*
 * Stand-in for ua.naiksoftware.stomp.dto.LifecycleEvent (StompProtocolAndroid): what happened to a StompClient's
 * connection, as StompClient.lifecycle() emits it.
 */
package ua.naiksoftware.stomp.dto;

public class LifecycleEvent {
    public enum Type {
        OPENED, CLOSED, ERROR, FAILED_SERVER_HEARTBEAT
    }

    private final Type type;
    private final Exception exception;

    public LifecycleEvent(Type type) {
        this(type, null);
    }

    public LifecycleEvent(Type type, Exception exception) {
        this.type = type;
        this.exception = exception;
    }

    public Type getType() {
        return type;
    }

    public Exception getException() {
        return exception;
    }
}
