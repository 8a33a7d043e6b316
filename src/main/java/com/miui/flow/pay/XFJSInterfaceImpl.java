/*
 * Exposes native calls to the page in a WebView under the name AppClient, and answers by loading
 * "javascript:AppCallback.<fn>(...)" URLs. Payment runs in steps: pay() creates an order through
 * XFPayHelper, handlePayResult() opens the H5 page or wallet app, the host's onActivityResult()
 * reaches onPayActivityResult(), and the acknowledged order returns through handlePayResult() to
 * the page's onPayResult. The fields payHelper and pendingOrder carry that state between calls, so
 * onPayActivityResult() acts only after a created order was launched. Calendar requests store
 * calendarData, request permissions, and insert the event once onRequestPermissionsResult()
 * arrives with the same request code. Several page-called methods post to the UI thread before
 * touching the activity or WebView.
 */
package com.miui.flow.pay;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.miui.flow.account.XFAccountMgr;
import com.miui.flow.account.XFAccountSubInfo;
import com.miui.flow.sim.XFSimMgr;
import com.miui.flow.util.XFMiStatHelper;
import com.miui.flow.util.XFPrefUtils;
import com.miui.flow.util.XFTrackMgr;
import com.miui.mimobile.control.MmSimManager;
import com.miui.mimobile.utils.BuildModelUtils;
import com.miui.mimobile.utils.SlotNames;
import com.miui.virtualsim.R;
import com.miui.virtualsim.account.VirtualSimAccountManager;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.security.AccountStateManager;
import com.miui.virtualsim.service.SimServiceManager;
import com.miui.virtualsim.utils.DeviceUtils;
import com.miui.virtualsim.utils.NetworkUtils2;
import com.miui.virtualsim.utils.PermissionUtils;
import com.miui.virtualsim.utils.reflection.TelephonyManagerCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.ProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class XFJSInterfaceImpl {
    public static final String CLIENT_NAME = "AppClient";

    /**
     * Used both by the payment startActivityForResult call and by the calendar permission request.
     * The two come back through different callbacks, so sharing the value does not mix them up.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * Passed to Toast.makeText as a duration; it equals Android's Toast.LENGTH_LONG value of 1.
     */
    private static final int TOAST_DURATION_LONG = 1;
    private Activity activity;
    private WebView webView;
    /**
     * Created anew by each pay() call and read again in onPayActivityResult() for tracking data
     * and the sub-account id.
     */
    private XFPayHelper payHelper;
    /**
     * Captured just before the permission request. insertCalendarEvent() treats true as a plain
     * denial rather than a permanent one.
     */
    private boolean shouldShowCalendarRationale;
    /**
     * The order handed to the payment UI; onPayActivityResult() does nothing while this is null.
     */
    private PayOrder pendingOrder;
    /**
     * The last event passed to calendar(), used when the permission result arrives.
     */
    private CalendarData calendarData;
    /**
     * Non-null only while the confirming-pay-result dialog is showing; see showConfirmingDialog().
     */
    private ProgressDialog progressDialog;

    public XFJSInterfaceImpl(Activity activity, WebView view) {
        this.activity = activity;
        this.webView = view;
    }

    private void setActivityTitle(String title) {
        activity.setTitle(title);
    }

    @JavascriptInterface
    public void setTitle(String title) {
        // JavascriptInterface methods run on a WebView background thread, so the title change is
        // posted to the UI thread.
        activity.runOnUiThread(() -> setActivityTitle(title));
    }

    @JavascriptInterface
    public String getRequestBody() {
        // Builds the JSON the page sends with its requests. putOpt skips null values, so a field
        // whose source returns null is left out rather than set to null. A JSONException is only
        // logged, and whatever was added before it is still returned.
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.putOpt("userId", VirtualSimAccountManager.getInstance().getAccountNameFor("miflow"));
            // The hashed IMEI fields are added only when an IMEI can be read.
            if (!TextUtils.isEmpty(NetworkUtils2.getImei())) {
                requestBody.putOpt("imeimd5", NetworkUtils2.getImeiMd5());
                requestBody.putOpt("imeiSHA256", NetworkUtils2.getImeiSha256());
            }
            requestBody.putOpt("accountId", XFAccountMgr.getInstance().getAccountId());
            requestBody.putOpt("mmId", XFAccountMgr.getInstance().getMmId());
            requestBody.putOpt("model", NetworkUtils2.getModel());
            requestBody.putOpt("miuiVersion", NetworkUtils2.getMiuiVersion());
            requestBody.putOpt("miuiChannel", NetworkUtils2.getMiuiChannel());
            requestBody.putOpt("appVersion", String.valueOf(NetworkUtils2.getVersionCode(VirtualSimApp.getInstance())));
            requestBody.putOpt("customization", BuildModelUtils.getCustomization());
            requestBody.putOpt("language", Locale.getDefault().toString());
            requestBody.putOpt("userLocationMCC", SimServiceManager.getInstance().getCurrentMcc());
            requestBody.putOpt("createKeyChannel", AccountStateManager.getInstance().getCreateKeyChannel());
            requestBody.putOpt("seID", AccountStateManager.getInstance().getSeId());
            requestBody.putOpt("nonce", NetworkUtils2.getNonce());
            requestBody.putOpt("localSim", SlotNames.getLocalSim());
            requestBody.putOpt("accessChannel", XFPrefUtils.getAccessChannel());
            requestBody.putOpt("androidVersion", String.valueOf(DeviceUtils.getAndroidVersion()));
            requestBody.putOpt("simCardOperatorNumeric", NetworkUtils2.getSimOperatorNumeric());
            String dualVolteKey = "dualVolteSupported";
            // Flags go out as the strings "1" or "0", not as JSON booleans.
            if (TelephonyManagerCompat.isDualVolteSupported()) {
                requestBody.putOpt(dualVolteKey, "1");
            } else {
                requestBody.putOpt(dualVolteKey, "0");
            }
            requestBody.putOpt("appAbility", NetworkUtils2.getAppAbility());
            String uiModeKey = "uiMode";
            // uiMode is "1" in dark mode and "0" otherwise.
            if (!NetworkUtils2.isDarkMode(VirtualSimApp.getInstance())) {
                requestBody.putOpt(uiModeKey, "0");
            } else {
                requestBody.putOpt(uiModeKey, "1");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestBody.toString();
    }

    @JavascriptInterface
    public void showToast(String message) {
        if (activity != null) {

            // Toasts need a Looper thread, so the toast is posted to the UI thread.
            activity.runOnUiThread(() -> showToastInternal(message));
        }
    }

    private void showToastInternal(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    @JavascriptInterface
    public void closePage() {
        if (activity != null) {
            // The finish is posted to the UI thread, like the other page-triggered UI actions.
            activity.runOnUiThread(() -> finishActivity());
        }
    }

    private void finishActivity() {
        activity.finish();
    }

    @JavascriptInterface
    public int enabled(String subMmId) {
        XFAccountSubInfo accountSubInfo = XFAccountMgr.getInstance().findSubInfo(subMmId);
        if (accountSubInfo == null) {
            return 0;
        }

        if (accountSubInfo.canEnable()) {
            return MmSimManager.getInstance().isMiSimActive() ? 1 : 0;
        }

        return XFSimMgr.getInstance().isSimEnabled(accountSubInfo.getImsi()) ? 1 : 0;
    }

    @JavascriptInterface
    public void enable(String subMmId) {
        // An id with no sub-account info is ignored, and the page gets no callback.
        if (XFAccountMgr.getInstance().findSubInfo(subMmId) == null) {
            return;
        }
        if (activity != null) {
            activity.runOnUiThread(() -> sendEnableBroadcast(subMmId));
        }
    }

    private void sendEnableBroadcast(String subMmId) {
        // Broadcasts the enable request for this sub-account and then closes the page, so no reply
        // goes back to JavaScript.
        Intent intent = new Intent("com.miui.mimobile.action.ACTION_ENABLE");
        intent.putExtra("com.miui.virtualsim.flow.intent.extra.SUBMMID", subMmId);
        intent.putExtra("com.miui.mimobile.extra.TIME", 50);
        activity.sendBroadcast(intent);
        activity.finish();
    }

    @JavascriptInterface
    public void refreshSubInfo(String subMmId) {
        // Null or empty ids are dropped. The broadcast is sent through the application instance
        // rather than the activity.
        if (TextUtils.isEmpty(subMmId)) {
            return;
        }
        Intent intent = new Intent("com.miui.virtualsim.flow.intent.action.REFRESH_SUBINFO");
        intent.putExtra("com.miui.virtualsim.flow.intent.extra.SUBMMID", subMmId);
        VirtualSimApp.getInstance().sendBroadcast(intent);
    }

    @JavascriptInterface
    public void pay(String subMmId, long sku_id, String title, String updateUrl) {
        XFMiStatHelper.recordCountEvent("xf_charge_operator", "xf_pay");
        // Replacing payHelper here means a later onPayActivityResult() reports against the most
        // recent pay() call.
        payHelper = new XFPayHelper(subMmId);
        PayOrder payOrder;
        // The four-argument order passes pay type 1, which handlePayResult() routes to
        // XFPayH5Activity.
        if (NetworkUtils2.isPackageInstalled(VirtualSimApp.getInstance(), "com.mipay.wallet")) {
            payOrder = new PayOrder(sku_id, title, updateUrl);
        } else {
            // Without the Mipay wallet app the order is paid through the H5 page
            payOrder = new PayOrder(sku_id, title, updateUrl, 1);
        }
        payHelper.createPayOrder(payOrder, (errorCode, msg, order) -> {
            handlePayResult(subMmId, order, msg);
        });
        // Tracking labels the order "APP" only when getPayType() is 0; any other type counts as
        // "H5".
        Map<String, String> trackerParams = new HashMap<>(3);
        trackerParams.put("productId", payHelper.getAccountSubInfo().getProductInfo().getProductId());
        trackerParams.put("productType", payHelper.getAccountSubInfo().getProductInfo().getProductType());
        trackerParams.put("sku_id", Long.toString(sku_id));
        if (payOrder.getPayType() == 0) {
            trackerParams.put("orderType", "APP");
        } else {
            trackerParams.put("orderType", "H5");
        }

        XFTrackMgr.getInstance(activity).trace("click", "464.3.0.1.9789", trackerParams);
    }

    @JavascriptInterface
    public void isCalendared(String callbackId, String title, long start) {
        // Posted to the UI thread because the answer is returned by loading a URL in the WebView.
        activity.runOnUiThread(() -> checkCalendared(callbackId, start, title));

    }

    /**
     * Reports isCalendaredResult(callbackId, code) using findCalendarEvent()'s code: 0 found, -2
     * not found, -1 without read permission. For example, an existing event with callback id cb1
     * gives isCalendaredResult("cb1", 0).
     */
    private void checkCalendared(String callbackId, long start, String title) {
        CalendarData calendarData = new CalendarData();
        calendarData.callbackId = callbackId;
        calendarData.startTime = start;
        calendarData.title = title;
        int isCalendared = findCalendarEvent(calendarData);
        evaluateJs("isCalendaredResult(" + toJsString(calendarData.callbackId) + ", " + isCalendared + ")");
    }

    @JavascriptInterface
    public void calendar(String callbackId, String title, long start, long end) {
        CalendarData calendarData = new CalendarData();
        calendarData.callbackId = callbackId;
        calendarData.startTime = start;
        calendarData.endTime = end;
        calendarData.title = title;
        this.calendarData = calendarData;
        requestCalendarPermissions();
    }

    private void evaluateJs(String js) {
        // Every callback targets a function on the page's AppCallback object, and it runs when the
        // WebView loads the javascript: URL.
        js = "javascript:AppCallback." + js;
        webView.loadUrl(js);
    }

    private static String toJsString(Object value) {
        // JSONObject.quote wraps the text in double quotes and escapes quotes and backslashes, so
        // the value stays one JavaScript string literal. A null value becomes the quoted text
        // "null".
        return JSONObject.quote(String.valueOf(value));
    }

    /**
     * Event details for the calendar calls. Only calendar() sets endTime; isCalendared() leaves it
     * 0.
     */
    static class CalendarData {
        String callbackId;
        long endTime;
        long startTime;
        String title;
    }

    /**
     * Routes an order by status. Status 1 opens the payment UI, 5 reports a completed charge, and
     * -1 (cancelled) is dropped without telling the page. Any other status reports failure with
     * msg. Each report calls AppCallback.onPayResult with seven arguments: subMmId, skuId,
     * orderId, charge name, amount, balance and message, with null or "0" in the slots that do not
     * apply.
     */
    private void handlePayResult(String subMmId, PayOrder payOrder, String msg) {
        Intent intent;
        if (payOrder.getStatus() == 1) {
            // Kept so that onPayActivityResult() can finish this order when the payment activity
            // returns.
            pendingOrder = payOrder;
            JSONObject jsonObject = payOrder.getOrderJson();
            if (pendingOrder.getPayType() == 1) {
                // The mipayH5Url value travels as the HTML text extra, which XFPayH5Activity loads
                // as page content. It goes along with the return URL that activity watches for.
                intent = new Intent(VirtualSimApp.getInstance(), XFPayH5Activity.class);
                intent.putExtra(Intent.EXTRA_HTML_TEXT, jsonObject.optString("mipayH5Url"));
                intent.putExtra("com.miui.virtualsim.flow.intent.extra.RETURN_URL", jsonObject.optString("mipayH5ReturnUrl"));
            } else {
                intent = new Intent(Intent.ACTION_VIEW);
                // Builds an https URI on app.mipay.com with id=mipay.ucashier and the whole order
                // JSON as the order query parameter, encoded by Uri.Builder. The intent is then
                // pinned to the wallet package.
                Uri.Builder builder = new Uri.Builder();
                builder.scheme("https");
                builder.authority("app.mipay.com");
                builder.appendQueryParameter("id", "mipay.ucashier");
                builder.appendQueryParameter("order", jsonObject.toString());
                intent.setData(builder.build());
                intent.setPackage("com.mipay.wallet");
            }
            // If no activity can handle the intent, the order is marked status 4 and the page
            // receives a failure carrying the install-Mipay message.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivityForResult(intent, REQUEST_CODE);
            } else {
                Toast.makeText(activity, R.string.xf_install_mipay, TOAST_DURATION_LONG).show();
                payOrder.setStatus(4);
                String installMessage = activity.getString(R.string.xf_install_mipay);
                String javaScriptString = String.format("javascript:AppCallback.onPayResult(%s, %s, %s, %s , %s, %s, %s)",

                        toJsString(subMmId), toJsString(Long.valueOf(payOrder.getSkuId())), toJsString(payOrder.getOrderId()), "null", toJsString("0"),
                        toJsString("0"), toJsString(installMessage));
                webView.loadUrl(javaScriptString);
            }

        } else if (payOrder.getStatus() == 5) {
            // Other components are told the sub-account was charged. The confirming dialog opened
            // in onPayActivityResult() is closed, and the charge name, amount and balance go to
            // the page with a null message.
            intent = new Intent("com.miui.mimobile.action.CHARGE_SUCCESS");
            intent.putExtra("com.miui.virtualsim.flow.intent.extra.SUBMMID", subMmId);
            activity.sendBroadcast(intent);
            showConfirmingDialog(false);
            webView.loadUrl(String.format("javascript:AppCallback.onPayResult(%s, %s, %s, %s, %s, %s, %s)", toJsString(subMmId), toJsString(Long.valueOf(payOrder.getSkuId())), toJsString(payOrder.getOrderId()), toJsString(payOrder.getChargeName()), toJsString(Long.valueOf(payOrder.getChargeAmount())), toJsString(Long.valueOf(payOrder.getChargeBalance())), "null"));
        } else if (payOrder.getStatus() != -1) {
            // Failure path for any remaining status, such as 4 from a failed payment activity.
            // Amount and balance are reported as "0", and msg is empty when the call comes from
            // onPayActivityResult().
            showConfirmingDialog(false);
            webView.loadUrl(String.format("javascript:AppCallback.onPayResult(%s, %s, %s, %s, %s, %s, %s)", toJsString(subMmId), toJsString(Long.valueOf(payOrder.getSkuId())), toJsString(payOrder.getOrderId()), "null"
                    , toJsString("0"), toJsString("0"), toJsString(msg)));
        }
    }

    private void showConfirmingDialog(boolean show) {
        // Changes the dialog only while the activity is alive. show=true creates a dialog only if
        // none exists, and show=false dismisses and clears it, so repeated calls with the same
        // flag do nothing.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            if (progressDialog != null && !show) {
                progressDialog.dismiss();
                this.progressDialog = null;
            } else if (this.progressDialog == null && show) {
                this.progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.mm_confirming_pay_result), false, false);
            }
        }
    }

    /**
     * Meant to be called by the host activity with its permission result. insertCalendarEvent()
     * rechecks each permission itself instead of reading grantResults.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            insertCalendarEvent(calendarData);
        }

    }

    /**
     * The rationale flag is read before the request so that insertCalendarEvent() can tell a
     * just-declined permission from one the system no longer asks for. Both WRITE_CALENDAR and
     * READ_CALENDAR are requested with REQUEST_CODE.
     */
    private void requestCalendarPermissions() {
        List<String> permissionsRequest = new ArrayList(2);
        if (activity.checkSelfPermission(Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            permissionsRequest.add(Manifest.permission.WRITE_CALENDAR);
        }
        shouldShowCalendarRationale = activity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CALENDAR);
        PermissionUtils.requestPermissions(activity, new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR}, REQUEST_CODE);
    }

    /**
     * Reports AppCallback.onCalendarResult(callbackId, code). The code is 0 when the event was
     * added or already exists, -1 when permission was declined, -2 when the event could not be
     * added, and -3 when the settings dialog is dismissed.
     */
    private void insertCalendarEvent(CalendarData calendarData) {
        int callbackCode = -2;
        List<String> permissionsRequest = new ArrayList(2);
        if (activity.checkSelfPermission(Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            permissionsRequest.add(Manifest.permission.READ_CALENDAR);
        }
        if (activity.checkSelfPermission(Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            permissionsRequest.add(Manifest.permission.WRITE_CALENDAR);
        }
        // A missing permission that shows a rationale now, or while the flag saved before the
        // request is true, counts as a plain denial and returns -1 at once.
        if (permissionsRequest.size() > 0) {
            for (String perm : permissionsRequest) {
                if (activity.shouldShowRequestPermissionRationale(perm) || shouldShowCalendarRationale) {
                    evaluateJs("onCalendarResult(" + toJsString(calendarData.callbackId) + ", -1)");
                    return;
                }
            }
            // Permission was permanently denied: point the user to the app permission editor
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.xf_calendar_permission_title)
                    .setMessage(R.string.xf_calendar_permission_message)
                    .setPositiveButton(R.string.xf_calendar_permission_action, (dialog1, which) -> openPermissionSettings(dialog1, which))
                    .setOnDismissListener(dialog1 -> onPermissionDialogDismissed(calendarData, dialog1))
                    .show();
            // Places the calendar_permission drawable above the dialog's message text.
            dialog.getMessageView().setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.calendar_permission, 0, 0);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Converts 19dp to pixels for the gap between that image and the text; on a screen
            // with density 3.0 this gives 57 px.
            int compoundDrawablePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 19.0F, displayMetrics);
            dialog.getMessageView().setCompoundDrawablePadding(compoundDrawablePadding);
            return;
        }
        // With both permissions granted, findCalendarEvent() returns 0 or -2. An existing event is
        // reported as 0 without inserting a duplicate.
        int isCalendared = findCalendarEvent(calendarData);
        if (isCalendared != 0) {
            // The result starts from -2 (failure) and becomes 0 only after a successful insert.
            isCalendared = callbackCode;
            // Uses the first calendar the provider returns. With no calendars, calendar_id stays
            // -1 and nothing is inserted.
            Cursor cursor = activity.getContentResolver()
                    .query(CalendarContract.Calendars.CONTENT_URI, new String[]{"_id"}, null, null, null);
            int calendar_id = -1;
            if (cursor != null && cursor.getCount() > 0) {
                try {
                    cursor.moveToFirst();
                    calendar_id = cursor.getInt(cursor.getColumnIndex("_id"));
                } finally {
                    cursor.close();
                }
            } else if (cursor != null) {
                cursor.close();
            }
            ContentValues contentValues = new ContentValues();
            Uri uri;
            if (calendar_id != -1) {
                // Start and end are stored as given, as the provider's millisecond times. The
                // event gets hasAlarm set and the device's default time zone.
                contentValues.put("calendar_id", Integer.valueOf(calendar_id));
                contentValues.put("title", calendarData.title);
                contentValues.put("dtstart", Long.valueOf(calendarData.startTime));
                contentValues.put("dtend", Long.valueOf(calendarData.endTime));
                contentValues.put("hasAlarm", Integer.valueOf(1));
                contentValues.put("eventTimezone", TimeZone.getDefault().getID());
                uri = activity.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, contentValues);
                // A null URI from insert() leaves the result at -2.
                if (uri != null) {
                    isCalendared = 0;
                }
            }
        }
        evaluateJs("onCalendarResult(" + toJsString(calendarData.callbackId) + ", " + isCalendared + ")");
    }

    private void openPermissionSettings(DialogInterface dialogInterface, int which) {
        // Opens the app permission editor screen for this package, passing the package name as
        // extra_pkgname.
        Intent perm = new Intent("miui.intent.action.APP_PERM_EDITOR_PRIVATE");
        perm.putExtra("extra_pkgname", activity.getPackageName());
        activity.startActivity(perm);
    }

    private void onPermissionDialogDismissed(CalendarData calendarData, DialogInterface dialogInterface) {
        // Reports -3 whenever the permission dialog is dismissed.
        evaluateJs("onCalendarResult(" + toJsString(calendarData.callbackId) + ", -3)");
    }


    private int findCalendarEvent(CalendarData calendarData) {
        // Without READ_CALENDAR the events cannot be queried, so -1 is returned.
        if (activity.checkSelfPermission(Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            return -1;
        }
        Cursor cursor = activity.getContentResolver()
                .query(CalendarContract.Events.CONTENT_URI, null, "title=? AND dtstart=?", new String[]{calendarData.title, Long.toString(calendarData.startTime)}, null);
        // A null cursor and an empty one are both reported as -2.
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
            return -2;
        }
        cursor.close();
        return 0;
    }

    public void onPayActivityResult(int requestCode, int resultCode) {
        // Finishes the order launched by handlePayResult(). Other request codes, or a call with no
        // pending order, are ignored. RESULT_OK sets status 3, shows the confirming dialog and
        // asks XFPayHelper to acknowledge the order; its callback passes the final status to
        // handlePayResult(). RESULT_CANCELED sets -1, which handlePayResult() drops. Any other
        // code, such as 2 or 3 from XFPayH5Activity, sets 4 and reports failure with an empty
        // message.
        if (requestCode == REQUEST_CODE && pendingOrder != null) {
            // These tracking params are sent only in the cancel and failure branches.
            Map<String, String> trackerParams = new HashMap<>(5);
            trackerParams.put("productId", payHelper.getAccountSubInfo().getProductInfo().getProductId());
            trackerParams.put("productType", payHelper.getAccountSubInfo().getProductInfo().getProductType());
            trackerParams.put("sku_id", Long.toString(pendingOrder.getSkuId()));
            if (pendingOrder.getPayType() == 0) {
                trackerParams.put("orderType", "APP");
            } else {
                trackerParams.put("orderType", "H5");
            }

            if (resultCode == Activity.RESULT_OK) {
                XFMiStatHelper.recordCountEvent("xf_charge_operator", "xf_order_success");
                pendingOrder.setStatus(3);
                pendingOrder.setErrorCode(0);
                showConfirmingDialog(true);
                payHelper.acknowledgeOrder(pendingOrder, (errorCode, msg, order) -> onPayResultCallback(errorCode, msg, order));
            } else if (resultCode == Activity.RESULT_CANCELED) {
                XFTrackMgr.getInstance(VirtualSimApp.getInstance()).trace("click", "464.3.0.1.9797", trackerParams);

                XFMiStatHelper.recordCountEvent("xf_charge_operator", "xf_pay_cancel");
                pendingOrder.setStatus(-1);
                handlePayResult(payHelper.getSubMmId(), pendingOrder, "");
            } else {
                // Only the failure branch adds a reason to the tracking data.
                trackerParams.put("reason", "unknown");
                XFTrackMgr.getInstance(VirtualSimApp.getInstance()).trace("click", "464.3.0.1.9796", trackerParams);

                XFMiStatHelper.recordCountEvent("xf_charge_operator", "xf_order_fail");
                pendingOrder.setStatus(4);
                handlePayResult(payHelper.getSubMmId(), pendingOrder, "");
            }
        }
    }

    private void onPayResultCallback(int errorCode, String msg, PayOrder payOrder) {
        // The acknowledge callback's errorCode is not used here; the returned order's status
        // decides the outcome.
        handlePayResult(payHelper.getSubMmId(), payOrder, msg);
    }

    public String getName() {
        // Same value as CLIENT_NAME; XFPayH5Activity registers the interface under this name.
        return "AppClient";
    }
}
