/*
 * Builds the idle search page: chips for past searches from SearchActivity.getSearchHistory, a
 * grid of hot areas parsed from JSON cached in UserPreferenceManager, an optional banner and a
 * network-error notice. SearchActivity calls refreshHistory and showBanner as text changes and
 * responses arrive. Tapping a chip posts an update_search_key event so the activity fills the
 * search box, then starts a search. Tapping a hot area opens TrafficPackageDetailInfoActivity for
 * that area's id, and the clear icon wipes the stored history.
 */
package com.miui.virtualsim.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.miui.common.folme.FolmeUtils;
import com.miui.common.utils.ToastUtils;
import com.miui.virtualsim.R;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.model.SearchInfo;
import com.miui.virtualsim.network.EventRequestMgr;
import com.miui.virtualsim.utils.NetworkUtils2;
import com.miui.virtualsim.utils.UserPreferenceManager;
import com.miui.virtualsim.view.FlexBoxLayout;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends BaseFragment {

    View rootView;

    private FlexBoxLayout historyLayout;
    private LinearLayout networkErrorView;
    LinearLayout historyPart;

    ImageView clearView;

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.search_fragment, container, false);
        initViews();
        initHotSearch();
        return rootView;
    }

    private void initViews() {
        historyLayout = (FlexBoxLayout) rootView.findViewById(R.id.histroy_list);
        historyLayout.setHorizontalSpace(25);
        historyLayout.setVerticalSpace(24);
        historyPart = (LinearLayout) rootView.findViewById(R.id.search_history_part);
        // Each getSearchHistory call reads and splits the stored string again, and returns null
        // rather than an empty list when nothing is stored.
        if (SearchActivity.getSearchHistory() == null ||
                SearchActivity.getSearchHistory().size() <= 0) {
            historyPart.setVisibility(View.GONE);
        } else {
            historyPart.setVisibility(View.VISIBLE);
            showHistory(SearchActivity.getSearchHistory());
        }
        networkErrorView = rootView.findViewById(R.id.network_error_view);
        clearView = rootView.findViewById(R.id.iv_clear);
        FolmeUtils.applyTouchEffect(clearView);
        clearView.setOnClickListener(this::onClearClick);
    }

    private void onClearClick(View view) {
        // Removes both the stored history and the chips. GONE also collapses the section's space.
        UserPreferenceManager.deleteHistorySearch();
        historyPart.setVisibility(View.GONE);
        historyLayout.removeAllViews();
    }

    public void refreshHistory() {
        ArrayList<String> list = SearchActivity.getSearchHistory();
        if (list == null || list.size() == 0) {
            // INVISIBLE, unlike GONE in initViews and onClearClick, keeps the empty section's
            // space. The network notice is hidden only when there is history to show.
            historyPart.setVisibility(View.INVISIBLE);
        } else {
            historyPart.setVisibility(View.VISIBLE);
            showHistory(list);
            networkErrorView.setVisibility(View.GONE);
        }
    }

    void showHistory(List<String> list) {
        // Rebuilds every chip from scratch, so the order follows the list, newest first as
        // getSearchHistory returns it.
        historyLayout.removeAllViews();

        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                TextView tv = new TextView(getContext());
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                tv.setBackground(getResources().getDrawable(R.drawable.shape_search_history_item));
                // setPadding takes pixels, while the text size above is in dp.
                tv.setPadding(36, 24, 36, 24);
                tv.setSingleLine(true);
                tv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                // A single line with an end ellipsis and at most 10 ems keeps a long keyword
                // inside one short chip.
                tv.setMaxEms(10);
                tv.setText(list.get(i));
                tv.setTextColor(VirtualSimApp.getInstance().getColor(R.color.text_color_alpha_90));
                FolmeUtils.applyTouchEffect(tv);
                tv.setOnClickListener(v -> onHistoryClick(tv,v));
                LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                historyLayout.addView(tv, lParams);
            }
        }
    }

    private static void onHistoryClick(TextView tv, View v) {
        // The event carries the chip text to SearchActivity.onEvent, which puts it in the search
        // box, and the search request is sent directly after it. This path does not add to the
        // history.
        EventBus.getDefault().post(new EventRequestMgr.RequestEvent("update_search_key".hashCode(), 2000,
                tv.getText().toString(), null));
        SearchActivity.requestSearch(tv.getText().toString());
    }


    @Override
    public void onResume() {
        super.onResume();
        // The notice appears only when no hot areas are loaded, some history exists and the device
        // is offline. It is hidden when hot areas are loaded or there is no history. With no hot
        // areas, some history and a network, its visibility is left unchanged. hotAdapter is never
        // null here, because initHotSearch creates it before any early return.
        if (hotAdapter.getCount() == 0 && SearchActivity.getSearchHistory() != null) {
            if (!NetworkUtils2.isNetworkAvailable(VirtualSimApp.getInstance())) {
                networkErrorView.setVisibility(View.VISIBLE);
            }
        } else {
            networkErrorView.setVisibility(View.GONE);
        }
    }

    ImageView bannerView;

    public void showBanner(String bannerUrl, String jumpUrl) {
        if (TextUtils.isEmpty(bannerUrl)) {
            return;
        }
        // The view is looked up on every call and shown only for a non-empty URL. Glide loads the
        // image using the application context.
        bannerView = (ImageView) rootView.findViewById(R.id.banner);
        if (!TextUtils.isEmpty(bannerUrl)) {
            Glide.with(VirtualSimApp.getInstance()).load(bannerUrl).into(bannerView);
        }
        bannerView.setVisibility(View.VISIBLE);
        bannerView.setOnClickListener(v -> onBannerClick(jumpUrl, v));
    }

    private void onBannerClick(String jumpUrl, View v) {
        // The jump URL opens only when it is non-empty and the host activity is attached, not
        // finishing and not destroyed.
        if (!TextUtils.isEmpty(jumpUrl) && !isActivityUnavailable()) {
            NetworkUtils2.openAction(getActivity(), jumpUrl, "seach_banner", null);
        }
    }

    boolean isActivityUnavailable() {
        return getActivity() == null || getActivity().isFinishing()
                || getActivity().isDestroyed();
    }

    GridViewAdapter hotAdapter;

    private void initHotSearch() {
        GridView gridView = (GridView) rootView.findViewById(R.id.grid_view);
        LinearLayout hotAreaPart = (LinearLayout) rootView.findViewById(R.id.hot_area_part);
        // Created before the early returns, so onResume can always call getCount, which stays 0
        // until areas are set.
        hotAdapter = new GridViewAdapter(getActivity());
        String json = UserPreferenceManager.getDefaultHotSearch();
        if (TextUtils.isEmpty(json)) {
            hotAreaPart.setVisibility(View.GONE);
            return;
        }
        // Unlike SearchActivity.parseSearchInfos, this cached JSON gets no errCode check. On a
        // JSONException, such as a missing areaDataArray, the adapter is never attached and the
        // section keeps the visibility it has in the layout.
        try {
            JSONObject jsonObj = new JSONObject(json);
            ArrayList<SearchInfo> areas = new ArrayList<SearchInfo>();
            JSONArray jsonArray = null;
            jsonArray = jsonObj.getJSONArray("areaDataArray");
            if (jsonArray == null) {
                hotAreaPart.setVisibility(View.GONE);
                return;
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = new JSONObject(jsonArray.getString(i));
                SearchInfo areaInfo = SearchInfo.parse(obj);
                if (areaInfo != null)
                    areas.add(areaInfo);
            }
            hotAreaPart.setVisibility(View.VISIBLE);
            gridView.setAdapter(hotAdapter);
            hotAdapter.setAreas(areas);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public class GridViewAdapter extends BaseAdapter {
        private ArrayList<SearchInfo> areas = new ArrayList<SearchInfo>();
        /**
         * The context is held weakly, so getView and onItemClick fetch it through contextRef.get()
         * on each use.
         */
        private WeakReference<Context> contextRef;

        public GridViewAdapter(Context context) {
            contextRef = new WeakReference<>(context);
        }

        public void setAreas(ArrayList<SearchInfo> areas) {
            // Keeps the given list itself, not a copy, and redraws the grid.
            this.areas = areas;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return areas.size();
        }

        @Override
        public Object getItem(int position) {
            return areas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup vg) {
            final ViewHolder holder;
            // Rows are inflated once and reused. The ViewHolder stored in the tag saves the
            // findViewById lookup on recycled rows.
            if (view == null) {
                view = View.inflate(contextRef.get(), R.layout.hot_search_item, null);
                holder = new ViewHolder();
                holder.textView = (TextView) view.findViewById(R.id.item);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final SearchInfo areaInfo = areas.get(position);
            holder.textView.setText(areaInfo.getAreaName());
            // The area colour string selects one of five backgrounds. Any other value, including
            // null, sets no background here.
            if ("blue".equals(areaInfo.getAreaColor())) {
                holder.textView.setBackgroundResource(R.drawable.search_hot_bg_blue);
            } else if ("green".equals(areaInfo.getAreaColor())) {
                holder.textView.setBackgroundResource(R.drawable.search_hot_bg_green);
            } else if ("yellow".equals(areaInfo.getAreaColor())) {
                holder.textView.setBackgroundResource(R.drawable.search_hot_bg_yellow);
            } else if ("orange".equals(areaInfo.getAreaColor())) {
                holder.textView.setBackgroundResource(R.drawable.search_hot_bg_orange);
            } else if ("purple".equals(areaInfo.getAreaColor())) {
                holder.textView.setBackgroundResource(R.drawable.search_hot_bg_purple);
            }
            holder.textView.setOnClickListener(v -> onItemClick(areaInfo,v));
            FolmeUtils.applyTouchEffect(holder.textView);
            return view;
        }

        private void onItemClick(SearchInfo areaInfo, View v) {
            // Needs a network: when offline the user sees a toast and nothing opens.
            if (!NetworkUtils2.isNetworkAvailable(contextRef.get())) {
                ToastUtils.show(R.string.network_unavailable_msg, Toast.LENGTH_LONG);
                return;
            }
            Intent intent = new Intent(contextRef.get(), TrafficPackageDetailInfoActivity.class);
            intent.putExtra("areaId", areaInfo.getAreaId());
            contextRef.get().startActivity(intent);
        }

        private class ViewHolder {
            private TextView textView;
        }
    }
}
