/*
 * Shows the fixed unavailable screen and swaps its text for the intent's "message" extra when one
 * is given. A null or empty message leaves the layout's own text.
 */
package com.miui.businesshall.ui.entry;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.miui.businesshall.base.BaseActivity;
import com.miui.virtualsim.R;

public class UnavailableActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bh_unavailable_activity);
        String message = getIntent().getStringExtra("message");
        if (!TextUtils.isEmpty(message)) {
            TextView textView = findViewById(R.id.text);
            textView.setText(message);
        }
    }
}
