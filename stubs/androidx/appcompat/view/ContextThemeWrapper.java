// Stand-in for AppCompat's ContextThemeWrapper (androidx.appcompat.view, an AAR served only by Google's repository):
// a context with a theme of its own, which Glide decodes a resource drawable through; Android's own
// android.view.ContextThemeWrapper does the work.
package androidx.appcompat.view;

import android.content.Context;
import android.content.res.Resources;

public class ContextThemeWrapper extends android.view.ContextThemeWrapper {
    public ContextThemeWrapper(Context base, Resources.Theme theme) {
        super(base, theme);
    }
}
