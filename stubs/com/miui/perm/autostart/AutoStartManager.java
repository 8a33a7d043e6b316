// Stand-in for the ROM Security app's auto-start API com.miui.perm.autostart.AutoStartManager (never
// published). The Security app that keeps the auto-start switches is not on this host: a state query
// gets no answer, and a switch request reports that nothing was switched (0).
package com.miui.perm.autostart;

import android.content.Context;

public class AutoStartManager {
    public interface AutoStartStateObserver {
        void onStateReceived(int state);
    }

    public interface AutoStartSwitchCallback {
        void onSwitchStateReceived(int switchState);
    }

    public static void checkAutoStart(Context context, AutoStartStateObserver observer) {
    }

    public static void switchAutoStart(boolean allow, Context context, AutoStartSwitchCallback callback) {
        callback.onSwitchStateReceived(0);
    }
}
