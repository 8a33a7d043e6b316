/*
 * Shows the details of one purchased traffic order and lets the user refund it. onCreate reads
 * order_type and simInfoId from the intent. It looks up the order in the current list (type 1) or
 * the history list (type 2), stores it in packageInfo, and passes the same two values to a
 * BillDetailFragment placed in fragment_container. The options menu is rebuilt from packageInfo.
 * Choosing refund opens a dialog where a reason must be tapped before the submit button is
 * enabled, and submitting posts a refund request through EventRequestMgr. The response arrives in
 * onEvent, which on success removes the order and its SIM data locally and rebuilds the menu.
 */
package com.miui.virtualsim.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MiuiSettings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.miui.common.utils.ToastUtils;
import com.miui.virtualsim.R;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.control.SimDataStoreMgr;
import com.miui.virtualsim.dao.PurchasedTrafficPackageDao;
import com.miui.virtualsim.model.AppConfig;
import com.miui.virtualsim.model.PurchasedTrafficPackageInfo;
import com.miui.virtualsim.model.PurchasedTrafficPackageList;
import com.miui.virtualsim.network.EventRequestMgr;
import com.miui.virtualsim.quality.VirtualSimInfoSampler;
import com.miui.virtualsim.service.EnableService;
import com.miui.virtualsim.utils.ActivityUtil;
import com.miui.virtualsim.utils.AppConstants;
import com.miui.virtualsim.utils.NetworkUtils2;
import com.miui.virtualsim.utils.RegionUtils;
import com.miui.virtualsim.utils.UserPreferenceManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import miuix.appcompat.app.AlertDialog;

public class BillsInfoActivity extends BaseActivity {
    private static final String LOG_TAG = "VS-BillsInfoActivity";

    private static final String BILL_DETAIL_PAGE = "pg_bill_detail";
    /**
     * The order on display. It stays null when order_type is neither 1 nor 2 or the lookup finds
     * nothing, and then the menu shows no refund entry and the refund handlers return early. A
     * successful detail response replaces it.
     */
    private PurchasedTrafficPackageInfo packageInfo;
    /**
     * 1 selects the current-order list and 2 the history list. A value of 2 also keeps the refund
     * item out of the menu.
     */
    private int orderType;
    BillDetailFragment billFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // An overlay window feature has to be requested before the content view is set, so this
        // runs ahead of super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setNeedHorizontalPadding(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bill_layout);
        Intent intent = getIntent();

        // Without extras there is no order to look up, so the screen closes before building a
        // fragment or registering for events.
        if (null == intent.getExtras()) {
            finishSelf();
            return;
        }

        orderType = parseInt("order_type");
        long simInfoId = parseLong("simInfoId");

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Kept in a field so that onConfigurationChanged can give the same order id and type to a
        // replacement fragment.
        fragmentArgs = new Bundle();
        fragmentArgs.putLong("simInfoId", simInfoId);
        fragmentArgs.putInt("order_type", orderType);

        if (1 == orderType) {
            packageInfo = PurchasedTrafficPackageList.getCurrentOrderBySimInfoId(simInfoId);
        } else if (2 == orderType) {
            packageInfo = PurchasedTrafficPackageList.getHistoryOrderBySimInfoId(simInfoId);
        }

        billFragment = new BillDetailFragment();
        billFragment.setArguments(fragmentArgs);

        transaction.replace(R.id.fragment_container, billFragment);
        // Unlike commit, this does not throw if the activity state has already been saved; the
        // transaction may then be lost on restore.
        transaction.commitAllowingStateLoss();

        // Matched by unregister in onDestroy. Until then, onEvent receives refund and
        // purchase-detail results.
        EventRequestMgr.register(this);

