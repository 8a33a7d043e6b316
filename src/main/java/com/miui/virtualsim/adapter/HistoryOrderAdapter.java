/*
 * Shows a user's past purchased packages as RecyclerView rows, one per PurchasedTrafficPackageInfo
 * in the list passed to the constructor. onCreateViewHolder and onBindViewHolder hand off to
 * inflateViewHolder and bindItem, which fill each row and choose its actions from the package's
 * product type and SIM status. A row can be tapped in three places: the bills area opens
 * BillsInfoActivity when the network is up, the repurchase view fires a VIEW intent for the same
 * area and records an event, and the feedback view goes to the listener set through
 * setOnItemClickListener, which must be set before a feedback tap.
 */
package com.miui.virtualsim.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.common.folme.FolmeUtils;
import com.miui.common.utils.ToastUtils;
import com.miui.virtualsim.R;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.model.PurchasedTrafficPackageInfo;
import com.miui.virtualsim.ui.BillsInfoActivity;
import com.miui.virtualsim.utils.AppConstants;
import com.miui.virtualsim.utils.ActivityUtil;
import com.miui.virtualsim.utils.NetworkUtils2;

import java.math.BigDecimal;
import java.util.ArrayList;

public class HistoryOrderAdapter extends RecyclerView.Adapter<HistoryOrderAdapter.ViewHolder> {

