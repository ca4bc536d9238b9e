/*
 * Checks that requests made through the shared ApiService carry the stored token as a bearer
 * Authorization header, and carry none when the stored token is empty. A local HTTP server records
 * each request's header and answers with a fixed success body, and the recorded headers are
 * compared in order.
 */
package com.zalvarel.net;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.zalvarel.util.MySpUtils;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RetrofitManagerTest {

    /** Calls that pass no token (live, label, chat) rest on the interceptor adding the stored one. */
    @Test
    public void storedTokenIsSentAsBearer() throws Exception {
        // Filled by the server's handler, one entry per request in arrival order; getFirst gives
        // null when the header is absent.
        List<String> seen = new ArrayList<>();
        // Port 0 lets the system pick a free port, which is read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen.add(exchange.getRequestHeaders().getFirst("Authorization"));
            byte[] body = "{\"result\":\"SUCCESS\"}".getBytes(UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // The whole URL is handed to getLiveRoom, so the call reaches this server whatever
            // base address the client holds.
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/live/service/getLiveRoom?id=1";
            ApiService api = RetrofitManager.getInstance().getApiServer();
            MySpUtils.setToken(RuntimeEnvironment.getApplication(), "");
            api.getLiveRoom(url).blockingFirst();
            MySpUtils.setToken(RuntimeEnvironment.getApplication(), "tok1");
            assertEquals("SUCCESS", api.getLiveRoom(url).blockingFirst().getResult());
            // blockingFirst waits for each reply, so both headers are recorded by now.
            assertEquals(Arrays.asList(null, "Bearer tok1"), seen);
        } finally {
            // Stopped in finally, so a failed assertion still frees the port.
            server.stop(0);
        }
    }
}
