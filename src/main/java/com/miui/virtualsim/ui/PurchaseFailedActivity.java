/*
 * Shows a refused purchase on the shared pay-result layout: an error icon, a title that names the
 * area when one was passed, and a description. The order button opens PurchasedListActivity and
 * closes this screen. The done button and the back key both go through onBackPressed.
 */
package com.miui.virtualsim.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.virtualsim.R;

/**
 * A purchase the server refused after payment, opened by TrafficPackageDetailInfoActivity with
 * "areaName", "errMsg" and "back". The server's message is shown when there is one.
 */
public class PurchaseFailedActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_pay_result);
        Intent intent = getIntent();
        String areaName = intent.getStringExtra("areaName");
        String errMsg = intent.getStringExtra("errMsg");

        ImageView icon = findViewById(R.id.result_icon);
        icon.setImageResource(R.drawable.mm_loading_error);
        TextView title = findViewById(R.id.result_title);
        // Without an area name the generic failure title is used, so a null or empty areaName
        // gives R.string.buy_fail.
        title.setText(TextUtils.isEmpty(areaName) ? getString(R.string.buy_fail)
                : getString(R.string.purchase_failed_title, areaName));
        TextView desc = findViewById(R.id.result_desc);
        desc.setText(TextUtils.isEmpty(errMsg) ? getString(R.string.purchase_failed_desc) : errMsg);

        Button viewOrder = findViewById(R.id.btn_view_order);
        viewOrder.setOnClickListener(v -> {
            startActivity(new Intent(this, PurchasedListActivity.class));
            finish();
        });
        Button done = findViewById(R.id.btn_done);
        done.setOnClickListener(v -> onBackPressed());
    }

    @Override
    public void onBackPressed() {
        // When getBack() is false, MainActivity is started with CLEAR_TOP, which clears the
        // screens above an existing MainActivity in the task instead of stacking a second copy.
        // This screen finishes in both cases.
        if (!getBack()) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }
}
