/*
 * Sends one POST through CustomRequestMgr.sendRequest to an in-process HttpServer on a free local
 * port and checks both ends. The handler records the request body and answers with a fixed JSON
 * reply. The test then waits on the main looper until the success callback holds that reply with
 * its fields intact, or the error callback fires.
 */
package com.miui.virtualsim.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Request;
import com.miui.virtualsim.utils.NetworkUtils2;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CustomRequestMgrTest {
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void requestReachesTheServerAndTheReplyIsParsed() throws Exception {
        AtomicReference<String> seenBody = new AtomicReference<>();
        // Port 0 lets the system pick a free port, which getAddress reads back when the URL is
        // built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/account/query", exchange -> {
            seenBody.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] reply = "{\"errCode\":0,\"data\":{\"balance\":1234}}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        // Consent comes first; without it the request is refused with code 3 before anything is
        // sent, as PassPortStackTest shows.
        NetworkUtils2.setProtocolAgreed(true);

        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/account/query";
        AtomicReference<JSONObject> reply = new AtomicReference<>();
        AtomicReference<String> error = new AtomicReference<>();
        // The last argument supplies the form parameters, which the assertion at the end expects
        // in the body as accountId=acc-1.
        CustomRequestMgr.sendRequest(Request.Method.POST, url, false, reply::set,
                (code, message, data) -> error.set(code + " " + message),
                () -> Collections.singletonMap("accountId", "acc-1"));

        // Volley delivers results on the main looper, so the loop idles it every 20 ms until
        // either callback has run or 10 seconds pass.
        long deadline = System.currentTimeMillis() + 10000;
        while (reply.get() == null && error.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(null, error.get());
        assertEquals(0, reply.get().getInt("errCode"));
        assertEquals(1234, reply.get().getJSONObject("data").getInt("balance"));
        // The recorded body doubles as the failure message, so a mismatch shows what was actually
        // sent.
        assertTrue(seenBody.get(), seenBody.get().contains("accountId=acc-1"));
    }
}
