/*
 * Shows a pending payment result, asks the server for the active orders again, and offers two ways
 * out: the orders list or the home screen.
 */
package com.miui.virtualsim.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.virtualsim.R;
import com.miui.virtualsim.control.NetworkRequestMgr;

/**
 * Shown when the Coda payment page closes. The page does not tell whether the payment went
 * through, so the orders are fetched again and the user is pointed at them.
 */
public class CodaPayResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If super.onCreate finished the activity, the views are not set up.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_pay_result);
        ImageView icon = findViewById(R.id.result_icon);
        icon.setImageResource(R.drawable.icon_pay_pending);
        TextView title = findViewById(R.id.result_title);
        title.setText(R.string.coda_pay_result_title);
        TextView desc = findViewById(R.id.result_desc);
        desc.setText(R.string.coda_pay_result_desc);

        // Requested as soon as the page opens, whichever button the user then takes.
        NetworkRequestMgr.getInstance().requestActiveBills(0, 0L);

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
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP closes the activities above an existing MainActivity, this one included, and
        // the extra tells MainActivity it came from a payment result.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("is_launch_by_pay_result", true);
        startActivity(intent);
        finish();
    }
}
