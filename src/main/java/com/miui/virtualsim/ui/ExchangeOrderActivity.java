/*
 * Lets the user pick an area and then a product in it from the JSON passed in the "exchangeInfo"
 * extra, then submits the chosen product id together with the "chargeId" extra as an exchange
 * order. initFromIntent parses the extra into static state: area names, per-area product lists,
 * the selected area and the product id. The picker listeners, buildParams and the click handlers
 * all read and write that state. The confirm button sends a secure request through
 * EventRequestMgr, and the result comes back on the EventBus through onEvent, which shows a
 * success dialog or an error toast and then re-enables the button.
 */
package com.miui.virtualsim.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.miui.common.utils.ToastUtils;
import com.miui.virtualsim.R;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.model.TrafficPackageInfo;
import com.miui.virtualsim.network.EventRequestMgr;
import com.miui.virtualsim.utils.AppConstants;
import com.miui.virtualsim.utils.NetworkUtils2;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import miui.os.Build;

import miuix.appcompat.app.AlertDialog;
import miuix.pickerwidget.widget.NumberPicker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeOrderActivity extends BaseActivity {
    private static final String PAGE_NAME = "pg_exchange_order";
    private static final String TAG = "ExchangeOrderActivity";
    /**
     * These fields are static, so they are shared by every instance. parseExchangeInfo replaces
     * areaProducts and areaNames as a whole, and the listeners overwrite selectedArea and
     * productId.
     */
    private static HashMap<String, ArrayList<TrafficPackageInfo>> areaProducts = new HashMap<>();
    private static String chargeId;
    private static String[] areaNames;
    /**
     * This is the id that buildParams sends. It is set at start-up and changed only when a picker
     * dialog is confirmed after a change.
     */
    private static long productId;
    private static String selectedArea;
    private ButtonToolbarItemView areaItem = null;
    Button confirmButton = null;
    private ButtonToolbarItemView productItem = null;

    /**
     * Keeps the area scrolled to, and that area's first product id, in its own fields. They are
     * copied into the shared selection only on confirm after a real change, so cancelling or
     * confirming untouched leaves the selection as it was.
     */
    public class AreaSelectChangeListener implements MyNumberPickerListener {
        String[] areas;
        boolean changed = false;
        String areaName;
        long productId;

        public AreaSelectChangeListener(String[] areaNames) {
            areas = areaNames;
        }


        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            changed = true;
            areaName = areas[newVal];
            // Changing area resets the product to the new area's first entry, so every area needs
            // at least one product.
            productId = areaProducts.get(areaName).get(0).getProductId();
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onConfirm() {
            if (changed) {
                selectedArea = areaName;
                // Qualified because this listener's own productId field hides the static one of
                // the same name.
                ExchangeOrderActivity.productId = this.productId;
                productItem.setRightValue(areaProducts.get(selectedArea).get(0).getProductName());
                areaItem.setRightValue(selectedArea);

            }
        }
    }

    /**
     * Records only the picker index. On confirm after a change, the index is mapped back into the
     * product list given at construction to update the label and the shared productId.
     */
    public class ProdcutSelectChangeListener implements MyNumberPickerListener {
        boolean changed = false;
        int index = 0;
        ArrayList<TrafficPackageInfo> products;

        public ProdcutSelectChangeListener(ArrayList<TrafficPackageInfo> prods) {
            products = prods;
        }

        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            changed = true;
            index = newVal;
        }


        @Override
        public void onConfirm() {
            if (changed) {
                productItem.setRightValue(products.get(index).getProductName());
                productId = products.get(index).getProductId();
            }
        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * Adds confirm and cancel callbacks to the value-change callback; showPicker's dialog buttons
     * invoke them.
     */
    public interface MyNumberPickerListener extends NumberPicker.OnValueChangeListener {
        void onConfirm();

        void onCancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exchange_order);

        // Runs before registering, so the views and state are set before any request event can
        // arrive.
        initFromIntent();
        //注册request的EventBus
        EventRequestMgr.register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventRequestMgr.unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    public void onEvent(EventRequestMgr.RequestEvent event) {
        // Requests are matched by the hash of their name; events for any other request are
        // ignored.
        if (event.getRequestId() == AppConstants.EXCHANGE_ORDER_REQUEST.hashCode()) {
            onRequestResult(event);
        }
    }

    private void onRequestResult(EventRequestMgr.RequestEvent requestEvent) {
        // An error code of 0 means success. The refresh event is posted, and the success dialog
        // shown, only when the response carries a "data" object.
        if (requestEvent.getErrCode() == 0) {
            JSONObject data = requestEvent.getResponse().optJSONObject("data");
            if (data != null) {
                EventBus.getDefault().post(new EventRequestMgr.RequestEvent("update_store_update_view".hashCode(), 2000, "", null));
                showSuccessDialog(this, data.optString("chargeOrderSuccessPopText"));
            }
        } else {
            Log.e(TAG, "failed to get exchangeCode product, response is "
                    + requestEvent.getResponse());
            if (requestEvent.getResponse() != null) {
                ToastUtils.makeText(this, requestEvent.getResponse().optString("errMessage"), Toast.LENGTH_SHORT).show();
            }
        }

        // Runs on both branches, including success without data, undoing the busy state set in
        // onExchangeClick.
        confirmButton.setText(getResources().getString(R.string.exchange));
        confirmButton.setEnabled(true);
    }


    /**
     * With fewer than two values there is nothing to choose, so no dialog opens. index is the
     * initial position, and wrapping is off so the list stops at both ends.
     */
    private static void showPicker(Activity activity, String[] values, int index, MyNumberPickerListener listener) {
        if (values.length < 2) {
            return;
        }
        NumberPicker picker = new NumberPicker(activity);
        picker.setDisplayedValues(values);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setWrapSelectorWheel(false);
        picker.setValue(index);
        picker.setOnValueChangedListener(listener);

        new miuix.appcompat.app.AlertDialog.Builder(activity).
                setTitle(activity.getResources().getString(R.string.select_tips))
                .setView(picker)
                .setPositiveButton(activity.getResources().getString(R.string.confirm), (dialog, which) -> {
                    onPickerConfirm(listener, dialog, which);
                })
                .setNegativeButton(activity.getResources().getString(R.string.cancel), (dialog, which) -> {
                    onPickerCancel(listener, dialog, which);
                }).show();
    }

    private static void onPickerConfirm(MyNumberPickerListener listener, DialogInterface dialog, int which) {
        listener.onConfirm();
    }

    private static void onPickerCancel(MyNumberPickerListener listener, DialogInterface dialog, int which) {
        listener.onCancel();
        dialog.cancel();
    }

    /**
     * Builds into a local map and array and assigns them to the static fields only after every
     * area parses. A false return or an exception therefore leaves the earlier state as it was.
     * Example: [{"areaName":"A","product":[{"productId":"5","productName":"X"}]}] gives areaNames
     * ["A"] and areaProducts {A: [5/X]}. If an area name repeats, the later list replaces the
     * earlier one in the map, but both names stay in the array.
     */
    private boolean parseExchangeInfo(JSONArray jsonarray) throws JSONException {
        HashMap<String, ArrayList<TrafficPackageInfo>> changeProducts = new HashMap<>();
        String[] names = new String[jsonarray.length()];
        for (int m = 0; m < jsonarray.length(); m++) {
            JSONObject area = (JSONObject) jsonarray.get(m);
            String name = area.optString("areaName");
            if (TextUtils.isEmpty(name)) {
                return false;
            }
            JSONArray products = area.optJSONArray("product");
            if (products == null) {
                return false;
            }
            ArrayList<TrafficPackageInfo> mProducts = new ArrayList<>();
            for (int n = 0; n < products.length(); n++) {
                JSONObject product = (JSONObject) products.get(n);
                TrafficPackageInfo changePrudct = new TrafficPackageInfo();
                // The id is read as a string and converted with Long.valueOf, so a missing or
                // non-numeric id raises NumberFormatException, not JSONException.
                changePrudct.setProductId(Long.valueOf(product.optString("productId")));
                changePrudct.setProductName(product.optString("productName"));
                mProducts.add(changePrudct);
            }
            names[m] = name;
            changeProducts.put(name, mProducts);
        }
        areaProducts = changeProducts;
        areaNames = names;
        return true;
    }

    private void initFromIntent() {
        String text = null;
        try {
            chargeId = getIntent().getStringExtra("chargeId");

            text = getIntent().getStringExtra("chargeOrderSuccessText");
            // An empty or missing tip text is shown as a single space.
            if (TextUtils.isEmpty(text)) {
                text = " ";
            }
            JSONArray jsonarray = new JSONArray(getIntent().getStringExtra("exchangeInfo"));
            boolean parsed = parseExchangeInfo(jsonarray);
            // On a parse failure or JSON error the method returns before the views are wired, so
            // no click listeners are set and confirmButton stays null.
            if (!parsed) {
                return;
            }
            // Defaults to the first area and its first product, which needs at least one area in
            // the array.
            selectedArea = areaNames[0];
            productId = areaProducts.get(selectedArea).get(0).getProductId();

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        ((TextView) findViewById(R.id.text_exchagne_tips)).setText(text);

        confirmButton = findViewById(R.id.btn_exchagne_order);
        confirmButton.setOnClickListener(this::onExchangeClick);

        areaItem = findViewById(R.id.toolbar_exchange_area);
        areaItem.setOnClickListener(this::onAreaClick);

        productItem = findViewById(R.id.toolbar_exchange_order);
        productItem.setOnClickListener(this::onProductClick);

        areaItem.setRightValue(areaNames[0]);
        productItem.setRightValue(areaProducts.get(areaNames[0]).get(0).getProductName());
    }

    private void onExchangeClick(View view) {
        // The network check happens first, so nothing changes on the button when offline. After
        // that, disabling the button blocks repeat submissions until onRequestResult re-enables
        // it.
        if (!NetworkUtils2.isNetworkAvailable(VirtualSimApp.getInstance())) {
            ToastUtils.makeText(this, R.string.network_unavailable_msg, Toast.LENGTH_SHORT).show();
            return;
        }
        confirmButton.setText(getResources().getString(R.string.exchange_doing));
        confirmButton.setEnabled(false);
        // Parameters are supplied through a lambda, so they hold the productId and chargeId as
        // they stand when it is called.
        EventRequestMgr.getSecure(AppConstants.EXCHANGE_ORDER_REQUEST, () -> buildParams());
    }

    /**
     * Falls back to 0 when the id is not in the area's list, so the picker opens on the first
     * product.
     */
    private int findProductIndex(String area, long productId) {
        for (int n = 0; n < areaProducts.get(area).size(); n++) {
            if (productId == areaProducts.get(area).get(n).getProductId()) {
                return n;
            }
        }
        return 0;
    }

    /**
     * Falls back to 0 for an unknown name, so the picker opens on the first area.
     */
    private int findAreaIndex(String areaName) {
        for (int i = 0; i < areaNames.length; i++) {
            if (areaName.equals(areaNames[i])) {
                return i;
            }
        }
        return 0;
    }

    private static Map buildParams() {
        Map<String, String> param = new HashMap<>();
        param.put("productId", String.valueOf(productId));
        param.put("chargeId", chargeId);
        return param;
    }

    private void onAreaClick(View v) {
        // A new listener is made on every opening, so its changed flag starts false each time.
        showPicker(this, areaNames, findAreaIndex(selectedArea), new AreaSelectChangeListener(areaNames));
    }

    private void onProductClick(View v) {
        ArrayList<TrafficPackageInfo> product = areaProducts.get(selectedArea);
        String[] productNames = new String[product.size()];
        for (int i = 0; i < product.size(); i++) {
            productNames[i] = product.get(i).getProductName();
        }
        // Lists only the products of the currently selected area, starting on the current
        // productId.
        showPicker(this, productNames, findProductIndex(selectedArea, productId), new ProdcutSelectChangeListener(areaProducts.get(selectedArea)));
    }

    private void showSuccessDialog(Activity activity, String msg) {
        miuix.appcompat.app.AlertDialog.Builder builder = new miuix.appcompat.app.AlertDialog.Builder(activity);
        builder.setTitle(R.string.exchange_success);
        builder.setMessage(msg);
        builder.setPositiveButton(activity.getResources().getString(R.string.confirm), (dialog, whichButton) -> {
            onSuccessConfirm(dialog, whichButton);
        });

        builder.setNegativeButton(activity.getResources().getString(R.string.exchange_again), (dialog, whichButton) -> {
            onSuccessAgain(dialog, whichButton);
        });

        AlertDialog alertDialog = builder.create();
        // On tablets the dialog window gets a custom background drawable.
        if (Build.IS_TABLET) {
            alertDialog.getWindow().getDecorView().setBackgroundResource(R.drawable.shape_dialog_bg);
        }

        alertDialog.show();
    }

    /**
     * Returns to MainActivity, marking the launch as coming from a pay result, and closes this
     * screen.
     */
    private void onSuccessConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(this, MainActivity.class);
        // Clears activities above an existing MainActivity instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("is_launch_by_pay_result", true);
        startActivity(intent);
        finish();
    }

    /**
     * Opens the code-input screen for another exchange and closes this one.
     */
    private void onSuccessAgain(DialogInterface dialog, int which) {
        dialog.dismiss();
        startActivity(new Intent(this, ExchangeCodeInputActivity.class));
        finish();
    }
}
