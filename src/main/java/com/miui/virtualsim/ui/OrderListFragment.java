/*
 * Lists the traffic packages valid on this phone through CurrentOrderAdapter, with the one the
 * virtual SIM uses moved to the top, and shows an empty-state image and message in place of the
 * list when there are none. onInflateView builds the views, including the optional guide part
 * drawn from the BannerInfo set beforehand. showOrders then fills the list and runs from
 * loadFragmentData, onResume and refreshLayout, so the list is read again from
 * PurchasedTrafficPackageList each time the page comes back to the front.
 */
package com.miui.virtualsim.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.virtualsim.R;
import com.miui.virtualsim.adapter.CurrentOrderAdapter;
import com.miui.virtualsim.model.BannerInfo;
import com.miui.virtualsim.model.PurchasedTrafficPackageInfo;
import com.miui.virtualsim.model.PurchasedTrafficPackageList;
import com.miui.virtualsim.utils.NetworkUtils2;

import java.util.ArrayList;

/**
 * The packages bought for this phone, with the one in use first. When a guide banner is given,
 * its area and a buy button are shown above the list.
 */
public class OrderListFragment extends TabFragment {
    private View rootView;
    private RecyclerView orderList;
    private CurrentOrderAdapter adapter;
    private LinearLayout remindPart;
    /**
     * Read only while the view is built, so a later setBannerInfo does not change a guide part
     * that already exists.
     */
    private BannerInfo bannerInfo;

    /**
     * Must be called before the view is built to show the guide part.
     */
    public void setBannerInfo(BannerInfo bannerInfo) {
        this.bannerInfo = bannerInfo;
    }

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_order_list, container, false);
        orderList = rootView.findViewById(R.id.order_list);
        orderList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new CurrentOrderAdapter(getActivity());
        orderList.setAdapter(adapter);
        remindPart = rootView.findViewById(R.id.remind_part);
        setupGuidePart();
        return rootView;
    }

    private void setupGuidePart() {
        LinearLayout guidePart = rootView.findViewById(R.id.guide_part);
        // A banner without an action destination gives the buy button nowhere to go, so the whole
        // guide part is hidden.
        if (bannerInfo == null || TextUtils.isEmpty(bannerInfo.getActionDest())) {
            guidePart.setVisibility(View.GONE);
            return;
        }
        guidePart.setVisibility(View.VISIBLE);
        TextView areaView = rootView.findViewById(R.id.guide_area);
        areaView.setText(getString(R.string.cur_location, bannerInfo.getAreaName()));
        TextView descView = rootView.findViewById(R.id.guide_desc);
        descView.setText(bannerInfo.getAreaDesc());
        Button buyButton = rootView.findViewById(R.id.guide_buy);
        buyButton.setOnClickListener(v -> {
            // The click can arrive after the activity has gone, so the action opens only while it
            // is still alive.
            if (isActivityAlive()) {
                NetworkUtils2.openAction(getActivity(), bannerInfo.getActionDest(), null);
            }
        });
    }

    @Override
    public void loadFragmentData() {
        showOrders();
    }

    @Override
    public boolean shouldLazyLoad() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up changes to the purchased list made while the page was
        // hidden.
        showOrders();
    }

    /**
     * Redraws the list for a new window size, such as leaving or entering the floating window.
     */
    public void refreshLayout() {
        // orderList stays null until onInflateView has run, so an earlier call does nothing.
        if (orderList == null) {
            return;
        }
        showOrders();
        orderList.requestLayout();
    }

    /**
     * CurrentOrderAdapter shows the in-use state only on the first row, so the package holding the
     * virtual SIM is moved to the front.
     */
    private void showOrders() {
        // The adapter exists only after onInflateView, so a call before the view is built does
        // nothing.
        if (adapter == null) {
            return;
        }
        ArrayList<PurchasedTrafficPackageInfo> packages = PurchasedTrafficPackageList.getThisPhoneValidPurchasedInfos();
        PurchasedTrafficPackageInfo using = PurchasedTrafficPackageList.getUsingPackageInfo();
        // remove matches by equals, and the package is put back at index 0 only if it was in the
        // list, so a package not valid on this phone is never added. For example, [A, B, C] with B
        // in use becomes [B, A, C].
        if (using != null && packages.remove(using)) {
            packages.add(0, using);
        }
        // The adapter learns whether any package is in use at all, and that decides whether the
        // first row gets the in-use state.
        adapter.setUsingEnabled(using != null);
        adapter.setPackages(packages);
        boolean empty = packages.isEmpty();
        // The list and the reminder are never shown together: one is VISIBLE and the other GONE.
        remindPart.setVisibility(empty ? View.VISIBLE : View.GONE);
        orderList.setVisibility(empty ? View.GONE : View.VISIBLE);
        if (empty) {
            // The empty-state image and text are set each time the list turns out empty, not only
            // once.
            ImageView remindImage = rootView.findViewById(R.id.remind_img);
            remindImage.setImageResource(R.drawable.icon_list_empty);
            TextView remindMessage = rootView.findViewById(R.id.remind_msg);
            remindMessage.setText(R.string.order_list_empty_msg);
        }
    }
}
