/*
 * Shows a non-cancellable consent dialog whose title, body and agree-button text come from a JSON
 * object in the launching intent's EXTRA_TEXT, with string resources used for any missing or empty
 * value. parseIntent must run before the builder, because buildMessage and the positive button
 * read the fields it fills. Agreeing stores protocol consent, overwrites the revoke setting, calls
 * MmPrivacyManager.clearRevokeFlag and hands off to XFRouterActivity with the guide-start flag and
 * access channel, then finishes; cancelling only finishes.
 */
package com.miui.mimobile.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;

import com.miui.flow.entry.XFRouterActivity;
import com.miui.mimobile.control.MmPrivacyManager;
import com.miui.mimobile.utils.MmConstants;
import com.miui.virtualsim.R;
import com.miui.virtualsim.utils.NetworkUtils2;
import com.miui.virtualsim.utils.VsimSettings;

import miuix.appcompat.app.AlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class MmGuideDialogActivity extends Activity {

    private static final String KEY_GUIDE_MID_COPY_WRITING = "guideMidCopyWriting";
    private static final String KEY_BUTTON_COPY_WRITING = "buttonCopyWriting";
    private static final String KEY_GUIDE_TITLE = "guideTitle";
    private static final String KEY_GUIDE_START = "guideStart";
    private String title, midCopyWriting, buttonCopyWriting;
    private boolean guideStart;
    private String accessChannel;
    private AlertDialog mAlert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showGuideDialog();
    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is still showing keeps its window from outliving the destroyed
        // activity; nulling the field then drops the reference.
        if (mAlert != null && mAlert.isShowing()) {
            mAlert.dismiss();
        }
        mAlert = null;
        super.onDestroy();
    }

    private void showGuideDialog() {
        parseIntent();
        mAlert = new AlertDialog.Builder(this)
                .setTitle( title)
                .setCancelable(false)
                .setMessage(buildMessage())
                .setPositiveButton(Html.fromHtml(buttonCopyWriting), (dialog, i) -> onAgreeClicked(dialog, i))
                .setNegativeButton(R.string.mm_guide_cancel, (dialog, i) -> onCancelClicked(dialog, i)).create();

        mAlert.show();
        // Clearing the auto-link mask stops plain text from being turned into links, and
        // LinkMovementMethod makes the links parsed from the HTML message respond to taps.
        mAlert.getMessageView().setAutoLinkMask(0);
        mAlert.getMessageView().setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void onAgreeClicked(DialogInterface dialog, int which) {
        // Consent is stored before the router activity starts, so whatever it launches already
        // sees the protocol as agreed.
        NetworkUtils2.setProtocolAgreed(true);
        VsimSettings.saveToSecureSettings("android.system.com.miui.virtualsim.revoke_protocal_flag", "");
        MmPrivacyManager.getInstance().clearRevokeFlag();
        startRouterActivity();
    }

    private void onCancelClicked(DialogInterface dialog, int which) {
        finish();
    }

    private void parseIntent() {
        accessChannel = getIntent().getStringExtra("accessChannel");
        // Null or empty becomes "", so the launchfrom extra is never null.
        accessChannel = TextUtils.isEmpty(accessChannel) ? "" : accessChannel;

        try {
            String extra = getIntent().getStringExtra(Intent.EXTRA_TEXT);
            if (extra != null) {
                JSONObject object = new JSONObject(extra);
                title = object.optString(KEY_GUIDE_TITLE);
                midCopyWriting = object.optString(KEY_GUIDE_MID_COPY_WRITING);
                buttonCopyWriting = object.optString(KEY_BUTTON_COPY_WRITING);
                // A missing key reads as 0, so only an explicit value of 1 sets the flag.
                guideStart = object.optInt(KEY_GUIDE_START) == 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(title)) {//get resource value from res
            title = getString(R.string.mm_guide_service);
        }
        if (TextUtils.isEmpty(midCopyWriting)) {
            midCopyWriting = getString(R.string.mm_guide_message);
        }
        if (TextUtils.isEmpty(buttonCopyWriting)) {
            buttonCopyWriting = getString(R.string.mm_enable_btn_txt);
        }
    }

    private CharSequence buildMessage() {
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        spannable.append(Html.fromHtml(midCopyWriting));
        // The privacy text is added after a blank line, and only while consent has not been given,
        // so a user who already agreed sees just the main message.
        if (!NetworkUtils2.isProtocolAgreed()) {
            spannable.append("\r\n\r\n");
            String privacy = getResources().getString(R.string.mm_guide_message_privacy);
            spannable.append(Html.fromHtml(privacy));
        }

        return spannable;
    }

    private void startRouterActivity() {
        Intent intent = new Intent(this, XFRouterActivity.class);
        intent.putExtra(MmConstants.MiSimExtras.flag, guideStart);
        intent.putExtra("launchfrom", accessChannel);
        startActivity(intent);
        // finish() after startActivity removes this dialog activity once the router has been
        // launched.
        finish();
    }

}
