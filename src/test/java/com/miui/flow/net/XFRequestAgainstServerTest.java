/*
 * Runs the flow request manager against a local backend server that records every call. The test
 * signs in and sends requests to known URLs. It then compares the callback outcome with the
 * parameters the server saw. A final step takes the network away and checks that no request is
 * sent.
 */
package com.miui.flow.net;

import static com.miui.flow.XFAgainstServerTest.await;
import static com.miui.flow.XFAgainstServerTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import com.miui.flow.XFConstant;

import backend.Backend;
import backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class XFRequestAgainstServerTest {
    /**
     * The server is set by the test and stopped after each test by stop().
     */
    private BackendServer server;

    /**
     * The server is stopped after the test whether or not it passed, so its resources do not carry
     * over into later tests.
     */
    @After
    public void stop() throws InterruptedException {
        Backend.stop(server);
    }

    @Test
    public void requestsCarryTheAccountAndReportTheServersErrors() throws Exception {
        server = Backend.start();
        // After sign-in, account 10001 is the one that signed requests carry.
        signIn("10001");

        // A signed request carries the account and the device; the caller's parameters come last.
        assertEquals("ok", send(XFConstant.URL.productListV2Url, Map.of("mmId", "42")));
        // The server's last recorded call is the request just sent.
        Map<String, String> sent = server.calls().get(server.calls().size() - 1).params;
        assertEquals("10001", sent.get("accountId"));
        assertEquals("true", sent.get("isSecureRequest"));
        assertEquals("42", sent.get("mmId"));

        // The server's errCode and errMsg reach the caller; a body without errCode is 10001.
        assertEquals("1 no such sub account: 999", send(XFConstant.URL.subMmIdStatusUrl, Map.of("productId", "1001", "subMmId", "999")));
        assertEquals("1 no such product: null", send(XFConstant.URL.subMmIdStatusUrl, Map.of()));
        // An unknown path returns a body without errCode. The caller then gets code 10001 with an
        // empty message, which gives "10001 ".
        assertEquals("10001 ", send(XFConstant.URL.apiBaseUrl + "/no/such/path", Map.of()));

        // Offline, nothing is sent and the caller hears 10003 at once.
        int served = server.calls().size();
        // From here the connectivity shadow reports no active network.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Only the code is compared, since the offline message text is not fixed by this test.
        assertEquals("10003", send(XFConstant.URL.productListV2Url, Map.of()).split(" ")[0]);
        // An unchanged call count shows that the server never received the offline request.
        assertEquals(served, server.calls().size());
    }

    /**
     * Sends one request through XFRequestMgr and returns "ok" on success or "code message" on
     * error. The params argument is supplied lazily through a lambda. await blocks until one of
     * the callbacks has set the outcome.
     */
    private static String send(String url, Map<String, String> params) throws InterruptedException {
        AtomicReference<String> outcome = new AtomicReference<>();
        XFRequestMgr.request(1, url, true, response -> outcome.set("ok"),
                (errCode, errMsg) -> outcome.set(errCode + " " + errMsg), () -> params);
        await(() -> outcome.get() != null);
        return outcome.get();
    }
}
