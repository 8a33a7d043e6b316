// Stand-in for the vendor UI SDK's miuix NumberPicker (not published on any registry): Android's own
// android.widget.NumberPicker, reporting value changes through the vendor listener type.
package miuix.pickerwidget.widget;

import android.content.Context;

public class NumberPicker extends android.widget.NumberPicker {
    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    public NumberPicker(Context context) {
        super(context);
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        super.setOnValueChangedListener(listener == null ? null
                : (picker, oldVal, newVal) -> listener.onValueChange(this, oldVal, newVal));
    }
}
