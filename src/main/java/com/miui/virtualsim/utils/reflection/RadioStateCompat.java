/*
 * Reads and watches the radio state of each SIM slot by reaching into the phone objects held by
 * PhoneFactory through ReflectionUtils. Both the read path and the registration path choose a
 * branch from VersionManager checks. On the M branch the phone's active phone is fetched first and
 * its mCi field is read from that; on the other branch mCi is read straight off the phone. The
 * single instance is built lazily through Holder and captures the phone count once, and
 * registerRadioState loops over that fixed count.
 */
package com.miui.virtualsim.utils.reflection;

import android.os.Handler;
import android.util.Log;

import com.android.internal.telephony.CommandsInterface;
import com.android.internal.telephony.PhoneFactory;
import com.miui.virtualsim.service.ReceiveRadioStateService;
import com.miui.virtualsim.utils.VersionManager;

import miui.telephony.TelephonyManager;

public class RadioStateCompat {
    private static final String TAG = "VS-RadioStateCompat";
    /**
     * Read once in the constructor and never refreshed, so registerRadioState always loops over
     * the slot count seen at first use.
     */
    private int phoneCount;
    private RadioStateCompat() {
        phoneCount = TelephonyManager.getDefault().getPhoneCount();
    }

    public static RadioStateCompat getInstance() {
        // Holder's static field is initialized only when Holder is first touched, and JVM class
        // initialization runs that once even across threads.
        return Holder.INSTANCE;
    }

    /**
     * Returns false without touching any phone below Android M. slotId must be below
     * PhoneFactory.getPhones().length or the array access throws.
     */
    public boolean isRadioOn(int slotId) {
        if (!VersionManager.isMorLater()) {
            return false;
        } else if (VersionManager.isM()){
            return isRadioOnActivePhone(slotId);
        } else {
            // Reached when isMorLater passes but isM does not; mCi is then read directly from the
            // phone without the getActivePhone hop.
            return isRadioOnLegacy(slotId);
        }
    }

    private boolean isRadioOnActivePhone(int slotId) {
        // getActivePhone is invoked reflectively on the slot's phone, and mCi is then read from
        // the object it returns.
        Object activePhone = ReflectionUtils.callMethod(PhoneFactory.getPhones()[slotId], "getActivePhone");
        CommandsInterface commandsInterface = (CommandsInterface) ReflectionUtils.getField(activePhone, "mCi");
        Object result = ReflectionUtils.callMethod(commandsInterface, "getRadioState");
        int state = 0;
        // getRadioState may come back boxed or as an enum. An Integer counts as on only when it
        // equals 1, and an enum only when its ordinal is 2; for example, the enum's third constant
        // gives true.
        if (result instanceof Integer) {
            state = (Integer) result;
            return state == 1;
        } else {
            state = ((Enum<?>) result).ordinal();
            return state == 2;
        }
    }

    private boolean isRadioOnLegacy(int slotId) {
        // Same test as isRadioOnActivePhone, but mCi is taken from the slot's phone itself.
        CommandsInterface commandsInterface = (CommandsInterface) ReflectionUtils.getField(PhoneFactory.getPhones()[slotId], "mCi");
        Object result = ReflectionUtils.callMethod(commandsInterface, "getRadioState");
        int state = 0;
        if (result instanceof Integer) {
            state = (Integer) result;
            return state == 1;
        } else {
            state = ((Enum<?>) result).ordinal();
            return state == 2;
        }
    }

    /**
     * Each slot's handler gets what 10 when the radio becomes available and what 11 when it does
     * not, with the slot id boxed as the message object. If neither VersionManager check passes,
     * nothing is registered.
     */
    public void registerRadioState(Handler handler) {
        // isM is tested before isNorLater, so it takes precedence when it passes.
        if (VersionManager.isM()) {
            for (int i = 0; i < phoneCount; i++) {
                registerForActivePhone(handler, i);
            }
        } else if (VersionManager.isNorLater()) {
            for (int i = 0; i < phoneCount; i++) {
                registerForPhone(handler, i);
            }
        }
    }

    private void registerForActivePhone(Handler handler, int slotId) {
        Log.i(TAG, "registerM");
        Object activePhone = ReflectionUtils.callMethod(PhoneFactory.getPhones()[slotId], "getActivePhone");
        CommandsInterface commandsInterface = (CommandsInterface) ReflectionUtils.getField(activePhone, "mCi");
        // The slot id is boxed as the message object so one handler can tell the slots apart.
        commandsInterface.registerForAvailable(handler, ReceiveRadioStateService.MSG_RADIO_AVAILABLE, new Integer(slotId));
        commandsInterface.registerForNotAvailable(handler, ReceiveRadioStateService.MSG_RADIO_NOT_AVAILABLE, new Integer(slotId));
    }

    private void registerForPhone(Handler handler, int slotId) {
        Log.i(TAG, "registerN");
        CommandsInterface commandsInterface = (CommandsInterface) ReflectionUtils.getField(PhoneFactory.getPhones()[slotId], "mCi");
        commandsInterface.registerForAvailable(handler, ReceiveRadioStateService.MSG_RADIO_AVAILABLE, new Integer(slotId));
        commandsInterface.registerForNotAvailable(handler, ReceiveRadioStateService.MSG_RADIO_NOT_AVAILABLE, new Integer(slotId));
    }

    /**
     * Holds the instance so that it is created only on the first getInstance call.
     */
    private static class Holder {
        static final RadioStateCompat INSTANCE = new RadioStateCompat();
    }
}
