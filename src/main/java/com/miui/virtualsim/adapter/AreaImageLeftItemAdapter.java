/*
 * Shows AreaInfo entries as tiles in a RecyclerView and handles taps on them. getItemViewType
 * picks one of two layouts by whether an entry has a diversion URL, and createItemView inflates
 * that layout into an AreaImageLeftItem holder. bindItem then fills the holder and attaches a
 * click listener that calls onItemClick. The constructor stores the list by reference, and a null
 * list counts as zero items.
 */
package com.miui.virtualsim.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.miui.common.folme.FolmeUtils;
import com.miui.common.utils.ToastUtils;
import com.miui.virtualsim.R;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.model.AreaInfo;
import com.miui.virtualsim.ui.TrafficPackageDetailInfoActivity;
import com.miui.virtualsim.utils.ActivityUtil;
import com.miui.virtualsim.utils.NetworkUtils2;

import java.util.ArrayList;

public class AreaImageLeftItemAdapter extends RecyclerView.Adapter {
    Context context;
    ArrayList<AreaInfo> areaInfos;

    /**
     * bindItem picks one of these eight tile backgrounds by position % 8. The array repeats the
     * three drawables as 1,2,3,1,2,3,1,2, so the pattern restarts after index 7 and not after a
     * multiple of three.
     */
    int[] backgroundResIds = new int[] {
            R.drawable.shape_left_image_area_bg_1,
            R.drawable.shape_left_image_area_bg_2,
            R.drawable.shape_left_image_area_bg_3,
            R.drawable.shape_left_image_area_bg_1,
            R.drawable.shape_left_image_area_bg_2,
            R.drawable.shape_left_image_area_bg_3,
            R.drawable.shape_left_image_area_bg_1,
            R.drawable.shape_left_image_area_bg_2};

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createItemView(viewGroup,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((AreaImageLeftItem) viewHolder, position);
    }

    public AreaImageLeftItemAdapter(Context context, ArrayList<AreaInfo> areaInfos) {
        this.context = context;
        this.areaInfos = areaInfos;
    }

    /**
     * Type 1 (empty or null diversion URL) selects the left-image layout and type 0 selects the
     * other one; createItemView tests for exactly the value 1. This reads areaInfos directly, so
     * the list must be non-null whenever items are reported.
     */
    @Override
    public int getItemViewType(int position) {
        if (TextUtils.isEmpty(areaInfos.get(position).getDiversionUrl())){
            return 1;
        }
        return 0;
    }

    public AreaImageLeftItem createItemView(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(VirtualSimApp.getInstance()).inflate(viewType == 1 ? R.layout.area_left_image_type_view :  R.layout.area_mi_sim_type_view, viewGroup, false);
        return new AreaImageLeftItem(view);
    }

    public void bindItem(AreaImageLeftItem viewHolder, int position) {
        AreaInfo areaInfo = areaInfos.get(position);
        viewHolder.areaName.setText(areaInfo.getAreaName());
        // Only a diversion entry at position 0 takes this branch, which sets the icon and the
        // price text unchanged and leaves the tag and background alone. Every other entry uses the
        // else branch, including a diversion entry at a later position.
        if (!TextUtils.isEmpty(areaInfo.getDiversionUrl()) && position == 0) {
            Glide.with(VirtualSimApp.getInstance()).load(areaInfo.getAreaIcon()).into(viewHolder.icon);
            viewHolder.price.setText(areaInfo.getPriceDesc());
        }else {
            // This strips the "￥" sign, so getPriceDesc() must not return null here.
            viewHolder.price.setText(areaInfo.getPriceDesc().replace("￥", ""));
            if (!TextUtils.isEmpty(areaInfo.getActivityName())) {
                viewHolder.tagText.setVisibility(View.VISIBLE);
                viewHolder.tagText.setText(areaInfo.getActivityName());
            } else {
                // The tag must be hidden explicitly because holders are recycled; otherwise a view
                // that showed an earlier entry's activity name would keep showing it.
                viewHolder.tagText.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(areaInfo.getAreaIcon())) {
                Glide.with(VirtualSimApp.getInstance()).load(areaInfo.getAreaIcon()).placeholder(R.color.bg_white).centerCrop().into(viewHolder.icon);
            } else {
                // Clearing the image stops a recycled holder from showing the previous entry's
                // icon.
                Glide.with(VirtualSimApp.getInstance()).clear(viewHolder.icon);
            }
            // For example, position 10 gives 10 % 8 = 2, which selects the third drawable;
            // position 8 wraps to index 0.
            int curIndex = position % 8;
            viewHolder.areaLayout.setBackgroundResource(backgroundResIds[curIndex]);
        }

        FolmeUtils.applyTouchEffect(viewHolder.areaLayout);
        // The listener is replaced on every bind, so a tap on a recycled holder uses the entry now
        // bound here.
        viewHolder.areaLayout.setOnClickListener(view -> onItemClick(areaInfo, view));
    }

    private void onItemClick(AreaInfo areaInfo, View view) {
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            ToastUtils.show(R.string.network_unavailable_msg, Toast.LENGTH_LONG);
            return;
        }

        // A non-empty diversion URL goes to openAction under the name "area_item_" plus the area
        // name. Otherwise the detail activity is started with the area id in the "areaId" extra.
        if (!TextUtils.isEmpty(areaInfo.getDiversionUrl())) {
            String name = "area_item_" + areaInfo.getAreaName();
            NetworkUtils2.openAction(context, areaInfo.getDiversionUrl(), name, null);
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

    public static class AreaImageLeftItem extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView areaName;
        TextView price;
        TextView tagText;
        RelativeLayout areaLayout;

        public AreaImageLeftItem(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            areaName = itemView.findViewById(R.id.area_name);
            price = itemView.findViewById(R.id.price);
            tagText = itemView.findViewById(R.id.tag_view_text);
            areaLayout = itemView.findViewById(R.id.area);
        }
    }
}
