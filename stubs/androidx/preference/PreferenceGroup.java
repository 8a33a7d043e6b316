// Stand-in for androidx.preference's PreferenceGroup (an AAR served only by Google's repository): a
// preference that holds other preferences, kept in their order, and finds them by key.
package androidx.preference;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.ArrayList;

/**
 * Keeps child preferences sorted by their order, and when ordering-as-added is on, gives each
 * child that has the default order the next number. It passes the manager and attach and detach
 * calls down to the children, and finds a key depth first, this group included. The library reads
 * orderingFromXml through styled attributes. The constructor here reads only the android-namespace
 * attribute with getAttributeBooleanValue, so a value set by a style or theme is not seen.
 */
public abstract class PreferenceGroup extends Preference {
    private final ArrayList<Preference> mPreferences = new ArrayList<>();
    private boolean mOrderingAsAdded = true;
    private int mCurrentPreferenceOrder;
    private boolean mAttachedToHierarchy;

    public PreferenceGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (attrs != null) {
            mOrderingAsAdded = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android",
                    "orderingFromXml", true);
        }
    }

    public PreferenceGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PreferenceGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setOrderingAsAdded(boolean orderingAsAdded) {
        mOrderingAsAdded = orderingAsAdded;
    }

    public int getPreferenceCount() {
        return mPreferences.size();
    }

    public Preference getPreference(int index) {
        return mPreferences.get(index);
    }

    void addItemFromInflater(Preference preference) {
        addPreference(preference);
    }

    public boolean addPreference(Preference preference) {
        if (mPreferences.contains(preference)) {
            return true;
        }
        if (preference.getOrder() == DEFAULT_ORDER) {
            if (mOrderingAsAdded) {
                preference.setOrder(mCurrentPreferenceOrder++);
            }
            if (preference instanceof PreferenceGroup) {
                ((PreferenceGroup) preference).setOrderingAsAdded(mOrderingAsAdded);
            }
        }
        int insertionIndex = mPreferences.size();
        while (insertionIndex > 0 && mPreferences.get(insertionIndex - 1).compareTo(preference) > 0) {
            insertionIndex--;
        }
        mPreferences.add(insertionIndex, preference);
        preference.assignParent(this);
        PreferenceManager manager = getPreferenceManager();
        if (manager != null) {
            preference.onAttachedToHierarchy(manager);
        }
        if (mAttachedToHierarchy) {
            preference.onAttached();
        }
        notifyHierarchyChanged();
        return true;
    }

    public boolean removePreference(Preference preference) {
        boolean removed = removePreferenceInt(preference);
        notifyHierarchyChanged();
        return removed;
    }

    private boolean removePreferenceInt(Preference preference) {
        preference.onDetached();
        if (preference.getParent() == this) {
            preference.assignParent(null);
        }
        return mPreferences.remove(preference);
    }

    @SuppressWarnings("unchecked")
    public <T extends Preference> T findPreference(CharSequence key) {
        if (key == null) {
            throw new IllegalArgumentException("Key cannot be null");
        }
        if (TextUtils.equals(getKey(), key)) {
            return (T) this;
        }
        for (Preference preference : mPreferences) {
            if (TextUtils.equals(preference.getKey(), key)) {
                return (T) preference;
            }
            if (preference instanceof PreferenceGroup) {
                Preference found = ((PreferenceGroup) preference).findPreference(key);
                if (found != null) {
                    return (T) found;
                }
            }
        }
        return null;
    }

    @Override
    protected void onAttachedToHierarchy(PreferenceManager preferenceManager) {
        super.onAttachedToHierarchy(preferenceManager);
        for (Preference preference : mPreferences) {
            preference.onAttachedToHierarchy(preferenceManager);
        }
    }

    @Override
    public void onAttached() {
        super.onAttached();
        mAttachedToHierarchy = true;
        for (Preference preference : new ArrayList<>(mPreferences)) {
            preference.onAttached();
        }
    }

    @Override
    public void onDetached() {
        super.onDetached();
        mAttachedToHierarchy = false;
        for (Preference preference : new ArrayList<>(mPreferences)) {
            preference.onDetached();
        }
    }

    /** Whether the children are shown in the same list as this group (a category) or on a screen of their own. */
    boolean isOnSameScreenAsChildren() {
        return true;
    }
}
