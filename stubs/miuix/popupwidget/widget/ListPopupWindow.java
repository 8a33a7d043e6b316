// Stand-in for the vendor UI SDK's miuix ListPopupWindow (not published on any registry): a popup
// list anchored to a view, Android's own android.widget.ListPopupWindow.
package miuix.popupwidget.widget;

import android.content.Context;

public class ListPopupWindow extends android.widget.ListPopupWindow {
    public ListPopupWindow(Context context) {
        super(context);
    }
}
