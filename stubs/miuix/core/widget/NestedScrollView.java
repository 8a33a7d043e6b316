// Stand-in for the vendor UI SDK's miuix.core.widget.NestedScrollView (not published on any
// registry): a vertically scrolling container that takes part in nested scrolling, Android's own
// ScrollView.
package miuix.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class NestedScrollView extends ScrollView {
    public NestedScrollView(Context context) {
        this(context, null);
    }

    public NestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNestedScrollingEnabled(true);
    }
}
