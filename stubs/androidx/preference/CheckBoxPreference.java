// Stand-in for androidx.preference's CheckBoxPreference (an AAR served only by Google's repository):
// a two-state preference shown with a check box.
package androidx.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

public class CheckBoxPreference extends TwoStatePreference {
    public CheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CheckBoxPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckBoxPreference(Context context) {
        this(context, null);
    }

    @Override
    int widgetId() {
        return android.R.id.checkbox;
    }

    @Override
    View onCreateWidgetView(Context context) {
        // The check box is built in code, while androidx inflates it from the library's widget
        // layout.
        CheckBox checkBox = new CheckBox(context);
        checkBox.setId(android.R.id.checkbox);
        checkBox.setFocusable(false);
        checkBox.setClickable(false);
        return checkBox;
    }
}
