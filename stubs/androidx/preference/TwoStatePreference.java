// Stand-in for androidx.preference's TwoStatePreference (an AAR served only by Google's repository):
// a preference that is on or off, flipped by a click once its change listener agrees, and stored as
// a boolean.
package androidx.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

/**
 * Unlike the library class, no instance state is saved or restored. disableDependentsState is read
 * as a raw android XML attribute, not from styles or themes.
 */
public abstract class TwoStatePreference extends Preference {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    boolean mChecked;
    private boolean mCheckedSet;
    private CharSequence mSummaryOn;
    private CharSequence mSummaryOff;
    private boolean mDisableDependentsState;

    public TwoStatePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (attrs != null) {
            mSummaryOn = readText(context, attrs, "summaryOn");
            mSummaryOff = readText(context, attrs, "summaryOff");
            mDisableDependentsState = attrs.getAttributeBooleanValue(ANDROID_NS, "disableDependentsState", false);
        }
    }

    public TwoStatePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public TwoStatePreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwoStatePreference(Context context) {
        this(context, null);
    }

    @Override
    protected void onClick() {
        super.onClick();
        boolean newValue = !isChecked();
        if (callChangeListener(newValue)) {
            setChecked(newValue);
        }
    }

    public void setChecked(boolean checked) {
        boolean changed = mChecked != checked;
        if (changed || !mCheckedSet) {
            mChecked = checked;
            mCheckedSet = true;
            persistBoolean(checked);
            if (changed) {
                notifyDependencyChange(shouldDisableDependents());
                notifyChanged();
            }
        }
    }

    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public CharSequence getSummary() {
        if (mChecked && !TextUtils.isEmpty(mSummaryOn)) {
            return mSummaryOn;
        } else if (!mChecked && !TextUtils.isEmpty(mSummaryOff)) {
            return mSummaryOff;
        }
        return super.getSummary();
    }

    @Override
    public boolean shouldDisableDependents() {
        boolean shouldDisable = mDisableDependentsState ? mChecked : !mChecked;
        return shouldDisable || super.shouldDisableDependents();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getBoolean(index, false);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        setChecked(getPersistedBoolean(defaultValue instanceof Boolean ? (Boolean) defaultValue : false));
    }

    /** The id of the checkable widget in the row. */
    abstract int widgetId();

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View widget = holder.findViewById(widgetId());
        if (widget instanceof Checkable) {
            ((Checkable) widget).setChecked(mChecked);
        }
        TextView summaryView = (TextView) holder.findViewById(android.R.id.summary);
        if (summaryView != null) {
            CharSequence summary = getSummary();
            summaryView.setText(summary);
            summaryView.setVisibility(TextUtils.isEmpty(summary) ? View.GONE : View.VISIBLE);
        }
    }
}
