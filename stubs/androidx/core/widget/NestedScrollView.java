// Stand-in for androidx.core's NestedScrollView (an AAR served only by Google's repository): a
// vertically scrolling FrameLayout that takes part in nested scrolling, which the platform
// ScrollView does on this API level, so it does the work.
package androidx.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class NestedScrollView extends ScrollView {
    public NestedScrollView(Context context) {
        super(context);
        setNestedScrollingEnabled(true);
    }

    public NestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNestedScrollingEnabled(true);
    }

    public NestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setNestedScrollingEnabled(true);
    }
}
