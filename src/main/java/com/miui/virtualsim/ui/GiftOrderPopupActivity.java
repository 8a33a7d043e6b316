/*
 * Shows a popup for the gift order in the "giftInfo" extra, with its picture and description, and
 * reports the user's choice to the caller through setResult. When a virtual SIM IMSI is already
 * set, only a single cancel button is shown; otherwise cancel and enable buttons are shown. Enable
 * returns RESULT_OK with the gift's simInfoId, or RESULT_CANCELED when no gift info was passed.
 */
package com.miui.virtualsim.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MiuiSettings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.miui.virtualsim.R;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.model.ActivityOrderInfo;

public class GiftOrderPopupActivity extends Activity implements View.OnClickListener {

    public static final int REQUEST_CODE = 102;
    ActivityOrderInfo giftInfo;
    ImageView giftImage;
    TextView titleView;

    Button singleCancelButton;
    RelativeLayout doubleButtonLayout;
    Button cancelButton;
    Button enableButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gift_order_popup);

        giftInfo = (ActivityOrderInfo) getIntent().getSerializableExtra("giftInfo");

        initViews();
        bindGiftInfo();

    }


    void initViews() {
        giftImage = findViewById(R.id.img);
        titleView = findViewById(R.id.title);

        singleCancelButton = findViewById(R.id.single_cancel_btn);
        doubleButtonLayout = findViewById(R.id.double_btn);
        cancelButton = findViewById(R.id.cancel_btn);
        enableButton = findViewById(R.id.enable_btn);

        // A non-empty IMSI hides the button pair and shows only the single cancel button.
        if (!TextUtils.isEmpty(MiuiSettings.VirtualSim.getVirtualSimImsi(VirtualSimApp.getInstance()))) {
            doubleButtonLayout.setVisibility(View.GONE);
            singleCancelButton.setVisibility(View.VISIBLE);
        }

        singleCancelButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        enableButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
            case R.id.single_cancel_btn:
                setResult(RESULT_CANCELED);
                finish();
                // Called after finish to suppress the closing animation.
                overridePendingTransition(0, 0);
                break;
            case R.id.enable_btn:
                Intent intent = new Intent();
                // Without gift info there is no id to return, so enabling counts as a cancel.
                if (giftInfo == null) {
                    setResult(RESULT_CANCELED);
                } else {
                    intent.putExtra("simInfoId", giftInfo.getSimInfoId());
                    setResult(RESULT_OK, intent);
                }
                finish();
                overridePendingTransition(0, 0);
                break;
            default:
                break;

        }
    }

    void bindGiftInfo() {
        if (giftInfo != null) {
            // While the picture loads, or when there is no gift info at all, the layout's defaults
            // stay; the placeholder drawable fills the image during loading.
            Glide.with(VirtualSimApp.getInstance()).load(giftInfo.getPicUrl()).placeholder(R.drawable.gift_popup).into(giftImage);
            titleView.setText(giftInfo.getDesc());
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes the activity with whatever result was last set,
        // RESULT_CANCELED unless changed, and then the closing animation is suppressed.
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }
}
