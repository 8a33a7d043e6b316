/*
 * Each test calls send(), which starts a fresh HttpServer answering one path with a chosen status
 * and body and records the Cookie header of every request. send() then posts to it through
 * CustomRequestMgr. Both callbacks write into errorCode: the success path stores the reply's
 * errCode, the error path the code it is handed. errorCode starts at -1 so await() can idle the
 * main looper until either callback has run or 10 seconds pass.
 */
package com.miui.virtualsim.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;

import com.android.volley.Request;
import com.miui.virtualsim.account.VirtualSimAccountManager;
import com.miui.virtualsim.utils.AppConstants;
import com.miui.virtualsim.utils.NetworkUtils2;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * How the app's request code meets a server's refusals: what reaches the server and which code the caller gets.
 */
@RunWith(RobolectricTestRunner.class)
public class PassPortStackTest {
    /**
     * A copy-on-write list, since the server's handler thread adds to it while the test thread
     * reads it.
     */
    private final List<String> cookies = new CopyOnWriteArrayList<>();
    private HttpServer server;
    /**
     * -1 means no callback yet; a success reply without errCode would store 0, the optInt default.
     */
    private int errorCode = -1;

    @After
    public void stopServer() {
        // Every test calls send, so server is always set by the time this runs.
        server.stop(0);
    }

    @Test
    public void nothingLeavesBeforeTheUserAgreesToTheProtocol() throws Exception {
        NetworkUtils2.setProtocolAgreed(false);
        send(200, "{\"errCode\":0}", false);
        // No await is needed: without consent the error code is set during sendRequest itself, and
        // the server recorded no request.
        assertEquals(3, errorCode);
        assertTrue(cookies.isEmpty());
    }

    @Test
    public void anAnswerThatIsNoJsonReachesTheCallerAsCode3() throws Exception {
        NetworkUtils2.setProtocolAgreed(true);
        send(200, "<html>busy</html>", false);
        await();
        assertEquals(3, errorCode);
        // Exactly one request reached the server, so the HTML reply was not retried within the
        // wait.
        assertEquals(1, cookies.size());
    }

    @Test
    public void anExpiredServiceTokenIsDroppedAndNotSentAgain() throws Exception {
        NetworkUtils2.setProtocolAgreed(true);
        // As in a new process: no service token is cached yet.
        VirtualSimAccountManager.getInstance().getRoamingAccount().clearAccountInfo();
        Account account = new Account("10001", "com.xiaomi");
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        shadowOf(accounts).addAccount(account);
        // The stored value joins the service token and security key with a comma; the cookie check
        // below expects the first part as serviceToken.
        accounts.setAuthToken(account, AppConstants.MIROAMING_ACCOUNT_TAG, "old-token,security-key");

        // With secure true the request carries the account's service token; the empty body makes
        // the server answer 401 with no content.
        send(401, "", true);
        await();
        assertEquals(3, errorCode);
        assertEquals(1, cookies.size());
        assertTrue(cookies.get(0), cookies.get(0).contains("serviceToken=old-token"));
        // After the 401 the token is gone from AccountManager, and the single recorded request
        // shows it was not sent again.
        assertNull(accounts.peekAuthToken(account, AppConstants.MIROAMING_ACCOUNT_TAG));
    }

    private void send(int status, String body, boolean secure) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/account/query", exchange -> {
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            cookies.add(cookie == null ? "" : cookie);
            byte[] reply = body.getBytes(StandardCharsets.UTF_8);
            // For HttpServer a length of -1 means no body follows, while 0 would mean a chunked
            // body of unknown length.
            exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/account/query";
        CustomRequestMgr.sendRequest(Request.Method.POST, url, secure, reply -> errorCode = reply.optInt("errCode"),
                (code, message, data) -> errorCode = code, null);
    }

    private void await() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (errorCode == -1 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
