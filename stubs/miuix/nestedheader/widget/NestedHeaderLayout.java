// Stand-in for the vendor UI SDK's miuix NestedHeaderLayout (not published on any registry): a
// layout whose header collapses as its content scrolls. Here it is a plain FrameLayout: the header
// does not collapse, so its scrolling progress never changes.
package miuix.nestedheader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NestedHeaderLayout extends FrameLayout {
    public NestedHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Called as the header's scrolling progress changes. */
    protected void onScrollingProgressUpdated(int progress) {
    }
}
