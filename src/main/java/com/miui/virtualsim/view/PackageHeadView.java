/*
 * Builds and keeps up to date one expandable card for a purchased traffic package. It inflates the
 * card layout, fills the residual flow and call-time rows, and sets the button and status texts
 * from the system's current virtual SIM IMSI and the shared operator status. The two status
 * controllers call back into onViewReset, onViewChanged and onStatusChanged, and the event manager
 * delivers onEvent, so every registered card redraws from the same state. A background task checks
 * whether the package has an IMSI; if it has none and the network is down, a connectivity receiver
 * requests the SIM data once the network returns.
 */
package com.miui.virtualsim.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.provider.MiuiSettings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.miui.common.folme.FolmeUtils;
import com.miui.virtualsim.R;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.control.NetworkRequestMgr;
import com.miui.virtualsim.model.PurchasedTrafficPackageInfo;
import com.miui.virtualsim.model.PurchasedTrafficPackageList;
import com.miui.virtualsim.network.EventRequestMgr;
import com.miui.virtualsim.service.CheckSensitiveAreaJobService;
import com.miui.virtualsim.ui.BillsInfoActivity;
import com.miui.virtualsim.ui.HeadViewAnimStatusController;
import com.miui.virtualsim.ui.TrafficPackageDetailInfoActivity;
import com.miui.virtualsim.ui.ViewStatusController;
import com.miui.virtualsim.utils.ActivityUtil;
import com.miui.virtualsim.utils.AppConstants;
import com.miui.virtualsim.utils.VirtualSimConstants;
import com.miui.virtualsim.utils.EnableVirtualSimWrap;
import com.miui.virtualsim.utils.ImageUtils;
import com.miui.virtualsim.utils.NetworkUtils2;
import com.miui.virtualsim.utils.PackageTextUtils;
import com.miui.virtualsim.utils.SimInfoUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One card per purchased package. The constructor registers it with both status controllers and
 * the event manager, so destroy() must be called to undo all three.
 */
public class PackageHeadView implements HeadViewAnimStatusController.ViewStatusListener, ViewStatusController.ViewStatusListener, IHeadView {
    private String logTag = "VS-PackageHeadView";
    private PurchasedTrafficPackageInfo packageInfo;
    private Context context;
    private View rootView;
    private CircleImageView iconView;
    private TextView vsStatusView;
    private TextView areaNameView;
    private StoreCardItemView flowItem;
    private StoreCardItemView timeItem;
    TextView statusView;
    TextView statusTipView;
    private LinearLayout cardParent;
    /**
     * Starts true, so the button can be enabled before the background IMSI lookup finishes;
     * applyImsiResult then sets it from the loaded IMSI.
     */
    boolean hasImsi = true;
    private RelativeLayout topView;
    private LinearLayout detailLayout;
    ImageView arrowView;
    /**
     * Tracks whether the detail section is open; onStatusChanged reads it to decide whether to
     * collapse, and startUpVirtualSim reads it to decide whether to expand.
     */
    boolean expanded;
    private EnableVirtualSimWrap simEnabler;
    private String source;
    /**
     * Non-null only while waiting for connectivity; applyImsiResult unregisters it once SIM data
     * or a network is present, and destroy() unregisters it too.
     */
    private NetworkChangeRecever receiver;
    /**
     * Holds the latest IMSI lookup; refreshCard cancels any earlier one before starting a new one.
     */
    private MyTask task = null;
    /**
     * Set once at the end of creatView from the detail layout's height at that moment.
     */
    int cardHeight;

    /**
     * Expanding sends this card's simInfoId through HeadViewAnimStatusController, and other cards
     * receive it in onStatusChanged and collapse. Collapsing sends nothing, so a collapse never
     * triggers further collapses.
     */
    void setDetailVisible(boolean visible) {
        expanded = visible;
        if (visible) {
            HeadViewAnimStatusController.getInstance().notifyStatus(packageInfo.getSimInfoId());
            detailLayout.setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.GONE);
        } else {
            detailLayout.setVisibility(View.GONE);
            arrowView.setVisibility(View.VISIBLE);
        }
    }

