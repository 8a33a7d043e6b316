// Stand-in for androidx.preference's PreferenceManager (an AAR served only by Google's repository):
// owns a preference hierarchy, inflates it from XML, keeps its values in the default
// SharedPreferences and tells the shown list when a preference changes.
package androidx.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {
    public interface OnPreferenceTreeClickListener {
        boolean onPreferenceTreeClick(Preference preference);
    }

    private final Context mContext;
    private SharedPreferences mSharedPreferences;
    private PreferenceScreen mPreferenceScreen;
    private OnPreferenceTreeClickListener mOnPreferenceTreeClickListener;
    private PreferenceGroupAdapter mAdapter;

    public PreferenceManager(Context context) {
        mContext = context;
    }

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * The library also honours a custom file name, mode or storage context and a preference data
     * store; here the default file is always used.
     */
    public SharedPreferences getSharedPreferences() {
        if (mSharedPreferences == null) {
            mSharedPreferences = getDefaultSharedPreferences(mContext);
        }
        return mSharedPreferences;
    }

    public PreferenceScreen inflateFromResource(Context context, int resId, PreferenceScreen rootPreferences) {
        // The library blocks commits while inflating and attaches the returned screen to this
        // manager; this stub does neither.
        return (PreferenceScreen) new PreferenceInflater(context, this).inflate(resId, rootPreferences);
    }

    public PreferenceScreen getPreferenceScreen() {
        return mPreferenceScreen;
    }

    public boolean setPreferences(PreferenceScreen preferenceScreen) {
        if (preferenceScreen != mPreferenceScreen) {
            if (mPreferenceScreen != null) {
                mPreferenceScreen.onDetached();
            }
            mPreferenceScreen = preferenceScreen;
            return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    public <T extends Preference> T findPreference(CharSequence key) {
        return mPreferenceScreen == null ? null : (T) mPreferenceScreen.findPreference(key);
    }

    public void setOnPreferenceTreeClickListener(OnPreferenceTreeClickListener listener) {
        mOnPreferenceTreeClickListener = listener;
    }

    public OnPreferenceTreeClickListener getOnPreferenceTreeClickListener() {
        return mOnPreferenceTreeClickListener;
    }

    void setAdapter(PreferenceGroupAdapter adapter) {
        mAdapter = adapter;
    }

    void onPreferenceChanged(Preference preference) {
        if (mAdapter != null) {
            mAdapter.onPreferenceChange(preference);
        }
    }

    void onPreferenceHierarchyChanged() {
        if (mAdapter != null) {
            mAdapter.onPreferenceHierarchyChange();
        }
    }
}
