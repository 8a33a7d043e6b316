/*
 * Shows the privacy notice with a clickable HTML summary and two buttons, and reports the user's
 * choice to the host activity through IPricacy. Agree stores the agreed privacy version, logs an
 * accept event and calls onPrivacy(true). Back opens a confirm dialog that cannot be cancelled.
 * Its positive button only dismisses it, leaving the notice on screen, while its negative button
 * logs a deny event and calls onPrivacy(false).
 */
package com.miui.flow.entry;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.miui.flow.app.XFFragment;
import com.miui.flow.util.XFMiStatHelper;
import com.miui.virtualsim.R;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.utils.UserPreferenceManager;

import miuix.appcompat.app.AlertDialog;

public class XFPrivacyFragment extends XFFragment implements View.OnClickListener {
    Button mBack;
    Button mAgree;
    TextView mSummary;
    private IPricacy mOnAcceptPrivacy;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails at attach time with a clear message, instead of failing later at the
            // first click.
            mOnAcceptPrivacy = (IPricacy) activity;
        }catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IPricacy");
        }
    }

    @Override
    public View onInflateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_privacy, viewGroup, false);
        mBack = view.findViewById(R.id.back);
        mAgree = view.findViewById(R.id.agree);
        mBack.setOnClickListener(this);
        mAgree.setOnClickListener(this);
        mSummary = view.findViewById(R.id.summary);
        // fromHtml turns the string resource's markup into styled text with links, and
        // LinkMovementMethod is what lets taps on those links open them.
        mSummary.setText(Html.fromHtml(getResources().getString(R.string.privacy_summary)));
        mSummary.setMovementMethod(LinkMovementMethod.getInstance());
        // Logged each time the view is inflated, so a recreated fragment logs the event again.
        XFMiStatHelper.recordCountEvent("xf_common_operator", "xf_privacy_upgrade");
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.agree:
                // The version is saved before the host is told, so the host already sees the
                // stored agreement when onPrivacy runs.
                UserPreferenceManager.saveAgreePrivacyVersion(VirtualSimApp.getInstance());
                XFMiStatHelper.recordCountEvent("xf_common_operator", "xf_privacy_upgrade_accept");
                mOnAcceptPrivacy.onPrivacy(true);
                break;
            case R.id.back:
                showReConfirmDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Not cancelable, so Back or an outside tap cannot close it and the user must pick a button.
     */
    void showReConfirmDialog() {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.privacy_dialog_title)
                .setCancelable(false)
                .setPositiveButton(R.string.privacy_dialog_ok, (dialogInterface, i) -> dialogInterface.dismiss())
                .setNegativeButton(R.string.privacy_dialog_cancel, (dialogInterface, i) -> {
                    XFMiStatHelper.recordCountEvent("xf_common_operator", "xf_privacy_upgrade_deny");
                    mOnAcceptPrivacy.onPrivacy(false);
                }).create().show();
    }


    /**
     * Takes no arguments, so the fragment has no state to restore.
     */
    public static XFPrivacyFragment newInstance() {
        XFPrivacyFragment fragment = new XFPrivacyFragment();
        return fragment;
    }
}
