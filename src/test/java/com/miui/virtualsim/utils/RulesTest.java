/*
 * Robolectric tests of CommonUtil's traffic-size formatting and abroad check,
 * VirtualSimNetworkHelper's choice of the current MCC, and NetworkUtils2's match of a flow package
 * id. formatRemainTrafficSize takes kilobytes and returns a number and unit pair, while
 * formatTrafficSizeToString takes bytes and returns a single string. The MCC test builds its state
 * step by step: each network operator value and system property override stays in place for the
 * checks that follow it, so the order of its statements matters.
 */
package com.miui.virtualsim.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.telephony.TelephonyManager;
import android.util.Pair;

import com.miui.flow.util.XFPreferenceUtil;
import com.miui.virtualsim.service.VirtualSimNetworkHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void trafficSizesAreShownInTheLargestUnit() {
        // The input is in KB: 1572864 / 1024 / 1024 = 1.5, which gives GB; 2048 / 1024 = 2.0,
        // which gives MB; 500 is under 1024, so it stays in KB. The pair form always shows one
        // decimal, as in "1.0".
        assertEquals(Pair.create("1.5", "GB"), CommonUtil.formatRemainTrafficSize(1572864));
        assertEquals(Pair.create("1.0", "GB"), CommonUtil.formatRemainTrafficSize(1048576));
        assertEquals(Pair.create("2.0", "MB"), CommonUtil.formatRemainTrafficSize(2048));
        assertEquals(Pair.create("500.0", "KB"), CommonUtil.formatRemainTrafficSize(500));
        // From bytes: divided by 1024 first.
        assertEquals("1.5GB", CommonUtil.formatTrafficSizeToString(1610612736L));
        // 1310720 bytes / 1024 = 1280 KB, and 1280 / 1024 = 1.25 MB; the expected string has no
        // space before the unit.
        assertEquals("1.25MB", CommonUtil.formatTrafficSizeToString(1310720L));
        // 512 bytes is half a kilobyte, so the string stays in KB with a value below 1.
        assertEquals("0.5KB", CommonUtil.formatTrafficSizeToString(512L));
    }

    @Test
    public void currentMccComesFromTheNetworkThenLimitedServiceThenTheLastOne() {
        Application app = RuntimeEnvironment.getApplication();
        // READ_PHONE_STATE is granted so that the code under test may read the network operator
        // from the shadow TelephonyManager.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        // An empty MCC string and 460 are both expected to count as not abroad.
        assertFalse(CommonUtil.isAboard(""));
        assertFalse(CommonUtil.isAboard("460"));

        // The operator 44010 starts with the MCC 440, which isAboard() treats as abroad.
        telephony.setNetworkOperator("44010");
        assertTrue(CommonUtil.isAboard());
        // With the operator changed to 00001, getCurrentMcc still answers 440, the MCC seen in the
        // previous step.
        telephony.setNetworkOperator("00001");
        assertEquals("440", VirtualSimNetworkHelper.getInstance().getCurrentMcc());

        // A two-digit limited-service MCC of "46" is not used; the answer stays 440.
        ShadowSystemProperties.override("ril.limit_service_mcc", "46");
        assertEquals("440", VirtualSimNetworkHelper.getInstance().getCurrentMcc());
        ShadowSystemProperties.override("ril.limit_service_mcc", "460");
        // Once the limited-service MCC is 460, isAboard() reads it and the phone counts as at
        // home.
        assertFalse(CommonUtil.isAboard());
        ShadowSystemProperties.override("ril.limit_service_mnc", "31026x");
        // A limited-service MNC that ends in a letter leaves the limited-service MCC 460 as the
        // answer.
        assertEquals("460", VirtualSimNetworkHelper.getInstance().getCurrentMcc());
        ShadowSystemProperties.override("ril.limit_service_mnc", "50502");
        // A numeric five-digit limited-service MNC changes the answer, and the expected MCC is
        // 502.
        assertEquals("502", VirtualSimNetworkHelper.getInstance().getCurrentMcc());
    }

    /** An order is the Mi SIM's only under the XF account's own id, not under an id that holds its digits. */
    @Test
    public void onlyTheXFAccountsOwnIdMarksAnOrderAsTheMiSims() {
        XFPreferenceUtil.putFlowMmId(70001);
        assertTrue(NetworkUtils2.isFlowPackage(70001));
        assertFalse(NetworkUtils2.isFlowPackage(170001));
    }
}
