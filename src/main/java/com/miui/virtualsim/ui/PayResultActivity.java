package com.miui.virtualsim.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.virtualsim.R;

/**
 * The outcome of a confirmed purchase, opened by TrafficPackageDetailInfoActivity with "result",
 * "areaName", "simInfoId" and "back". The order button opens the bought package, and the done
 * button returns to the store, or to the caller when "back" is set.
 */
public class PayResultActivity extends BaseActivity {
    private long simInfoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_pay_result);
        Intent intent = getIntent();
        boolean success = intent.getBooleanExtra("result", false);
        String areaName = intent.getStringExtra("areaName");
        simInfoId = intent.getLongExtra("simInfoId", -1L);

        ImageView icon = findViewById(R.id.result_icon);
        TextView title = findViewById(R.id.result_title);
        TextView desc = findViewById(R.id.result_desc);
        if (success) {
            icon.setImageResource(R.drawable.mm_success);
            title.setText(R.string.buy_success);
            desc.setText(TextUtils.isEmpty(areaName) ? getString(R.string.pay_result_success_desc_default)
                    : getString(R.string.pay_result_success_desc, areaName));
        } else {
            icon.setImageResource(R.drawable.mm_loading_error);
            title.setText(R.string.buy_fail);
            desc.setText(R.string.pay_result_fail_desc);
        }

        Button viewOrder = findViewById(R.id.btn_view_order);
        viewOrder.setOnClickListener(v -> openOrder());
        Button done = findViewById(R.id.btn_done);
        done.setOnClickListener(v -> onBackPressed());
    }

    /**
     * A known order opens its bills; otherwise the order list opens.
     */
    private void openOrder() {
        Intent intent;
        if (simInfoId > 0) {
            intent = new Intent(this, BillsInfoActivity.class);
            intent.putExtra("order_type", 1);
            intent.putExtra("simInfoId", simInfoId);
        } else {
            intent = new Intent(this, PurchasedListActivity.class);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (!getBack()) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }
}
