package com.miui.virtualsim.ui;

import miuix.appcompat.app.Fragment;

/**
 * Base of the app's fragments. The view comes from onInflateView. A tab host calls onTabSelected
 * when the fragment's tab is chosen, and paged lists say whether they load more items.
 */
public class BaseFragment extends Fragment {

    /**
     * True while the host activity is attached and not finishing, so views and dialogs may still
     * be touched.
     */
    boolean isActivityAlive() {
        return getActivity() != null && !getActivity().isFinishing();
    }

    /**
     * Called by BaseTabActivity when this fragment's tab becomes the selected one.
     */
    public void onTabSelected() {
    }

    /**
     * Whether pulling past the end of the list loads the next page through onLoadMoreStart.
     */
    public boolean isLoadMoreEnabled() {
        return false;
    }

    public void onLoadMoreStart() {
    }
}
