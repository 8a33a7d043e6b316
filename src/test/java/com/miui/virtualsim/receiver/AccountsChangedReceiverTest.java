/*
 * Saves one purchased order to the database through PurchasedTrafficPackageDao and to the
 * in-memory PurchasedTrafficPackageList. It then calls AccountsChangedReceiver.onLogout directly
 * and checks that both stores are empty. Both are filled first, so a logout that cleared only one
 * of them would fail the test.
 */
package com.miui.virtualsim.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.dao.PurchasedTrafficPackageDao;
import com.miui.virtualsim.model.PurchasedTrafficPackageInfo;
import com.miui.virtualsim.model.PurchasedTrafficPackageList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AccountsChangedReceiverTest {

    @Test
    public void logoutClearsTheSavedPackages() {
        PurchasedTrafficPackageInfo order = new PurchasedTrafficPackageInfo();
        order.setSimInfoId(21L);
        order.setOrderId("order-21");
        order.setImsi("454001111111111");
        order.setAreaName("HK");
        ArrayList<PurchasedTrafficPackageInfo> orders = new ArrayList<>();
        orders.add(order);
        PurchasedTrafficPackageDao.saveAll(orders);
        PurchasedTrafficPackageList.setCurrentOrderList(orders);
        // Confirms the save landed, so the empty result after logout shows removal and not a save
        // that never happened.
        assertEquals(1, PurchasedTrafficPackageDao.queryAllPackages().size());

        AccountsChangedReceiver.onLogout(VirtualSimApp.getInstance());

        assertTrue(PurchasedTrafficPackageDao.queryAllPackages().isEmpty());
        assertTrue(PurchasedTrafficPackageList.getCurrentOrderList().isEmpty());
    }
}
