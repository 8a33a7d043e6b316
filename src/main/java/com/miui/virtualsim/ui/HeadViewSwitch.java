/*
 * Builds the head view that matches an event code, from a single lazily created shared instance.
 * Code 100 gives a package view when the target is a PurchasedTrafficPackageInfo and a territory
 * help view otherwise. Code 200 gives a login view filled from the target, and 500 gives an error
 * view. Any other code gives a territory help view filled from the target.
 */
package com.miui.virtualsim.ui;

import android.app.Activity;

import com.miui.virtualsim.model.PurchasedTrafficPackageInfo;
import com.miui.virtualsim.view.DefualtErrorHeadView;
import com.miui.virtualsim.view.IHeadView;
import com.miui.virtualsim.view.LoginHeadView;
import com.miui.virtualsim.view.PackageHeadView;
import com.miui.virtualsim.view.TerritoryHelpHeadView;

public class HeadViewSwitch {

    /**
     * Volatile, so the double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    private static volatile HeadViewSwitch instance;

    public static HeadViewSwitch getInstance() {
        if (instance == null) {
            synchronized (HeadViewSwitch.class) {
                if (instance == null) {
                    instance = new HeadViewSwitch();
                }
            }
        }
        return instance;
    }

    public IHeadView getIHeadView(int event, Activity activity, Object targetO, String source) {
        if (event == 100) {
            if (targetO instanceof PurchasedTrafficPackageInfo) {
                return new PackageHeadView(activity, (PurchasedTrafficPackageInfo) targetO, source);
            } else {
                // Unlike the default branch, this help view is not given the target through
                // updateView.
                return new TerritoryHelpHeadView(activity);
            }
        } else if (event == 200) {
            LoginHeadView loginHeadView = new LoginHeadView(activity, source);
            loginHeadView.updateView(activity, targetO);
            return loginHeadView;
        } else if (event == 500) {
            if (targetO instanceof Integer) {
                return new DefualtErrorHeadView(activity, (Integer) targetO);
            }
            // Taken when the target is not an Integer, including when it is null.
            return new DefualtErrorHeadView(activity, 60);
        } else {
            TerritoryHelpHeadView territoryHelpHeadView = new TerritoryHelpHeadView(activity);
            territoryHelpHeadView.updateView(activity, targetO);
            return territoryHelpHeadView;
        }
    }
}
