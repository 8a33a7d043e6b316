// Stand-in for AndroidX Core's ResourcesCompat (androidx.core.content.res, an AAR served only by Google's
// repository): a drawable in a theme, handed on to Android's own Resources.getDrawable.
package androidx.core.content.res;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class ResourcesCompat {
    private ResourcesCompat() {
    }

    public static Drawable getDrawable(Resources res, int id, Resources.Theme theme) {
        return res.getDrawable(id, theme);
    }
}
