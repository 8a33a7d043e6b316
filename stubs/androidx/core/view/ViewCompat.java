// Stand-in for androidx.core's ViewCompat (an AAR served only by Google's repository): the view
// helpers, handed on to the platform View methods.
package androidx.core.view;

import android.view.View;

public class ViewCompat {
    protected ViewCompat() {
    }

    public static void postInvalidateOnAnimation(View view) {
        view.postInvalidateOnAnimation();
    }
}