    /**
     * The caller's list is kept by reference, not copied, so changes to it show up here only after
     * the caller notifies the adapter.
     */
    private ArrayList<PurchasedTrafficPackageInfo> packages;
    private Context context;
    /**
     * Receives feedback taps; it stays null until setOnItemClickListener is called, and
     * handleItemClick calls it without a check.
     */
    private OnRecyclerViewItemClickListener clickListener = null;

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Callback for the feedback action; position is the adapter position captured when the row was
     * bound.
     */
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }

    public HistoryOrderAdapter(Context context, ArrayList<PurchasedTrafficPackageInfo> packages) {
        this.packages = packages;
        this.context = context;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    /**
     * Inflates against the parent so layout params apply, but with attachToRoot false because
     * RecyclerView attaches the row itself.
     */
    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.history_list_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Every listener is replaced on each bind, so a recycled row acts on the package it now shows
     * and not on the one it showed before.
     */
    public void bindItem(ViewHolder holder, final int position) {
        final PurchasedTrafficPackageInfo packageInfo = packages.get(position);
        holder.areaNameView.setText(packageInfo.getAreaName());
        holder.enabledView.setText(packageInfo.getSimStatusStr());
        FolmeUtils.applyTouchEffect(holder.billsLayout);
        holder.billsLayout.setOnClickListener(view -> openBills(packageInfo, view));
        holder.repurchaseView.setOnClickListener(view -> purchaseAgain(packageInfo, view));
        // The lambda captures position at bind time; if items move without a rebind, the listener
        // reports the old position.
        holder.feedbackView.setOnClickListener(view -> handleItemClick(position, view));
        int totalBuyDays = packageInfo.getTotalBuyDays();
        // Divides total traffic by 1024 and rounds half up to a whole number, e.g. 1536 becomes
        // 1.5 and then "2". The string is then parsed back to a long for the unit string.
        String totalTraffic = BigDecimal.valueOf(packageInfo.getTotalTraffic() * 1.0 / 1024).setScale(0, BigDecimal.ROUND_HALF_UP)+"";
        // Traffic packages show the amount and the days with the flow style; any other product
        // type shows days only with the day style.
        if ("limitTrafficPackage".equals(packageInfo.getProductType())) {
            holder.wholeTimeView.setText(context.getResources().getString(R.string.unit_m, Long.parseLong(totalTraffic)) + "/" + context.getResources().getString(R.string.residual_time_description4, totalBuyDays));
            holder.typeView.setTextColor(context.getResources().getColor(R.color.text_color_type_flow));
            holder.typeView.setText("流量包");
            holder.typeView.setBackgroundResource(R.drawable.shape_package_type_flow_bg);
        } else {
            holder.wholeTimeView.setText(context.getResources().getString(R.string.residual_time_description4, totalBuyDays));
            holder.typeView.setTextColor(context.getResources().getColor(R.color.text_color_type_day));
            holder.typeView.setText("按天");
            holder.typeView.setBackgroundResource(R.drawable.shape_package_type_day_bg);
        }
        String useStartTime = packageInfo.getUseStartTimeStr();
        String useEndTime = packageInfo.getUseEndTimeStr();
        // The period line shows only when neither the start nor the end string is "0"; otherwise
        // it is removed from the layout.
        if (!useStartTime.equals("0") && !(useEndTime.equals("0"))) {
            holder.durationView.setVisibility(View.VISIBLE);
            holder.durationView.setText(useStartTime + "~" + useEndTime);
        } else {
            holder.durationView.setVisibility(View.GONE);
        }
        // Status 2 shows the extra area, with feedback only while none has been given and
        // repurchase only when isHasRepurchase allows. Statuses 3 and 6 show repurchase and hide
        // feedback. For any other status these views keep the visibility left by the layout or by
        // an earlier bind of the recycled row.
        int simStatus = packageInfo.getSimStatus();
        if (simStatus == 2) {
            holder.extraLayout.setVisibility(View.VISIBLE);
            holder.repurchaseView.setVisibility(View.VISIBLE);
            if (!packageInfo.isHasFeedback()) {
                holder.feedbackView.setVisibility(View.VISIBLE);
            } else {
                holder.feedbackView.setVisibility(View.GONE);
            }

            // This check overrides the VISIBLE set just above and decides the final repurchase
            // visibility for status 2.
            if (packageInfo.isHasRepurchase()) {
                holder.repurchaseView.setVisibility(View.VISIBLE);
            } else {
                holder.repurchaseView.setVisibility(View.GONE);
            }
        } else if (simStatus == 6) {
            holder.extraLayout.setVisibility(View.VISIBLE);
            holder.repurchaseView.setVisibility(View.VISIBLE);
            holder.feedbackView.setVisibility(View.GONE);
        } else if (simStatus == 3) {
            holder.extraLayout.setVisibility(View.VISIBLE);
            holder.repurchaseView.setVisibility(View.VISIBLE);
            holder.feedbackView.setVisibility(View.GONE);
        }
    }

    /**
     * Stops with a long toast when the network is down, so the bills screen is not opened offline.
     * Otherwise it starts BillsInfoActivity with order type 2 and this package's simInfoId through
     * ActivityUtil.
     */
    private void openBills(PurchasedTrafficPackageInfo packageInfo, View view) {
        if(!NetworkUtils2.isNetworkAvailable(context)){
            ToastUtils.show(R.string.network_unavailable_msg, Toast.LENGTH_LONG);
            return;
        }
        // The intent is built with the application instance but launched through the adapter's
        // context.
        Intent intent = new Intent(VirtualSimApp.getInstance(), BillsInfoActivity.class);
        intent.putExtra("order_type", 2);
        intent.putExtra("simInfoId", packageInfo.getSimInfoId());
        ActivityUtil.gotoActivity(context, intent,null);
    }

    private void purchaseAgain(PurchasedTrafficPackageInfo packageInfo, View view) {
       Intent intent=new Intent("android.intent.action.VIEW", Uri.parse("productid://purchase?areaId="+packageInfo.getAreaId()));
       intent.putExtra("launchfrom","click_purchased_again_in_historyorder");
       context.startActivity(intent);
        NetworkUtils2.recordEvent(AppConstants.EVENT_CATEGORY_HISTORY_ORDER, AppConstants.EVENT_PURCHASE_AGAIN, NetworkUtils2.getCommonParams());
    }

    private void handleItemClick(int position, View view) {
        clickListener.onItemClick(view, position);
    }

    /**
     * Looks up the row's child views once per inflated row, so binding does not repeat
     * findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView areaNameView;
        public TextView typeView;
        public TextView enabledView;
        public LinearLayout billsLayout;
        public TextView wholeTimeView;
        public TextView durationView;
        public View extraLayout;
        public TextView repurchaseView;
        public TextView feedbackView;

        public ViewHolder(View view) {
            super(view);
            areaNameView = view.findViewById(R.id.tv_areaName);
            typeView = view.findViewById(R.id.tv_type);
            enabledView = view.findViewById(R.id.enabled);
            billsLayout = view.findViewById(R.id.bills_llt);
            wholeTimeView = view.findViewById(R.id.order_whole_time);
            durationView = view.findViewById(R.id.durring_time);
            extraLayout = view.findViewById(R.id.extra_rl);
            repurchaseView = view.findViewById(R.id.more_order);
            feedbackView = view.findViewById(R.id.score);
        }
    }

}
