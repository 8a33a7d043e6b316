// Stand-in for androidx.preference's PreferenceScreen (an AAR served only by Google's repository):
// the root of a preference hierarchy, shown by a PreferenceFragmentCompat. A screen nested in it
// is shown as a row of its own.
package androidx.preference;

import android.content.Context;
import android.util.AttributeSet;

public final class PreferenceScreen extends PreferenceGroup {
    public PreferenceScreen(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    boolean isOnSameScreenAsChildren() {
        return false;
    }
}
