package com.miui.businesshall.ui.entry;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.miui.virtualsim.R;
import com.mobile.businesshall.utils.NetworkConfig;

/**
 * The business hall's privacy terms with agree and back. Agree keeps the consent where the hall
 * reads it (NetworkConfig) before telling the host; back tells the host the terms were not agreed.
 */
public class PrivacyFragment extends Fragment {
    private MessageReceiver mReceiver;

    public static PrivacyFragment newInstance() {
        return new PrivacyFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mReceiver = (MessageReceiver) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacy, container, false);
        TextView summary = view.findViewById(R.id.summary);
        summary.setText(Html.fromHtml(getString(R.string.cta_content_seg1)));
        summary.setMovementMethod(LinkMovementMethod.getInstance());
        view.findViewById(R.id.agree).setOnClickListener(v -> {
            NetworkConfig.setPrivacyAccepted(true);
            mReceiver.onPrivacyResult(true);
        });
        view.findViewById(R.id.back).setOnClickListener(v -> mReceiver.onPrivacyResult(false));
        return view;
    }
}
