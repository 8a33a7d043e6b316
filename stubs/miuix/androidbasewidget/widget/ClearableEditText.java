// Stand-in for the vendor UI SDK's miuix ClearableEditText (not published on any registry): an
// EditText (the vendor one adds a clear icon, which this one does not draw).
package miuix.androidbasewidget.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class ClearableEditText extends EditText {
    public ClearableEditText(Context context) {
        super(context);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
