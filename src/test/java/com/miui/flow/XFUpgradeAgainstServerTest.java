package com.miui.flow;

import static com.miui.flow.XFHomeAgainstServerTest.await;
import static com.miui.flow.XFHomeAgainstServerTest.awaitFragment;
import static com.miui.flow.XFHomeAgainstServerTest.online;
import static com.miui.flow.XFHomeAgainstServerTest.openHome;
import static com.miui.flow.XFHomeAgainstServerTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.miui.flow.account.XFAccountMgr;
import com.miui.flow.upgrade.XFUpgradeActivity;
import com.miui.virtualsim.R;
import com.miui.virtualsim.utils.NetworkUtils2;
import com.mobile.businesshall.Views;

import backend.Backend;
import backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XFUpgradeAgainstServerTest {
    private BackendServer server;

    @After
    public void stop() {
        server.stop();
    }

    /** Account 10001's Day Pass (sub account 700011) upgrades to the Month Pass (flow.json). */
    @Test
    public void upgradeOrdersTheNewPackage() throws Exception {
        server = Backend.start();
        NetworkUtils2.setProtocolAgreed(true);
        signIn("10001");
        online();
        awaitFragment(openHome());

        Intent intent = new Intent().putExtra(XFConstant.Intent.subMmIdExtra, "700011");
        XFUpgradeActivity upgrade = Robolectric.buildActivity(XFUpgradeActivity.class, intent).setup().get();
        Button button = upgrade.findViewById(R.id.btnUpgrade);
        await(() -> "Upgrade now".contentEquals(button.getText()));
        button.performClick();
        // The notice's button counts down five seconds before it takes the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ShadowDialog.getLatestDialog().findViewById(R.id.tvUpgrade).performClick();

        await(() -> XFAccountMgr.getInstance().findSubInfo(XFAccountMgr.typeProduct, "xf-month") != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tvMsg) != null);
        List<String> result = Views.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(result.toString(), result.contains("The Month Pass is ordered"));
        assertEquals(2, XFAccountMgr.getInstance().getAccountInfo().getSubInfos().size());
    }
}
