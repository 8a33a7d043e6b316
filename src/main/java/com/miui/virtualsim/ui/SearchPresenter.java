/*
 * Sends search and banner requests through EventRequestMgr and hands the replies to a weakly held
 * SearchActivity. init registers this object once and fetches the banner. The two search methods
 * post the keyword as the searchField parameter. onEvent matches each event's request id against
 * string hash codes and calls the matching activity method, and onDestroy unregisters.
 */
package com.miui.virtualsim.ui;

import com.miui.virtualsim.network.EventRequestMgr;
import com.miui.virtualsim.utils.VirtualSimConstants;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class SearchPresenter {
    WeakReference<SearchActivity> mActivity;
    /**
     * Guards init, so registering and the banner request happen at most once per presenter.
     */
    private boolean isRegistered;

    SearchPresenter(SearchActivity activity) {
        mActivity = new WeakReference<>(activity);
    }

    void init() {
        if (!isRegistered) {
            EventRequestMgr.register(this);
            requestBannerInfo();
            isRegistered = true;
        }
    }

    private void requestBannerInfo() {
        EventRequestMgr.post(VirtualSimConstants.SEARCH_BANNER_URL, null);
    }

    public void doSearchRealTime(String keyword) {
        // Real-time and full searches send the same parameter map and differ only in the URL.
        EventRequestMgr.post(VirtualSimConstants.SEARCH_REAL_TIME_DATA_URL, () -> {
            Map<String, String> map = new HashMap<>();
            map.put("searchField", keyword);
            return map;
        });
    }

    public void doSearch(String keyword) {
        EventRequestMgr.post(VirtualSimConstants.SEARCH_DATA_URL, () -> {
            Map<String, String> map = new HashMap<>();
            map.put("searchField", keyword);
            return map;
        });
    }

    public void onEvent(EventRequestMgr.RequestEvent event) {
        // Replies that arrive after the activity starts finishing or is destroyed are dropped, so
        // no dead screen is updated.
        if (mActivity.get().isFinishing() || mActivity.get().isDestroyed()) {
            return;
        }
        // Request ids are compared with String.hashCode of each URL or key. The manager must tag
        // an event with the hash of the string it belongs to, and the first matching branch wins.
        if (event.getRequestId() == VirtualSimConstants.SEARCH_REAL_TIME_DATA_URL.hashCode()) {
            mActivity.get().getRealTimeSearchResponse(event.getResponse());
        } else if (event.getRequestId() == VirtualSimConstants.SEARCH_DATA_URL.hashCode()) {
            mActivity.get().getSearchResponse(event.getResponse());
        } else if (event.getRequestId() == "update_search_key".hashCode()) {
            // Search key updates are ignored while the activity is stopped.
            if (!mActivity.get().mOnStop) {
                mActivity.get().updateSeachKey(event.getMessage());
            }
        } else if (event.getRequestId() == VirtualSimConstants.SEARCH_BANNER_URL.hashCode()) {
            mActivity.get().getBannerInfoResponse(event.getResponse());
        }

    }

    /**
     * Unregisters only if init registered this presenter.
     */
    void onDestroy() {
        if (isRegistered) {
            EventRequestMgr.unregister(this);
        }
    }
}
