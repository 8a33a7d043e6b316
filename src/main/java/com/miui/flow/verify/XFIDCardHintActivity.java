/*
 * Asks the user to verify a sub account again. It finds the sub account from the SUBMMID extra,
 * shows its verify message as title and a hint naming the masked user name in a highlight colour,
 * and on the verify button opens the first-phase verification target and closes itself.
 */
package com.miui.flow.verify;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.miui.flow.account.XFAccountMgr;
import com.miui.flow.account.XFAccountSubInfo;
import com.miui.flow.app.BaseActivity2;
import com.miui.virtualsim.R;

public class XFIDCardHintActivity extends BaseActivity2 implements View.OnClickListener {
    private XFAccountSubInfo subInfo;
    private XFVerifyInfo verifyInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String subMmId = getIntent().getStringExtra("com.miui.virtualsim.flow.intent.extra.SUBMMID");
        // The id must name a known sub account, since its verify info is read at once.
        subInfo = XFAccountMgr.getInstance().findSubInfo(subMmId);
        verifyInfo = subInfo.getVerifyInfo();

        setContentView(R.layout.xf_activity_idcard_hint);

        TextView tvTitle = findViewById(com.miui.virtualsim.library.auth.R.id.tvTitle);
        tvTitle.setText(verifyInfo.getVerifyMessage());

        TextView tvHint = findViewById(R.id.tvHint);

        String userName = verifyInfo.getSafeUserName();
        String hint = String.format(getString(R.string.xf_reverify_hint), userName);
        // The name is found inside the formatted hint so only it gets coloured; e.g. "A*B" at
        // offset 5 colours characters 5 to 8. An empty name gives index 0 and an empty span.
        int index = hint.indexOf(userName);
        SpannableString spanStr = new SpannableString(hint);
        spanStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.xf_verify_hint)), index, index + userName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tvHint.setText(spanStr);

        Button btnVerify = findViewById(R.id.btnVerify);
        btnVerify.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any click here is the verify button, the only view using this listener.
        XFVerifyHelper verifyHelper = new XFVerifyHelper(subInfo.getSubMmId());
        Intent intent = verifyHelper.getTargetIntent(verifyInfo.getCallPhase1(), verifyInfo);

        startActivity(intent);
        finish();
    }
}