        recordLaunchChannel();
    }

    @Override
    public void onBackPressed() {
        // For notification launches, MainActivity is brought forward with CLEAR_TOP, which reuses
        // an existing instance and drops activities above it, before the default back handling
        // finishes this screen.
        if (isLaunchByNotification) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        String currentChannel = getChannel();
        // Callers that arrived through the travel_assit channel get RESULT_OK back; any other
        // channel leaves the default result.
        if ("travel_assit".equals(currentChannel)) {
            setResult(Activity.RESULT_OK);
        }

        super.onBackPressed();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // onPrepareOptionsMenu runs before each display and after invalidateOptionsMenu, so the
        // menu is cleared first; otherwise items would pile up on every rebuild.
        menu.clear();
        if (null == packageInfo)
            return super.onPrepareOptionsMenu(menu);

        // Refund is offered only when usage is under the limit, the order is not already marked
        // refundable == 1, and it is not a history order. After a successful refund,
        // stopNetworkRequests sets refundable to 1, so the next rebuild leaves only feedback and
        // help. The help label follows csType: 1 gives the online-help text, and anything else
        // gives the hotline text.
        if (clearNetworkRequests() && packageInfo.getRefundable() != 1 && orderType != 2) {
            menu.add(0, R.id.cancel_order, 0, R.string.refund_order);
            menu.add(0, R.id.feedback, 0, R.string.feedback);
            menu.add(0, R.id.online_help, 0,
                    AppConfig.getInstance().getCsType() != 1 ? R.string.custom_service_hot_line : R.string.online_help);
        } else {
            menu.add(0, R.id.feedback, 0, R.string.feedback);
            menu.add(0, R.id.online_help, 0,
                    AppConfig.getInstance().getCsType() != 1 ? R.string.custom_service_hot_line : R.string.online_help);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * True only with an order present and its data usage divided by 1024 below 5125. For example,
     * 5,248,000 divided by 1024 gives exactly 5125, so that order is blocked, while 5,247,999
     * passes.
     */
    private boolean clearNetworkRequests() {
        // 发货后，网络流量已用完的话，不可以退货
        return null != packageInfo && (packageInfo.getDataUsage() / 1024 < 5125);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only notification launches are handled here, by opening MainActivity and finishing. Any
        // other home press falls through to the base handling.
        if (item.getItemId() == android.R.id.home) {
            if (isLaunchByNotification) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
                return true;
            }
        } else if (item.getItemId() == R.id.cancel_order) {
            // Connectivity is checked before the dialog opens. If the order has no reason list,
            // nothing opens, but the click is still consumed.
            if (!NetworkUtils2.isNetworkAvailable(VirtualSimApp.getInstance())) {
                ToastUtils.show(R.string.network_unavailable_msg, Toast.LENGTH_LONG);
                return true;
            }
            if (null != packageInfo && packageInfo.getRefundReasonList() != null) {
                showCancelOrderDialog(packageInfo);
            }

            return true;
        } else if (item.getItemId() == R.id.feedback) {
            ActivityUtil.gotoFeedBack(this);

            return true;
        } else if (item.getItemId() == R.id.online_help) {
            // When csType is 1, the configured help URL is opened in a viewer, with the region
            // default used when the configured one is empty. Otherwise the hotline is dialled, or
            // shown as a toast where dialling is unsupported. Both paths record a custom-service
            // event.
            if (AppConfig.getInstance().getCsType() == 1) {
                String helpUrl = AppConfig.getInstance().getCusUrl();
                if (TextUtils.isEmpty(helpUrl)) {
                    helpUrl = RegionUtils.getCustomerServiceUrl();
                }
                Uri uri = Uri.parse(helpUrl);
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                startActivity(intent);
                // 打开网页统计
                NetworkUtils2.recordEvent(AppConstants.EVENT_CUSTOM_SERVICE, AppConstants.CUSTOM_SERVICE_OPEN_URL,
                        NetworkUtils2.getCommonParams());
            } else {
                if (NetworkUtils2.isDialUnsupported()) {
                    ToastUtils.show(AppConfig.getInstance().getHotWire(), Toast.LENGTH_LONG);
                } else {
                    Intent intent = new Intent("android.intent.action.DIAL");
                    intent.setData(Uri.fromParts("tel", AppConfig.getInstance().getHotWire(), null));
                    startActivity(intent);
                }
                // 打开电话统计
                NetworkUtils2.recordEvent(AppConstants.EVENT_CUSTOM_SERVICE, AppConstants.CUSTOM_SERVICE_DIAL_HOTLINE,
                        NetworkUtils2.getCommonParams());
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the register call in onCreate, so no events reach this activity after it is
        // destroyed.
        EventRequestMgr.unregister(this);
    }

    /**
     * Invoked by the event bus, not by this class, hence the unused warning. Request ids are
     * compared with the hashCode of each request-name constant; events with any other id are
     * ignored.
     */
    @SuppressWarnings("unused")
    public void onEvent(EventRequestMgr.RequestEvent event) {
        if (event.getRequestId() == AppConstants.REQUEST_REFUND_ORDER.hashCode()) {
            handleRefundEvent(event);
        } else if (event.getRequestId() == AppConstants.REQUEST_PURCHASE_DETAIL.hashCode()) {
            handleDetailEvent(event);
        }
    }

    public void handleDetailEvent(EventRequestMgr.RequestEvent event) {
        // Only a zero error code replaces packageInfo; failures keep the previous order. The menu
        // is not invalidated here, so the new data is used at its next preparation.
        if (event.getErrCode() == 0) {
            packageInfo = PurchasedTrafficPackageList.parePurchaseDetail(event.getResponse());
        }
    }

    private void handleRefundEvent(EventRequestMgr.RequestEvent event) {
        if (null == packageInfo) {
            return;
        }
        switch (event.getErrCode()) {
            // On success the order is: close the reason dialog, let the fragment update current
            // orders, clear local state, rebuild the menu so refund disappears, tell store-view
            // subscribers to update, and finally confirm to the user.
            case 0:
                if (refundDialog != null && refundDialog.isShowing()) {
                    refundDialog.dismiss();
                }
                if(orderType == 1 && billFragment!=null){
                    billFragment.onRefundSuccess();
                }
                stopNetworkRequests();
                invalidateOptionsMenu();

                EventBus.getDefault().post(new EventRequestMgr.RequestEvent("update_store_update_view".hashCode(),
                        3000, "", null));

                showRefundSuccessDialog();
                break;
            // 104 shows an error dialog built from the server response, 404 shows a fixed
            // refund-failure toast, and any other nonzero code shows a generic internal-error
            // toast.
            case 104:
                NetworkUtils2.showErrorDialog(event.getResponse(), this, false);
                break;
            case 404:
                ToastUtils.show(R.string.err_refund_fail_toast, Toast.LENGTH_LONG);
                break;
            default:
                Toast.makeText(this, R.string.err_refund_inner_error_toast, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Marks the order with status 4 and refundable 1. If the currently active virtual SIM IMSI
     * belongs to this order, it saves the auto-close reason, sets disable reason 10 and starts
     * EnableService with false, as the log line describes. It then drops the SIM data, the stored
     * row, the in-memory current-order entry and the sampler record for this order.
     */
    private void stopNetworkRequests() {
        packageInfo.setSimStatus(4);
        packageInfo.setRefundable(1);
        String activeImsi = MiuiSettings.VirtualSim.getVirtualSimImsi(VirtualSimApp.getInstance());
        // An empty active IMSI means no virtual SIM is in use, so the service is not started and
        // only the stored data is removed.
        if (!TextUtils.isEmpty(activeImsi) && packageInfo.contains(activeImsi)) {

            int slotId = MiuiSettings.VirtualSim.getVirtualSimSlotId(VirtualSimApp.getInstance());

            UserPreferenceManager.saveAutoCloseSimType(activeImsi, "refund_order");

            Log.i(LOG_TAG, "EnableService.startService to disable sim after refund");
            NetworkUtils2.setDisableReason(10);
            EnableService.startService(VirtualSimApp.getInstance(), activeImsi, slotId, false);

        }
        SimDataStoreMgr.getInstance().removeSimInfo(packageInfo.getImsiList());
        PurchasedTrafficPackageDao.delete(packageInfo.getSimInfoId());

        PurchasedTrafficPackageList.getCurrentOrderList().remove(packageInfo);
        VirtualSimInfoSampler.getInstance().recordSimRemoved(packageInfo.getSimInfoId(), "refund");
    }

    private Bundle fragmentArgs;
    private void requestRefund(final String reason, final String reasonDesc) {
        if (null == packageInfo) {
            return;
        }

        // The parameters are supplied through a lambda instead of a prebuilt map. The response
        // comes back through onEvent under the REQUEST_REFUND_ORDER id.
        EventRequestMgr.postSecure(AppConstants.REQUEST_REFUND_ORDER, () -> buildRefundParams(reason, reasonDesc));

    }

    /**
     * The sim id is sent as a decimal string. When reached through the dialog, reason is non-null,
     * because submit is only enabled after onReasonSelected sets it; the description may be an
     * empty string.
     */
    private Map buildRefundParams(final String reason, final String reasonDesc) {
        Map params = new HashMap<>();
        params.put("simInfoId", Long.toString(packageInfo.getSimInfoId()));
        params.put("refundReason", reason);
        params.put("refundReasonDesc", reasonDesc);

        return params;
    }

    void showRefundSuccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.dialog_refund_success_msg));
        // show() on the builder both creates and displays the confirmation; its only button just
        // dismisses it.
        builder.setPositiveButton(R.string.confirm, (dialog, which) -> BillsInfoActivity.dismissSuccessDialog(dialog, which)).show();
    }

    private static void dismissSuccessDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    AlertDialog refundDialog;
    Button refundButton;
    /**
     * Builds the refund dialog anew each time from the order's reason list. selectedReason is
     * reset so that an earlier choice cannot be submitted without a new tap.
     */
    public void showCancelOrderDialog(PurchasedTrafficPackageInfo p) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_cancel_order, null);

        final ArrayList<Reason> reasons = new ArrayList<Reason>();
        for (String s : p.getRefundReasonList()) {
            reasons.add(new Reason(s, false));
        }
        selectedReason = null;
        GridViewEx gridLayout = view.findViewById(R.id.gridView);
        final ReasonAdapter adapter = new ReasonAdapter(this, reasons);
        gridLayout.setAdapter(adapter);
        gridLayout.setOnItemClickListener((parent, itemView, position, id) -> BillsInfoActivity.this.onReasonSelected(reasons, adapter, parent, itemView, position, id));

        final TextView textView = view.findViewById(R.id.count);
        final EditText editTxt = view.findViewById(R.id.editor);
        editTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the typed length against 120; for example, 37 characters display "37/120".
                // An empty field shows "0/120".
                if (!TextUtils.isEmpty(editTxt.getText())) {
                    int len = editTxt.getText().toString().length();
                    textView.setText(len + "/120");
                } else {
                    textView.setText("0/120");
                }
            }
        });

        builder.setView(view);
        // A null listener here, with the real handler attached to the button after show(), routes
        // clicks to onSubmitRefund instead of the builder. On success, the dialog is closed by
        // handleRefundEvent.
        builder.setPositiveButton(getResources().getString(R.string.refund_order), null);

        builder.setNegativeButton(getResources().getString(R.string.back), (dialog, which) -> BillsInfoActivity.dismissDialog(dialog, which));

        refundDialog = builder.create();
        refundDialog.show();

        // The dialog's buttons exist only after show(). Submit starts dimmed and disabled until a
        // reason is tapped.
        refundButton = refundDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        refundButton.setTextColor(getResources().getColor(R.color.text_color_alpha60));
        refundButton.setEnabled(false);
        refundDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(button -> BillsInfoActivity.this.onSubmitRefund(editTxt, button));
    }


    /**
     * One refund reason with its highlight flag, shared between the adapter and the selection
     * handler.
     */
    class Reason {
        Reason(String text, boolean selected) {
            this.text = text;
            this.selected = selected;
        }
        String text;
        boolean selected;
    }

    String selectedReason = null;
    /**
     * Keeps a single selection: tapping position 2 of four reasons leaves only index 2 selected.
     * The same list is handed back to the adapter so notifyDataSetChanged repaints the rows. The
     * tapped text is saved, and submit is switched on.
     */
    private void onReasonSelected(ArrayList<Reason> reasons, ReasonAdapter adapter, AdapterView<?> parent, View view, int position, long id){
        // refresh the reason adapter
        for (int i = 0; i < reasons.size(); i++) {
            if (position == i) {
                reasons.get(i).selected = true;
            } else {
                reasons.get(i).selected = false;
            }
        }
        adapter.setReasons(reasons);

        selectedReason = reasons.get(position).text;

        refundButton.setTextColor(Color.WHITE);
        refundButton.setEnabled(true);
    }

    /**
     * Grid adapter over the Reason list, reusing rows through a ViewHolder stored in each row's
     * tag.
     */
    class ReasonAdapter extends BaseAdapter {
        class ViewHolder {
            private TextView itemText;
        }
        private Context context;
        private ArrayList<Reason> reasons;

        public ReasonAdapter(Context context, ArrayList<Reason> reasons) {
            this.context = context;
            this.reasons = reasons;
        }

        public void setReasons(ArrayList<Reason> reasons) {
            this.reasons = reasons;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return reasons.size();
        }

        @Override
        public Object getItem(int position) {
            return reasons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            // A new row is inflated only when there is no recycled view. Background and text
            // colour are reapplied on every call, because a recycled row still carries the look of
            // its previous position.
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.refund_reason_item, null);
                holder.itemText = view.findViewById(R.id.item);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            if (reasons.get(position).selected) {
                holder.itemText.setBackgroundResource(R.drawable.refund_reason_item_bg_pressed);
                holder.itemText.setTextColor(BillsInfoActivity.this.getResources().getColor(R.color.refund_reason_item_text_color_pressed));
            } else {
                holder.itemText.setBackgroundResource(R.drawable.refund_reason_item_bg_normal);
                holder.itemText.setTextColor(BillsInfoActivity.this.getResources().getColor(R.color.text_color_black));
            }
            holder.itemText.setText(reasons.get(position).text);
            return view;
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onSubmitRefund(EditText editTxt, View view) {
        // Connectivity is checked again because it may have dropped while the dialog was open.
        if (!NetworkUtils2.isNetworkAvailable(VirtualSimApp.getInstance())) {
            ToastUtils.show(R.string.network_unavailable_msg, Toast.LENGTH_LONG);
            return;
        }

        requestRefund(selectedReason, editTxt.getText().toString());
    }
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // If a fragment is found under android.R.id.content, the one in fragment_container is
        // reused; otherwise a new BillDetailFragment is made. Either way it gets the stored
        // fragmentArgs and replaces the container under the tag "activebill".
        if (getSupportFragmentManager().findFragmentById(android.R.id.content)
                != null) {
            billFragment = (BillDetailFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        } else {
            billFragment = new BillDetailFragment();
        }
        billFragment.setArguments(fragmentArgs);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, billFragment, "activebill").commitAllowingStateLoss();
    }
}
