// Stand-in for the vendor UI SDK's miuix SlidingButton (not published on any registry): an on/off
// switch, a CompoundButton with the platform check box look. The perform listener hears only
// changes the user makes (clicks), not setChecked calls.
package miuix.slidingwidget.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class SlidingButton extends CompoundButton {
    private OnCheckedChangeListener performListener;

    public SlidingButton(Context context) {
        this(context, null);
    }

    public SlidingButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkboxStyle);
    }

    public SlidingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnPerformCheckedChangeListener(OnCheckedChangeListener listener) {
        performListener = listener;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (performListener != null) {
            performListener.onCheckedChanged(this, isChecked());
        }
        return handled;
    }
}
