package backend;

import com.miui.mimobile.utils.MmSettings;
import com.miui.virtualsim.utils.UserPreferenceManager;

import org.robolectric.shadows.ShadowBuild;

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
}
