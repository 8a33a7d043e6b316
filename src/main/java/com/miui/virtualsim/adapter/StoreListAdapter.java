/*
 * Builds a store page as a vertical list of area groups, each row holding a label and a nested
 * grid of that group's areas. The adapter copies the groups into its own list, both in the
 * constructor and in updateAreaGroups, and redraws the whole list each time. bindItem picks the
 * nested adapter and the column count from the group's view type: picture rows use
 * AreaImageLeftItemAdapter with pictureSpanCount columns, and other rows use AreaTextItemAdapter
 * with textSpanCount columns. The activity is held through a weak reference and passed to each
 * nested layout manager and adapter.
 */
package com.miui.virtualsim.adapter;

import android.app.Activity;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mobile.businesshall.widget.GridSpacesItemDecoration;
import com.miui.virtualsim.R;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.model.AreaGroupInfo;
import com.miui.virtualsim.utils.NetworkUtils2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class StoreListAdapter extends RecyclerView.Adapter<StoreListAdapter.ViewHolder> {

    /**
     * Owned copy; callers' lists are copied in, so later changes to them are not seen until
     * updateAreaGroups is called.
     */
    ArrayList<AreaGroupInfo> areaGroups = new ArrayList<>();
    /**
     * Column counts are read at bind time, so setSpanCounts changes them only for rows bound
     * afterwards.
     */
    int pictureSpanCount = 4;
    int textSpanCount = 5;

    /**
     * Weak so the adapter does not keep the activity alive; get() returns null once the activity
     * has been collected.
     */
    private WeakReference<Activity> activityRef;

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public StoreListAdapter(Activity activity,ArrayList<AreaGroupInfo> areaGroups) {
        activityRef=new WeakReference<>(activity);
        this.areaGroups.clear();
        this.areaGroups.addAll(areaGroups);
        notifyDataSetChanged();

    }

    /**
     * Replaces the contents rather than the list object, then redraws every row.
     */
    public void updateAreaGroups(ArrayList<AreaGroupInfo> areaGroups) {
        this.areaGroups.clear();
        this.areaGroups.addAll(areaGroups);
        notifyDataSetChanged();
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so layout_ attributes on the item's root are ignored.
        View view = LayoutInflater.from(VirtualSimApp.getInstance()).inflate(R.layout.area_list_item_view, null, false);
        return new ViewHolder(view);
    }

    public void bindItem(ViewHolder holder, int position) {
        AreaGroupInfo areaGroup = areaGroups.get(position);
        // viewType must not be null; any value other than "picture" falls through to the text
        // grid.
        if (areaGroup.getViewType().equals("picture")) {
            // A new layout manager is made on every bind; vertical scrolling is turned off so
            // vertical drags are left to the outer list.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(activityRef.get(), pictureSpanCount) {

                @Override
                public boolean canScrollVertically() {
                    //禁止滑动
                    return false;
                }

            };
            holder.gridView.setLayoutManager(gridLayoutManager);
            // The decoration is added only when the grid has none, so a recycled row does not gain
            // another spacing decoration each time it is rebound.
            if (holder.gridView.getItemDecorationCount() == 0) {
                holder.gridView.addItemDecoration(new GridSpacesItemDecoration( VirtualSimApp.getInstance().getResources().getDimensionPixelSize(R.dimen.area_item_grid_space)));
            }
            // The nested adapter is rebuilt on every bind from the group's area list.
            holder.gridView.setAdapter(new AreaImageLeftItemAdapter(activityRef.get(), areaGroup.getAreaInfos()));
        } else {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(activityRef.get(), textSpanCount) {

                @Override
                public boolean canScrollVertically() {
                    //禁止滑动
                    return false;
                }

            };
            holder.gridView.setLayoutManager(gridLayoutManager);
            if (holder.gridView.getItemDecorationCount() == 0) {
                holder.gridView.addItemDecoration(new GridSpacesItemDecoration( VirtualSimApp.getInstance().getResources().getDimensionPixelSize(R.dimen.area_item_grid_space)));
            }
            holder.gridView.setAdapter(new AreaTextItemAdapter(activityRef.get(), areaGroup.getAreaInfos()));
        }
        holder.subTitleView.setText(areaGroup.getLabelName());
    }

    @Override
    public int getItemCount() {
        return areaGroups.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView subTitleView;
        RecyclerView gridView;

        public ViewHolder(View view) {
            super(view);
            subTitleView = view.findViewById(R.id.subTitle);
            gridView = view.findViewById(R.id.gridView);

        }
    }

    /**
     * Converts dp to pixels with the app's display metrics, e.g. 8 dp at density 3 gives 24.
     */
    public float dpToPx(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,  VirtualSimApp.getInstance().getResources().getDisplayMetrics());
    }

    /**
     * Subtracts both store paddings and spanCount gaps from the screen width, then divides by
     * spanCount*(spanCount-1). For a 1080 px screen, 40 px paddings, 4 spans and 10 px space this
     * gives (1080-40-40-40)/12 = 80.
     */
    int computeItemWidth(int spanCount, float space) {
        int width = (int) ((NetworkUtils2.getScreenWidth(VirtualSimApp.getInstance()) - VirtualSimApp.getInstance().getResources().getDimensionPixelSize(R.dimen.store_padding_right) - VirtualSimApp.getInstance().getResources().getDimensionPixelSize(R.dimen.store_padding_left) - (spanCount * space)) / (spanCount * (spanCount - 1)));
        return width;
    }

    /**
     * Gives each item a left offset that grows with its column: with spacing 8 and spanCount 4,
     * position 6 is column 2 and gets 16 px, while column 0 gets none. Only the left edge is set.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private final int spacing;
        private final int spanCount;

        public SpaceItemDecoration(int spacing, int spanCount) {
            this.spacing = spacing;
            this.spanCount = spanCount;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int index = parent.getChildAdapterPosition(view) % spanCount;
            int left;
            if (index == 0) {
                left = 0;
            } else {
                left = index * spacing;
            }
            outRect.left = left;
        }
    }

    /**
     * Rows already on screen keep their grid until they are bound again.
     */
    public void setSpanCounts(int pictureSpanCount, int textSpanCount) {
        this.pictureSpanCount = pictureSpanCount;
        this.textSpanCount = textSpanCount;
    }
}
