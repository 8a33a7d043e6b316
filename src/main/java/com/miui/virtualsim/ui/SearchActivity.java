/*
 * Drives a search screen. A search box in the action bar requests suggestions as the text changes
 * and runs a full search on the keyboard action. Answers arrive through onEvent, which switches
 * the shared container between SearchFragment and SearchResultFragment. Requests go out through
 * EventRequestMgr, and each response is matched by the hashCode of its request constant. Typed
 * searches are kept as a comma-joined string in UserPreferenceManager, which SearchFragment reads
 * through getSearchHistory.
 */
package com.miui.virtualsim.ui;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.miui.common.utils.ToastUtils;
import com.miui.virtualsim.R;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.model.SearchInfo;
import com.miui.virtualsim.network.EventRequestMgr;
import com.miui.virtualsim.utils.AppConstants;
import com.miui.virtualsim.utils.NetworkUtils2;
import com.miui.virtualsim.utils.UserPreferenceManager;
import com.miui.virtualsim.widget.SearchBarView;
import com.miui.virtualsim.widget.SearchView;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import miuix.androidbasewidget.widget.ClearableEditText;
import miuix.appcompat.app.ActionBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity {
    private static final String PAGE_NAME = "pg_search";

    SearchFragment searchFragment;
    SearchResultFragment resultFragment;
    String defaultText;
    String defaultAreaId;

    private SearchBarView searchBar;


    private ClearableEditText searchEditText;
    /** True while the activity is stopped; SearchPresenter drops search-key updates then. */
    boolean mOnStop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_layout);
        // Registered before any request is posted so that onEvent can receive the responses.
        // getExtras() is used without a null check, so the starting intent must carry an extras
        // bundle.
        EventRequestMgr.register(this);
        // defaultText becomes the hint. Together with defaultAreaId, it lets an empty search open
        // that area directly.
        defaultText = getIntent().getExtras().getString("defaultText");
        defaultAreaId = getIntent().getExtras().getString("defaultAreaId");
        setupFragments();
        initTitle();
        loadHotSearch();
    }

    @Override
    public void onStop() {
        super.onStop();
        mOnStop = true;
    }

    protected void setupFragments() {
        searchFragment = new SearchFragment();
        resultFragment = new SearchResultFragment();

        androidx.fragment.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The result fragment is added first and then hidden by the second transaction, so the
        // search fragment shows at start. Both fragments stay in R.id.container and are toggled
        // with hide and show.
        fragmentTransaction.add(R.id.container, resultFragment).commit();

        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.container, searchFragment).hide(resultFragment).commit();

    }

    /**
     * Static, so the last trimmed query outlives the activity and is shared by every instance. It
     * is used to drop repeated suggestion requests.
     */
    static String currentKeyword;

    @Override
    protected void initTitle() {
        ActionBar actionBar = getAppCompatActionBar();
        searchBar = new SearchBarView(this);
        searchBar.setOnQueryTextListener(queryListener);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(searchBar);
        searchBar.requestFocus();
        // Runs the empty-text path once, which resets currentKeyword so that a keyword left from
        // an earlier instance cannot block the first suggestion request.
        queryListener.onQueryTextChange("");

        searchEditText = searchBar.getEditText();
        searchEditText.setHint(defaultText);
        searchEditText.setHintTextColor(getColor(R.color.search_hint));
        searchEditText.setTextColor(getColor(R.color.search_text));
        searchEditText.setOnEditorActionListener(this::onEditorAction);
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // IME_ACTION_UNSPECIFIED has the same value as IME_NULL, so an Enter key press is also
        // handled as a search.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
            if (searchEditText == null || searchEditText.getText() == null) {
                return false;
            }
            String keyword = searchEditText.getText().toString();
            // With an empty box, the default area behind the hint opens, but only when both the
            // hint text and its area id were supplied. Otherwise the action is consumed and
            // nothing happens.
            if (TextUtils.isEmpty(keyword)) {
                if (!TextUtils.isEmpty(defaultText) && !TextUtils.isEmpty(defaultAreaId)) {
                    openTrafficDetail();
                }
            } else {
                // Input that is only whitespace trims to empty and is consumed without a request.
                // Only this typed path records the keyword in history.
                keyword = keyword.trim();
                if (TextUtils.isEmpty(keyword)) {
                    return true;
                }
                requestSearch(keyword);
                saveSearchHistory(keyword);
            }
            return true;
        }
        return false;
    }

    private void openTrafficDetail() {
        if (!NetworkUtils2.isNetworkAvailable(this)) {
            ToastUtils.show(R.string.network_unavailable_msg, Toast.LENGTH_LONG);
            return;
        }
        Intent intent = new Intent(this, TrafficPackageDetailInfoActivity.class);
        intent.putExtra("areaId", defaultAreaId);
        startActivity(intent);
    }


    /**
     * 加载广告数据
     */
    private void loadHotSearch() {
        EventRequestMgr.post(AppConstants.REQ_SEARCH_BANNER, null);
    }

    private String getSearchText() {
        if (searchEditText == null || searchEditText.getText() == null) {
            return "";
        }
        return searchEditText.getText().toString().trim();
    }

    private FragmentTransaction getFragmentTransaction() {
        return getFragmentManager().beginTransaction();
    }


    SearchBarView.OnQueryTextListener queryListener = new SearchBarView.OnQueryTextListener() {
        @Override
        public void onExpand() {

        }

        @Override
        public boolean onCancel() {
            return finishActivity();
        }

        @Override
        public boolean onClose() {
            return false;
        }

        @Override
        public boolean onClear() {
            return false;
        }

        @Override
        public boolean onSearchClick() {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Example: after "abc", typing "abc " trims to the same keyword, so the method returns
            // false and sends nothing. Typing "abcd" updates currentKeyword and requests
            // suggestions for the untrimmed text.
            if (!TextUtils.isEmpty(newText)) {
                if (newText.trim().equals(currentKeyword)) {
                    return false;
                }
                currentKeyword = newText.trim();
                requestSuggestions(newText);
            } else {
                // Clearing the box returns to the history view with a reloaded list.
                // commitAllowingStateLoss lets the switch run even after the state has been saved.
                currentKeyword = "";
                if (resultFragment.isAdded()) {
                    getSupportFragmentManager().beginTransaction().hide(resultFragment).show(searchFragment)
                            .commitAllowingStateLoss();
                    searchFragment.refreshHistory();
                }

            }
            return true;
        }
    };

    private boolean finishActivity() {
        finish();
        return true;
    }

    /**
     * Save the search history
     */
    public static void saveSearchHistory(String keyword) {
        // getSearchHistory returns entries newest first, so the list is reversed back to stored
        // order before the new keyword is added at the end. Example: stored "a,b" reads as [b, a],
        // reverses to [a, b], and saving "c" writes "a,b,c", which then reads as [c, b, a].
        ArrayList<String> histroySearch = getSearchHistory();
        if (histroySearch == null) {
            UserPreferenceManager.saveHistroySearch(keyword);
            return;
        }
        // An exact duplicate is ignored and keeps its old position.
        if (histroySearch.contains(keyword)) {
            return;
        }
        // stored oldest first, read back newest first
        Collections.reverse(histroySearch);
        histroySearch.add(keyword);
        StringBuilder stringBuilder = new StringBuilder();
        // first is set once the first entry is written, so a comma comes before every later entry
        // and the string never starts with one.
        boolean first = false;
        for (String entry : histroySearch) {
            if (first) {
                stringBuilder.append(",");
            } else {
                first = true;
            }
            stringBuilder.append(entry);
        }
        UserPreferenceManager.saveHistroySearch(stringBuilder.toString());
    }

    public static ArrayList<String> getSearchHistory() {
        // "122,234,555"
        String history = UserPreferenceManager.getHistorySearch();
        // Returns null, not an empty list, when nothing is stored, and callers test for null.
        if (TextUtils.isEmpty(history)) {
            return null;
        }
        String[] split = history.split(",");
        ArrayList<String> list = new ArrayList<>();
        // Walks the split array backwards so the most recently added keyword comes first.
        for (int i = split.length - 1; i >= 0; i--) {
            list.add(split[i]);
        }
        return list;
    }

    private void requestSuggestions(String keyword) {
        EventRequestMgr.post(AppConstants.REQ_SEARCH_SUGGEST, () -> buildSuggestParams(keyword));
    }

    private static Map buildSuggestParams(String keyword) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("searchField", keyword);
        return map;
    }

    public static void requestSearch(String keyword) {
        EventRequestMgr.post(AppConstants.REQ_SEARCH, () -> buildSearchParams(keyword));
    }

    private static Map buildSearchParams(String keyword) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("searchField", keyword);
        return map;
    }

    /**
     * background message
     */
    public void onEvent(EventRequestMgr.RequestEvent event) {

        // Each response is identified by comparing the event id with the hashCode of a request
        // constant.
        if (event.getRequestId() == AppConstants.REQ_SEARCH_SUGGEST.hashCode()) {
            showSuggestResult(event.getResponse());
        } else if (event.getRequestId() == AppConstants.REQ_SEARCH.hashCode()) {
            showSearchResult(event.getResponse());
        } else if (event.getRequestId() == "update_search_key".hashCode()) {
            // This id is the one SearchFragment posts when a history entry is tapped.
            // currentKeyword is set before setText, so if the change reaches onQueryTextChange,
            // the equal trimmed text sends no suggestion request.
            currentKeyword = event.getMessage().trim();
            searchEditText.setText(currentKeyword);
            searchEditText.setSelection(currentKeyword.length());
        } else if (event.getRequestId() == AppConstants.REQ_SEARCH_BANNER.hashCode()) {
            updateBanner(event.getResponse());
        }
    }

    private void showSuggestResult(JSONObject jsonObject) {
        ArrayList<SearchInfo> searchInfos = parseSearchInfos(jsonObject);

        // The result fragment is brought forward only when there is at least one suggestion.
        // showKeywordResults is still called, with a list that may be null or empty.
        if (resultFragment.isAdded() && resultFragment.isHidden() && searchInfos != null && searchInfos.size() > 0) {
            getSupportFragmentManager().beginTransaction().hide(searchFragment).show(resultFragment).commitAllowingStateLoss();
        }
        resultFragment.showKeywordResults(searchInfos, getSearchText());
    }

    private void showSearchResult(JSONObject jsonObject) {
        // When a colour-egg screen opens, no result list is shown.
        if (handleColorEgg(jsonObject)) {
            return;
        }
        // Unlike suggestions, a search shows the result fragment even when the list is empty or
        // null.
        if (resultFragment.isAdded()) {
            if (resultFragment.isHidden()) {
                getSupportFragmentManager().beginTransaction().hide(searchFragment).show(resultFragment).commitAllowingStateLoss();
            }
            parseSearchInfos(jsonObject);
            resultFragment.showResults(parseSearchInfos(jsonObject));
        }
    }

    private void updateBanner(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        // A missing errCode reads as -1, so only an explicit 0 counts as success.
        if (jsonObject.optInt("errCode", -1) != 0) {
            return;
        }
        String bannerUrl = jsonObject.optString("bannerUrl");
        String jumpUrl = jsonObject.optString("newSearchJumpUrl");
        searchFragment.showBanner(bannerUrl, jumpUrl);
    }

    /**
     * Returns true only after an activity has started. The internal URL is parsed as an intent URI
     * first. If it is malformed, the error is printed and the H5 URL is tried, which opens
     * WebViewActivity with that URL in the "url" extra.
     */
    private boolean handleColorEgg(JSONObject jsonObject) {
        if (jsonObject == null) {
            return false;
        }
        if (jsonObject.optInt("errCode", -1) != 0) {
            return false;
        }
        String colorEggInternalUrl = jsonObject.optString("colorEggInternalUrl");
        String colorEggH5Url = jsonObject.optString("colorEggH5Url");
        if (!TextUtils.isEmpty(colorEggInternalUrl)) {
            try {
                startActivity(Intent.getIntent(colorEggInternalUrl));
                return true;
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(colorEggH5Url)) {
            Intent intent = new Intent(VirtualSimApp.getInstance(), WebViewActivity.class);
            intent.putExtra("url", colorEggH5Url);
            startActivity(intent);
            return true;
        }
        return false;
    }

    private ArrayList<SearchInfo> parseSearchInfos(JSONObject jsonObject) {
        // Returns null for a null response or a non-zero errCode. A JSONException, such as a
        // missing areaDataArray, keeps whatever items were parsed before it, so the result can be
        // an empty list. Each element is read as a string and parsed again, and entries that
        // SearchInfo.parse rejects are skipped.
        if (jsonObject != null) {
            if (jsonObject.optInt("errCode", -1) != 0) {
                // error;
                return null;
            }
            JSONArray jsonArray = null;
            ArrayList<SearchInfo> areas = new ArrayList<SearchInfo>();
            try {
                jsonArray = jsonObject.getJSONArray("areaDataArray");
                if (jsonArray == null) {
                    return null;
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = new JSONObject(jsonArray.getString(i));
                    SearchInfo areaInfo = SearchInfo.parse(obj);
                    if (areaInfo != null)
                        areas.add(areaInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return areas;
        } else {
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering first keeps responses that arrive during teardown away from views that are
        // being released.
        EventRequestMgr.unregister(this);
        searchEditText.setOnEditorActionListener(null);
        searchEditText.removeTextChangedListener(null);
        super.onDestroy();
        if (searchBar != null) {
            searchBar.release();
            searchBar = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared here, so mOnStop is true only between onStop and the next onResume.
        mOnStop = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
