/*
 * Builds a fake SIM setup for Robolectric tests: the constructor makes the shadow TelephonyManager
 * report two slots, and each insert call adds one card. Each insert creates a TelephonyManager
 * bound to the card's own subscription id and fills its shadow with the IMSI, operator and number.
 * It then appends a SubscriptionInfo to a shared list and hands the whole list to the shadow
 * SubscriptionManager. Calls can be chained because insert returns the same object.
 */
package com.mobile.businesshall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

/** Cards in the phone's slots, set on Android's own telephony services, which the ROM's stand-in reads. */
public final class Sims {
    /**
     * Passed whole on every insert, so the subscription manager sees every card inserted through
     * this object, not just the latest one.
     */
    private final List<SubscriptionInfo> active = new ArrayList<>();

    public Sims() {
        shadowOf(telephony()).setPhoneCount(2);
    }

    /** A card in the slot from the operator (MCC+MNC) with the given number. */
    public Sims insert(int slot, String imsi, String operator, String operatorName, String number) {
        // Subscription ids are the slot plus one: slot 0 gets id 1 and slot 1 gets id 2. Inserting
        // into the same slot twice adds a second SubscriptionInfo with the same id.
        int subId = slot + 1;
        // Built by reflection with the (Context, int) constructor so that this manager is tied to
        // the card's subscription id.
        TelephonyManager card = ReflectionHelpers.callConstructor(TelephonyManager.class,
                ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()), ClassParameter.from(int.class, subId));
        shadowOf(telephony()).setTelephonyManagerForSubscriptionId(subId, card);
        shadowOf(card).setSubscriberId(imsi);
        shadowOf(card).setSimOperator(operator);
        shadowOf(card).setSimOperatorName(operatorName);
        shadowOf(card).setLine1Number(number);
        active.add(SubscriptionInfoBuilder.newBuilder().setId(subId).setSimSlotIndex(slot)
                .setMcc(operator.substring(0, 3)).setMnc(operator.substring(3)).buildSubscriptionInfo());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(active);
        return this;
    }

    private static TelephonyManager telephony() {
        return RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
    }
}
