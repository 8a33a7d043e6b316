/*
 * Hosts a TravelServiceView that loads the PluginEntranceInfo passed as the serializable "plugin"
 * extra, with the action bar titled by its function name. Without that extra the activity finishes
 * at once. On foldable devices the view's side margins are set at creation and again on each
 * configuration change. The view's web content is destroyed in onDestroy.
 */
package com.miui.virtualsim.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.miui.library.base.utils.BaseUtils;
import com.miui.virtualsim.R;
import com.miui.virtualsim.model.PluginEntranceInfo;
import com.miui.virtualsim.view.TravelServiceView;

public class PluginWebViewActivity extends BaseActivity {
    PluginEntranceInfo info;
    TravelServiceView travelServiceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plugin_webview);
        initView();
    }

    void initView() {
        Intent intent = getIntent();
        try {
            // Collapses the action bar. Any failure is only printed, so setup continues.
            getAppCompatActionBar().setExpandState(0, false);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (intent != null) {
            info = (PluginEntranceInfo) intent.getSerializableExtra("plugin");
        }
        if (info != null) {
            getAppCompatActionBar().setTitle(info.getFunctionName());
            travelServiceView = new TravelServiceView(this);
            ((RelativeLayout) findViewById(R.id.container)).addView(travelServiceView);
            travelServiceView.loadEntrance(info);
            // Must run after addView, which gives the view the layout params copied in
            // setWebViewPadding.
            setWebViewPadding();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is null when the activity finished early for lack of a plugin extra.
        if(travelServiceView!= null) {
            travelServiceView.destroyWebView();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setWebViewPadding();
    }

    private void setWebViewPadding() {
        // On foldables the left and right margins are 0 when folded and web_view_fold_margin when
        // unfolded; top and bottom stay 0. Copying the current params keeps the width and height.
        if (BaseUtils.isFoldDevice()) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(travelServiceView.getLayoutParams());
            layoutParams.setMargins(BaseUtils.isFolded(this) ? 0 : getResources().getDimensionPixelSize(R.dimen.web_view_fold_margin), 0,
                    BaseUtils.isFolded(this) ? 0 : getResources().getDimensionPixelSize(R.dimen.web_view_fold_margin), 0);
            travelServiceView.setLayoutParams(layoutParams);
        }
    }
}