/**
 * source must be assigned before creatView(), because creatView() calls bindClickListeners(),
 * which reads source.
 */
public PackageHeadView(Activity activity, PurchasedTrafficPackageInfo packageInfo, String source) {
        this.packageInfo = packageInfo;
        context = activity;
        EventRequestMgr.register(this);
        // Passes onViewReset to the enabler as a callback, so the enabler can redraw this card's
        // button and status.
        simEnabler = new EnableVirtualSimWrap(activity, this::onViewReset, source);
        this.source = source;
        creatView();
        // The two controllers are registered only after creatView, so their callbacks find the
        // views already bound.
        ViewStatusController.getInstance().addListener(this);
        HeadViewAnimStatusController.getInstance().addListener(this);
    }

    public void bindClickListeners() {
        // Cards shown from the operator guide stay read-only: no click handlers are attached, and
        // updateButtonState also forces the button disabled for this source.
        if (source.equals("operator_guide")) return;
        topView.setOnClickListener(this::onTopViewClick);
        FolmeUtils.applyTouchEffect(detailLayout);
        detailLayout.setOnClickListener(this::onDetailViewClick);
        timeItem.setOnButtonClickListener(this::onTimeButtonClick);
        flowItem.setOnButtonClickListener(this::onFlowButtonClick);
    }

    private void onTopViewClick(View view) {
        // A tap on the top area only expands the card; it collapses when another card expands and
        // onStatusChanged fires.
        if (detailLayout.getVisibility() == View.GONE) {
            setDetailVisible(true);
        }
    }

    private void onDetailViewClick(View view) {
        // Opens the bills screen for this package and passes whether the background lookup found
        // an IMSI.
        Intent intent = new Intent(VirtualSimApp.getInstance(), BillsInfoActivity.class);
        intent.putExtra("order_type", 1);
        intent.putExtra("simStatus", packageInfo.getSimStatus());
        intent.putExtra("simInfoId", packageInfo.getSimInfoId());
        intent.putExtra("hasSim", hasImsi);
        ActivityUtil.gotoActivity(context, intent,null);
    }

    private void onTimeButtonClick(View view) {
        if (packageInfo == null) return;
        // When either tip applies, updateTimeButton has relabelled this button with the tips text,
        // so a press opens the package detail page; otherwise the press goes to the enabler.
        if (PackageTextUtils.shouldShowFlowTip(packageInfo) || PackageTextUtils.shouldShowTimeTip(packageInfo)) {
            Intent intent = new Intent(context, TrafficPackageDetailInfoActivity.class);
            intent.putExtra("areaId", packageInfo.getAreaId());
            intent.putExtra("launchfrom", AppConstants.launchFrom);
            context.startActivity(intent);
        } else {
            simEnabler.enableVirtualSim(packageInfo);
        }
    }

    private void onFlowButtonClick(View view) {
        if (packageInfo == null) return;
        // Mirrors onTimeButtonClick but checks only the time tip, which matches the condition in
        // updateFlowButton.
        if (PackageTextUtils.shouldShowTimeTip(packageInfo)) {
            Intent intent = new Intent(context, TrafficPackageDetailInfoActivity.class);
            intent.putExtra("areaId", packageInfo.getAreaId());
            intent.putExtra("launchfrom", AppConstants.launchFrom);
            context.startActivity(intent);
        } else {
            simEnabler.enableVirtualSim(packageInfo);
        }
    }

    /**
     * Chooses a layout by product type. A limited traffic package shows both residual flow and
     * residual time, with the action button on the time row. Any other type shows residual time in
     * flowItem and hides timeItem, so the button sits on flowItem. The method then redraws the
     * status text and restarts the IMSI lookup.
     */
    public void refreshCard() {
        if (packageInfo == null || context == null) return;
        if ("limitTrafficPackage".equals(packageInfo.getProductType())) {
            flowItem.setVisibility(View.VISIBLE);
            // The flow row's button stays hidden, because for this product type the action button
            // is on the time row.
            flowItem.setButtonVisiable(View.GONE);
            timeItem.setVisibility(View.VISIBLE);
            String data = PackageTextUtils.getResidualFlowText(packageInfo);
            String callTime = PackageTextUtils.getResidualTimeText(packageInfo, context);
            flowItem.setTitleAndSubtitle(context.getString(R.string.residual_flow), data);
            timeItem.setTitleAndSubtitle(context.getString(R.string.residual_time), callTime);
            areaNameView.setText(packageInfo.getAreaName());
            updateTimeButton();
        } else {
            flowItem.setVisibility(View.VISIBLE);
            timeItem.setVisibility(View.GONE);
            areaNameView.setText(packageInfo.getAreaName());
            String callTime = PackageTextUtils.getResidualTimeText(packageInfo, context);
            // Residual time goes into flowItem here, because timeItem is hidden for this product
            // type.
            flowItem.setTitleAndSubtitle(context.getString(R.string.residual_time), callTime);
            updateFlowButton();
        }
        refreshStatusText();
        // Cancels a lookup still in flight so that only the newest result updates hasImsi and the
        // tip; a cancelled AsyncTask does not run onPostExecute.
        if (task != null) task.cancel(true);
        task = new MyTask();
        task.execute();
    }

    /**
     * Marks the card as in use when the package's IMSIs include the system's current virtual SIM
     * IMSI. Otherwise it shows a red sensitive-area tip when a close type is recorded and the
     * package is a sensitive-area package. When neither applies, the status view is left as it
     * was.
     */
    void refreshStatusText() {
        String currentVsImsi = MiuiSettings.VirtualSim.getVirtualSimImsi(VirtualSimApp.getInstance());
        if (packageInfo.contains(currentVsImsi)) {
            statusView.setText(context.getString(R.string.being_used));
            statusView.setTextColor(context.getColor(R.color.main_color));
            statusView.setVisibility(View.VISIBLE);
        } else {
            int type = getSensitiveAreaType();
            if (type != 0 && NetworkUtils2.isSensitiveAreaPackage(packageInfo)) {
                // type indexes closedTypeTipResIds directly, so it must be a valid index of that
                // array.
                statusView.setText(context.getString(CheckSensitiveAreaJobService.closedTypeTipResIds[type]));
                statusView.setVisibility(View.VISIBLE);
                statusView.setTextColor(Color.RED);
            }
        }
    }

    /**
     * Only ever shows and enables the button with the tips label and never hides it. For that
     * reason updateButtonState calls it after setting its own state, so the tips label wins.
     */
    private void updateTimeButton() {
        if (PackageTextUtils.shouldShowFlowTip(packageInfo) || PackageTextUtils.shouldShowTimeTip(packageInfo)) {
            timeItem.setButtonText(context.getString(R.string.store_tips_btn));
            timeItem.setButtonVisiable(View.VISIBLE);
            timeItem.setButtonEnable(true);
        }
    }

    private void updateFlowButton() {
        if (PackageTextUtils.shouldShowTimeTip(packageInfo)) {
            flowItem.setButtonText(context.getString(R.string.store_tips_btn));
            flowItem.setButtonEnable(true);
            flowItem.setButtonVisiable(View.VISIBLE);
        }
    }

    /**
     * Nothing happens unless cardParent is visible. The state is applied to whichever row holds
     * the button for this product type, and the tips label then overrides it when a tip applies.
     * vsStatusView shows statusText, except two cases. For sim status 0 with no SimInfoUtils
     * entry, it shows the deadline text plus the valid end time. For status -2, it shows the
     * unpaid text and both rows are hidden.
     */
    private void updateButtonState(Boolean btnEnable, String btnText, String statusText, boolean isStatusVisible) {
        // The guide source overrides whatever the caller asks for, so the button is always
        // disabled there.
        if (source.equals("operator_guide")) {
            btnEnable = false;
        }
        if (cardParent != null
                && cardParent.getVisibility() == View.VISIBLE) {
            if ("limitTrafficPackage".equals(packageInfo.getProductType())) {
                timeItem.setButtonEnable(btnEnable);
                timeItem.setButtonText(btnText);
                if (isStatusVisible) {
                    timeItem.setButtonVisiable(View.VISIBLE);
                } else {
                    timeItem.setButtonVisiable(View.GONE);
                }
                updateTimeButton();
            } else {
                flowItem.setButtonEnable(btnEnable);
                flowItem.setButtonText(btnText);
                if (isStatusVisible) {
                    flowItem.setButtonVisiable(View.VISIBLE);
                } else {
                    flowItem.setButtonVisiable(View.GONE);
                }
                updateFlowButton();
            }
            vsStatusView.setText(statusText);
            if (packageInfo.getSimStatus() == 0 && SimInfoUtils.get(Long.toString(packageInfo.getSimInfoId())) == null) {
                vsStatusView.setText(context.getString(R.string.enable_deadline) + packageInfo.getValidEndTimeStr());
            } else if (packageInfo.getSimStatus() == -2) {
                vsStatusView.setText(context.getString(R.string.store_unpay));
                flowItem.setVisibility(View.GONE);
                timeItem.setVisibility(View.GONE);
            }
            // Loads the remote icon with a placeholder and also preloads it; without a URL the
            // local card background is shown instead.
            if (!TextUtils.isEmpty(packageInfo.getHomeAreaIcon())) {
                Glide.with(VirtualSimApp.getInstance()).load(packageInfo.getHomeAreaIcon())
                        .placeholder(R.drawable.banner_default)
                        .centerCrop()
                        .into(iconView);
                ImageUtils.preloadImage(packageInfo.getHomeAreaIcon());
            } else {
                Glide.with(VirtualSimApp.getInstance())
                        .load(Integer.valueOf(R.drawable.store_card_bg))
                        .into(iconView);

            }
            // Resets the button style to white on light blue. The in-use branch of updateByState
            // applies the outlined style after this call, so the call order matters.
            timeItem.setButtonDrawable(R.drawable.btn_bg_single_light_blue);
            timeItem.setButtonTextColor(Color.WHITE);
            flowItem.setButtonDrawable(R.drawable.btn_bg_single_light_blue);
            flowItem.setButtonTextColor(Color.WHITE);
        }
    }

    /**
     * enabled means this package holds the current virtual SIM IMSI. In that case the operator
     * status chooses the branch: enabling and disabling show a disabled progress button, and any
     * other status shows an enabled disable button in the outlined blue style. When the package
     * does not hold the IMSI, the enable button is disabled during an enabling or disabling
     * operation, and the sensitive-area tip is shown or the status is hidden.
     */
    private void updateByState(boolean enabled) {
        if (enabled) {
            switch (VirtualSimConstants.sOperatorStatus) {
                case VirtualSimConstants.OPERATOR_STATUS_ENABLING:
                    updateButtonState(false,
                            context.getString(R.string.enabling_virtualsim_button_text),
                            context.getString(R.string.store_enable_status_using),
                            true);
                    statusView.setTextColor(context.getColor(R.color.main_color));
                    statusView.setText(context.getString(R.string.being_used));
                    statusView.setVisibility(View.VISIBLE);
                    break;
                // default is placed between the cases, but Java still matches ENABLING and
                // DISABLING first, so default covers every other status.
                default:
                    updateButtonState(true,
                            context.getString(R.string.disable_virtualsim_button_text),
                            context.getString(R.string.disable_virtualsim_button_used),
                            true);
                    statusView.setTextColor(context.getColor(R.color.main_color));
                    statusView.setText(R.string.being_used);
                    timeItem.setButtonDrawable(R.drawable.btn_bg_single_light_disable_no_solid);
                    timeItem.setButtonTextColor(Color.parseColor("#0099FF"));
                    flowItem.setButtonDrawable(R.drawable.btn_bg_single_light_disable_no_solid);
                    flowItem.setButtonTextColor(Color.parseColor("#0099FF"));
                    break;
                case VirtualSimConstants.OPERATOR_STATUS_DISABLING:
                    statusView.setText(R.string.being_used);
                    updateButtonState(false,
                            context.getString(R.string.disabling_virtualsim_button_text),
                            context.getString(R.string.disabling_virtualsim_button_text),
                            true);
                    break;
            }
        } else {
            if (VirtualSimConstants.sOperatorStatus == VirtualSimConstants.OPERATOR_STATUS_ENABLING || VirtualSimConstants.sOperatorStatus == VirtualSimConstants.OPERATOR_STATUS_DISABLING) {
                updateButtonState(false,
                        context.getString(R.string.enable_virtualsim_button_text),
                        context.getString(R.string.store_enable_status_closed),
                true);
            } else {
                updateButtonState(true,
                        context.getString(R.string.enable_virtualsim_button_text),
                        context.getString(R.string.store_enable_status_closed),
                true);

            }
            int type = getSensitiveAreaType();
            if (type != 0 && NetworkUtils2.isSensitiveAreaPackage(packageInfo)) {
                statusView.setText(context.getString(CheckSensitiveAreaJobService.closedTypeTipResIds[type]));
                statusView.setTextColor(Color.RED);
                statusView.setVisibility(View.VISIBLE);
            } else {
                statusView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Redraws the button and status from the current system state. With no virtual SIM IMSI set,
     * the button is disabled whenever the operator status is not NORMAL, and it shows the enabling
     * label only for ACTIVING. When the status is NORMAL, the button is enabled if an IMSI is
     * known or the network is up, and disabled otherwise. With an IMSI set, updateByState decides,
     * based on whether this package owns that IMSI.
     */
    @Override
    public void onViewReset() {
        if (packageInfo == null || context ==null) return;
        String currentVsImsi = MiuiSettings.VirtualSim.getVirtualSimImsi(VirtualSimApp.getInstance());
        if (TextUtils.isEmpty(currentVsImsi)) {
            statusView.setVisibility(View.GONE);
            if (VirtualSimConstants.sOperatorStatus != VirtualSimConstants.OPERATOR_STATUS_NORMAL) {
                if (VirtualSimConstants.sOperatorStatus == VirtualSimConstants.OPERATOR_STATUS_ACTIVING) {
                    updateButtonState(false,
                            context.getString(R.string.enabling_virtualsim_button_text),
                            context.getString(R.string.store_enable_status_using),
                            true);
                } else {
                    updateButtonState(false,
                            context.getString(R.string.enable_virtualsim_button_text),
                            context.getString(R.string.store_enable_status_closed),
                            true);
                }
            } else if (hasImsi || NetworkUtils2.isNetworkAvailable(VirtualSimApp.getInstance())){
                // Because hasImsi starts true, this branch enables the button even offline until
                // the lookup reports no IMSI.
                updateButtonState(true,
                        context.getString(R.string.enable_virtualsim_button_text),
                        context.getString(R.string.store_enable_status_closed),
                true);
            } else {
                updateButtonState(false,
                        context.getString(R.string.enable_virtualsim_button_text),
                        context.getString(R.string.store_enable_status_closed),
                true);
                updateButtonState(false,
                        context.getString(R.string.enable_virtualsim_button_text),
                        context.getString(R.string.store_enable_status_closed),
                true);
            }

            // The sensitive-area tip is decided separately from the button state, so a closed
            // package can still show an enabled button alongside the red tip.
            int type = getSensitiveAreaType();
            if (type != 0 && NetworkUtils2.isSensitiveAreaPackage(packageInfo)) {
                statusView.setText(context.getString(CheckSensitiveAreaJobService.closedTypeTipResIds[type]));
                statusView.setTextColor(Color.RED);
                statusView.setVisibility(View.VISIBLE);
            } else {
                statusView.setVisibility(View.GONE);
            }
        } else {
            updateByState(packageInfo.contains(currentVsImsi));
		}
    }

    /**
     * Only the card whose package holds the current virtual SIM IMSI refreshes; other cards ignore
     * the change.
     */
    @Override
    public void onViewChanged() {
        String currentVsImsi = MiuiSettings.VirtualSim.getVirtualSimImsi(VirtualSimApp.getInstance());
        if (!TextUtils.isEmpty(currentVsImsi) && packageInfo.contains(currentVsImsi)) {
            refreshCard();
        }
    }

    /**
     * Receives the simInfoId of the card that was just expanded, and any other expanded card
     * collapses. Example: cards 7 and 9 with 7 open; expanding 9 sends 9, card 7 sees 7 != 9 and
     * collapses, and card 9 stays open.
     */
    @Override
    public void onStatusChanged(long simInfoId) {
        if (expanded && packageInfo.getSimInfoId() != simInfoId) setDetailVisible(false);
    }

    // Returns the close type stored for the last entry of the closed sensitive-area orders, 0 if none.
    public int getSensitiveAreaType() {
        String closedSensitiveOrder = NetworkUtils2.getClosedSensitiveOrders();
        int closedType = 0;
        if (closedSensitiveOrder != null && !closedSensitiveOrder.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(closedSensitiveOrder);

                // JSONObject key order is unspecified, so with several entries the returned type
                // comes from whichever key iterates last.
                for (Iterator it = jsonObject.keys(); it.hasNext(); ) {
                    String key = (String) it.next();
                    closedType = jsonObject.optInt(key);
                    // Only the last five characters of the key are logged.
                    Log.i(logTag, "current IMSI has been closed in sensitive area:" + key.substring(key.length() - 5) + ",type:" + closedType);
                }
            } catch (JSONException e) {
                // Only the JSONObject constructor throws here, before any key is read, so
                // malformed JSON yields 0.
                Log.w(logTag, "getOrderClosedTypeInSensitiveArea:" + e.getMessage());
            }
        }
        return closedType;
    }

    /**
     * Inflates the card and binds its views. The package whose id matches
     * PurchasedTrafficPackageList's default-open id starts expanded, with the arrow invisible and
     * the status hidden. Every other package starts collapsed, with its status text computed. The
     * method then binds clicks and runs refreshCard, which starts the IMSI lookup. Without a
     * context it returns null and leaves every view field unset.
     */
    @Override
    public View creatView() {
        if (context == null) return null;
        rootView = View.inflate(context, R.layout.store_card_detail, null);
        topView = rootView.findViewById(R.id.topView);
        iconView = rootView.findViewById(R.id.icon_image);
        vsStatusView = rootView.findViewById(R.id.vs_status);
        areaNameView = rootView.findViewById(R.id.area_name);
        flowItem = rootView.findViewById(R.id.expire_flow);
        timeItem = rootView.findViewById(R.id.expire_time);
        cardParent = rootView.findViewById(R.id.head_card_parent);
        detailLayout = rootView.findViewById(R.id.ll_detail);
        arrowView = rootView.findViewById(R.id.arrow);
        statusView = rootView.findViewById(R.id.using);
        statusTipView = rootView.findViewById(R.id.tv_status_tip);
        // The default-open card sets expanded directly, without notifying the animation controller
        // as setDetailVisible would.
        if (packageInfo.getSimInfoId().equals(PurchasedTrafficPackageList.getDefaultOpenPackageInfoId())) {
            detailLayout.setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.INVISIBLE);
            statusView.setVisibility(View.GONE);
            expanded = true;
        } else {
            detailLayout.setVisibility(View.GONE);
            refreshStatusText();
        }
        bindClickListeners();
        refreshCard();
        cardHeight = detailLayout.getHeight();
        return rootView;
    }

    /**
     * Undoes the registrations made in the constructor and in applyImsiResult. It cancels the
     * lookup so that its result never reaches the views afterwards, and it dismisses the enabler's
     * dialogs.
     */
    @Override
    public void destroy() {
        iconView.setImageBitmap(null);
        ViewStatusController.getInstance().removeListener(this);
        HeadViewAnimStatusController.getInstance().removeListener(this);
        EventRequestMgr.unregister(this);
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        if (simEnabler != null) {
            simEnabler.dismissDialogs();
        }
    }

    /**
     * Data that is not a PurchasedTrafficPackageInfo keeps the current package, but the new
     * context is always adopted. refreshCard redraws the content first, and onViewReset then sets
     * the button state.
     */
    @Override
    public void updateView(Context context, Object data) {
        if (data instanceof PurchasedTrafficPackageInfo) {
            packageInfo = (PurchasedTrafficPackageInfo) data;
        }
        this.context = context;
        refreshCard();
        onViewReset();
    }

    /**
     * Two events are recognised, matched by the hashCode of their names. For the bill upload event
     * with error code 102, the message carries a simInfoId and the matching card starts the
     * enabler. For the sim-loaded event, the matching card refreshes only if it had no IMSI; the
     * refresh reruns the lookup and can drop the receiver.
     */
    public void onEvent(EventRequestMgr.RequestEvent event) {
        if (packageInfo == null || context == null) return;
        if (event.getRequestId() == "storefragment_upload_billdata".hashCode()) {
            Log.d(logTag, " updata card action  " +event.getErrCode());
            if (event.getErrCode() == 102) {
                String simInfoId = event.getMessage();
                // Rejects empty or non-digit messages before they reach parseLong.
                if (TextUtils.isEmpty(simInfoId) || !TextUtils.isDigitsOnly(simInfoId)) return;
                if (packageInfo.getSimInfoId() == Long.parseLong(simInfoId)) {
                    simEnabler.enableVirtualSim(packageInfo);
                }
            }
        } else if (event.getRequestId() == "package_card_sim_loaded".hashCode()) {
            if (packageInfo.getSimInfoId().equals(Long.valueOf(event.getMessage()))) {
                if (!hasImsi) {
                    refreshCard();
                }
            }
        }
    }

    @Override
    public View getHeadView() {
        return rootView;
    }

    /**
     * Expands the card first, which collapses any other expanded card, then asks the enabler to
     * start this package at once.
     */
    @Override
    public void startUpVirtualSim() {
        if (!expanded) setDetailVisible(true);
        simEnabler.startUpNow(packageInfo);
    }

    @Override
    public boolean hasSim() {
        return hasImsi;
    }

    @Override
    public int getViewId() {
        return PACKAGEHEADVIEW;
    }

    /**
     * Looks up the package's available IMSI off the main thread and applies the result back on the
     * main thread; refreshCard creates a new one on each refresh.
     */
    private class MyTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void[] voids) {
            return loadImsi(voids);
        }

        @Override
        protected void onPostExecute(String imsi) {
            applyImsiResult(imsi);
        }

        protected String loadImsi(Void... voids) {
            // Runs on the worker thread; applyImsiResult treats a null result and an empty one the
            // same.
            return packageInfo.getAvailableImsi();

        }

        /**
         * Runs on the main thread. With an IMSI or a network, any waiting receiver is dropped, and
         * the tip shows the speed-limit notice when the limit status is 1 or is hidden otherwise.
         * With neither, the no-data tip is shown, both rows are disabled, and a connectivity
         * receiver is registered.
         */
        protected void applyImsiResult(String imsi) {
            hasImsi = !TextUtils.isEmpty(imsi);
            if (NetworkUtils2.isNetworkAvailable(VirtualSimApp.getInstance()) || hasImsi) {
                if (receiver != null) {
                    context.unregisterReceiver(receiver);
                    receiver = null;
                }
                // getLimitStatus can be null, so it is checked before the value is unboxed.
                if (packageInfo.getLimitStatus() != null && packageInfo.getLimitStatus() == 1) {
                    statusTipView.setVisibility(View.VISIBLE);
                    statusTipView.setText(context.getString(R.string.limit_speed));
                } else {
                    statusTipView.setVisibility(View.GONE);
                }
            } else {
                // No SIM data and no network: wait for connectivity to download it.
                statusTipView.setVisibility(View.VISIBLE);
                statusTipView.setText(context.getString(R.string.no_sim_data_tip_with_bracket));
                flowItem.setEnabled(false);
                timeItem.setEnabled(false);
                // Without this check, a repeated refresh would overwrite the field and lose the
                // earlier receiver, which could then never be unregistered.
                if (receiver == null) {
                    Log.i(logTag, "register networkreceiver");
                    receiver = new NetworkChangeRecever();
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                    context.registerReceiver(receiver, intentFilter);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * On each connectivity broadcast, it requests the package's SIM info if the network is up and
     * the package still lacks an IMSI. The receiver stays registered until applyImsiResult or
     * destroy removes it, so every reconnect can trigger a new request.
     */
    public class NetworkChangeRecever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtils2.isNetworkAvailable(context) && TextUtils.isEmpty(packageInfo.getAvailableImsi())) {
                Log.i(logTag, "network is available, download sim data");
                NetworkRequestMgr.getInstance().requestSimInfo(packageInfo.getSimInfoId());
            }
        }
    }
}
