/*
 * Asks the user to accept the user agreement and privacy policy, then reports the answer to its
 * host through IPricacy. On creation it first tries the security-center permission page, filling
 * the intent with app name, links and optional permissions. If nothing resolves that page, it
 * shows its own non-cancelable dialog. Both routes end in privacy, which on agreement initialises
 * the app, registers push and stores the agreement flag before it notifies the host.
 */
package com.miui.mimobile.ui.entry;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;

import com.miui.virtualsim.R;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.utils.CommonUtil;
import com.miui.virtualsim.utils.InternationalManager;
import com.miui.virtualsim.utils.RuntimePermissionsUtil;

import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.Fragment;

public class WelcomeFragment extends Fragment {
    private static final int REQUEST_PERMISSION_CODE = 100;
    private IPricacy mOnAcceptPrivacy;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement IPricacy. Any other activity fails here, at attach time,
            // with a message naming the problem.
            mOnAcceptPrivacy = (IPricacy) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IPricacy");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only one of the two prompts is ever started: the dialog appears only when the system
        // page cannot be resolved.
        if (!requestSystemPermission()) {
            showAlertDialog();
        }
    }

    private boolean requestSystemPermission() {
        Intent intent = new Intent("miui.intent.action.SYSTEM_PERMISSION_DECLARE");
        intent.setPackage("com.miui.securitycenter");
        intent.putExtra("app_name", getResources().getString(R.string.mm_mimobile_app_name));
        intent.putExtra("all_purpose", getResources().getString(R.string.mm_function_desc));
        intent.putExtra("use_network", true);
        intent.putExtra("user_agreement", InternationalManager.getMiMobileUserAgreement());
        intent.putExtra("privacy_policy", InternationalManager.getMiMobilePrivacyUrl());
        intent.putExtra("optional_perm", RuntimePermissionsUtil.MM_OPTIONAL_PERMISSION_LIST);
        intent.putExtra("optional_perm_desc", RuntimePermissionsUtil.MM_OPTIONAL_PERMISSION_DESC_LIST);
        intent.putExtra("agree_desc", getResources().getString(R.string.option_agree_dec));
        // Flags 0 with an explicit package means the prompt falls back to the dialog when that
        // package lacks the action.
        if (getActivity().getPackageManager().queryIntentActivities(intent, 0).size() <= 0) {
            Log.i("MM-WelcomeFragment", "Don't support SYSTEM_PERMISSION_DECLARE");
            return false;
        }
        Log.i("MM-WelcomeFragment", "open securecenter permission page");
        startActivityForResult(intent, REQUEST_PERMISSION_CODE);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PERMISSION_CODE) {
            // Only result code 1 counts as agreement. Every other code, including a cancel, is
            // treated as refusal.
            if (resultCode == 1) {
                privacy(true);
            } else {
                privacy(false);
            }
        }
    }

    void showAlertDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.cta_dialog_title)
                .setCancelable(false)
                .setMessage(CommonUtil.formatAgreeMiMobileUserProtocolContent(getActivity()))
                .setPositiveButton(R.string.cta_dialog_ok, (dialog, which) -> privacy(true))
                .setNegativeButton(R.string.cta_dialog_cancel, (dialog, which) -> privacy(false))
                .create();
        alertDialog.show();
        // Clearing the auto-link mask stops the view from adding its own links. The link movement
        // method then makes the links already in the formatted message respond to taps.
        alertDialog.getMessageView().setAutoLinkMask(0);
        alertDialog.getMessageView().setMovementMethod(LinkMovementMethod.getInstance());
    }


    private void privacy(boolean isAgree) {
        if (isAgree) {
            // Data init and push registration happen only after consent. The stored flag makes
            // RouterActivity skip this screen on later launches, while a refusal stores nothing,
            // so the prompt returns next time.
            VirtualSimApp.getInstance().initData();
            VirtualSimApp.getInstance().registerPush();
            CommonUtil.setAgreeProtocalFlag(true);
            mOnAcceptPrivacy.onPrivacy(true);
        } else {
            mOnAcceptPrivacy.onPrivacy(false);
        }
    }

    public static WelcomeFragment newInstance() {
        return new WelcomeFragment();
    }
}
