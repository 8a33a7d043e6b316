/*
 * Shows the outcome of a payment from intent extras. The "title" extra goes to the action bar. The
 * "result" extra picks between a failure view and a success view that lists price, order id and
 * creation time. The one button finishes the activity in both cases.
 */
package com.miui.businesshall.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.businesshall.base.BaseActivity;
import com.miui.virtualsim.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import miuix.appcompat.app.ActionBar;

public class PayResultActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bh_oldhall_pay_result_activity);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        ActionBar appCompatActionBar = getAppCompatActionBar();

        if (appCompatActionBar != null) {
            appCompatActionBar.setTitle(title);
        }

        String result = intent.getStringExtra("result");
        // Calling equals on the literal makes a missing extra read as failure, and it cannot
        // throw; any string other than exactly "success" also fails.
        boolean success = "success".equals(result);

        Button button = findViewById(R.id.btn_finish);
        button.setOnClickListener(v -> onFinishClick(v));

        if (!success) {
            button.setText(R.string.back);
            // INVISIBLE hides the order details but keeps their space, so the rest of the layout
            // does not shift.
            findViewById(R.id.order_detail).setVisibility(View.INVISIBLE);
            ImageView imageView = findViewById(R.id.imsage_result);
            imageView.setImageResource(R.drawable.bh_icon_failure);
            TextView textView = findViewById(R.id.result);
            textView.setText(R.string.pay_fail);
            textView = findViewById(R.id.resultDesc);
            textView.setText(R.string.bh_pay_fail_desc);
        } else {
            long price = intent.getLongExtra("salePrice", 0);
            // The long extra is divided by 100000 before display. For example, 1250000 gives 12.5,
            // which "#.##" prints as "12.5"; a missing extra prints "0".
            double value = price/100000.0;
            DecimalFormat fnum = new DecimalFormat("#.##");
            String priceStr = fnum.format(value)+getString(R.string.bh_yuan);
            String orderId = intent.getStringExtra("productOrderId");
            // A missing createTime defaults to 0, which formats as the epoch in the device's
            // default time zone.
            long createTime = intent.getLongExtra("createTime", 0);
            SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date(createTime);
            String timeStr = sdf.format(date);
            TextView textView = findViewById(R.id.price);
            textView.setText(priceStr);
            textView = findViewById(R.id.orderId);
            textView.setText(orderId);
            textView = findViewById(R.id.time);
            textView.setText(timeStr);
        }
    }

    private void onFinishClick(View v) {
        finish();
    }
}
