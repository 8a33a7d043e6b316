/*
 * Drives one purchase from order to confirmation. createOrder checks network and account, shows a
 * progress dialog and sends a create-order request. createOrderResponse takes the server reply
 * and, on success, parses the order and starts payment through PayFactory. Confirmation then runs
 * through orderAck and orderAckResponse, which poll the pay-result endpoint while the server
 * answers 201. The activity, order id, area name and day count are kept in instance fields between
 * these calls, so createOrder must reach the point of storing them on the same instance before
 * orderAck is used.
 */
package com.miui.virtualsim.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.miui.common.thread.ThreadPool;
import com.miui.common.utils.ToastUtils;
import com.miui.virtualsim.R;
import com.miui.virtualsim.account.VirtualSimAccountManager;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.network.EventRequestMgr;
import com.miui.virtualsim.runnable.UploadKeyRunnale;
import com.miui.virtualsim.security.SecurityFactory;
import com.miui.virtualsim.service.VirtualSimNetworkHelper;
import com.miui.virtualsim.ui.HistoryOrderListActivity;
import com.miui.virtualsim.ui.UpgradeController;
import com.miui.virtualsim.utils.CommonUtil;
import com.miui.virtualsim.utils.CountryCode;
import com.miui.virtualsim.utils.InternationalManager;
import com.miui.virtualsim.utils.UserPreferenceManager;
import com.miui.virtualsim.utils.VirtualSimConstants;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import miuix.appcompat.app.AlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class PayProcessUtils {

    /**
     * Being static, the retry count is shared by every instance; orderAck sets it and
     * orderAckResponse advances it or clears it.
     */
    public static int mCheckOrderAckCount = 0;
    /**
     * Upper bound on retries after errCode 201, with CHECK_ORDER_ACK_INTERNAL milliseconds of
     * sleep before each retry.
     */
    private static final int CHECK_ORDER_ACK_TIME = 8;
    private static final int CHECK_ORDER_ACK_INTERNAL = 2000;
    private Activity mActivity;
    private ProgressDialog mProgressDialog;
    private String mAreaName;
    /**
     * Starts at "1"; buildBuyStatParams reports this field, so statistics recorded before any
     * order is stored carry that value.
     */
    private String mDayNum = "1";
    private static String TAG = "VS-PayProcessUtils";
    private String mOutOrderId;
    public void createOrder(final Activity activity, String name,final String dayNum,
                            final int productId, final String operatorType, final String type,
                            final int payType,String intentTag) {
        if (!CommonUtil.isNetworkAvailable(VirtualSimApp.getInstance())) {
            ToastUtils.show(R.string.network_unavailable_msg, Toast.LENGTH_LONG);
            return;
        }
        // 未登录，弹出登录对话框
        if(!VirtualSimAccountManager.getInstance().hasXiaomiAccount()) {
            // Login is started but no order is made. The statistics recorded here use whatever
            // area name and day count an earlier call stored, because those fields are set only
            // further down.
            VirtualSimAccountManager.getInstance().getMiroamingAccount().login(activity);
            CommonUtil.recordCountEvent(VirtualSimConstants.CATEGORY_BUY, VirtualSimConstants.KEY_CREATE_ORDER_NO_ACCOUNT, buildBuyStatParams());
            return;
        }
        mActivity = activity;
        mAreaName = name;
        mDayNum = dayNum;
        // The dialog is indeterminate and cancelable; createOrderResponse and orderAckResponse
        // cancel it if it is still showing.
        mProgressDialog = ProgressDialog.show(activity, "",
                activity.getResources().getString(R.string.loading_tip), false, true);
        // The parameters are supplied as a lambda, so values such as the local skb md5 and the
        // security channel tag are read only when EventRequestMgr invokes it.
        EventRequestMgr.getSecureWithTag(VirtualSimConstants.CREATE_ORDER_URL, intentTag, () -> {
            Map<String, String> params = new HashMap<String, String>();
            //商品Id
            params.put("productId", String.valueOf(productId));
            //订单类型
            params.put("type", type);
            //支付类型，paymethod
            params.put("payType", String.valueOf(payType));
            //运营商类型
            params.put("operatorType", operatorType);
            //支付金额
            params.put("totalFee", "0");
            params.put("dayNum", dayNum);
            //md5
            params.put("skbFileMd5", UserPreferenceManager.getLocalSkbMd5());
            String tag = SecurityFactory.getInterface("miroaming").getTag();
            params.put("createKeyChannel", tag);
            return params;
        });
        // Recorded once the request is issued, before any reply, so it counts attempts rather than
        // successes.
        CommonUtil.recordCountEvent(VirtualSimConstants.CATEGORY_BUY, VirtualSimConstants.KEY_CREATE_ORDER, buildBuyStatParams());
    }

    /**
     * Cancels the progress dialog first, whatever the outcome, then dispatches on errCode.
     */
    public void createOrderResponse(EventRequestMgr.RequestEvent response) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }
        int errCode = response.getErrCode();
        switch (errCode) {
            case 0:
                // A success reply may still carry errMsg. It is shown as a toast only when
                // non-empty, and payment goes ahead either way.
                String errMsg1 = response.getResponse().optString("errMsg");
                if (!TextUtils.isEmpty(errMsg1)) {
                    ToastUtils.show(errMsg1, Toast.LENGTH_LONG);
                }

                pay(response.getResponse());
                CommonUtil.recordCountEvent(VirtualSimConstants.CATEGORY_BUY, VirtualSimConstants.KEY_CREATE_ORDER_SUCCESS, buildBuyStatParams());
                break;

            case 203:
                ToastUtils.show(R.string.err_create_order_failed_toast, Toast.LENGTH_LONG);
                CommonUtil.recordCountEvent(VirtualSimConstants.CATEGORY_BUY, VirtualSimConstants.KEY_CREATE_ORDER_FAIL, buildBuyStatParams());
                break;

            case 701:
                // For 701 the key upload runs on the thread pool, away from the caller's thread,
                // while the upgrade tip is shown.
                ThreadPool.runOnPool(new UploadKeyRunnale());
                ToastUtils.show(R.string.upgrade_tip, Toast.LENGTH_LONG);
                break;

            case 104:
                CommonUtil.showOutofServiceDialog(response.getResponse(), mActivity, false);
                break;

            case 105:
                ToastUtils.show(R.string.err_white_list_user_rejection_toast, Toast.LENGTH_LONG);
                break;

            case 107:
                UpgradeController.getInstance().notifyServerUpgrade();
                break;

            case 108:
                UpgradeController.getInstance().notifyClientUpgrade();
                break;

            // 205 and 305 show the server's errMsg as it stands, while 206 falls back to the
            // generic create-order failure text when errMsg is absent.
            case 205:
            case 305:
                ToastUtils.show(response.getResponse().optString("errMsg"), Toast.LENGTH_LONG);
                break;

            case 206:
                ToastUtils.show(response.getResponse().optString("errMsg",
                        VirtualSimApp.getInstance().getResources().getString(R.string.err_create_order_failed_toast)),
                        Toast.LENGTH_LONG);
                break;

            default:
                String errMsg = response.getResponse().optString("errMsg");
                if (!TextUtils.isEmpty(errMsg)) {
                    ToastUtils.show(errMsg, Toast.LENGTH_LONG);
                }
                Log.e(TAG, "failed to createOrder, response is " + response.getResponse());
                CommonUtil.recordCountEvent(VirtualSimConstants.CATEGORY_BUY, VirtualSimConstants.KEY_CREATE_ORDER_FAIL, buildBuyStatParams());
                break;
        }
    }

    /**
     * Collects the context sent with every buy statistic. dayNum and productName come from fields
     * set by createOrder, and miui_country is the install country's name shown in the Chinese
     * locale.
     */
    public HashMap<String, String> buildBuyStatParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put(VirtualSimConstants.KEY_USER_LOCATION_COUNTRY_NAME,
                CountryCode.getCountryNameByMcc(VirtualSimNetworkHelper.getInstance().getCurrentMcc()));
        params.put("network", CommonUtil.getActiveNetworkName(VirtualSimApp.getInstance()));
        params.put("model", CommonUtil.getModel());
        params.put("appVersion", CommonUtil.getVersionName(VirtualSimApp.getInstance()));
        params.put("dayNum", mDayNum);
        params.put("productName", mAreaName);
        params.put("buy_channel", CommonUtil.getUserChannel()); //购买渠道
        params.put("miui_country", new Locale("", InternationalManager.getContry()).getDisplayCountry(Locale.CHINA)); // 安装国家
        params.put("language", Locale.getDefault().toString()); // 语言
        params.put("miuiVersion", CommonUtil.getMiuiVersion());
        return params;
    }

    /**
     * Only the nested orderJson string is parsed, to pick out outOrderId, which orderAck sends
     * later. The raw string, not the parsed object, goes to MiPay with request code PAY_REQUEST. A
     * JSON error is only logged, while an ActivityNotFoundException from starting payment is also
     * shown to the user as a toast.
     */
    private void pay(JSONObject responce) {
        try {
            final String orderJson = responce.getString("orderJson");
            final JSONObject order = new JSONObject(orderJson);
            mOutOrderId = order.getString("outOrderId");
            PayFactory.getInstance().miPay(mActivity, orderJson, PAY_REQUEST);
        } catch (JSONException e) {
            Log.e(TAG, "invalid json " + responce, e);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "Don't found com.mipay.wallet", e);
            ToastUtils.show(R.string.err_dont_install_mipay, Toast.LENGTH_LONG);
        }
    }
    /**
     * Request code passed to MiPay as indexPay.
     */
    public static final int PAY_REQUEST = 0;

    /**
     * Stores checkOrder as the shared retry count and sends the same number as reqCount, which
     * tells the server which attempt this is.
     */
    public void orderAck(int checkOrder) {
        mCheckOrderAckCount = checkOrder;
        mProgressDialog = ProgressDialog.show(mActivity, "",
                mActivity.getResources().getString(R.string.confirming_pay_result), false, true);
        EventRequestMgr.getSecure(VirtualSimConstants.CHECK_PAY_RESULT, () -> {
            Map<String, String> params = new HashMap<String, String>();
            params.put("outOrderId", mOutOrderId);
            params.put("reqCount", String.valueOf(checkOrder));
            params.put("skbFileMd5", UserPreferenceManager.getLocalSkbMd5());
            return params;
        });
    }

    public void orderAckResponse(EventRequestMgr.RequestEvent response) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }

        final int errCode = response.getErrCode();
        switch (errCode) {
            // mActivity is cast to OnPayResult here and in the 201 branch, so an activity that
            // does not implement it makes these paths throw ClassCastException.
            case 0:
                ((OnPayResult) mActivity).onPaySuccess(response.getResponse());
                CommonUtil.recordCountEvent(VirtualSimConstants.CATEGORY_BUY, VirtualSimConstants.KEY_CONFIRM_ORDER_SUCCESS, buildBuyStatParams());
                break;

            // Trace from orderAck(0): requests go out with reqCount 0 through 8, nine in all, with
            // a 2000 ms sleep before each of the eight retries. The ninth 201 reply calls
            // onPayFail and resets the count to 0.
            case 201:
                if (mCheckOrderAckCount < CHECK_ORDER_ACK_TIME) {
                    mCheckOrderAckCount++;
                    SystemClock.sleep(CHECK_ORDER_ACK_INTERNAL);
                    orderAck(mCheckOrderAckCount);
                } else {
                    ((OnPayResult) mActivity).onPayFail();
                    mCheckOrderAckCount = 0;
                }
                break;

            case 207:
                // 207 clears the retry count and offers to open the order history instead of
                // retrying.
                mCheckOrderAckCount = 0;
                showConfirmOrderFailedDialog();
                CommonUtil.recordCountEvent(VirtualSimConstants.CATEGORY_BUY, VirtualSimConstants.KEY_CONFIRM_ORDER_CREATE_FAIL, buildBuyStatParams());
                break;

            // Other codes leave mCheckOrderAckCount as it is; the next orderAck call overwrites
            // it.
            default:
                Log.e(TAG, "failed to orderAck, response is " + response.getResponse());
                ToastUtils.show(R.string.confirm_order_failed_dailog_title, Toast.LENGTH_LONG);
                CommonUtil.recordCountEvent(VirtualSimConstants.CATEGORY_BUY, VirtualSimConstants.KEY_CONFIRM_ORDER_OTHER_FAIL, buildBuyStatParams());
                break;
        }
    }

    /**
     * Yes opens HistoryOrderListActivity from the stored activity, while No and the cancel
     * listener only close the dialog.
     */
    private void showConfirmOrderFailedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(R.string.confirm_order_failed_dailog_description);
        builder.setTitle(R.string.confirm_order_failed_dailog_title);
        builder.setPositiveButton(mActivity.getResources().getString(R.string.button_yes),
                (DialogInterface dialog, int id) -> {
                    Intent intent = new Intent(mActivity, HistoryOrderListActivity.class);
                    mActivity.startActivity(intent);
                });
        builder.setNegativeButton(mActivity.getResources().getString(R.string.button_no),
                (DialogInterface dialog, int id) -> {
                    dialog.cancel();
                });
        builder.setOnCancelListener((DialogInterface dialog) -> {
                    dialog.dismiss();
                });
        builder.show();
    }
}
