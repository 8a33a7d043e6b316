// Stand-in for androidx.preference's SwitchPreference (an AAR served only by Google's repository):
// a two-state preference shown with a switch.
package androidx.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Switch;

public class SwitchPreference extends TwoStatePreference {
    /**
     * The switchTextOn and switchTextOff attributes are ignored, so the switch shows no on or off
     * text.
     */
    public SwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public SwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SwitchPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchPreference(Context context) {
        this(context, null);
    }

    @Override
    int widgetId() {
        return android.R.id.switch_widget;
    }

    @Override
    View onCreateWidgetView(Context context) {
        Switch switchView = new Switch(context);
        switchView.setId(android.R.id.switch_widget);
        switchView.setFocusable(false);
        switchView.setClickable(false);
        return switchView;
    }
}
