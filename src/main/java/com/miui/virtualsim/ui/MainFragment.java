/*
 * Builds the app's main store screen as a fragment. It wires the search bar, the top banner
 * carousel, the notice line, the plugin strip, the current-location and order card, the traffic
 * store list and the bottom links. It also creates a MainFragmentPresenter and registers it during
 * inflation, before any init step runs, because each init step asks the presenter for data. The
 * presenter then calls back into the public show and on...Response methods to fill the views, and
 * it is unregistered in onDestroyView. The location card methods share the guideBannerInfo field
 * and the button text, so what the card shows depends on which responses have arrived. The banner
 * pager uses the inner ViewPagerAdapter with a wrap-around copy at each end so that phones can
 * scroll it endlessly.
 */
package com.miui.virtualsim.ui;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.miui.common.thread.ThreadUtils;
import com.miui.virtualsim.utils.DeviceUtils;
import com.miui.common.view.ViewHitUtils;
import com.miui.virtualsim.R;
import com.miui.virtualsim.adapter.StoreListAdapter;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.control.PopupMgr;
import com.miui.virtualsim.model.AreaGroupInfo;
import com.miui.virtualsim.model.AreaGroupList;
import com.miui.virtualsim.model.BannerInfo;
import com.miui.virtualsim.model.BottomItemInfoList;
import com.miui.virtualsim.model.EntrancePromoteInfo;
import com.miui.virtualsim.model.PluginEntranceInfo;
import com.miui.virtualsim.model.PluginEntranceInfoList;
import com.miui.virtualsim.model.PurchasedTrafficPackageInfo;
import com.miui.virtualsim.model.PurchasedTrafficPackageList;
import com.miui.virtualsim.model.TopBannerInfo;
import com.miui.virtualsim.network.EventRequestMgr;
import com.miui.virtualsim.service.SimServiceManager;
import com.miui.virtualsim.utils.AppConstants;
import com.miui.virtualsim.utils.CountryCode;
import com.miui.virtualsim.utils.ImageUtils;
import com.miui.virtualsim.utils.NetworkUtils2;
import com.miui.virtualsim.utils.PackageTextUtils;
import com.miui.virtualsim.utils.UserPreferenceManager;
import com.miui.virtualsim.utils.reflection.DeviceFeatureUtils;
import com.miui.virtualsim.utils.reflection.ToolCompat;
import com.miui.virtualsim.view.AutoScrollViewPager;
import com.miui.virtualsim.view.HScrollViewFrame;
import com.miui.virtualsim.widget.RoundImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import miui.transition.TransitionUtils;
import miuix.animation.Folme;
import miuix.appcompat.app.ActionBar;
import miuix.appcompat.app.AlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends BaseFragment {
    private static final String TAG = "VS-MainFragment";

    private static final String STATS_PAGE_NAME = "pg_miroaming_store";

    /**
     * One day in milliseconds, 1000 * 3600 * 24 = 86,400,000, which fits in int arithmetic.
     * Frequency-1 popup entrances in showEntranceList compare the time since the last popup
     * against it.
     */
    private static final long ONE_DAY_MILLIS = 1000 * 3600 * 24;

    /**
     * Minimum gap, 20,000 ms, between two presenter refreshes triggered by onResume.
     */
    private static final int DEFAULT_REFRESH_INTERVAL = 20 * 1000;

    /**
     * onActivityResult treats a result carrying this request code as the end of a popup, dismisses
     * the current one in PopupMgr and asks it for the next.
     */
    public static final int REQUEST_CODE_VIRTUAL_SIM = 101;

    private View rootView;

    private MainFragmentPresenter presenter;

    private ImageView floatIcon;
    private LinearLayout searchContainer;
    private TextView searchInput;

    /**
     * Starts at 0, so the first onResume always refreshes, because the current epoch time minus 0
     * is far above 20 seconds.
     */
    private long lastResumeTime = 0;

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // Inflated without a parent; onDestroyView removes rootView from whatever container it was
        // later attached to.
        rootView = inflater.inflate(R.layout.fragment_main, null);
        floatIcon = rootView.findViewById(R.id.img_float_icon);

        // In tablet layout the start margin of brief2 becomes half its left margin; for example, a
        // left margin of 40 px gives a start margin of 20 px. The same params object is then set
        // on brief2, brief3 and brief4, so all three share it.
        if (((MainActivity) getActivity()).isTabletLayout()) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rootView.findViewById(R.id.brief2).getLayoutParams();
            layoutParams.setMarginStart(layoutParams.leftMargin / 2);
            rootView.findViewById(R.id.brief2).setLayoutParams(layoutParams);
            rootView.findViewById(R.id.brief3).setLayoutParams(layoutParams);
            rootView.findViewById(R.id.brief4).setLayoutParams(layoutParams);
        }

        // The presenter must exist and be registered before the init calls below, since every one
        // of them sends a request through it.
        presenter = MainFragmentPresenter.create(this);
        presenter.register();

        initSearchBar();
        initTopViews();
        initStoreList();
        initLocationViews();
        // headerView and storeView are looked up after the init calls; showStoreList and
        // updateRemindView change storeView's visibility.
        headerView = rootView.findViewById(R.id.header);
        storeView = rootView.findViewById(R.id.store);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The action bar is configured here rather than during inflation, once the view exists and
        // the host MainActivity's action bar is reachable.
        setupActionBar();
    }

    private void setupActionBar() {
        ActionBar actionBar = ((MainActivity) getActivity()).getAppCompatActionBar();
        // The up arrow appears only in tablet layout. DISPLAY_SHOW_CUSTOM is turned on so that the
        // settings icon can sit in the bar as its end view.
        actionBar.setDisplayHomeAsUpEnabled(((MainActivity) getActivity()).isTabletLayout());
        actionBar.setDisplayShowHomeEnabled(false);

        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
        ImageView ivMenu = new ImageView(getActivity());
        ivMenu.setBackgroundResource(R.drawable.xf_settings);
        ivMenu.setContentDescription(getString(R.string.user_center));
        ivMenu.setOnClickListener(this::onSettingsClick);
        actionBar.setEndView(ivMenu);
    }

    private void onSettingsClick(View view) {
        presenter.openUserCenter();
    }

    /**
     * Loads the entrance picture with Glide and shows the icon. A touch handler is installed only
     * when the entrance has a non-empty action destination. On down it captures the view for a
     * launch transition, on move it tracks whether the finger is still inside, and on up inside
     * the view it opens the action. Every event is also fed to Folme for the press animation.
     */
    public void showFloatIcon(EntrancePromoteInfo entranceInfo) {
        Glide.with(this).load(entranceInfo.getActionPic()).into(floatIcon);
        floatIcon.setContentDescription(entranceInfo.getHeading());
        floatIcon.setVisibility(View.VISIBLE);
        miuix.animation.IFolme controller = Folme.useAt(floatIcon);
        if (!TextUtils.isEmpty(entranceInfo.getActionDest())) {
            floatIcon.setOnTouchListener(new View.OnTouchListener() {
                // Starts true, so a plain tap with no move events counts as inside and launches
                // the action.
                boolean insideView = true;
                ActivityOptions activityOptions = null;
                Bitmap bitmap = null;
                Rect rect = null;
                int topleftX = 0;
                int topleftY = 0;
                int radius = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN: {
                            // When transitions are supported, the captured bitmap is cropped to
                            // the padded content area and the transition origin is that area's
                            // top-left corner on screen. For example, a 120 px wide view with 10
                            // px padding on each side gives rect 10..110, a radius of round(100 /
                            // 2.0) = 50, and topleftX equal to the screen x plus 10.
                            if (TransitionUtils.isTransitionSupported()) {
                                Bitmap targetViewBitmap = TransitionUtils.captureView(v);
                                rect = new Rect(v.getPaddingStart(), v.getPaddingTop(),
                                        v.getWidth() - v.getPaddingEnd(), v.getHeight() - v.getPaddingBottom());
                                bitmap = Bitmap.createBitmap(targetViewBitmap, rect.left, rect.top, rect.width(), rect.height());
                                int[] vLocation = new int[2];
                                v.getLocationOnScreen(vLocation);
                                topleftX = vLocation[0] + rect.left;
                                topleftY = vLocation[1] + rect.top;
                                radius = Math.round((v.getWidth() - v.getPaddingEnd() - v.getPaddingStart()) / 2.0f);
                            }

                            controller.touch().onMotionEvent(event);
                            break;
                        }
                        case MotionEvent.ACTION_MOVE: {
                            // Recomputed on every move, so lifting the finger after dragging out
                            // of the icon only finishes the animation and opens nothing.
                            insideView = ViewHitUtils.isInsideView(v, event.getX(), event.getY());

                            controller.touch().onMotionEvent(event);
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            if (insideView) {
                                if (TransitionUtils.isTransitionSupported()) {
                                    int backgroundColor = 0;
                                    Drawable drawable = v.getBackground();
                                    // Only a ColorDrawable background supplies a color to the
                                    // transition; otherwise backgroundColor is passed as 0.
                                    if (drawable instanceof ColorDrawable) {
                                        backgroundColor = ((ColorDrawable) drawable).getColor();
                                    } else {
                                        getResources().getColor(android.R.color.white, null);
                                    }
                                    // activityOptions stays null when transitions are unsupported,
                                    // and the action then opens without the shared transition.
                                    activityOptions = TransitionUtils.makeTransitionOptions(v, bitmap,
                                            topleftX, topleftY, radius,
                                            backgroundColor,
                                            v.getScaleX(),
                                            new Handler(),
                                            null, null, null, null);
                                }
                                // The guard above tests getActionDest, but the destination opened
                                // is getNewActionDest, tagged with the source label
                                // "main_floating_small".
                                NetworkUtils2.openAction(getActivity(), entranceInfo.getNewActionDest(), "main_floating_small", activityOptions);

                                Map<String, String> extraMap = NetworkUtils2.getCommonParams();
                                extraMap.put(AppConstants.STATS_KEY_HEADING, entranceInfo.getHeading());
                                extraMap.put(AppConstants.STATS_KEY_ACTION_DEST, entranceInfo.getActionDest());
                            }

                            controller.touch().onMotionEvent(event);
                            break;
                        }
                        case MotionEvent.ACTION_CANCEL: {
                            controller.touch().onMotionEvent(event);
                            break;
                        }
                    }
                    // Every event is consumed, so no click listener on floatIcon would ever fire;
                    // launching happens only through this touch handler.
                    return true;
                }
            });
        }

    }

    public void hideFloatIcon() {
        // INVISIBLE rather than GONE, so the icon's layout space stays reserved.
        floatIcon.setVisibility(View.INVISIBLE);
    }


    void initSearchBar() {
        searchContainer = rootView.findViewById(R.id.search_container);
        searchInput = rootView.findViewById(R.id.input);
        searchContainer.setOnClickListener(this::onSearchClick);

        // initSearchBar is the first init step in onInflateView, so this is the first request the
        // presenter sends.
        presenter.requestMainData();
    }

    private void onSearchClick(View view) {
        presenter.openSearch();
    }


    // top pager
    AutoScrollViewPager topPager;
    ViewPagerAdapter bannerAdapter;
    LinearLayout dotsContainer;

    // plugin views
    HScrollViewFrame pluginScrollView;

    TextView noticeView;

    RelativeLayout headerView;

    void initTopViews() {
        topPager = rootView.findViewById(R.id.top_pager);
        dotsContainer = rootView.findViewById(R.id.viewPagerCountDots);

        noticeView = rootView.findViewById(R.id.tv_notice);

        pluginScrollView = rootView.findViewById(R.id.h_scroll_view);

        // Top banners, the notice, entrances, plugin config and gift orders come in one batch.
        presenter.requestHomeData();
    }

    // traffic store list
    private RecyclerView recyclerView;
    private StoreListAdapter storeAdapter;
    private RelativeLayout progressView;
    private LinearLayout remindPart;
    private TextView remindMsg;
    LinearLayout bottomGridView;

    void initStoreList() {
        recyclerView = rootView.findViewById(R.id.rv_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // With nested scrolling off, the list does not take part in nested scrolling with its
        // scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);

        // The cached areas show first; the server's list, with the bottom items, replaces them.
        presenter.loadAreaInfo();

        presenter.requestLocationInfo();

        // These views are looked up after the requests are sent; showStoreList, updateRemindView
        // and addBottomItems use them.
        progressView = rootView.findViewById(R.id.progress);
        remindPart = rootView.findViewById(R.id.remind_part);
        remindMsg = rootView.findViewById(R.id.remind_msg);

        bottomGridView = rootView.findViewById(R.id.bottom_grid_view);
    }

    // current location views
    TextView locationView;
    TextView limitSpeedView;
    TextView noSimView;
    TextView orderNumberView;
    TextView remainInfoView;
    Button viewOrdersButton;

    /**
     * Starts at -1 so the first click passes the 2-second guard. Both onOrdersClick and
     * onLocalPartClick update it, so a click on either blocks the other for 2 seconds.
     */
    long lastClickTime = -1l;

    void initLocationViews() {
        locationView = rootView.findViewById(R.id.tv_location);
        limitSpeedView = rootView.findViewById(R.id.limit_speed);
        noSimView = rootView.findViewById(R.id.no_sim);
        orderNumberView = rootView.findViewById(R.id.order_number);
        remainInfoView = rootView.findViewById(R.id.remainInfo);
        viewOrdersButton = rootView.findViewById(R.id.view_orders);
        viewOrdersButton.setOnClickListener(this::onOrdersClick);

        // Initial card state: a package in use is shown at once; with no package and no network
        // the card shows the no-package state. With no package but a network, the card stays as
        // laid out until the guide banner response arrives.
        if (PurchasedTrafficPackageList.getUsingPackageInfo() != null) {
            showUsingPackage(PurchasedTrafficPackageList.getUsingPackageInfo());
        } else if (!NetworkUtils2.isNetworkAvailable(VirtualSimApp.getInstance())) {
            showNoPackageState();
        }

        // The order count is the number of valid purchased packages for this phone at inflation
        // time; refreshOrderCount recomputes it later.
        orderNumberView.setText(getString(R.string.order_num, PurchasedTrafficPackageList.getThisPhoneValidPurchasedInfos().size()));

        presenter.requestTopBanner(2);

        rootView.findViewById(R.id.local_part).setOnClickListener(this::onLocalPartClick);
    }

    /**
     * Branches on the button's current text, which showNoPackageState and showPurchaseState set.
     * The see_order text opens FloatingActivity's order view, throttled to one launch per 2
     * seconds. The btn_to_purchase text opens guideBannerInfo's action, and only showPurchaseState
     * sets that text, after reading guideBannerInfo. Any other text does nothing.
     */
    private void onOrdersClick(View view) {
        if (getString(R.string.see_order).contentEquals(viewOrdersButton.getText())) {
            if (System.currentTimeMillis() - lastClickTime < 2000) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            Intent intent = new Intent(getActivity(), FloatingActivity.class);
            intent.putExtra("bannerInfo", guideBannerInfo);
            intent.putExtra("viewType", "orderView");
            startActivity(intent);
        } else if (getString(R.string.btn_to_purchase).contentEquals(viewOrdersButton.getText())) {
            if (getActivity() != null) {
                NetworkUtils2.openAction(getActivity(), guideBannerInfo.getActionDest(), null);
            }

        }
    }

    /**
     * Always opens the order view, with the same 2-second throttle, and adds the guide banner only
     * once one has been received.
     */
    private void onLocalPartClick(View view) {
        if (System.currentTimeMillis() - lastClickTime < 2000) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        Intent intent = new Intent(getActivity(), FloatingActivity.class);
        if (guideBannerInfo != null) {
            intent.putExtra("bannerInfo", guideBannerInfo);
        }
        intent.putExtra("viewType", "orderView");
        startActivity(intent);
    }

    /**
     * Priority order: a package in use wins. Next, a missing guide banner or one with an empty
     * action destination gives the no-package state. Only a banner with a destination gives the
     * purchase state.
     */
    void refreshOrderEntry() {
        if (PurchasedTrafficPackageList.getUsingPackageInfo() != null) {
            showUsingPackage(PurchasedTrafficPackageList.getUsingPackageInfo());
        } else if (guideBannerInfo == null || TextUtils.isEmpty(guideBannerInfo.getActionDest())) {
            showNoPackageState();
        } else {
            showPurchaseState();
        }
    }

    BannerInfo guideBannerInfo;

    /**
     * On a non-zero error code the card falls back to the no-package state and the previous
     * guideBannerInfo is kept. On success the banner is stored and the purchase prompt shown only
     * when this phone has fewer than 5 valid purchased packages. For example, 4 packages shows the
     * prompt, which showPurchaseState itself skips if a package is in use; 5 leaves the card as it
     * is.
     */
    public void onGuideBannerResponse(EventRequestMgr.RequestEvent requestEvent) {
        if (requestEvent.getErrCode() != 0) {
            Log.w(TAG, "failed to getGuideBannerInfo, response is " + requestEvent.getResponse());
            showNoPackageState();
            return;
        }

        guideBannerInfo = BannerInfo.fromJSON(requestEvent.getResponse());

        if (PurchasedTrafficPackageList.getThisPhoneValidPurchasedInfos().size() < 5) {
            showPurchaseState();
        }
    }

    /**
     * Null is ignored. The speed-limit label is made visible only for a limit status of exactly 1;
     * other values leave its visibility unchanged here.
     */
    public void showUsingPackage(PurchasedTrafficPackageInfo usingPackage) {
        if (usingPackage == null) {
            return;
        }
        locationView.setText(VirtualSimApp.getInstance().getString(R.string.cur_order, usingPackage.getAreaName()));
        if (usingPackage.getLimitStatus() != null && usingPackage.getLimitStatus().intValue() == 1) {
            limitSpeedView.setVisibility(View.VISIBLE);
        }
        remainInfoView.setVisibility(View.VISIBLE);
        viewOrdersButton.setVisibility(View.GONE);

        // set left second text
        if ("limitTrafficPackage".equals(usingPackage.getProductType())) {
            String remain = PackageTextUtils.getResidualFlowText(usingPackage);
            String total = PackageTextUtils.getResidualTimeText(usingPackage, VirtualSimApp.getInstance());
            remainInfoView.setText(VirtualSimApp.getInstance().getString(R.string.remain_info_for_traffic, remain, total));
        } else {
            String remain = PackageTextUtils.getResidualTimeText(usingPackage, VirtualSimApp.getInstance());
            remainInfoView.setText(VirtualSimApp.getInstance().getString(R.string.remain_info_for_other, remain));
        }

    }

    /**
     * With a network, the title names the country resolved from the current MCC and falls back to
     * the app name when no name is found. Without a network it shows the unavailable message. The
     * button text is set to see_order, which onOrdersClick matches to open the order view.
     */
    public void showNoPackageState() {
        if (NetworkUtils2.isNetworkAvailable(VirtualSimApp.getInstance())) {
            String countryName = CountryCode.getCountryNameByMcc(SimServiceManager.getInstance().getCurrentMcc());
            if (!TextUtils.isEmpty(countryName)) {
                locationView.setText(VirtualSimApp.getInstance().getString(R.string.cur_location, countryName));
            } else {
                locationView.setText(R.string.app_name);
            }
        } else {
            locationView.setText(VirtualSimApp.getInstance().getString(R.string.network_unavailable_msg));
        }
        remainInfoView.setVisibility(View.GONE);
        viewOrdersButton.setVisibility(View.VISIBLE);
        viewOrdersButton.setText(VirtualSimApp.getInstance().getString(R.string.see_order));
        viewOrdersButton.setBackgroundResource(R.drawable.shape_local_buy_bg);
    }

    /**
     * Does nothing while a package is in use. It reads guideBannerInfo's area name, so it needs
     * the banner to be set; both callers set or check it first.
     */
    public void showPurchaseState() {
        if (PurchasedTrafficPackageList.getUsingPackageInfo() == null) {
            locationView.setText(VirtualSimApp.getInstance().getString(R.string.cur_location, guideBannerInfo.getAreaName()));
            viewOrdersButton.setVisibility(View.VISIBLE);
            viewOrdersButton.setText(VirtualSimApp.getInstance().getString(R.string.btn_to_purchase));
            viewOrdersButton.setBackgroundResource(R.drawable.shape_local_buy_bg);
            remainInfoView.setVisibility(View.GONE);
        }
    }

    /**
     * The count is recomputed from PurchasedTrafficPackageList each time.
     */
    public void refreshOrderCount(long simId) {
        orderNumberView.setText(getString(R.string.order_num, PurchasedTrafficPackageList.getThisPhoneValidPurchasedInfos().size()));
    }

    /**
     * Errors are only logged, and the search bar keeps its previous text. optString yields an
     * empty string for a missing key, so the trim below never sees null. The raw response is
     * stored as the default hot search.
     */
    public void onSearchInfoResponse(EventRequestMgr.RequestEvent requestEvent) {
        if (requestEvent.getErrCode() != 0) {
            Log.w(TAG, "failed to getSearchInfo, response is " + requestEvent.getResponse());
            return;
        }
        defaultAreaName = requestEvent.getResponse().optString("defaultAreaName");
        defaultAreaId = requestEvent.getResponse().optString("defaultAreaId");
        searchInput.setText(defaultAreaName.trim());
        searchContainer.invalidate();
        UserPreferenceManager.saveDefaultHotSearch(requestEvent.getResponse().toString());

    }

    /**
     * An empty string hides the notice. validTime is an epoch time in milliseconds: a time at or
     * before now hides the notice and deletes the stored copy, and a later time shows the title. A
     * missing validTime or title throws JSONException, which is caught, and the notice view is
     * left as it was.
     */
    public void showNotice(String noticeJson) {
        if (!TextUtils.isEmpty(noticeJson)) {
            try {
                JSONObject noticeObject = new JSONObject(noticeJson);
                long validTime = noticeObject.getLong("validTime");
                if (validTime <= System.currentTimeMillis()) {
                    noticeView.setVisibility(View.GONE);
                    UserPreferenceManager.deleteNoticeInfo();
                } else {
                    noticeView.setVisibility(View.VISIBLE);
                    noticeView.setText(noticeObject.getString("title"));
                    // The click reads the url from the captured JSON object; an empty or missing
                    // url makes the click do nothing.
                    noticeView.setOnClickListener((v)-> {
                        String url = noticeObject.optString("url");
                        if (!TextUtils.isEmpty(url)) {
                            Intent intent = new Intent(VirtualSimApp.getInstance(), WebViewActivity.class);
                            // The activity is started from the application context, which is not
                            // an Activity, so FLAG_ACTIVITY_NEW_TASK is required.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("url", url);
                            VirtualSimApp.getInstance().startActivity(intent);
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            noticeView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        long now = System.currentTimeMillis();
        // lastResumeTime is updated only when a refresh runs. For example, after a refresh at time
        // T, a resume at T + 15 s is skipped and a resume at T + 25 s refreshes.
        if (now - lastResumeTime > DEFAULT_REFRESH_INTERVAL) {
            lastResumeTime = now;
            presenter.refreshData();
        }
    }

    String defaultAreaId;
    String defaultAreaName;

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is unregistered first so that no callbacks reach views being torn down.
        // The CTA dialog is then dismissed and dropped, and rootView is detached from its
        // container.
        presenter.unregister();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The popup queue advances for this request code whatever the result code is.
        if (requestCode == REQUEST_CODE_VIRTUAL_SIM) {
            PopupMgr.getInstance().dismissCurrent();
            PopupMgr.getInstance().showNextPopup();
        }
        // Independently of the request code, any RESULT_OK posts a startup update after 600 ms. A
        // missing simInfoId extra becomes -1.
        if (resultCode == Activity.RESULT_OK) {
            Long simInfoId = data.getLongExtra("simInfoId", -1);
            ThreadUtils.postDelayed(() -> postStartupUpdate(simInfoId), 600);
        }
    }

    /**
     * Wraps the sim id in a JSON object and posts a RequestEvent on the default EventBus. The
     * event is identified by the hashCode of the literal key string. A JSON failure is only
     * logged, and the event is posted anyway.
     */
    private static void postStartupUpdate(Long simInfoId) {
        JSONObject json = new JSONObject();
        try {
            json.put("simInfoId", simInfoId);
        } catch (JSONException e) {
            Log.e(TAG, "put data to json error"+e);
        }
        EventBus.getDefault().post(new EventRequestMgr.RequestEvent("update_store_startup_virtualsim".hashCode(), 4000, "", json));
    }

    public void showTopBanners(List<TopBannerInfo> bannerInfos) {
        // A null or empty list returns early, so any banners already shown stay in place.
        if (bannerInfos == null || bannerInfos.size() <= 0) {
            return;
        }
        setupBannerPager(bannerInfos);
        setupDots();
    }

    int currentPage;

    /**
     * The adapter is created once and reused. With n > 1 banners the pages are [last, b0..bn-1,
     * first], which is n + 2 pages; for example, banners A, B, C give C, A, B, C, A. On a pad the
     * two end copies are removed again, leaving the n real banners. A single banner gets one page
     * with swiping turned off.
     */
    public void setupBannerPager(List<TopBannerInfo> bannerInfos) {
        if (bannerAdapter == null) {
            bannerAdapter = new ViewPagerAdapter();
            topPager.setAdapter(bannerAdapter);
        }
        List<ImageView> views = new ArrayList<>();
        if (bannerInfos.size() > 1) {
            views.add(createBannerView(bannerInfos.get(bannerInfos.size() - 1)));
            for (int i = 0; i < bannerInfos.size(); i++) {
                views.add(createBannerView(bannerInfos.get(i)));
            }
            //在最后一张再添加第一张图
            views.add(createBannerView(bannerInfos.get(0)));
            //平板上去除开头一个和最后一个循环图
            if (DeviceFeatureUtils.isPad()) {
                views.remove(0);
                views.remove(views.size() - 1);
            }
            topPager.setNoScroll(false);
        } else {
            views.add(createBannerView(bannerInfos.get(bannerInfos.size() - 1)));
            topPager.setNoScroll(true);
        }
        bannerAdapter.setBanners(bannerInfos);
        bannerAdapter.setViews(views);
        topPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Maps a page index to a dot index. The trailing copy maps to dot 0, the leading
                // copy to the last dot, and any other page to position - 1. For example, with 3
                // banners and 5 pages, page 4 maps to dot 0, page 0 to dot 2 and page 2 to dot 1.
                // dotViews is null on a pad or with one banner, so the dots are skipped there.
                currentPage = position;
                if (dotViews != null) {
                    int selectedPosition = 0;
                    if (currentPage == bannerAdapter.getCount() - 1) {
                        selectedPosition = 0;
                    } else if (currentPage == 0) {
                        selectedPosition = bannerAdapter.getBannerCount() - 1;
                    } else {
                        selectedPosition = position - 1;
                    }
                    for (int j = 0; j < dotCount; j++) {
                        dotViews[j].setImageDrawable(VirtualSimApp.getInstance().getResources().getDrawable(
                                j == selectedPosition ? R.drawable.mm_dot_selected : R.drawable.mm_dot_normal, null));
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Off the pad, once the pager settles exactly on a loop copy it jumps without
                // animation to the matching real page. With 5 pages, settling on page 0 jumps to
                // page 3 and settling on page 4 jumps to page 1. Math.max keeps the target at 0
                // when there is a single page.
                if (!DeviceFeatureUtils.isPad()) {
                    // jump between the loop copies at both ends to scroll endlessly
                    if (position == 0 && positionOffsetPixels == 0) {
                        topPager.setCurrentItem(Math.max(0, bannerAdapter.getCount() - 2), false);
                    } else if (position == bannerAdapter.getCount() - 1 && positionOffsetPixels == 0) {
                        topPager.setCurrentItem(1, false);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The offscreen limit equals the page count, so every page stays instantiated.
        topPager.setOffscreenPageLimit(views.size());
        topPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.top_view_pager_margin));
        // On a pad in a wide window the pager starts at page 0; everywhere else it starts at page
        // 1, which is the first real banner when the loop copies are present. Auto-scroll runs
        // everywhere except a pad in a wide window.
        topPager.setCurrentItem((DeviceFeatureUtils.isPad() && !DeviceFeatureUtils.isNarrowWindow(getActivity())) ? 0 : 1);
        if (!DeviceFeatureUtils.isPad() || (DeviceFeatureUtils.isNarrowWindow(getActivity()))) {
            topPager.startAutoScroll();
        }
    }

    /**
     * A local drawable is used only when the banner URL is empty and the local resource id is
     * non-zero; any other case loads the URL with Glide. On low-end devices the request is
     * downsized to half the screen width by half the pad banner height, and the URL is also
     * preloaded.
     */
    public ImageView createBannerView(TopBannerInfo bannerInfo) {
        ImageView image = new RoundImageView(getActivity(), (int) getResources().getDimension(R.dimen.main_banner_radius));
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setContentDescription(bannerInfo.getBannerName());

        int bannerWidth = NetworkUtils2.getScreenWidth(VirtualSimApp.getInstance()) / 2;
        int bannerHeight = (int) getResources().getDimension(R.dimen.pad_common_banner_height) / 2;

        if (TextUtils.isEmpty(bannerInfo.getBannerUrl()) && bannerInfo.getLocalUrl() != 0) {
            image.setImageResource(bannerInfo.getLocalUrl());
        } else {
            if (DeviceUtils.isLowEndDevice()) {
                Glide.with(VirtualSimApp.getInstance()).load(bannerInfo.getBannerUrl()).override(bannerWidth, bannerHeight).into(image);
            } else {
                Glide.with(VirtualSimApp.getInstance()).load(bannerInfo.getBannerUrl()).into(image);
            }
            ImageUtils.preloadImage(bannerInfo.getBannerUrl());
        }

        image.setOnClickListener((v)-> onBannerClick(bannerInfo, v));

        return image;
    }

    private void onBannerClick(TopBannerInfo bannerInfo, View v) {
        NetworkUtils2.openAction(getActivity(), bannerInfo.getActionIntent(), bannerInfo.getBannerName(), null);
    }

    /**
     * Must run after setupBannerPager, because the dot count comes from the banners stored in the
     * adapter rather than from its pages. One banner, or a pad, hides the dots and nulls dotViews,
     * which tells onPageSelected to skip dot updates. Dot 0 starts selected.
     */
    public void setupDots() {
        dotsContainer.removeAllViews();
        dotCount = bannerAdapter.getBannerCount();
        if (dotCount <= 1 || DeviceFeatureUtils.isPad()) {
            dotsContainer.setVisibility(View.GONE);
            dotViews = null;
            return;
        }
        dotsContainer.setVisibility(View.VISIBLE);
        dotViews = new ImageView[dotCount];
        for (int i = 0; i < dotCount; i++) {
            if (i == 0) {
                dotViews[0] = new ImageView(getActivity());
                dotViews[0].setImageDrawable(VirtualSimApp.getInstance().getResources().getDrawable(R.drawable.mm_dot_selected, null));
            } else {
                dotViews[i] = new ImageView(getActivity());
                dotViews[i].setImageDrawable(VirtualSimApp.getInstance().getResources().getDrawable(R.drawable.mm_dot_normal, null));
            }
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.mm_main_dots_size), getResources().getDimensionPixelOffset(R.dimen.mm_main_dots_size));
            linearParams.setMargins(0, 0, getResources().getDimensionPixelOffset(R.dimen.mm_main_dots_margin), 0);
            int finalI = i;
            // Touching a dot moves the pager to page index finalI and consumes the touch.
            dotViews[i].setOnTouchListener(((v, e)->{
                topPager.setCurrentItem(finalI);
                return true;
            }));
            dotsContainer.addView(dotViews[i], linearParams);
        }
    }

    int dotCount;
    private ImageView[] dotViews;

    /**
     * A successful response is shown and cached as a string. On failure the last cached config is
     * shown instead, and an unparsable cache is only logged.
     */
    public void onPluginConfigResponse(EventRequestMgr.RequestEvent requestEvent) {
        if (requestEvent.getErrCode() == 0) {
            showPluginEntrances(requestEvent.getResponse());
            // cache result
            UserPreferenceManager.savePrefString("plugin_config", requestEvent.getResponse().toString());
        } else {
            String config = UserPreferenceManager.getPrefString("plugin_config");
            if (config != null) {
                try {
                    showPluginEntrances(new JSONObject(config));
                } catch (JSONException e) {
                    Log.w(TAG, e);
                }
            }
        }
    }

    /**
     * parse fills the static list read back on the next line. The strip appears only with at least
     * 3 entrances; for example, 2 entrances or a null list hides it.
     */
    private void showPluginEntrances(JSONObject pluginList) {
        PluginEntranceInfoList.parse(pluginList);
        ArrayList<PluginEntranceInfo> entranceInfos = PluginEntranceInfoList.getPluginList();
        if (entranceInfos != null && entranceInfos.size() >= 3) {
            pluginScrollView.setVisibility(View.VISIBLE);
            pluginScrollView.updatePluginList();
            pluginScrollView.setOnItemClickListener((v, info, options) -> onPluginClick(v, info, options));
        } else {
            pluginScrollView.setVisibility(View.GONE);
        }
    }

    private void onPluginClick(View v, PluginEntranceInfo info, ActivityOptions options) {
        MainFragmentPresenter.create(this).openPluginEntrance(info, options);
    }

    /**
     * Always hides the progress view. The offline reminder replaces the store only when the area
     * list is empty and there is no network; otherwise the store's visibility is left unchanged.
     */
    public void updateRemindView() {

        boolean isListEmpty = AreaGroupList.getAreaGroupList().isEmpty();
        progressView.setVisibility(View.GONE);
        if (isListEmpty && !NetworkUtils2.isNetworkAvailable(VirtualSimApp.getInstance())) {
            remindPart.setVisibility(View.VISIBLE);
            remindMsg.setText(R.string.network_unavailable_msg);
            storeView.setVisibility(View.GONE);
        }

    }


    LinearLayout storeView;

    /**
     * The adapter is built on the first call from AreaGroupList's list and given column and row
     * counts for the current screen. Later calls keep that adapter. Bottom items are added on
     * every call.
     */
    public void showStoreList() {
        progressView.setVisibility(View.GONE);
        storeView.setVisibility(View.VISIBLE);
        final ArrayList<AreaGroupInfo> areaGroupList = AreaGroupList.getAreaGroupList();

        if (storeAdapter == null) {
            storeAdapter = new StoreListAdapter(getActivity(), areaGroupList);
            storeAdapter.setSpanCounts(getStoreColumnCount(), getStoreRowCount());

            recyclerView.setAdapter(storeAdapter);
        }

        addBottomItems();

    }

    /**
     * Returns true when there is no activity, when the device is not a pad, or when a pad shows a
     * narrow window. getPageWidth uses it to choose between full-width pages and 0.47-width pages.
     */
    private boolean isLargeScreen(Activity activity) {
        if (activity == null) {
            return true;
        }
        return !DeviceFeatureUtils.isPad() || DeviceFeatureUtils.isNarrowWindow(activity);
    }

    /**
     * Column and row counts follow ToolCompat.getScreenStatus: 2 gives 5×6, 3 to 7 give 3×4, 8
     * gives 2×3, and any other value gives 4×5.
     */
    private int getStoreColumnCount() {
        switch (ToolCompat.getScreenStatus(getActivity())) {
            case 2:
                return 5;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                return 3;
            case 8:
                return 2;
            default:
                return 4;
        }
    }

    private int getStoreRowCount() {
        switch (ToolCompat.getScreenStatus(getActivity())) {
            case 2:
                return 6;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                return 4;
            case 8:
                return 3;
            default:
                return 5;
        }
    }

    /**
     * Appends one TextView per bottom item to bottomGridView, sized in pixels from a dimension
     * resource. Every item after the first gets the left margin, so the first sits flush at the
     * start.
     */
    void addBottomItems() {
        for (int i = 0; i < BottomItemInfoList.getBottomItemList().size(); i++) {
            TextView itemView = new TextView(VirtualSimApp.getInstance());
            itemView.setTextColor(VirtualSimApp.getInstance().getResources().getColor(R.color.bottom_text_color, null));
            itemView.setText(BottomItemInfoList.getBottomItemList().get(i).getName());
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, VirtualSimApp.getInstance().getResources().getDimensionPixelSize(R.dimen.bottom_line_text_size));
            final int finalI = i;
            itemView.setOnClickListener((v)->onBottomItemClick(finalI, v));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (i > 0 && i < BottomItemInfoList.getBottomItemList().size()) {
                params.leftMargin = VirtualSimApp.getInstance().getResources().getDimensionPixelSize(R.dimen.bottom_margin_left);
            }
            itemView.setLayoutParams(params);
            bottomGridView.addView(itemView);
        }
    }

    /**
     * The position indexes the static bottom item list when clicked, not when the view was built.
     */
    private void onBottomItemClick(int position, View v) {
        if (getActivity() != null) {
            NetworkUtils2.openAction(getActivity(),
                    BottomItemInfoList.getBottomItemList().get(position).getUrl(), null);
        }

    }

    private AlertDialog dialog;

    void showCtaDialog() {
        // Not cancelable, so the user must choose. OK only dismisses, while cancel finishes the
        // host activity if it is still alive. The dialog is kept in a field so onDestroyView can
        // dismiss it.
        dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.cta_dialog_title)
                .setCancelable(false)
                .setMessage(NetworkUtils2.getCtaMessage(getActivity()))
                .setPositiveButton(R.string.cta_dialog_ok, (d, w)->onCtaOk(d, w))
                .setNegativeButton(R.string.cta_dialog_cancel, (d, w)->onCtaCancel(d, w))
                .create();
        dialog.show();

        // make hyper link work
        dialog.getMessageView().setMovementMethod(LinkMovementMethod.getInstance());
    }

    private static void onCtaOk(DialogInterface dialog, int w) {
        dialog.dismiss();
    }

    private void onCtaCancel(DialogInterface dialog, int w) {
        if (isActivityAlive()) {
            getActivity().finish();
        }
    }

    @Override
    boolean isActivityAlive() {
        return getActivity() != null && !getActivity().isFinishing();
    }

    /**
     * Parses the entrances, then keeps only those getValidEntranceList returns. Type 4 with a
     * picture becomes the float icon, shown only while the fragment is attached to an activity.
     * Type 3 with a picture and a heading becomes a popup, gated by frequency. Frequency 0 shows
     * it only when no activity id is stored for this entrance's id. Frequency 1 shows it only when
     * at least a day has passed since the stored popup time. Frequency 2 always shows it. Other
     * types and frequencies are ignored.
     */
    public void showEntranceList(JSONObject resp) {
        if (resp == null) {
            return;
        }
        ArrayList<EntrancePromoteInfo> infoList = EntrancePromoteInfo.parseEntranceList(resp);
        infoList = EntrancePromoteInfo.getValidEntranceList(infoList);
        if (infoList == null || infoList.size() == 0) {
            return;
        }

        for (int i = 0; i < infoList.size(); i++) {
            EntrancePromoteInfo entranceInfo = infoList.get(i);
            if (entranceInfo.getType() == 4
                    && !TextUtils.isEmpty(entranceInfo.getActionPic())) {
                // float entrance
                if (getActivity() != null) {
                    showFloatIcon(entranceInfo);
                }
            } else if (entranceInfo.getType() == 3
                    && !TextUtils.isEmpty(entranceInfo.getActionPic())
                    && !TextUtils.isEmpty(entranceInfo.getHeading())) {
                // popup entrance
                int frequency = entranceInfo.getFrequency();
                if (frequency == 0) {
                    String oldActivityId = UserPreferenceManager.getPopupActivityId(getActivity(),
                            String.valueOf(entranceInfo.getId()));
                    if (TextUtils.isEmpty(oldActivityId)) {
                        presenter.showPromote(entranceInfo);
                    }
                } else if (frequency == 1) {
                    // The stored popup time is a single value, not kept per entrance. For example,
                    // a popup stored 23 hours ago blocks the next one, since 23 h is under
                    // ONE_DAY_MILLIS, while one stored 25 hours ago allows it.
                    long oldActivityTime = UserPreferenceManager.getPopupActivityTime(getActivity());
                    if (System.currentTimeMillis() - oldActivityTime >= ONE_DAY_MILLIS) {
                        presenter.showPromote(entranceInfo);
                    }
                } else if (frequency == 2) {
                    presenter.showPromote(entranceInfo);
                }
            }
        }
    }

    /**
     * pageViews holds the pager's pages, including any loop copies, while banners holds the real
     * banner list that setupDots counts. On phones with more than one banner, getCount is
     * therefore getBannerCount + 2.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        List<TopBannerInfo> banners = new ArrayList<>();
        List<ImageView> pageViews = new ArrayList<>();

        public void setViews(List<ImageView> views) {
            pageViews.clear();
            pageViews.addAll(views);
            notifyDataSetChanged();
        }

        public void setBanners(List<TopBannerInfo> banners) {
            this.banners.clear();
            this.banners.addAll(banners);
        }

        public int getBannerCount() {
            return banners.size();
        }

        @Override
        public float getPageWidth(int page) {
            return isLargeScreen(getActivity()) ? 1.0f : 0.47f;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager drop and re-instantiate every page after
            // notifyDataSetChanged, so a new list from setViews takes effect.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A View can have only one parent, and adding a view that already has one throws
            // IllegalStateException, so the view is first removed from any old parent. A position
            // past the list returns null.
            if (position < pageViews.size()) {
                ImageView view = pageViews.get(position);
                ViewParent vp = view.getParent();
                if (vp != null) {
                    ((ViewGroup) vp).removeView(view);
                }
                container.addView(view);
                return view;
            } else {
                return null;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view at this position in the current page list.
            container.removeView(pageViews.get(position));
        }
    }
}
