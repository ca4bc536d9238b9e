/*
 * Connects to a WebSocket server and only logs each lifecycle callback and each text message under
 * one tag; on an error it closes the connection before logging.
 */
package com.zalvarel.service;

import android.util.Log;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class JWebSocketClient extends WebSocketClient {

  public JWebSocketClient(URI serverUri) {
    super(serverUri);
  }

  @Override
  public void onOpen(ServerHandshake handshakedata) {
    Log.e("huanguang", "onOpen");
  }

  @Override
  public void onMessage(String message) {
    Log.e("huanguang", message);
  }

  @Override
  public void onClose(int code, String reason, boolean remote) {
    Log.e("huanguang", "onClose");
  }

  @Override
  public void onError(Exception ex) {
    close();
    Log.e("huanguang", "onError");
  }
}
