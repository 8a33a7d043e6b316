package com.miui.virtualsim.view;

import android.content.Context;
import android.view.View;

/**
 * A card shown on the store's guide surfaces, such as the operator guide. Cards are made by
 * CardViewFactory; getOrder tells their kind (100 for a purchased package, 300 for a banner).
 */
public interface GuideCard {

    /**
     * Builds the card's view; getView returns it afterwards.
     */
    View createView();

    View getView();

    /**
     * Shows new data, a PurchasedTrafficPackageInfo or a BannerInfo, for the card's kind.
     */
    void updateData(Context context, Object data);

    /**
     * The card has come into view.
     */
    void onShown();

    boolean isImsiAvailable();

    int getOrder();

    /**
     * Drops the card's listeners and pending work; the card is not used again.
     */
    void release();
}
