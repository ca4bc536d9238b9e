/*
 * Stand-in backend (stubs/server): how the REST side of the stand-in server reaches the clients that
 * listen on its sockets (the live chat's STOMP topics and the call-signalling socket).
 */
package com.zalvarel.stubserver;

public interface Broadcaster {
    /** Sends a STOMP MESSAGE with this body to every subscriber of the destination. */
    void publish(String destination, String payload);

    /** Sends one text message to the call-signalling sockets of the user with this code. */
    void pushToUser(String userCode, String json);
}
