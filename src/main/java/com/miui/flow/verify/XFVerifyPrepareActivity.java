package com.miui.flow.verify;

import android.content.Intent;
import android.os.Bundle;

import com.miui.flow.account.XFAccountMgr;
import com.miui.flow.account.XFAccountSubInfo;
import com.miui.flow.app.BaseActivity2;
import com.miui.virtualsim.R;

/**
 * Entry page for the OCR step when other OCR records exist. It either shows the selection or
 * forwards at once.
 */
public class XFVerifyPrepareActivity extends BaseActivity2 {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xf_container);
        String subMmId = getIntent().getStringExtra("com.miui.virtualsim.flow.intent.extra.SUBMMID");
        XFAccountSubInfo subInfo = XFAccountMgr.getInstance().findSubInfo(subMmId);
        showData(subInfo.getVerifyInfo());
    }

    // shows the OCR selection only for statuses 0, 1 and 4 with other OCR infos; otherwise forwards
    public void showData(XFVerifyInfo info) {
        // getOtherOCRInfoList() is null when the response had no array, so a null list forwards
        // like an empty one.
        if ((info.getVerifyStatus() == 0
                || info.getVerifyStatus() == 1
                || info.getVerifyStatus() == 4)
                && info.getOtherOCRInfoList() != null
                && info.getOtherOCRInfoList().size() > 0) {
            replaceFragment(R.id.container, XFSelectOCRFragment.newInstance(info));
        } else {
            Intent intent = new XFVerifyHelper(info.getSubMmId()).getTargetIntent(info.getCallPhase1(), info);
            startActivity(intent);
            // finish() keeps this forwarding page off the back stack.
            finish();
        }
    }
}
