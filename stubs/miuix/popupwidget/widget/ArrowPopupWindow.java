// Stand-in for the vendor UI SDK's miuix ArrowPopupWindow (not published on any registry): a popup
// with an arrow that points at its anchor, Android's own PopupWindow shown below the anchor.
package miuix.popupwidget.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class ArrowPopupWindow extends PopupWindow {
    private final Context context;

    public ArrowPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
    }

    public Context getContext() {
        return context;
    }

    /** Where the arrow sits relative to the content; the popup has no arrow drawn here. */
    public void setArrowMode(int mode) {
    }

    public void show(View anchor, int xOffset, int yOffset) {
        showAsDropDown(anchor, xOffset, yOffset);
    }
}
