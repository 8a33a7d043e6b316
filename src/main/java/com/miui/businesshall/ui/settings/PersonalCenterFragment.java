/*
 * Inflates the personal centre layout and wires its user agreement and privacy policy rows. A tap
 * records that row's tracking event, then opens a web view titled with the row's string at the url
 * BusinessInternationalManager gives.
 */
package com.miui.businesshall.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.miui.businesshall.base.Constant;
import com.miui.businesshall.util.BusinessInternationalManager;
import com.miui.businesshall.util.BusinessTrackMgr;
import com.miui.virtualsim.R;
import com.mobile.businesshall.utils.BusinessCommonUtils;

/**
 * The personal centre's settings: the hall's user agreement and privacy policy, each opened as a
 * web page.
 */
public class PersonalCenterFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bh_fragment_personal_center, container, false);
        // The url is read when the row is tapped, not when the view is created.
        view.findViewById(R.id.user_agreement).setOnClickListener(v -> open(Constant.MiStatKey.clickUserAgree,
                R.string.bh_user_agreement, BusinessInternationalManager.Companion.getLicense()));
        view.findViewById(R.id.privacy_policy).setOnClickListener(v -> open(Constant.MiStatKey.clickPrivacy,
                R.string.bh_privacy_policy, BusinessInternationalManager.Companion.getPrivacyUrl()));
        return view;
    }

    private void open(String event, int title, String url) {
        // Tracking comes first, so the tap is recorded before the page opens.
        BusinessTrackMgr.getInstance().track(event);
        // requireContext throws IllegalStateException if the fragment is not attached to a
        // context.
        BusinessCommonUtils.startWebView(requireContext(), getString(title), url, null);
    }
}
