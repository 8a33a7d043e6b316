// Stand-in for androidx.preference's PreferenceViewHolder (an AAR served only by Google's
// repository): the view holder of one preference row in the preference list.
package androidx.preference;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class PreferenceViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> mCachedViews = new SparseArray<>(4);

    PreferenceViewHolder(View itemView) {
        super(itemView);
    }

    public View findViewById(int id) {
        View cachedView = mCachedViews.get(id);
        if (cachedView != null) {
            return cachedView;
        }
        View v = itemView.findViewById(id);
        if (v != null) {
            mCachedViews.put(id, v);
        }
        return v;
    }
}
