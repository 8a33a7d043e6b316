// Stand-in for AppCompat's AppCompatResources (androidx.appcompat.content.res, an AAR served only by Google's
// repository): a drawable by resource id, which Android's own Context.getDrawable loads on every API level the app runs on.
package androidx.appcompat.content.res;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class AppCompatResources {
    private AppCompatResources() {
    }

    public static Drawable getDrawable(Context context, int resId) {
        return context.getDrawable(resId);
    }
}
