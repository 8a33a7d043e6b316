// Stand-in for the vendor UI SDK's miuix SpringBackLayout (not published on any registry): a layout
// that lets its scrolling child be pulled past its ends and springs back. Here it is a plain
// FrameLayout: content cannot be pulled past its ends, so it never springs back by itself.
package miuix.springback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

public class SpringBackLayout extends FrameLayout {
    public interface OnScrollListener {
        void onStateChanged(int oldState, int newState, boolean isInterception);

        void onScrolled(SpringBackLayout layout, int scrollX, int scrollY);
    }

    public interface OnSpringListener {
        boolean onSpringBack();
    }

    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private final OverScroller scroller;

    public SpringBackLayout(Context context) {
        this(context, null);
    }

    public SpringBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    /** Told when the layout springs back from a pull, which cannot happen here. */
    public void setOnSpringListener(OnSpringListener listener) {
    }

    /** Scrolls the layout (its pulled offset) smoothly to the position. */
    public void smoothScrollTo(int x, int y) {
        scroller.startScroll(getScrollX(), getScrollY(), x - getScrollX(), y - getScrollY());
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScrolled(this, l, t);
        }
    }
}
