// Stand-in for androidx.appcompat's ActionBar (an AAR served only by Google's repository): the
// action bar API, handed on to the platform's own action bar of the activity's window. The code
// reaches it through the vendor UI SDK's action bar, which makes its tabs.
package androidx.appcompat.app;

import android.view.View;

public abstract class ActionBar {

    /**
     * One tab of a tabbed action bar; the action bar that makes it (newTab) supplies the
     * implementation.
     */
    public abstract static class Tab {
        public abstract Tab setCustomView(View view);

        public abstract Tab setText(int resId);
    }
}
