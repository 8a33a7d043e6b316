/*
 * Shows AreaInfo entries as text rows in a RecyclerView, with one layout for every item, and
 * handles taps on the area name. bindItem fills in the name, the price without its "￥" sign and an
 * optional activity tag, then attaches a listener that calls onItemClick. onItemClick checks the
 * network first, then either opens the entry's diversion URL or starts
 * TrafficPackageDetailInfoActivity with its area id. A null list counts as zero items.
 */
package com.miui.virtualsim.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.common.folme.FolmeUtils;
import com.miui.common.utils.ToastUtils;
import com.miui.virtualsim.R;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.model.AreaInfo;
import com.miui.virtualsim.ui.TrafficPackageDetailInfoActivity;
import com.miui.virtualsim.utils.ActivityUtil;
import com.miui.virtualsim.utils.NetworkUtils2;

import java.util.ArrayList;

public class AreaTextItemAdapter extends RecyclerView.Adapter {
    Context context;
    ArrayList<AreaInfo> areaInfos;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createItemView(viewGroup,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((AreaTextItem) viewHolder, position);
    }

    public AreaTextItemAdapter(Context context, ArrayList<AreaInfo> areaInfos) {
        this.context = context;
        this.areaInfos = areaInfos;
    }

    /**
     * viewType is ignored here because getItemViewType is not overridden, so every row has the
     * same type.
     */
    public AreaTextItem createItemView(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(VirtualSimApp.getInstance()).inflate(R.layout.area_text_type_item_view, viewGroup, false);
        return new AreaTextItem(view);
    }

    public void bindItem(AreaTextItem viewHolder, int position) {
        AreaInfo areaInfo = areaInfos.get(position);
        viewHolder.areaName.setText(areaInfo.getAreaName());
        // The price text has "￥" removed before display, so getPriceDesc() must not return null.
        viewHolder.price.setText(areaInfo.getPriceDesc().replace("￥", ""));
        if (!TextUtils.isEmpty(areaInfo.getActivityName())) {
            viewHolder.tagText.setText(areaInfo.getActivityName());
            viewHolder.tagText.setVisibility(View.VISIBLE);
        } else {
            // The tag must be hidden explicitly because rows are recycled; otherwise a row that
            // showed an earlier entry's activity name would keep showing it.
            viewHolder.tagText.setVisibility(View.GONE);
        }

        // Only the name view gets the touch effect and the click listener, not the whole row. The
        // listener is reset on each bind, so a tap uses the entry now bound.
        FolmeUtils.applyTouchEffect(viewHolder.areaName);
        viewHolder.areaName.setOnClickListener(view -> onItemClick(areaInfo, view));
    }

    private void onItemClick(AreaInfo areaInfo, View view) {
        // With no network, a long toast is shown and neither the URL nor the detail activity is
        // opened.
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            ToastUtils.show(R.string.network_unavailable_msg, Toast.LENGTH_LONG);
            return;
        }

        // A non-empty diversion URL is opened under the name "area_item_" plus the area name.
        // Otherwise the detail screen gets the area id in the "areaId" extra.
        if (!TextUtils.isEmpty(areaInfo.getDiversionUrl())) {
            String name = "area_item_" + areaInfo.getAreaName();
            NetworkUtils2.openAction(context, areaInfo.getDiversionUrl(),name,null);
        }else {
            Intent intent = new Intent(context, TrafficPackageDetailInfoActivity.class);
            intent.putExtra("areaId", areaInfo.getAreaId());
            ActivityUtil.gotoActivity(context, intent, null);
        }
    }

    @Override
    public int getItemCount() {
        return areaInfos == null ? 0 : areaInfos.size();
    }

    /**
     * The holder looks up its three views once, so each bind reuses them without searching the
     * layout again.
     */
    public static class AreaTextItem extends RecyclerView.ViewHolder {
        TextView areaName;
        TextView price;
        TextView tagText;

        public AreaTextItem(View itemView) {
            super(itemView);
            areaName = itemView.findViewById(R.id.area_name);
            price = itemView.findViewById(R.id.price);
            tagText = itemView.findViewById(R.id.tag_view_text);
        }
    }

}
