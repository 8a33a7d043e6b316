package backend;

import com.miui.mimobile.utils.MmSettings;
import com.miui.virtualsim.utils.UserPreferenceManager;

import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/**
 * Starts the back-end stand-in for a test and points the app at it as a tester's phone is pointed at a
 * staging server: an internal build with the staging switch on, and the debug screen's base and bill URLs.
 * The hosts the code fixes are named to this machine by the JVM's hosts file (pom.xml).
 */
public final class Backend {
    private Backend() {
    }

    public static BackendServer start() throws Exception {
        BackendServer server = new BackendServer(new File("stubs/backend"))
                .start(new File("target/backend.p12"), "backend".toCharArray());
        ShadowBuild.setVersionIncremental("V1.0.0-internal");
        MmSettings.setStaging(true);
        UserPreferenceManager.saveBaseUrl(server.url());
        UserPreferenceManager.saveBillUrl(server.url());
        return server;
    }

    /**
     * Stops the server once the test's last requests have come back, and lets the answers of any cut short
     * reach the main thread while the test still runs, so that none lands in the next test.
     */
    public static void stop(BackendServer server) throws InterruptedException {
        settle();
        server.stop();
        settle();
    }

    /** Lets the requests in flight come back and their answers reach the main thread. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper();
        }
    }
}
