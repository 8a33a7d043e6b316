package com.miui.virtualsim.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.miui.mimobile.control.MmPrivacyManager;
import com.miui.virtualsim.R;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.utils.NetworkUtils2;
import com.miui.virtualsim.utils.SimInfoUtils;

/**
 * The store's welcome page, shown by WelcomeActivity before the user has agreed to the terms. It
 * presents the service and its policies. Agreeing records the consent and opens the screen the
 * user first asked for, which BaseActivity passed on as "intent_origin", or MainActivity when
 * there is none. Leaving closes the app without consent. A screen that started the page for a
 * result gets RESULT_OK on agreement and 2 on leaving instead.
 */
public class StoreFragment extends BaseFragment {
    private View rootView;

    public static StoreFragment newInstance() {
        return new StoreFragment();
    }

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_store, container, false);
        TextView policyText = rootView.findViewById(R.id.store_policy);
        NetworkUtils2.setupPolicyText(getActivity(), policyText);
        Button agreeButton = rootView.findViewById(R.id.btn_agree);
        agreeButton.setOnClickListener(this::onAgreeClick);
        Button exitButton = rootView.findViewById(R.id.btn_exit);
        exitButton.setOnClickListener(this::onExitClick);
        return rootView;
    }

    /**
     * Records consent the same way the guide screens do, then opens the original target. The
     * agreement upload follows when that target's BaseActivity starts.
     */
    private void onAgreeClick(View view) {
        NetworkUtils2.setProtocolAgreed(true);
        SimInfoUtils.putSetting("android.system.com.miui.virtualsim.revoke_protocal_flag", "");
        MmPrivacyManager.getInstance().clearRevokeFlag();
        VirtualSimApp.getInstance().initData();
        VirtualSimApp.getInstance().registerPush();
        if (!isActivityAlive()) {
            return;
        }
        Activity activity = getActivity();
        if (activity.getCallingActivity() != null) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
            return;
        }
        Intent origin = activity.getIntent().getParcelableExtra("intent_origin");
        Intent target = origin != null ? origin : new Intent(activity, MainActivity.class);
        activity.startActivity(target);
        activity.overridePendingTransition(0, 0);
        activity.finish();
    }

    private void onExitClick(View view) {
        if (isActivityAlive()) {
            getActivity().setResult(2);
            getActivity().finish();
        }
    }
}
