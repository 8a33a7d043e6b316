import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import backend.Backend;
import backend.BackendServer;

/**
 * Starts the app as the phone's launcher does and prints what it shows:
 * {@code mvn -q test -Dtest=LaunchApp}. Like {@code am start}, it takes an activity
 * ({@code -Dactivity=}), an action ({@code -Daction=}), a data URI ({@code -Ddata=}) and string
 * extras ({@code -Dextra.NAME=VALUE}). With {@code -Dbackend=true} it first starts the back-end stand-in and
 * points the app at it; {@code -Dclick=ID} taps the view with that id on each screen shown, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        BackendServer server = Boolean.getBoolean("backend") ? Backend.start() : null;
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // As Android does before a process's first component runs, the providers the manifest
        // declares for the main process are created.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : info.providers) {
            if (app.getPackageName().equals(provider.processName)) {
                @SuppressWarnings("unchecked")
                Class<ContentProvider> providerClass = (Class<ContentProvider>) Class.forName(provider.name);
                Robolectric.buildContentProvider(providerClass).create(provider);
            }
        }

        Intent intent = new Intent(System.getProperty("action", Intent.ACTION_MAIN));
        if (System.getProperty("data") != null) {
            intent.setData(Uri.parse(System.getProperty("data")));
        }
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("extra.")) {
                intent.putExtra(name.substring("extra.".length()), System.getProperty(name));
            }
        }
        String activity = System.getProperty("activity");
        if (activity == null) {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
            activity = found.get(0).activityInfo.name;
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        intent.setClassName(app, activity);

        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(activity);
        Activity started = Robolectric.buildActivity(cls, intent).setup().get();
        settle(server);
        System.out.println("Activity: " + started.getClass().getName());
        print(started.getWindow().getDecorView(), "");
        click(started, server);
        // An activity that finishes at once and starts another one of the app (a router, a
        // consent gate) hands the screen on: the system then shows that one.
        Intent next = shadowOf(started).getNextStartedActivity();
        for (int i = 0; i < 5 && started.isFinishing() && next != null && next.getComponent() != null
                && app.getPackageName().equals(next.getComponent().getPackageName()); i++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> nextClass = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            started = Robolectric.buildActivity(nextClass, next).setup().get();
            settle(server);
            System.out.println("Then: " + started.getClass().getName());
            print(started.getWindow().getDecorView(), "");
            click(started, server);
            next = shadowOf(started).getNextStartedActivity();
        }
        if (server != null) {
            server.stop();
        }
    }

    /** Runs the main looper; with the back end on, long enough for the screen's requests to be answered. */
    private static void settle(BackendServer server) throws InterruptedException {
        for (int i = 0; i < (server == null ? 1 : 20); i++) {
            ShadowLooper.idleMainLooper();
            if (server != null) {
                Thread.sleep(150);
            }
        }
    }

    private static void click(Activity screen, BackendServer server) throws InterruptedException {
        String name = System.getProperty("click");
        int id = name == null ? 0 : screen.getResources().getIdentifier(name, "id", screen.getPackageName());
        View view = id == 0 ? null : screen.findViewById(id);
        if (view != null) {
            System.out.println("Click: #" + name);
            view.performClick();
            settle(server);
        }
    }

    private static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view.getVisibility() != View.VISIBLE) {
            line.append(view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
