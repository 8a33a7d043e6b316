package com.miui.virtualsim.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miui.virtualsim.R;

import miuix.appcompat.app.ActionBar;
import miuix.appcompat.app.AppCompatActivity;

/**
 * The bill detail that BillsInfoActivity shows for one order (arguments "simInfoId" and
 * "order_type"). The action bar overlays the page, so it stays untitled while the product card is
 * on screen and shows the area name once the card has scrolled out of view.
 */
public class BillDetailFragment extends ActiveBillFragment implements ActiveBillFragment.OnScorllChangeListenner {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setOnScorllChangeListenner(this);
        return view;
    }

    @Override
    public void getScorllchangeY(int headerH, int y, boolean firstScoll, String basearea) {
        if (!isActivityAlive() || !(getActivity() instanceof AppCompatActivity)) {
            return;
        }
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getAppCompatActionBar();
        if (actionBar == null) {
            return;
        }
        if (y > headerH && !TextUtils.isEmpty(basearea)) {
            actionBar.setTitle(basearea);
        } else {
            actionBar.setTitle("");
        }
    }

    /**
     * The order was refunded: it can no longer be enabled, so its button row goes away.
     */
    public void onRefundSuccess() {
        if (isActivityAlive()) {
            updateViewAfterRefund();
        }
    }
}
