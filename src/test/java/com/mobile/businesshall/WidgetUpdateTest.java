/*
 * Robolectric tests for the home-screen widget update path; setUp starts the hall process before
 * each test. The update helper places a widget through the shadow AppWidgetManager, accepts the
 * privacy terms and inserts a card in slot 0. It then sends the provider an APPWIDGET_UPDATE
 * broadcast for that widget id, drains the main looper and returns the view the widget now shows.
 * The second test wipes WidgetRegistry's in-memory state and checks the last broadcast sent after
 * a SIM state change.
 */
package com.mobile.businesshall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mobile.businesshall.appwidget.AppWidgetBroadcastReceiver;
import com.mobile.businesshall.appwidget.model.WidgetEntry;
import com.mobile.businesshall.appwidget.provider.TrafficInfoWidgetProvider;
import com.mobile.businesshall.appwidget.registry.WidgetRegistry;
import com.mobile.businesshall.utils.NetworkConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Map;

/** A home-screen widget draws the card in the phone when the launcher asks it to update. */
@RunWith(RobolectricTestRunner.class)
public class WidgetUpdateTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        HallProcess.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** The widget is placed before the user agreed to the hall's terms, so it starts empty. */
    private View update(Class<? extends AppWidgetProvider> provider, int layout) {
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(provider, layout);
        NetworkConfig.setPrivacyAccepted(true);
        new Sims().insert(0, "460011234567890", "46001", "China Unicom", "+8613800138000");
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setClass(app, provider).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        // Delivery of the broadcast is queued on the main looper, so the looper must be idled
        // before the widget's view is read.
        ShadowLooper.idleMainLooper();
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
    }

    @Test
    public void trafficWidgetShowsTheCardInSlotOne() {
        View view = update(TrafficInfoWidgetProvider.class, R.layout.widget_layout_traffic);
        // The card inserted in slot 0 is expected to be labelled with the number 1 through the
        // widget_sim_num string.
        assertEquals(app.getString(R.string.widget_sim_num, 1), ((TextView) view.findViewById(R.id.sim_slot_id)).getText().toString());
    }

    /** After the process restarts, a SIM change still updates the widgets placed before it. */
    @Test
    public void simChangeAfterARestartUpdatesTheWidgetsPlacedBefore() throws Exception {
        WidgetRegistry.register(app, new WidgetEntry(7, TrafficInfoWidgetProvider.class.getName()));
        // Setting the private static field loaded to false and emptying widgets imitates a fresh
        // process, so the receiver must find entry 7 again without the in-memory map.
        Field loaded = WidgetRegistry.class.getDeclaredField("loaded");
        loaded.setAccessible(true);
        loaded.set(null, false);
        Field widgets = WidgetRegistry.class.getDeclaredField("widgets");
        widgets.setAccessible(true);
        ((Map<?, ?>) widgets.get(null)).clear();

        new AppWidgetBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_SIM_STATE_CHANGED));
        // Takes the last broadcast the application sent, which must be the update aimed at the
        // registered provider for widget id 7.
        Intent update = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(TrafficInfoWidgetProvider.class.getName(), update.getComponent().getClassName());
        assertEquals(7, update.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)[0]);
    }
}
