/*
 * Header view that inflates a layout with one background image. It loads a banner picture with
 * Glide once `updateView` receives a `BannerInfo`. Tapping the image jumps to the banner's
 * destination and records a click count event. The view is built in the constructor. Until a
 * `BannerInfo` arrives, taps do nothing and no image is loaded.
 */
package com.miui.virtualsim.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.miui.virtualsim.R;
import com.miui.virtualsim.model.BannerInfo;
import com.miui.virtualsim.utils.CommonUtil;
import com.miui.virtualsim.utils.VirtualSimConstants;

import java.util.Map;

public class TerritoryHelpHeadView implements IHeadView {

    private Context mContext;
    private View territoryHelpHeadView;
    private ImageView iv;
    private BannerInfo mBannerInfo;

    public TerritoryHelpHeadView(Context context) {
        mContext = context;
        creatView();
    }

    @Override
    public View creatView() {
        territoryHelpHeadView = View.inflate(mContext, R.layout.store_help, null);
        iv = territoryHelpHeadView.findViewById(R.id.img_background);
        // The jump uses `getNewActionDest`, while the statistic records `getActionDest` under
        // `EXTENSION_URL`.
        iv.setOnClickListener(v -> {
            if (mBannerInfo == null) {
                return;
            }
            CommonUtil.jump(mContext, mBannerInfo.getNewActionDest(), "main_territory", null);
            Map map = CommonUtil.buildEnableStatParams();
            map.put(VirtualSimConstants.EXTENSION_URL, mBannerInfo.getActionDest());
            CommonUtil.recordCountEvent(VirtualSimConstants.CATEGORY_STORE_WELCOME, VirtualSimConstants.KEY_CLICK_EXTENSION, map);
        });
        return territoryHelpHeadView;
    }

    private void setContent() {
        if (mBannerInfo == null || mContext == null) {
            return;
        }
        // A non-empty banner URL loads with `banner_default` as placeholder. An empty or null URL
        // shows the local `store_card_bg` instead.
        if (!TextUtils.isEmpty(mBannerInfo.getBannnerUrl())) {
            Glide.with(mContext).load(mBannerInfo.getBannnerUrl()).placeholder(R.drawable.banner_default).into(iv);
        } else {
            Glide.with(mContext).load(R.drawable.store_card_bg).into(iv);
        }
    }

    @Override
    public void updateView(Context context, Object obj) {
        // Any other object keeps the previous banner, but `setContent` still reloads the image.
        if (obj instanceof BannerInfo) {
            mBannerInfo = (BannerInfo) obj;
        }
        setContent();
    }

    @Override
    public void destroy() {

    }

    @Override
    public View getHeadView() {
        return territoryHelpHeadView;
    }

    @Override
    public int getViewId() {
        return HELP_HEADVIEW;
    }

    @Override
    public boolean hasSim() {
        return false;
    }

    @Override
    public void startUpVirtualSim() {

    }
}
