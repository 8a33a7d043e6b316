/*
 * Shows a promotion screen for a gift or recommended data package, chosen by the record type in
 * the launch intent, and leads the user into the main screen or into a purchase. onCreate binds
 * views, registers for request events and calls bindRecordTypeViews, which fills the views from
 * resources or from JSON saved in user preferences. For recommend types, bindRecommendInfo also
 * stores the selectable day counts and prices, which the plus and minus buttons step through while
 * keeping mDayNumValue, mPriceDesc and the bottom button text in step. A pay click hands
 * mDayNumValue to PayManager, and results return through onEvent, onActivityResult, onPaySuccess
 * and onPayFail, which swap the lead view for the result view.
 */
package com.miui.virtualsim.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.miui.mimobile.control.MmPrivacyManager;
import com.miui.virtualsim.R;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.control.NetworkRequestMgr;
import com.miui.virtualsim.network.EventRequestMgr;
import com.miui.virtualsim.pay.PayCallback;
import com.miui.virtualsim.pay.PayManager;
import com.miui.virtualsim.service.SimServiceManager;
import com.miui.virtualsim.utils.AppConstants;
import com.miui.virtualsim.utils.DeviceIdUtils;
import com.miui.virtualsim.utils.NetworkUtils2;
import com.miui.virtualsim.utils.RegionUtils;
import com.miui.virtualsim.utils.SimInfoUtils;
import com.miui.virtualsim.utils.UserPreferenceManager;
import com.miui.common.utils.ToastUtils;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftPurchaseActivity extends BaseActivity implements PayCallback {
    private static String TAG = "VS-GiftPurchaseActivity";
    View mAgreementView;
    Button mBottomBtn;
    Button mBtnDecrease;
    Button mBtnIncrease;
    Button mBtnSeeOrder;
    Button mBtnStartNow;
    CheckBox mCheckAgreement;
    ImageView mCloseView;
    TextView mContentText1;
    TextView mContentText2;
    TextView mDayNum;
    View mDayNumView;
    TextView mDescription;
    TextView mAgreementText;
    ImageView mImgIntroduction;
    ImageView mImgResult;
    View mLeadView;
    TextView mMoreDetail;
    TextView mPayResult;
    View mPayResultView;
    TextView mTipText;
    TextView mTitle;
    View mBottomView2;

    /**
     * Same key that launch and onCreate use as string literals when writing and reading the extra.
     */
    public static final String KEY_RECORD_TYPE = "key_record_type";
    private PayManager mPayManager;
    /**
     * Selects which branch of bindRecordTypeViews runs and is reused as the stats category and the
     * launchfrom extra. It stays null when the intent carries no non-empty extra; then no branch
     * matches and only the close button is wired.
     */
    private String mRecordType;
    /**
     * Set only by bindRecommendInfo. It is read both by the more-product link and by the
     * pay-failure more-detail button.
     */
    private String mMoreProductUrl;
    /**
     * Day counts in priceList order. A position in this list drives changeDayNum and the enabling
     * of the plus and minus buttons. It stays null unless the product type is limitDayPackage and
     * priceList is non-empty.
     */
    private ArrayList<Integer> mBuyNumList = null;
    /**
     * Maps each buyNum to its price text. A repeated buyNum keeps only the last price, while
     * mBuyNumList holds the number once per entry.
     */
    private HashMap<Integer, String> mPriceDescMap = null;

    /**
     * Quantity passed to PayManager.purchase. It keeps "1" for traffic packages and until a day
     * package sets it.
     */
    private String mDayNumValue = "1";
    /**
     * Appended to the bottom button label by updateBottomButtonText. It stays empty when the
     * recommended day count has no price entry.
     */
    private String mPriceDesc = "";
    /**
     * When non-empty, replaces the record-type label as the bottom button prefix.
     */
    private String mCommendButtonDesc = "";

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity, such as an
     * application or service context.
     */
    public static void launch(Context context, String recordType) {
        Intent intent = new Intent(context, GiftPurchaseActivity.class);
        intent.putExtra("key_record_type", recordType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so it already holds true while the base class's onCreate
        // runs.
        isGift = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gift_purchase_layout);
        // Views must be bound before bindRecordTypeViews, which writes to them.
        ButterKnife.bind(this);
        // Lets onEvent receive request events. onDestroy unregisters.
        EventRequestMgr.register(this);
        mPayManager = new PayManager();
        Intent intent = getIntent();
        // An absent or empty extra leaves mRecordType null.
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("key_record_type"))) {
            mRecordType = intent.getStringExtra("key_record_type");
        }
        bindRecordTypeViews();
        // Only this show event checks whether stats are enabled. The click and result events below
        // record without the check.
        if (NetworkUtils2.isStatEnabled()) {
            NetworkUtils2.recordEvent(mRecordType, "show_dialog", NetworkUtils2.getCommonParams());
        }
    }

    /**
     * Opens MainActivity as the root of a fresh task, marking the launch source. It then records
     * protocol agreement, overwrites the revoke setting and clears the privacy manager's revoke
     * flag, and finishes this screen.
     */
    private void acceptProtocolAndOpenMain() {
        NetworkUtils2.recordEvent(mRecordType, "expe_now_clicked",
                NetworkUtils2.getCommonParams());
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("launchfrom", mRecordType);
        // CLEAR_TASK only takes effect together with NEW_TASK. Combined, they drop the existing
        // task so MainActivity becomes its root.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        NetworkUtils2.setProtocolAgreed(true);
        SimInfoUtils.putSetting("android.system.com.miui.virtualsim.revoke_protocal_flag", "");
        MmPrivacyManager.getInstance().clearRevokeFlag();
        finish();
    }

    /**
     * Builds one of four layouts from mRecordType. The unregistered gift uses fixed resources
     * gated by an agreement checkbox. The registered gift reads giftTrafficJson from preferences.
     * Both recommend types pass their saved JSON to bindRecommendInfo.
     */
    private void bindRecordTypeViews() {
        if ("showUnregisterGiftTrafficViewFlag".equals(mRecordType)) {
            mTitle.setText(R.string.service_app_name);
            mImgIntroduction.setVisibility(View.VISIBLE);
            mContentText1.setText(getString(R.string.default_gift_content,
                    DeviceIdUtils.formatValue(SimServiceManager.getInstance().getGiftValue())));
            mAgreementView.setVisibility(View.VISIBLE);
            // The bottom button's enabled state follows the checkbox, so Experience Now works only
            // while the agreement is ticked.
            mCheckAgreement.setOnCheckedChangeListener((compoundButton, checked) -> onAgreementChanged(compoundButton, checked));
            NetworkUtils2.setupAgreementText(this, mAgreementText);
            mBottomBtn.setVisibility(View.VISIBLE);
            mBottomBtn.setText(R.string.experience_now);
            mBottomBtn.setOnClickListener(v -> onExperienceNowClick(v));
        } else if ("showRegisterGiftTrafficViewFlag".equals(mRecordType)) {
            // org.json optString and optLong return an empty string and 0 for missing keys. A JSON
            // without simInfoId therefore passes 0 to the main screen.
            String info = UserPreferenceManager.getTextContent("giftTrafficJson");
            try {
                // Empty saved JSON skips all filling, so the screen keeps its layout defaults.
                if (!TextUtils.isEmpty(info)) {
                    JSONObject jsonObject = new JSONObject(info);
                    long simInfoId = jsonObject.optLong("simInfoId");
                    String title = jsonObject.optString("title");
                    String description = jsonObject.optString("description");
                    String explainBanner = jsonObject.optString("explainBanner");
                    String content = jsonObject.optString("content");
                    String viceDesc = jsonObject.optString("viceDesc");
                    String viceUrl = jsonObject.optString("viceUrl");
                    String startUp = jsonObject.optString("startUp");
                    mTitle.setText(title);
                    if (!TextUtils.isEmpty(description)) {
                        mDescription.setVisibility(View.VISIBLE);
                        mDescription.setText(description);
                    }
                    mImgIntroduction.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(explainBanner)) {
                        // Loading through the application context ties the request to the app's
                        // lifetime rather than this activity's. The placeholder shows until the
                        // banner arrives.
                        Glide.with(VirtualSimApp.getInstance())
                                .load(explainBanner).placeholder(R.drawable.no_sim_introduction).into(mImgIntroduction);
                    }
                    mContentText1.setText(content);
                    if (!TextUtils.isEmpty(viceDesc) && !TextUtils.isEmpty(viceUrl)) {
                        mMoreDetail.setVisibility(View.VISIBLE);
                        mMoreDetail.setText(viceDesc);
                        // ORing in the underline flag keeps the paint's existing flags.
                        mMoreDetail.getPaint().setFlags(mMoreDetail.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
                        mMoreDetail.setOnClickListener(v -> onMoreDetailClick(viceUrl, v));
                    }
                    mBottomBtn.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(startUp)) {
                        mBottomBtn.setText(startUp);
                    } else {
                        mBottomBtn.setText(R.string.experience_now);
                    }
                    mBottomBtn.setOnClickListener(v -> onStartNowClick(simInfoId, v));
                }
            } catch (JSONException e) {
                Log.w(TAG, "failed to parse guide view msg", e);
            }
        } else if ("showRecomTrafficViewFlag".equals(mRecordType)) {
            bindRecommendInfo(UserPreferenceManager.getTextContent(
                    "recomTrafficJson"));
        } else if ("showRecomContinueUseViewFlag".equals(mRecordType)) {
            bindRecommendInfo(UserPreferenceManager.getTextContent(
                    "recomContinueUseJson"));
        }
        // Wired outside the branches, so closing works for every record type, including null.
        mCloseView.setOnClickListener(v -> onCloseClick(v));
    }

    private void onAgreementChanged(CompoundButton buttonView, boolean isChecked) {
        mBottomBtn.setEnabled(isChecked);
    }

    /**
     * finish() inside acceptProtocolAndOpenMain does not return early, so the upload below still
     * runs.
     */
    private void onExperienceNowClick(View v) {
        acceptProtocolAndOpenMain();
        // Runs after finish has been requested, and the agreement is uploaded only in supported
        // regions.
        if (RegionUtils.isSupportedRegion()) {
            NetworkRequestMgr.getInstance().uploadAgreeProtocolFlag();
        }
    }

    /**
     * The record type is joined to viceUrl with '&' as a launchfrom parameter. finish runs only
     * after a successful start, so a URI parse error logs and leaves this screen open.
     */
    private void onMoreDetailClick(String viceUrl, View v) {
        NetworkUtils2.recordEvent(mRecordType, "more_detail_clicked",
                NetworkUtils2.getCommonParams());
        try {
            startActivity(parseLinkIntent(viceUrl + "&launchfrom=" + mRecordType));
            finish();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens MainActivity in a fresh task for the SIM entry saved in giftTrafficJson.
     */
    private void onStartNowClick(long simInfoId, View v) {
        NetworkUtils2.recordEvent(mRecordType, "start_now_clicked",
                NetworkUtils2.getCommonParams());
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("launchfrom", mRecordType);
        intent.putExtra("simInfoId", simInfoId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    private void onCloseClick(View v) {
        finish();
    }

    /**
     * Records the launchfrom event and latest channel before parsing, so both happen even when the
     * JSON is malformed. It then fills the views and, by product type, either the day picker or
     * the traffic summary. Finally it wires the pay button with the area, product id and operator
     * type read here.
     */
    private void bindRecommendInfo(String info) {
        try {
            if (!TextUtils.isEmpty(info)) {
                NetworkUtils2.recordEvent("launchfrom", mRecordType, NetworkUtils2.getCommonParams());
                UserPreferenceManager.setLatestChannel(mRecordType);
                JSONObject jsonObject = new JSONObject(info);
                String title = jsonObject.optString("title");
                String description = jsonObject.optString("description");
                String pushContentDesc = jsonObject.optString("pushContentDesc");
                String explainBanner = jsonObject.optString("explainBanner");
                String areaName = jsonObject.optString("areaName");
                String productName = jsonObject.optString("productName");
                String priceDesc = jsonObject.optString("priceDesc");
                String summaryTrafficDes = jsonObject.optString("summaryTrafficDes");
                String productType = jsonObject.optString("productType");
                mMoreProductUrl = jsonObject.optString("moreProductUrl");
                String moreProductDesc = jsonObject.optString("moreProductDesc");
                // optInt gives 0 when commendBuyNum is missing, which then finds no price and no
                // list position.
                int commendBuyNum = jsonObject.optInt("commendBuyNum");
                long productId = jsonObject.optLong("productId");
                String operatorType = jsonObject.optString("operatorType");
                mCommendButtonDesc = jsonObject.optString("commendProductButtonDesc");
                // Example: priceList
                // [{buyNum:1,priceDesc:"A"},{buyNum:3,priceDesc:"B"},{buyNum:7,priceDesc:"C"}]
                // yields list [1,3,7] and map {1:A,3:B,7:C}. Stepping follows the JSON order, not
                // numeric order.
                if ("limitDayPackage".equals(productType)) {
                    JSONArray priceListJsonArry = jsonObject.optJSONArray("priceList");
                    if (priceListJsonArry != null && priceListJsonArry.length() > 0) {
                        mPriceDescMap = new HashMap<>();
                        mBuyNumList = new ArrayList<>();
                        for (int i = 0; i < priceListJsonArry.length(); i++) {
                            Integer buyNum = priceListJsonArry.optJSONObject(i).optInt("buyNum");
                            String priceDescItem = priceListJsonArry.optJSONObject(i).optString("priceDesc");
                            mPriceDescMap.put(buyNum, priceDescItem);
                            mBuyNumList.add(buyNum);
                        }
                    }
                }
                mTitle.setText(title);
                if (!TextUtils.isEmpty(description)) {
                    mDescription.setVisibility(View.VISIBLE);
                    mDescription.setText(description);
                }
                // A tip text, when present, takes the place of the introduction image, so the two
                // are never both shown.
                if (!TextUtils.isEmpty(pushContentDesc)) {
                    mTipText.setVisibility(View.VISIBLE);
                    mTipText.setText(pushContentDesc);
                } else {
                    mImgIntroduction.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(explainBanner)) {
                        Glide.with(VirtualSimApp.getInstance())
                                .load(explainBanner).placeholder(R.drawable.no_sim_introduction).into(mImgIntroduction);
                    }
                }
                // Area and product names are joined with no separator.
                mContentText1.setText(areaName + productName);
                mContentText1.setGravity(Gravity.LEFT);

                // Day packages preselect commendBuyNum. With list [1,3,7] and commendBuyNum 3, the
                // position is 1, the price is "B", and both buttons are enabled. A number missing
                // from the list gives -1, which disables minus and leaves mPriceDesc unchanged.
                if ("limitDayPackage".equals(productType)) {
                    mDayNumView.setVisibility(View.VISIBLE);
                    if (mPriceDescMap != null && mPriceDescMap.containsKey(commendBuyNum)) {
                        mPriceDesc = mPriceDescMap.get(commendBuyNum);
                    }
                    mDayNumValue = String.valueOf(commendBuyNum);
                    mDayNum.setText(mDayNumValue);
                    updateDayNumButtons(mBuyNumList != null ? mBuyNumList.indexOf(commendBuyNum) : -1);
                    mBtnDecrease.setOnClickListener(v -> onDecreaseClick(v));
                    mBtnIncrease.setOnClickListener(v -> onIncreaseClick(v));
                } else if ("limitTrafficPackage".equals(productType)) {
                    mContentText2.setVisibility(View.VISIBLE);
                    mContentText2.setText(summaryTrafficDes);
                    mPriceDesc = priceDesc;
                    mDayNumValue = "1";
                }
                // The link appears only when both its text and mMoreProductUrl are non-empty.
                if (!TextUtils.isEmpty(moreProductDesc) && !TextUtils.isEmpty(mMoreProductUrl)) {
                    mMoreDetail.setVisibility(View.VISIBLE);
                    mMoreDetail.setText(moreProductDesc);
                    mMoreDetail.getPaint().setFlags(mMoreDetail.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    mMoreDetail.setOnClickListener(v -> onMoreProductClick(v));
                }
                mBottomBtn.setVisibility(View.VISIBLE);
                updateBottomButtonText();
                // The lambda captures this binding's area, product id and operator type. The
                // quantity is read from mDayNumValue at click time.
                mBottomBtn.setOnClickListener(v -> onPayClick(areaName, productId, operatorType, v));
            }
        } catch (JSONException e) {
            Log.w(TAG, "failed to parse guide view msg", e);
        }
    }

    private void onDecreaseClick(View v) {
        changeDayNum(false);
    }

    private void onIncreaseClick(View v) {
        changeDayNum(true);
    }

    private void onMoreProductClick(View v) {
        NetworkUtils2.recordEvent(mRecordType, "more_detail_clicked",
                NetworkUtils2.getCommonParams());
        try {
            startActivity(parseLinkIntent(mMoreProductUrl + "&launchfrom=" + mRecordType));
            finish();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the stats action and buy action from the record type. Both stay empty for any other
     * type.
     */
    private void onPayClick(String areaName, long productId, String operatorType, View v) {

        String buyAction = "";
        String msgAction = "";
        if ("showRecomTrafficViewFlag".equals(mRecordType)) {
            // These buy actions are the suffixes onEvent hashes to recognise purchase events, so a
            // change here must be matched there.
            buyAction = "recom_traffic_pay";
            msgAction = "use_service_clicked";
        } else if ("showRecomContinueUseViewFlag".equals(mRecordType)) {
            buyAction = "continue_use_pay";
            msgAction = "continue_use_clicked";
        }
        NetworkUtils2.recordEvent(mRecordType, msgAction,
                NetworkUtils2.getCommonParams());
        mPayManager.purchase(this, areaName, mDayNumValue, (int) productId, operatorType,
                "cn_mi", 0, buyAction);
    }

    /**
     * Reads the shown number back from mDayNum rather than from mDayNumValue, finds its list
     * position and moves it by one. It then updates the price, quantity, text, button states and
     * label together. Example: list [1,3,7] showing 3, increase, gives position 2, value 7, price
     * "C", and plus disabled. Staying inside the list relies on updateDayNumButtons disabling the
     * button at each end.
     */
    private void changeDayNum(boolean increase) {
        int curDayNum = Integer.parseInt(mDayNum.getText().toString().trim());
        int index = mBuyNumList.indexOf(curDayNum);
        if (increase) {
            index++;
        } else {
            index--;
        }
        int dayNum = mBuyNumList.get(index);
        mPriceDesc = mPriceDescMap.get(dayNum);
        mDayNumValue = String.valueOf(dayNum);
        mDayNum.setText(mDayNumValue);
        updateDayNumButtons(index);
        updateBottomButtonText();

    }

    /**
     * With a list of size 3, position 0 disables minus only and position 2 disables plus only. A
     * single entry, a missing list or position -1 disables plus or minus as each test dictates.
     */
    private void updateDayNumButtons(int index) {
        if (index <= 0) {
            mBtnDecrease.setEnabled(false);
        } else {
            mBtnDecrease.setEnabled(true);
        }
        if (mBuyNumList == null || index >= mBuyNumList.size() - 1) {
            mBtnIncrease.setEnabled(false);
        } else {
            mBtnIncrease.setEnabled(true);
        }
    }

    /**
     * Updates the bottom button text with the currently selected price.
     */
    private void updateBottomButtonText() {
        // The JSON-supplied prefix wins over the record-type labels. For example, "Buy " with
        // price "B" gives "Buy B". For other record types without a prefix, the text is left as it
        // was.
        if (!TextUtils.isEmpty(mCommendButtonDesc)) {
            mBottomBtn.setText(mCommendButtonDesc + mPriceDesc);
        } else if ("showRecomTrafficViewFlag".equals(mRecordType)) {
            mBottomBtn.setText(getString(R.string.use_network) + " - " +
                    getString(R.string.only_need) + mPriceDesc);
        } else if ("showRecomContinueUseViewFlag".equals(mRecordType)) {
            mBottomBtn.setText(getString(R.string.continue_use) + " - " +
                    getString(R.string.only_need) + mPriceDesc);
        }
    }

    /**
     * Routes events by request id. Ids matching the hash of the pay prefix plus either buy action
     * go to handleBuyEvent, and the hash of PAY_RESULT_REQUEST goes to handlePayResultEvent. All
     * other events are ignored. Equal strings hash equally, so recomputing the ids on each call
     * gives the same values.
     */
    public void onEvent(EventRequestMgr.RequestEvent event) {
        int buyRequestId1 = (AppConstants.PAY_REQUEST_PREFIX + "recom_traffic_pay").hashCode();
        int buyRequestId2 = (AppConstants.PAY_REQUEST_PREFIX + "continue_use_pay").hashCode();
        if (event.getRequestId() == buyRequestId1 || event.getRequestId() == buyRequestId2) {
            mPayManager.handleBuyEvent(event);
        } else if (event.getRequestId() == AppConstants.PAY_RESULT_REQUEST.hashCode()) {
            mPayManager.handlePayResultEvent(event);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is handled as the return from payment. Any other code is left to the base
        // class.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                // A successful return starts a result check through PayManager and records a
                // success stat. Any other result code shows a failure toast and records a failure
                // stat.
                mPayManager.checkPayResult(0);
                NetworkUtils2.recordEvent(AppConstants.STAT_CATEGORY_PAY, AppConstants.STAT_PAY_SUCCESS,
                        mPayManager.getStatParams());
            } else {
                ToastUtils.show(R.string.pay_fail, Toast.LENGTH_LONG);
                NetworkUtils2.recordEvent(AppConstants.STAT_CATEGORY_PAY, AppConstants.STAT_PAY_FAILED,
                        mPayManager.getStatParams());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPaySuccess(JSONObject orderObj) {
        long newSimInfoId = orderObj.optLong("simInfoId", -1L);
        mLeadView.setVisibility(View.GONE);
        mPayResultView.setVisibility(View.VISIBLE);
        mImgResult.setBackgroundResource(R.drawable.mm_success);
        mPayResult.setText(R.string.buy_success);
        mBottomBtn.setVisibility(View.GONE);
        mBottomView2.setVisibility(View.VISIBLE);
        mBtnSeeOrder.setOnClickListener(v -> onSeeOrderClick(newSimInfoId, v));
        mBtnStartNow.setOnClickListener(v -> onSuccessStartNowClick(newSimInfoId, v));
        NetworkUtils2.recordEvent(mRecordType, "purchase_success",
                NetworkUtils2.getCommonParams());

    }


    private void onSeeOrderClick(long newSimInfoId, View v) {
        NetworkUtils2.recordEvent(mRecordType, "see_order_clicked",
                NetworkUtils2.getCommonParams());
        Intent intent = new Intent(this, BillsInfoActivity.class);
        intent.putExtra("launchfrom", mRecordType);
        intent.putExtra("order_type", 1);
        intent.putExtra("simInfoId", newSimInfoId);
        startActivity(intent);
        finish();
    }

    private void onSuccessStartNowClick(long newSimInfoId, View v) {
        NetworkUtils2.recordEvent(mRecordType, "start_now_clicked",
                NetworkUtils2.getCommonParams());
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("launchfrom", mRecordType);
        intent.putExtra("simInfoId", newSimInfoId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onPayFail() {
        mLeadView.setVisibility(View.GONE);
        mPayResultView.setVisibility(View.VISIBLE);
        mImgResult.setBackgroundResource(R.drawable.mm_loading_error);
        mPayResult.setText(R.string.buy_fail);

        mBottomBtn.setText(R.string.more_detail);
        mBottomBtn.setTextColor(Color.BLACK);
        mBottomBtn.setOnClickListener(v -> onPayFailMoreDetailClick(v));
        NetworkUtils2.recordEvent(mRecordType, "purchase_fail",
                NetworkUtils2.getCommonParams());
    }

    private void onPayFailMoreDetailClick(View v) {
        NetworkUtils2.recordEvent(mRecordType, "more_detail_clicked",
                NetworkUtils2.getCommonParams());
        try {
            startActivity(parseLinkIntent(mMoreProductUrl + "&launchfrom=" + mRecordType));
            finish();
        } catch (URISyntaxException | ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses an intent URI, then clears the component and selector, so the intent resolves by its
     * action, data and categories. It also masks out the URI-grant flags, so starting the intent
     * passes on no URI permissions held by this app.
     */
    private Intent parseLinkIntent(String uri) throws URISyntaxException {
        Intent intent = Intent.parseUri(uri, 0);
        intent.setComponent(null);
        intent.setSelector(null);
        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        return intent;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding nulls the view fields, and unregistering stops further onEvent calls for this
        // instance.
        ButterKnife.unbind(this);
        EventRequestMgr.unregister(this);
    }

    @Override
    public void onBackPressed() {

    }
}
