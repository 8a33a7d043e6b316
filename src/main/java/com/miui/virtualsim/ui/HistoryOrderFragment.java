/*
 * Shows purchased orders as a paged list that grows as the user pulls up. initViews binds the
 * adapter to the shared orders list, attaches the pull-up trigger, requests page 1 and registers
 * for request events. Each request's result arrives later through onEvent, and handleResponse
 * appends rows or shows an empty or offline state. Pulling up advances the page after a one-second
 * delay, and an empty later page rolls it back. Opening an order marks the list stale, so the next
 * onResume reloads from page 1.
 */
package com.miui.virtualsim.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.miui.virtualsim.R;
import com.miui.virtualsim.adapter.HistoryOrderAdapter;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.model.PurchasedTrafficPackageInfo;
import com.miui.virtualsim.model.PurchasedTrafficPackageList;
import com.miui.virtualsim.network.EventRequestMgr;
import com.miui.virtualsim.utils.AppConstants;
import com.miui.virtualsim.utils.NetworkUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import miuix.recyclerview.widget.RecyclerView;
import miuix.springback.trigger.BaseTrigger;
import miuix.springback.view.SpringBackLayout;

import org.json.JSONException;

public class HistoryOrderFragment extends BaseFragment {
    private static final String LOG_TAG = "VS-HistoryOrderFragment";
    private static final String PAGE_NAME = "pg_history_orders";
    /**
     * Sent as pageSize on every request, so each response holds at most this many orders if the
     * server honours it.
     */
    private static final int PAGE_SIZE = 10;
    private HistoryOrderAdapter adapter;
    UpAction upAction;
    SpringBackLayout listLayout;
    private ProgressBar progressBar;
    ViewGroup remainPartLayout;
    ImageView remindImage;
    private TextView remindMessage;
    private View rootView;
    /**
     * One-based page counter; it is incremented before each next-page request, overwritten by the
     * response's page field and decremented when a later page comes back empty.
     */
    private int page = 1;
    /**
     * The adapter is built over this same list, so every change here must be followed by
     * notifyDataSetChanged.
     */
    private ArrayList<PurchasedTrafficPackageInfo> orders = new ArrayList<>();
    /**
     * Set when an order is opened, so returning from the feedback page triggers a full reload.
     */
    private boolean needsRefresh = false;
    /**
     * Main-thread handler used only for the delayed next-page load; onDestroyView clears its
     * pending work.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.history_order_layout, null);
        initViews();
        return this.rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume after creation skips this, because initViews has already requested page
        // 1.
        if (this.needsRefresh) {
            this.orders.clear();
            // The adapter is told about the cleared list at once, so stale rows are not shown
            // while page 1 reloads.
            this.adapter.notifyDataSetChanged();
            this.page = 1;
            loadPage(1);
            this.needsRefresh = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void loadPage(int load_page) {
        Log.i(LOG_TAG, "Current page: " + load_page);
        // Nothing is returned here: the parameters are built by the supplier, and the result comes
        // back through onEvent. For example, loadPage(3) sends page=3 and pageSize=10.
        EventRequestMgr.getSecure(AppConstants.HISTORY_ORDER_API, () -> {
            Map<String, String> params = new HashMap<>();
            params.put("page", String.valueOf(load_page));
            params.put("pageSize", String.valueOf(PAGE_SIZE));
            return params;
        });
    }


    @Override
    public void onDestroy() {
        // Pairs with register in initViews.
        EventRequestMgr.unregister(this);
        super.onDestroy();
    }

    public void initViews() {
        RecyclerView historyOrderList = this.rootView.findViewById(R.id.history_order_list);
        this.remainPartLayout = (ViewGroup) this.rootView.findViewById(R.id.remain_part_layout);
        this.listLayout = (SpringBackLayout) this.rootView.findViewById(R.id.history_order_list_layout);
        this.remindMessage = this.rootView.findViewById(R.id.remind_msg);
        this.remindImage = this.rootView.findViewById(R.id.remind_img);
        this.progressBar = (ProgressBar) this.rootView.findViewById(R.id.progress);
        this.adapter = new HistoryOrderAdapter(getActivity(), this.orders);
        historyOrderList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        this.adapter.setOnItemClickListener((v, position) -> {
            onOrderClicked(v, position);
        });
        historyOrderList.setAdapter(this.adapter);
        // The pull-up trigger is bound to upAction and the list layout. Its onTriggered() callback drives
        // next-page loading.
        miuix.springback.trigger.DefaultTrigger trigger = new miuix.springback.trigger.DefaultTrigger(getActivity());
        // Action type 0 is passed straight to the base pull-up action.
        this.upAction = new UpAction(0);
        trigger.addAction(this.upAction);
        trigger.attach(this.listLayout);
        loadPage(this.page);
        // Registration here is undone in onDestroy.
        EventRequestMgr.register(this);
    }

    private void onOrderClicked(View v, int position) {
        this.needsRefresh = true;
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        // position indexes orders directly, which holds because the adapter displays this same
        // list.
        intent.putExtra("url", this.orders.get(position).getFeedbackUrl());
        intent.putExtra("title", getActivity().getResources().getString(R.string.order_score));
        getActivity().startActivity(intent);
        NetworkUtils2.recordEvent(AppConstants.STAT_CATEGORY_ORDER, AppConstants.STAT_EVENT_FEEDBACK, NetworkUtils2.getCommonParams());
    }

    public void onEvent(EventRequestMgr.RequestEvent requestEvent) {
        // Events are matched by the hash code of the API constant, so responses to any other
        // request are ignored.
        if (requestEvent.getRequestId() == AppConstants.HISTORY_ORDER_API.hashCode()) {
            handleResponse(requestEvent);
        }
    }

    private void handleResponse(EventRequestMgr.RequestEvent requestEvent) {
        // The progress bar is hidden for every outcome, success or failure.
        this.progressBar.setVisibility(View.GONE);
        if (requestEvent.getErrCode() == 0) {
            ArrayList<PurchasedTrafficPackageInfo> purchasedTrafficPackageInfoList = PurchasedTrafficPackageList.parse(requestEvent.getResponse());
            try {
                // The server's page number replaces the local one; if the field is missing, the
                // exception is printed and the local value stays.
                this.page = requestEvent.getResponse().getInt("page");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A non-empty page is appended, and the whole accumulated list is published through
            // setHistoryOrderList before the list view is shown.
            if (purchasedTrafficPackageInfoList != null && purchasedTrafficPackageInfoList.size() > 0) {
                this.upAction.notifyLoadComplete();
                this.orders.addAll(purchasedTrafficPackageInfoList);
                PurchasedTrafficPackageList.setHistoryOrderList(this.orders);
                this.adapter.notifyDataSetChanged();
                this.remainPartLayout.setVisibility(View.GONE);
                this.listLayout.setVisibility(View.VISIBLE);
                return;
            }
            // An empty first page means there are no orders at all, so the empty state replaces
            // the list.
            if (this.page == 1) {
                this.upAction.notifyActionNoData();
                this.listLayout.setVisibility(View.GONE);
                this.remainPartLayout.setVisibility(View.VISIBLE);
                this.remindMessage.setText(getResources().getString(R.string.order_list_empty_msg));
                this.remindImage.setImageResource(R.drawable.icon_list_empty);
                return;
            }
            // An empty later page undoes the increment made by loadNextPage. For example, if page
            // 3 is empty, page returns to 2, so the next pull requests 3 again.
            this.page--;
            this.upAction.notifyActionNoData();
            return;
        }
        // On failure the error view replaces the list, and its message depends on whether the
        // network is reachable at that moment.
        this.upAction.notifyLoadFail();
        Log.e(LOG_TAG, "fail to get history bills, error code " + requestEvent.getErrCode() + ", response is " + requestEvent.getResponse());
        this.listLayout.setVisibility(View.GONE);
        this.remainPartLayout.setVisibility(View.VISIBLE);
        if (!NetworkUtils2.isNetworkAvailable(VirtualSimApp.getInstance().getApplicationContext())) {
            this.remindMessage.setText(getResources().getString(R.string.network_unavailable_msg));
            this.remindImage.setImageResource(R.drawable.icon_network_failure);
            return;
        }
        this.remindMessage.setText(getResources().getString(R.string.order_list_empty_msg));
        this.remindImage.setImageResource(R.drawable.icon_list_empty);
    }

    @Override
    public void onDestroyView() {
        // Drops a pending delayed next-page load so it cannot fire after the view is gone.
        this.handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }


    @Override
    public boolean isLoadMoreEnabled() {
        // The base class's load-more is switched off; paging runs through the pull-up trigger
        // instead.
        return false;
    }

    @Override
    public void onLoadMoreStart() {
    }


    class UpAction extends BaseTrigger.IndeterminateUpAction {
        public UpAction(int actionType) {
            super(actionType);
        }

        // Pull-up triggered: load the next page after a short delay
        @Override
        protected void onTriggered() {
            // The next page is requested 1000 ms after the pull, on the main thread.
            HistoryOrderFragment.this.handler.postDelayed(() -> {
                loadNextPage();
            }, 1000L);
        }

        private void loadNextPage() {
            // The page is advanced before the request; handleResponse later corrects it from the
            // response or rolls it back.
            HistoryOrderFragment.this.page++;
            HistoryOrderFragment.this.loadPage(HistoryOrderFragment.this.page);
        }

        @Override
        protected void onEntered() {
        }

        @Override
        protected void onActivated() {
        }

        @Override
        protected void onExit() {
        }

        @Override
        protected void onFinished() {
        }
    }
}
