// Stand-in for the vendor UI SDK's miuix TextPreference (not published on any registry): a
// preference row that shows a text at its end, in the row's widget frame.
package miuix.preference;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

public class TextPreference extends Preference {
    private static final Object TEXT_TAG = new Object();

    private CharSequence text;

    public TextPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextPreference(Context context) {
        super(context);
    }

    public CharSequence getText() {
        return text;
    }

    public void setText(int resId) {
        text = getContext().getText(resId);
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        ViewGroup frame = (ViewGroup) holder.findViewById(android.R.id.widget_frame);
        if (frame == null) {
            return;
        }
        TextView textView = frame.findViewWithTag(TEXT_TAG);
        if (textView == null) {
            textView = new TextView(getContext());
            textView.setTag(TEXT_TAG);
            frame.addView(textView);
        }
        CharSequence shown = getText();
        textView.setText(shown);
        textView.setVisibility(TextUtils.isEmpty(shown) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(shown)) {
            frame.setVisibility(View.VISIBLE);
        }
    }
}
