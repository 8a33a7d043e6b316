/*
 * Shows a single image loaded with Glide from the "actionPic" extra. When "actionDest" is set,
 * tapping the image jumps there through CommonUtil.jump, records a click statistic and closes. The
 * popup closes itself when started in multi-window mode and on any configuration change it
 * receives. onDestroy detaches the image so the view drops its drawable.
 */
package com.miui.virtualsim.ui;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.miui.virtualsim.R;
import com.miui.virtualsim.utils.CommonUtil;
import com.miui.virtualsim.utils.VirtualSimConstants;

import java.util.Map;

import miuix.appcompat.app.AppCompatActivity;

public class HomePopupActivity extends AppCompatActivity {

    private String actionPic, actionDest, heading;
    private int id;

    ImageView imgActivityPic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean inMultiWindow = false;
        // isInMultiWindowMode exists only from API 24, so older devices are treated as not being
        // in multi-window mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            inMultiWindow = isInMultiWindowMode();
        }
        if (inMultiWindow) {
            finish();
        } else {
            // Outside touches do not close the popup; only the close button, the back key or a
            // jump do.
            setFinishOnTouchOutside(false);
            setContentView(R.layout.activity_home_popup);
            if (getIntent() != null) {
                actionPic = getIntent().getStringExtra("actionPic");
                actionDest = getIntent().getStringExtra("actionDest");
                heading = getIntent().getStringExtra("heading");
                // A missing id stays -1 and is passed to CommonUtil.jump as the string "-1".
                id = getIntent().getIntExtra("id", -1);
            }
            imgActivityPic = findViewById(R.id.img_activity_pic);
            if (!TextUtils.isEmpty(actionPic)) {
                // skipMemoryCache keeps the image out of Glide's memory cache.
                Glide.with(this).load(actionPic).skipMemoryCache(true).into(imgActivityPic);
                imgActivityPic.setContentDescription(heading);
            }
            if (!TextUtils.isEmpty(actionDest)) {
                imgActivityPic.setOnClickListener(v -> {
                    jump(actionDest, heading);
                });
            }
            View closeBtn = findViewById(R.id.img_close_btn);
            closeBtn.setOnClickListener(v -> {
                finish();
                // Zero animation resources make the popup vanish without an exit transition.
                overridePendingTransition(0, 0);
            });
        }
    }

    private void jump(String dest, String title) {
        // The jump is started first, then the click is recorded with the title and URL, and the
        // popup closes last.
        CommonUtil.jump(this, dest, String.valueOf(id), title, null);
        Map params = CommonUtil.buildEnableStatParams();
        params.put(VirtualSimConstants.EXTENSION_TITLE, title);
        params.put(VirtualSimConstants.EXTENSION_URL, dest);
        CommonUtil.recordCountEvent(VirtualSimConstants.CATEGORY_EXTENSION, VirtualSimConstants.KEY_CLICK_EXTENSION, params);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (imgActivityPic == null) {
            return;
        }
        // Clearing the drawable and its callback removes the links between the image and this
        // view.
        Drawable drawable = imgActivityPic.getDrawable();
        imgActivityPic.setImageDrawable(null);
        if (drawable != null) {
            drawable.setCallback(null);
        }
        imgActivityPic = null;
    }
}
