/*
 * Wraps a dot ImageView tied to one purchased traffic package. The constructor registers the
 * wrapper as a ViewStatusController listener, and onDestroy unregisters it. On each reset, the
 * drawable depends on whether the package contains the current virtual SIM IMSI and on the
 * operator status.
 */
package com.miui.virtualsim.view;

import android.text.TextUtils;
import android.widget.ImageView;

import android.provider.MiuiSettings;
import com.miui.virtualsim.R;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.model.PurchasedTrafficPackageInfo;
import com.miui.virtualsim.ui.ViewStatusController;
import com.miui.virtualsim.utils.VirtualSimConstants;

public class DotImageView implements ViewStatusController.ViewStatusListener {

    /**
     * Records that the enabled dot is shown, so a later empty IMSI switches it back to the normal
     * dot only once.
     */
    boolean enabled = false;

    public ImageView getView() {
        return dotView;
    }

    public void setImageDrawable(int drawableResId) {
        // drawableResId is passed to getDrawable, so it must be a drawable resource id.
        dotView.setImageDrawable(null);
        dotView.setImageDrawable(VirtualSimApp.getInstance().getResources().getDrawable(drawableResId));
    }

    public void setEnabledStatus(boolean enabledStatus) {
        this.enabled = enabledStatus;
    }

    public ImageView dotView;
    public PurchasedTrafficPackageInfo mTrafficPackageInfo;

    public DotImageView(PurchasedTrafficPackageInfo purchasedTrafficPackageInfo) {
        this.mTrafficPackageInfo = purchasedTrafficPackageInfo;
        ViewStatusController.getInstance().addListener(this);
        creatView();
    }

    private ImageView creatView() {
        // The view is created with the application instance as its context.
        dotView = new ImageView(VirtualSimApp.getInstance());
        return dotView;
    }

    @Override
    public void onViewReset() {
        // With no package there is nothing to match the IMSI against, so the dot is left as it is.
        if(mTrafficPackageInfo == null){
            return;
        }
        String imsi = MiuiSettings.VirtualSim.getVirtualSimImsi(VirtualSimApp.getInstance());
        if (!TextUtils.isEmpty(imsi)) {
            // If the package does not hold the IMSI, or the status is neither enabling nor normal,
            // the drawable and flag stay unchanged.
            if (mTrafficPackageInfo.contains(imsi)) {
                if (VirtualSimConstants.sOperatorStatus == VirtualSimConstants.OPERATOR_STATUS_ENABLING) {
                    enabled = true;
                    setImageDrawable(R.drawable.dot_enabled);
                } else if (VirtualSimConstants.sOperatorStatus == VirtualSimConstants.OPERATOR_STATUS_NORMAL) {
                    setImageDrawable(R.drawable.dot_selected);
                }
            }
        }else{
            // An empty IMSI resets the dot only if it was enabled, so repeated resets after that
            // change nothing.
            if (enabled) {
                setImageDrawable(R.drawable.dot_normal);
                enabled = false;
            }
        }
    }

    public void onDestroy() {
        ViewStatusController.getInstance().removeListener(this);
    }
    @Override
    public void onViewChanged() {

    }
}
