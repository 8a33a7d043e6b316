/*
 * Checks EventRequestMgr against the local Backend server through a registered subscriber. Its
 * onEvent stores each event's error code under the event's request id. The id looked up is the
 * hashCode of the path or constant passed to post or get, and answers arrive by draining the main
 * looper. The subscriber is registered before and unregistered after each test, alongside the
 * server's start and stop.
 */
package com.miui.virtualsim.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.Backend;
import backend.BackendServer;

import com.miui.virtualsim.utils.AppConstants;
import com.miui.virtualsim.utils.NetworkUtils2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** How the store's requests meet the server: what goes out, and the codes the subscribers get back. */
@RunWith(RobolectricTestRunner.class)
public class EventRequestMgrTest {
    private BackendServer server;
    private final Subscriber subscriber = new Subscriber();

    public static class Subscriber {
        /**
         * Keyed by request id, so a later event with the same id overwrites the earlier code.
         */
        final Map<Integer, Integer> codes = new HashMap<>();

        public void onEvent(EventRequestMgr.RequestEvent event) {
            codes.put(event.getRequestId(), event.getErrCode());
        }
    }

    @Before
    public void startServer() throws Exception {
        server = Backend.start();
        EventRequestMgr.register(subscriber);
    }

    @After
    public void stopServer() throws InterruptedException {
        EventRequestMgr.unregister(subscriber);
        Backend.stop(server);
    }

    @Test
    public void serverCodesReachSubscribersAndNothingGoesOutBeforeConsent() throws Exception {
        String unknownPath = AppConstants.BASE_URL + "/no/such/path";
        NetworkUtils2.setProtocolAgreed(false);
        EventRequestMgr.post(AppConstants.REQ_SEARCH, () -> Map.of("searchField", "japan"));
        // Without consent, code 3 is already present when post returns, with no looper idle, and
        // the server saw no call; remove also clears the entry so the wait below counts only the
        // two new answers.
        assertEquals(Integer.valueOf(3), subscriber.codes.remove(AppConstants.REQ_SEARCH.hashCode()));
        assertTrue(server.calls().isEmpty());

        NetworkUtils2.setProtocolAgreed(true);
        // The server's "parameter missing" code reaches the caller; any body counts as an answer,
        // and one without errCode is reported as -1.
        EventRequestMgr.post(AppConstants.REQ_SEARCH, null);
        EventRequestMgr.get(unknownPath, null);
        long deadline = System.currentTimeMillis() + 15000;
        // Waits until both requests have reported or 15 seconds pass, idling the main looper so
        // their responses are delivered.
        while (subscriber.codes.size() < 2 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(Integer.valueOf(101), subscriber.codes.get(AppConstants.REQ_SEARCH.hashCode()));
        assertEquals(Integer.valueOf(-1), subscriber.codes.get(unknownPath.hashCode()));
        // The first recorded call is taken as the search; the assertions expect its parameters to
        // carry isSecureRequest false and appVersionCode 303.
        BackendServer.Call search = server.calls().get(0);
        assertEquals("false", search.param("isSecureRequest"));
        assertEquals("303", search.param("appVersionCode"));
    }
}
