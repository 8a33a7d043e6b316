/*
 * Lets the user redeem an exchange code, which may be prefilled from the "code" intent extra, and
 * shows the outcome. The code and an optional image verification code are sent through
 * EventRequestMgr, and the result comes back through onEvent. The activity registers with
 * EventRequestMgr in onCreate and unregisters in onDestroy, so responses reach it only while it
 * exists. On success it opens ExchangeOrderActivity with the returned product data. When a
 * verification step is required, it decodes a Base64 image into the captcha view and reveals the
 * verification field. The submit button is disabled while a request is pending, and any handled
 * response re-enables it.
 */
package com.miui.virtualsim.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.miui.common.utils.ToastUtils;
import com.miui.virtualsim.R;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.model.ErrorCode;
import com.miui.virtualsim.network.EventRequestMgr;
import com.miui.virtualsim.security.Crypto;
import com.miui.virtualsim.utils.CommonUtil;
import com.miui.virtualsim.utils.RuntimePermissionsUtil;
import com.miui.virtualsim.utils.VirtualSimConstants;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import miuix.appcompat.app.AlertDialog;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExchangeCodeInputActivity extends BaseActivity {
    private static final String TAG = "VS-ExchangeCodeInput";

    private static final String RECORD_TAG = "pg_exchange_code_input";

    Button mBtnVerifyCode;

    EditText mEtVerifyCode;

    EditText mTextExchangeCode;

    ImageView mVerifyCodeImageView;

    TextView mCodeDescTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exchange_input);
        // Registering before any request can be sent ensures onEvent sees every response; it is
        // paired with unregister in onDestroy.
        EventRequestMgr.register(this);
        initView();
        Intent intent = getIntent();
        String code = intent.getStringExtra("code");
        // A null or empty extra leaves the field blank for manual entry.
        if (!TextUtils.isEmpty(code)) {
            mTextExchangeCode.setText(code);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mTextExchangeCode.removeTextChangedListener(null);
        mTextExchangeCode.removeTextChangedListener(null);
        mBtnVerifyCode = null;
        mEtVerifyCode = null;
        mTextExchangeCode = null;
        mVerifyCodeImageView = null;
        mCodeDescTextView = null;
        super.onDestroy();
        EventRequestMgr.unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Events that arrive after finishing are dropped, and only events whose id equals
     * VERIFY_EXCHANGE_CODE.hashCode() are handled.
     */
    public void onEvent(EventRequestMgr.RequestEvent event) {
        if (isFinishing()) {
            return;
        }
        if (event.getRequestId() == VirtualSimConstants.VERIFY_EXCHANGE_CODE.hashCode()) {
            verifyExchangeCodeResponse(event);
        }
    }

    /**
     * Branches on errCode: 0 is success, the two verify codes show the captcha, 3 shows a timeout
     * toast, and any other code toasts the server's errMessage if there is one. The button reset
     * at the end runs after every branch.
     */
    private void verifyExchangeCodeResponse(EventRequestMgr.RequestEvent event) {
        int errCode = event.getErrCode();
        switch (errCode) {
            case 0:
                JSONObject orderObj = event.getResponse().optJSONObject("data");
                // If the success response has no "data" object, nothing opens and only the button
                // is reset.
                if (orderObj != null) {
                    JSONArray exchangeInfo = orderObj.optJSONArray("areaProduct");
                    String chargeOrderSuccessText = orderObj.optString("chargeOrderSuccessText");

                    Intent intent = new Intent(this, ExchangeOrderActivity.class);
                    // An absent areaProduct array is passed as an empty string rather than null.
                    intent.putExtra("exchangeInfo", exchangeInfo != null ? exchangeInfo.toString() : "");
                    intent.putExtra("chargeOrderSuccessText", chargeOrderSuccessText);
                    // This is the same "data" object read into orderObj, so it is non-null inside
                    // this block.
                    JSONObject data = event.getResponse().optJSONObject("data");
                    String chargeId = data.optString("chargeId");
                    intent.putExtra("chargeId", chargeId);
                    startActivity(intent);
                }
                break;
            case ErrorCode.ERR_CODE_NEED_VERIFY:
            case ErrorCode.ERR_CODE_VERIFY_WRONG:
                // The response data holds a Base64 verification-code image
                String response = event.getResponse().optString("data");
                if (response != null) {
                    byte[] bytes = Crypto.fromBase64(response);
                    InputStream is = new ByteArrayInputStream(bytes);
                    Bitmap bt = BitmapFactory.decodeStream(is);
                    // decodeStream returns null for bytes that are not an image; the views are
                    // then left as they were, but the errMessage toast below still shows.
                    if (bt != null) {
                        mVerifyCodeImageView.setImageBitmap(bt);
                        mVerifyCodeImageView.setVisibility(View.VISIBLE);
                        // Once this field is visible, the click handler refuses to submit until a
                        // verification code is typed.
                        mEtVerifyCode.setVisibility(View.VISIBLE);
                        mEtVerifyCode.setFocusable(true);
                        mEtVerifyCode.setFocusableInTouchMode(true);
                        mEtVerifyCode.requestFocus();
                    }
                    if (event.getResponse() != null) {
                        String msg = event.getResponse().optString("errMessage");
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtils.makeText(this, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case 3:
                ToastUtils.makeText(VirtualSimApp.getInstance(), com.miui.virtualsim.R.string.request_timeout, Toast.LENGTH_SHORT).show();
                break;
            default:
                JSONObject responce = event.getResponse();
                if (responce != null) {
                    String msg = responce.optString("errMessage");
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.makeText(VirtualSimApp.getInstance(), msg, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
        // Undoes the "verifying" state set by the click handler, so the user can retry after any
        // outcome.
        mBtnVerifyCode.setText(getResources().getString(R.string.verify_code_btn));
        mBtnVerifyCode.setEnabled(true);
    }

    private void initView() {
        mTextExchangeCode = findViewById(R.id.et_input_code);
        mBtnVerifyCode = findViewById(R.id.button_verify);
        mEtVerifyCode = findViewById(R.id.et_input_verify);
        mVerifyCodeImageView = findViewById(R.id.image_verify_code);
        // Tapping the image sends VERIFY_EXCHANGE_CODE with a null params supplier. The response
        // goes through onEvent like a submit, so a verify error code redraws the image.
        mVerifyCodeImageView.setOnClickListener(v -> {
            if (!CommonUtil.isNetworkAvailable(VirtualSimApp.getInstance())) {
                ToastUtils.makeText(ExchangeCodeInputActivity.this, R.string.network_unavailable_msg, Toast.LENGTH_SHORT).show();
                return;
            }
            EventRequestMgr.getSecure(VirtualSimConstants.VERIFY_EXCHANGE_CODE, null);
        });
        // Checks run in order: network, non-empty exchange code, verification code (only when that
        // field is visible), then READ_PHONE_STATE permission. The first check that fails shows a
        // toast or dialog and returns without sending anything.
        mBtnVerifyCode.setOnClickListener(view -> {
            if (!CommonUtil.isNetworkAvailable(VirtualSimApp.getInstance())) {
                ToastUtils.makeText(ExchangeCodeInputActivity.this, R.string.network_unavailable_msg, Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(mTextExchangeCode.getText().toString())) {
                ToastUtils.makeText(ExchangeCodeInputActivity.this, R.string.input_exchange_code_tip, Toast.LENGTH_SHORT).show();
                return;
            }
            if (mEtVerifyCode.getVisibility() == View.VISIBLE && TextUtils.isEmpty(mEtVerifyCode.getText().toString())) {
                ToastUtils.makeText(ExchangeCodeInputActivity.this, R.string.input_verify_code_tip, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!RuntimePermissionsUtil.hasReadPhoneStatePermission()) {
                Log.i(TAG, "enable failure," +
                        "have not READ_PHONE_STATE permission");
                showPermissionDialog();
                return;
            }
            mBtnVerifyCode.setText(getResources().getString(R.string.verifying_code_btn));
            mBtnVerifyCode.setEnabled(false);
            // Locale.ROOT makes uppercasing independent of the device locale, so "ab12cd" always
            // becomes "AB12CD".
            String code = mTextExchangeCode.getText().toString().toUpperCase(Locale.ROOT);
            String verifyCode = mEtVerifyCode.getText().toString().toUpperCase(Locale.ROOT);
            // The params map is built only when the supplier is called. The exchange code goes as
            // "chargeId", and the verification code is sent even when its field is hidden, in
            // which case it is usually empty.
            EventRequestMgr.getSecure(VirtualSimConstants.VERIFY_EXCHANGE_CODE, ()-> {
                Map params = new HashMap();
                params.put("chargeId", code);
                params.put("validCode", verifyCode);
                return params;
            });
        });
        mCodeDescTextView = findViewById(R.id.code_desc);
        mCodeDescTextView.setOnClickListener(view -> {
            Intent intent = new Intent(view.getContext(), ExchargeCodeDescActivity.class);
            startActivity(intent);
        });
    }

    /**
     * Explains that READ_PHONE_STATE is needed. The positive button starts the activity for the
     * given action with this app's package name in "extra_pkgname"; the negative button only
     * closes the dialog.
     */
    private void showPermissionDialog() {
        new AlertDialog.Builder(this).
                setTitle(getResources().getString(R.string.permission_dailog_title)).
                setMessage(getResources().getString(R.string.permission_dailog_desc_read_phone_state)).
                setPositiveButton(getResources().getString(R.string.permission_dailog_positive_button),
                        (dialog, i) -> {
                            Intent settingIntent = new Intent("miui.intent.action.APP_PERM_EDITOR_PRIVATE");
                            settingIntent.putExtra("extra_pkgname", getPackageName());
                            startActivity(settingIntent);
                        }).setNegativeButton(getResources().getString(R.string.cancel), (dialog, i) -> {
            dialog.cancel();
            dialog.dismiss();
        }).create().show();
    }
}
