package com.miui.flow;

import static com.miui.flow.XFHomeAgainstServerTest.await;
import static com.miui.flow.XFHomeAgainstServerTest.awaitFragment;
import static com.miui.flow.XFHomeAgainstServerTest.openHome;
import static com.miui.flow.XFHomeAgainstServerTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.miui.flow.main.XFMainActivityNew;
import com.miui.flow.pay.XFChargeActivity;
import com.miui.flow.pay.XFJSInterfaceImpl;
import com.miui.flow.pay.XFPayH5Activity;
import com.miui.flow.product.XFProductListFragment;
import com.miui.virtualsim.R;
import com.miui.virtualsim.utils.NetworkUtils2;

import backend.Backend;
import backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XFOrderAgainstServerTest {
    private BackendServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void orderedPackageIsKeptUnpaidAndItsRechargeStaysUnpaid() throws Exception {
        server = Backend.start();
        NetworkUtils2.setProtocolAgreed(true);
        signIn("20002");

        // A new account holds nothing: the home lists the products, and the first is ordered.
        XFMainActivityNew home = openHome();
        await(() -> home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof XFProductListFragment);
        home.findViewById(R.id.btnAction).performClick();
        await(() -> shadowOf(home).peekNextStartedActivity() != null);

        // Back on the home, the server's account now holds the order, not paid: no balance.
        XFMainActivityNew homeAgain = Robolectric.buildActivity(XFMainActivityNew.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        awaitFragment(homeAgain);
        TextView balance = homeAgain.findViewById(R.id.tvBalance);
        assertEquals("0" + homeAgain.getString(R.string.xf_money_unit), balance.getText().toString());

        // Turning on a SIM that was never paid for leads to the recharge page of its sub account.
        homeAgain.findViewById(R.id.btnAction).performClick();
        Intent charge = shadowOf(homeAgain).getNextStartedActivity();
        assertEquals(XFChargeActivity.class.getName(), charge.getComponent().getClassName());
        String subMmId = charge.getStringExtra(XFConstant.Intent.subMmIdExtra);
        XFChargeActivity chargePage = Robolectric.buildActivity(XFChargeActivity.class, charge).setup().get();
        WebView page = chargePage.findViewById(R.id.webView);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.matches("https://[a-z.]+/charge/chargeFrontEnd\\?subMmId=" + subMmId));

        // The page pays 10 yuan through the app's bridge: the server opens the charge and the app
        // shows its cashier; back from the cashier, the server acknowledges the charge as not paid.
        XFJSInterfaceImpl bridge = (XFJSInterfaceImpl) shadowOf(page).getJavascriptInterface("AppClient");
        bridge.pay(subMmId, 10, "10 yuan", "");
        await(() -> shadowOf(chargePage).peekNextStartedActivity() != null);
        Intent cashier = shadowOf(chargePage).getNextStartedActivity();
        assertEquals(XFPayH5Activity.class.getName(), cashier.getComponent().getClassName());
        shadowOf(chargePage).receiveResult(cashier, Activity.RESULT_OK, null);
        await(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:AppCallback.onPayResult"));
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains("not paid"));
    }
}
