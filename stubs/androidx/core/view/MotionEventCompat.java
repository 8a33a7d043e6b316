// Stand-in for androidx.core's MotionEventCompat (an AAR served only by Google's repository): the
// motion-event helpers, handed on to the platform MotionEvent.
package androidx.core.view;

import android.view.MotionEvent;

public final class MotionEventCompat {
    private MotionEventCompat() {
    }

    @Deprecated
    public static int getActionMasked(MotionEvent event) {
        return event.getActionMasked();
    }
}
