/*
 * Shows area search results in one list that works in two modes. In real-time keyword mode, names
 * are highlighted where they match the typed keyword, and tapping a row runs a search for that
 * name. In final-result mode, names are shown plainly, and tapping a row opens a detail screen for
 * that area's id. Layout inflation binds the views that both show methods rely on, and each show
 * method creates the shared adapter on first use and sets its mode before refreshing it.
 */
package com.miui.virtualsim.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.miui.common.utils.ToastUtils;
import android.util.Log;
import com.miui.virtualsim.R;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.model.SearchInfo;
import com.miui.virtualsim.network.EventRequestMgr;
import com.miui.virtualsim.utils.NetworkUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchResultFragment extends BaseFragment {

    /**
     * The adapter compares its mode against this value, while showResults passes "result". Any
     * other mode string takes the plain-name, open-detail path.
     */
    private static String realTimeSearchType = "real_time_search";
    private View rootView;
    private ListView resultList;
    private ListViewAdapter adapter;
    private LinearLayout resultPart, emptyLayout;
    private ImageView errorIcon;
    private TextView errorDesc;

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.search_result, container, false);
        // The show methods read these view fields, so they only work after onInflateView has run.
        bindViews();
        return rootView;
    }

    private void bindViews() {
        resultList = (ListView)rootView.findViewById(R.id.result_list);
        emptyLayout = (LinearLayout)rootView.findViewById(R.id.empty_part);
        errorIcon = (ImageView)rootView.findViewById(R.id.error_icon);
        errorDesc = (TextView)rootView.findViewById(R.id.error_desc);
        resultPart = (LinearLayout)rootView.findViewById(R.id.result_part);
    }

    /**
     * A null list leaves the current panel and rows as they are. An empty list still shows the
     * result panel, with zero rows, unlike showResults. The keyword is set before the refresh so
     * the rebuilt rows highlight against it.
     */
    public void showKeywordResults(ArrayList<SearchInfo> searchInfos, String keyword) {
        if (adapter == null) {
            adapter = new ListViewAdapter(getActivity());
            resultList.setAdapter(adapter);
        }

        if (searchInfos != null) {
            resultPart.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            adapter.setItems(searchInfos);
            adapter.setKeyword(keyword);
            adapter.setSearchType(realTimeSearchType);
            adapter.notifyDataSetChanged();
        }
    }

    public void showResults(ArrayList<SearchInfo> searchInfos) {
        if (adapter == null) {
            adapter = new ListViewAdapter(getActivity());
            resultList.setAdapter(adapter);
        }

        // A null list and an empty list both switch to the empty panel. Network availability then
        // decides whether it shows the no-network message or the nothing-found message.
        if (searchInfos != null && !searchInfos.isEmpty()) {
            resultPart.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            adapter.setSearchType("result");
            adapter.setItems(searchInfos);
            adapter.notifyDataSetChanged();
        } else {
            resultPart.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            if (!NetworkUtils.isNetworkAvailable(VirtualSimApp.getInstance())) {
                errorIcon.setImageDrawable(getResources().getDrawable(R.drawable.search_no_network));
                errorDesc.setText(getResources().getString(R.string.search_no_network_desc));
            } else {
                errorIcon.setImageDrawable(getResources().getDrawable(R.drawable.seach_empty));
                errorDesc.setText(getResources().getString(R.string.search_empty_desc));
            }
        }
    }

    /**
     * Example: with areaName "Hong Kong" and keyword "kong", the lowercased text "hong kong"
     * matches at 5 to 9. The span is set on the builder made from the original name, so "Kong"
     * keeps its capital and is colored.
     */
    public SpannableStringBuilder highlightKeyword(String areaName, String keyword) {
        SpannableStringBuilder builder = new SpannableStringBuilder(
                areaName);
        try {
            // The keyword is quoted, so characters such as '.' or '(' match literally; a null
            // keyword lands in the catch, and
            // the name comes back without highlighting. Both sides are lowercased so the match
            // ignores case.
            Pattern p = Pattern.compile(Pattern.quote(keyword.toLowerCase()));
            Matcher m = p.matcher(areaName.toLowerCase());
            while (m.find()) {
                if (m.start() < 0 || m.end() < 0) {
                    break;
                }
                // Each occurrence gets its own span. With INCLUSIVE_EXCLUSIVE, text inserted at
                // the start of a span takes its color, but text inserted at the end does not.
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#00aeff")),
                        m.start(), m.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e) {
            Log.e("VS-SearchResultFragment", "matcher error");
        }
        return builder;
    }


    private class ViewHolder {
        private TextView hintText;
        private TextView resultDesc;
    }

    public class ListViewAdapter extends BaseAdapter{
        /**
         * The adapter keeps its own list, and setItems copies the caller's elements into it. Later
         * changes to the caller's list therefore show up only after another setItems and a
         * refresh.
         */
        private ArrayList<SearchInfo> items = new ArrayList<SearchInfo>();
        /**
         * The context is held weakly and read through get() when rows are inflated, the network is
         * checked, or a detail screen is started.
         */
        private WeakReference<Context> contextRef;
        private String searchType, keyword;

        public ListViewAdapter(Context context) {
            this.contextRef = new WeakReference<Context>(context);
        }

        public void setSearchType(String searchType) {
            this.searchType = searchType;
        }

        public void setItems(ArrayList<SearchInfo> items) {
            this.items.clear();
            this.items.addAll(items);
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position, so ids do not follow an item when setItems
            // reorders or replaces the list.
            return position;
        }

        public SearchInfo getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A fresh row is inflated and its two text views are cached in a tag. Recycled rows
            // reuse that tag instead of calling findViewById again.
            if (convertView == null) {
                convertView = View.inflate(contextRef.get(), R.layout.hint_item, null);
                holder = new ViewHolder();
                holder.hintText = (TextView) convertView.findViewById(R.id.search_hint_text);
                holder.resultDesc = (TextView) convertView.findViewById(R.id.search_result_des);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final SearchInfo info = items.get(position);
            // Highlighting needs both real-time mode and a non-empty keyword. Otherwise the plain
            // area name is shown.
            if (searchType.equals(SearchResultFragment.realTimeSearchType) && !TextUtils.isEmpty(keyword)) {
                holder.hintText.setText(highlightKeyword(info.getAreaName(), keyword));
            } else {
                holder.hintText.setText(info.getAreaName());
            }

            holder.resultDesc.setText(info.getPriceDesc());
            // The click listener is replaced on every bind, so a recycled row acts on the item now
            // at its position rather than the one it showed before.
            convertView.setOnClickListener(view -> onItemClick(info, view));
            return convertView;
        }

        private void onItemClick(SearchInfo searchInfo, View view) {
            if (searchType.equals(SearchResultFragment.realTimeSearchType)) {
                // Tapping a real-time suggestion runs a search for that name and posts an
                // update_search_key request event carrying it. Its id is that key's string
                // hashCode.
                SearchActivity.requestSearch(searchInfo.getAreaName());
                EventBus.getDefault().post(new EventRequestMgr.RequestEvent("update_search_key".hashCode(),
                        2000, searchInfo.getAreaName(), null));
            } else {
                // In final-result mode a tap with no network shows a toast and stops. With a
                // network it opens the detail activity, passing the tapped area's id as the
                // "areaId" extra.
                if (!NetworkUtils.isNetworkAvailable(contextRef.get())) {
                    ToastUtils.show(R.string.network_unavailable_msg, Toast.LENGTH_LONG);
                    return;
                }
                Intent intent = new Intent(contextRef.get(), TrafficPackageDetailInfoActivity.class);
                intent.putExtra("areaId", searchInfo.getAreaId());
                contextRef.get().startActivity(intent);
            }
        }
    }
}
