/*
 * Shows one plugin entry as an icon, a title and an optional activity tag. `setPluginInfo` binds
 * the data, and `shouldShow` decides whether the tag is visible. `onClick` hides the tag and
 * records, in user preferences, that it was seen. The record is keyed by the service id followed
 * by the activity id, and it decides whether the tag shows on the next bind.
 */
package com.miui.virtualsim.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.miui.virtualsim.R;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.model.PluginEntranceInfo;
import com.miui.virtualsim.utils.UserPreferenceManager;

public class PluginItemView extends LinearLayout {
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000).
     */
    private static final long sDay = 86400000;
    public RecyclableImageView mIcon;
    public PluginEntranceInfo mPluginInfo;
    TextView mTitle;
    public TextView mTag;
    /** The area that takes the item's taps; HScrollViewFrame sets its listener and description. */
    public View clickView;

    public PluginItemView(Context context) {
        this(context, null);
    }

    public PluginItemView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public PluginItemView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initView(context);
    }

    void initView(Context context) {
        View.inflate(context, R.layout.plugin_item_view, this);
        this.mIcon = (RecyclableImageView) findViewById(R.id.iv_icon);
        this.mTitle = (TextView) findViewById(R.id.tv_name);
        this.mTag = (TextView) findViewById(R.id.tv_tag);
        this.clickView = findViewById(R.id.click_view);
    }

    void setPluginInfo(PluginEntranceInfo pluginEntranceInfo) {
        this.mPluginInfo = pluginEntranceInfo;
        // The icon is loaded only when a URL is present, and memory caching is skipped for it.
        if (!TextUtils.isEmpty(this.mPluginInfo.getFunctionNewIconUrl())) {
            Glide.with(getContext()).load(this.mPluginInfo.getFunctionNewIconUrl()).skipMemoryCache(true).placeholder(R.drawable.default_plugin_icon).centerCrop().into(this.mIcon);
        }
        this.mTitle.setText(this.mPluginInfo.getFunctionName());
        if (shouldShow(this.mPluginInfo)) {
            // When the tag is shown, it is not explicitly made visible, so it relies on its state
            // from the layout.
            this.mTag.setText(pluginEntranceInfo.getActivityText());
        } else {
            this.mTag.setVisibility(View.GONE);
        }
    }

    /**
     * Decides tag visibility from the frequency rule above and the record that `onClick` stored.
     */
    public boolean shouldShow(PluginEntranceInfo pluginEntranceInfo) {
        if (TextUtils.isEmpty(pluginEntranceInfo.getActivityText())) {
            return false;
        }
        // frequency 0: show once; 1: show at most once a day; otherwise always show
        int frequency = pluginEntranceInfo.getFrequency();
        if (frequency != 0) {
            if (frequency != 1) {
                return true;
            }
            // The key joins the two ids as text, e.g. service 12 and activity 3 give "123". A
            // click less than one day ago hides the tag.
            if (System.currentTimeMillis() - UserPreferenceManager.getPopupActivityTime(VirtualSimApp.getInstance(), "" + pluginEntranceInfo.getServiceId() + pluginEntranceInfo.getActivityId()) < sDay) {
                return false;
            }
            return true;
        } else if (!TextUtils.isEmpty(UserPreferenceManager.getPopupActivityId(VirtualSimApp.getInstance(), "" + pluginEntranceInfo.getServiceId() + pluginEntranceInfo.getActivityId()))) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * `mPluginInfo` must be set before this is called. `INVISIBLE` keeps the tag's space in the
     * layout.
     */
    public void onClick() {
        if (this.mTag.getVisibility() == View.VISIBLE) {
            this.mTag.setVisibility(View.INVISIBLE);
        }
        int frequency = this.mPluginInfo.getFrequency();
        // Only frequencies 0 and 1 record anything; other values leave preferences unchanged, so
        // the tag keeps showing.
        if (frequency != 0) {
            if (frequency == 1) {
                UserPreferenceManager.savePopupActivityTime(VirtualSimApp.getInstance(), "" + this.mPluginInfo.getServiceId() + this.mPluginInfo.getActivityId());
                return;
            }
            return;
        }
        UserPreferenceManager.savePopupActivityId(VirtualSimApp.getInstance(), "" + this.mPluginInfo.getServiceId() + this.mPluginInfo.getActivityId());
    }
}
