package com.miui.virtualsim.ui;

/**
 * The product page of one area that TrafficPackageDetailInfoActivity shows once the area's
 * packages have loaded (arguments "areaName" and "superProductName"). Evaluations may arrive
 * before or after the page is built.
 */
public class TrafficPackageDetailFragment extends TrafficPackageFragment {

    /**
     * Shows the evaluation set by setEvaluateInfo. Before the page is built there is nothing to
     * refresh, and setViewData shows it when it runs.
     */
    public void refreshEvaluateView() {
        if (mRootView != null && getActivity() != null) {
            updateEvaluateInfo();
        }
    }
}
