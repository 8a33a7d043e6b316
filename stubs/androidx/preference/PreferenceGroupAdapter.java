// Stand-in for androidx.preference's PreferenceGroupAdapter (an AAR served only by Google's
// repository): lists the visible preferences of a screen, each category followed by its
// preferences, as rows of a RecyclerView, and rebinds a row when its preference changes.
package androidx.preference;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

final class PreferenceGroupAdapter extends RecyclerView.Adapter<PreferenceViewHolder> {
    private final PreferenceGroup mPreferenceGroup;
    private List<Preference> mPreferences = new ArrayList<>();

    PreferenceGroupAdapter(PreferenceGroup preferenceGroup) {
        mPreferenceGroup = preferenceGroup;
        mPreferences = flatten(preferenceGroup);
    }

    private static List<Preference> flatten(PreferenceGroup group) {
        List<Preference> list = new ArrayList<>();
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            if (!preference.isVisible()) {
                continue;
            }
            list.add(preference);
            if (preference instanceof PreferenceGroup
                    && ((PreferenceGroup) preference).isOnSameScreenAsChildren()) {
                list.addAll(flatten((PreferenceGroup) preference));
            }
        }
        return list;
    }

    Preference getItem(int position) {
        return mPreferences.get(position);
    }

    void onPreferenceChange(Preference preference) {
        int index = mPreferences.indexOf(preference);
        if (index >= 0) {
            notifyItemChanged(index, preference);
        }
    }

    void onPreferenceHierarchyChange() {
        mPreferences = flatten(mPreferenceGroup);
        // The library posts this rebuild to its handler and merges calls that come close together;
        // here the list is rebuilt and the whole view is notified at once.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mPreferences.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).mViewType;
    }

    @Override
    public PreferenceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The library inflates each row from its view type's layout resources; here the first
        // listed preference of that type builds the row in code.
        for (Preference preference : mPreferences) {
            if (preference.mViewType == viewType) {
                View view = preference.createItemView(parent);
                return new PreferenceViewHolder(view);
            }
        }
        throw new IllegalStateException("No preference for view type " + viewType);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder, int position) {
        getItem(position).onBindViewHolder(holder);
    }
}
