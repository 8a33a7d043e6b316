// Stand-in for androidx.preference's ListPreference (an AAR served only by Google's repository): a
// preference whose value is one of its entry values, chosen in a single-choice dialog of its
// entries and stored as a string.
package androidx.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

public class ListPreference extends Preference {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private CharSequence[] mEntries;
    private CharSequence[] mEntryValues;
    private String mValue;
    private boolean mValueSet;

    public ListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (attrs != null) {
            // Only resource references in the android namespace are read; androidx also takes
            // entries and entryValues given with the app namespace.
            int entriesRes = attrs.getAttributeResourceValue(ANDROID_NS, "entries", 0);
            if (entriesRes != 0) {
                mEntries = context.getResources().getTextArray(entriesRes);
            }
            int valuesRes = attrs.getAttributeResourceValue(ANDROID_NS, "entryValues", 0);
            if (valuesRes != 0) {
                mEntryValues = context.getResources().getTextArray(valuesRes);
            }
        }
    }

    public ListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ListPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListPreference(Context context) {
        this(context, null);
    }

    public void setEntries(CharSequence[] entries) {
        mEntries = entries;
    }

    public CharSequence[] getEntries() {
        return mEntries;
    }

    public void setEntryValues(CharSequence[] entryValues) {
        mEntryValues = entryValues;
    }

    public CharSequence[] getEntryValues() {
        return mEntryValues;
    }

    public void setValue(String value) {
        boolean changed = !TextUtils.equals(mValue, value);
        if (changed || !mValueSet) {
            mValue = value;
            mValueSet = true;
            persistString(value);
            if (changed) {
                notifyChanged();
            }
        }
    }

    public String getValue() {
        return mValue;
    }

    public CharSequence getEntry() {
        int index = findIndexOfValue(mValue);
        return index >= 0 && mEntries != null ? mEntries[index] : null;
    }

    public int findIndexOfValue(String value) {
        if (value != null && mEntryValues != null) {
            for (int i = mEntryValues.length - 1; i >= 0; i--) {
                if (TextUtils.equals(mEntryValues[i].toString(), value)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void setValueIndex(int index) {
        if (mEntryValues != null) {
            setValue(mEntryValues[index].toString());
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        setValue(getPersistedString((String) defaultValue));
    }

    /** Shows the entries; choosing one sets its value if the change listener agrees. */
    @Override
    protected void onClick() {
        super.onClick();
        if (mEntries == null || mEntryValues == null) {
            throw new IllegalStateException("ListPreference requires an entries array and an entryValues array.");
        }
        // androidx asks the preference manager to show a dialog fragment for this preference; this
        // stub shows an AlertDialog straight from the click instead.
        new AlertDialog.Builder(getContext())
                .setTitle(getTitle())
                .setSingleChoiceItems(mEntries, findIndexOfValue(mValue), (dialog, which) -> {
                    String value = mEntryValues[which].toString();
                    dialog.dismiss();
                    if (callChangeListener(value)) {
                        setValue(value);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
