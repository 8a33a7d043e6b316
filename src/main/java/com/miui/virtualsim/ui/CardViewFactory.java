package com.miui.virtualsim.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.miui.virtualsim.R;
import com.miui.virtualsim.model.BannerInfo;
import com.miui.virtualsim.model.PurchasedTrafficPackageInfo;
import com.miui.virtualsim.utils.CommonUtil;
import com.miui.virtualsim.view.GuideCard;
import com.miui.virtualsim.view.IHeadView;
import com.miui.virtualsim.view.PackageHeadView;

/**
 * Makes the guide cards for a card type. One shared instance is created lazily.
 */
public class CardViewFactory {

    private static volatile CardViewFactory instance;

    public static CardViewFactory getInstance() {
        if (instance == null) {
            synchronized (CardViewFactory.class) {
                if (instance == null) {
                    instance = new CardViewFactory();
                }
            }
        }
        return instance;
    }

    /**
     * Type 100 (IHeadView.PACKAGEHEADVIEW) with a purchased package gives that package's card,
     * type 300 (IHeadView.WELCOME_HEADVIEW) with a banner gives the banner's card. Any other
     * pairing gives null.
     */
    public GuideCard createCard(int type, Activity activity, Object data, String source) {
        if (type == IHeadView.PACKAGEHEADVIEW && data instanceof PurchasedTrafficPackageInfo) {
            return new PackageHeadView(activity, (PurchasedTrafficPackageInfo) data, source);
        } else if (type == IHeadView.WELCOME_HEADVIEW && data instanceof BannerInfo) {
            BannerCard card = new BannerCard(activity, source);
            card.updateData(activity, data);
            return card;
        }
        return null;
    }

    /**
     * A banner image that opens the banner's destination when tapped.
     */
    static class BannerCard implements GuideCard {
        private Context context;
        private final String source;
        private View rootView;
        private ImageView imageView;
        private BannerInfo bannerInfo;

        BannerCard(Context context, String source) {
            this.context = context;
            this.source = source;
            createView();
        }

        @Override
        public View createView() {
            rootView = View.inflate(context, R.layout.store_help, null);
            imageView = rootView.findViewById(R.id.img_background);
            imageView.setOnClickListener(v -> {
                // Taps before a banner is set do nothing.
                if (bannerInfo != null) {
                    CommonUtil.jump(context, bannerInfo.getNewActionDest(), source, null);
                }
            });
            return rootView;
        }

        @Override
        public View getView() {
            return rootView;
        }

        @Override
        public void updateData(Context context, Object data) {
            if (data instanceof BannerInfo) {
                bannerInfo = (BannerInfo) data;
            }
            this.context = context;
            if (bannerInfo == null) {
                return;
            }
            // Without a banner URL the stock card background is shown.
            if (!TextUtils.isEmpty(bannerInfo.getBannnerUrl())) {
                Glide.with(context).load(bannerInfo.getBannnerUrl()).placeholder(R.drawable.banner_default).into(imageView);
            } else {
                Glide.with(context).load(Integer.valueOf(R.drawable.store_card_bg)).into(imageView);
            }
        }

        @Override
        public void onShown() {
        }

        @Override
        public boolean isImsiAvailable() {
            return false;
        }

        @Override
        public int getOrder() {
            return IHeadView.WELCOME_HEADVIEW;
        }

        @Override
        public void release() {
            imageView.setImageDrawable(null);
            imageView.setOnClickListener(null);
        }
    }
}
