/*
 * Checks that the hall shortcut is pinned only when the shadow ShortcutManager reports pin
 * support. A repeated request must still leave a single pinned shortcut. That shortcut must open
 * the router activity and carry the app name as its label.
 */
package com.miui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ShortcutManager;

import com.miui.common.utils.ShortcutUtils;
import com.miui.virtualsim.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void hallShortcutIsPinnedOnceAndOnlyWhereTheLauncherCanPin() {
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        shadowOf(manager).setIsRequestPinShortcutSupported(false);
        // With pinning unsupported, creating returns false and no shortcut is found afterwards.
        assertFalse(ShortcutUtils.createMiHallShortcut(context));
        assertFalse(ShortcutUtils.hasShortcut(context, R.drawable.bh_ic_app, ShortcutUtils.SHORTCUT_ID_BH));

        shadowOf(manager).setIsRequestPinShortcutSupported(true);
        assertTrue(ShortcutUtils.createMiHallShortcut(context));
        // A second call still returns true, yet the pinned count below stays at one.
        assertTrue(ShortcutUtils.createMiHallShortcut(context));
        assertTrue(ShortcutUtils.hasShortcut(context, R.drawable.bh_ic_app, ShortcutUtils.SHORTCUT_ID_BH));
        assertEquals(1, manager.getPinnedShortcuts().size());
        // The pinned shortcut's intent must name the business router activity by class name.
        assertEquals("com.miui.businesshall.BusinessRouterActivity",
                manager.getPinnedShortcuts().get(0).getIntent().getComponent().getClassName());
    }

    @Test
    public void pinnedHallShortcutIsLabelledWithTheAppName() {
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        shadowOf(manager).setIsRequestPinShortcutSupported(true);
        assertTrue(ShortcutUtils.createMiHallShortcut(context));
        assertEquals(context.getString(R.string.bh_app_name), manager.getPinnedShortcuts().get(0).getShortLabel().toString());
    }
}
