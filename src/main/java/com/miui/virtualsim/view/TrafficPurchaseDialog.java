/*
 * Shows a purchase dialog for one product group and starts an order from it, in one of two modes
 * chosen by whether the first product has a price list. With a price list, minus and plus buttons
 * step mPosition through that list of buy counts. Without one, a row of tappable tags built from
 * the products sets mPosition to a product index instead. onCreate binds the views, initData picks
 * the mode and starting position, and initView wires listeners and fills the prices. The pay
 * button either opens verification or, in the CN region, records the chosen product and creates an
 * order, ignoring further taps until the order callback re-enables it.
 */
package com.miui.virtualsim.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.common.folme.FolmeHelper;
import android.util.Log;
import com.miui.virtualsim.R;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.model.ProductGroupInfo;
import com.miui.virtualsim.network.EventRequestMgr;
import com.miui.virtualsim.ui.TrafficPackageDetailInfoActivity;
import com.miui.virtualsim.utils.CommonUtil;
import com.miui.virtualsim.utils.InternationalManager;
import com.miui.virtualsim.verify.VerifyMgr;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import miuix.appcompat.app.AlertDialog;

public class TrafficPurchaseDialog extends AlertDialog {
    private static String TAG = "VS-TrafficPurchaseDialog";
    private Context mContext;
    private ProductGroupInfo mProductGroupInfo;
    private ArrayList<ProductGroupInfo.Product> mProducts;
    private ArrayList<ProductGroupInfo.Price> mPriceList;
    /**
     * Index into mPriceList in buy-count mode or into mProducts in size-package mode; every
     * refresh and pay path reads it.
     */
    private int mPosition;
    /**
     * True when the first product has no price list, which switches mPosition to index mProducts.
     */
    private boolean misLimitPackageSize = false;
    /**
     * Cleared when an order is started and set back only by the callback passed to createOrder, so
     * taps in between are ignored.
     */
    private boolean isPayButtonValid = true;
    private ImageView mClose;
    private TextView mArea;
    private TextView mProductType;
    private TextView mBuyNum;
    private RelativeLayout mBuyNumLayout;
    private ImageView mDeleteDay;
    private ImageView mAddDay;
    private TextView mUnitPrice;
    private RelativeLayout mDiscountLayout;
    private TextView mDiscountPrice;
    private TextView mDiscountName;
    private TextView mValidDesc;
    private TextView mPayPrice;
    private TextView mPayNow;
    private RelativeLayout mBuySizeLayout;
    private AutoNewLineLayout mSizePackageLayout;

    View view;
    private String mAreaStr;
    /**
     * When set and VerifyMgr still reports verification as needed, the pay button opens
     * verification instead of paying.
     */
    private boolean mNeedVerify;
    public static final float ALPHA_BACK = 0.5f;

    public TrafficPurchaseDialog(Context context, ProductGroupInfo productGroupInfo, String area) {
        this(context, productGroupInfo, area, false);
    }

    public TrafficPurchaseDialog(Context context, ProductGroupInfo productGroupInfo, String area, boolean verify) {
        super(context);
        mContext = context;
        mProductGroupInfo = productGroupInfo;
        mAreaStr = area;
        mNeedVerify = verify;
        // Inflated here and handed to setView so the findViewById calls in onCreate resolve
        // against this layout.
        view = LayoutInflater.from(getContext()).inflate(R.layout.traffic_purchase_dialog, null);
        setView(view);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mClose = findViewById(R.id.close);
        mArea = findViewById(R.id.area);
        mProductType = findViewById(R.id.product_type);
        mBuyNum = findViewById(R.id.buynum);
        mBuyNumLayout = findViewById(R.id.buy_num_rl);
        mAddDay = findViewById(R.id.icon_add_day);
        mDeleteDay = findViewById(R.id.icon_delete_day);
        mBuySizeLayout = findViewById(R.id.buy_size_rl);
        mSizePackageLayout = findViewById(R.id.size_package_ll);

        mUnitPrice = findViewById(R.id.unit_price);
        mDiscountLayout = findViewById(R.id.discount_rl);
        mDiscountName = findViewById(R.id.discount_name);
        mDiscountPrice = findViewById(R.id.discount_price);
        mValidDesc = findViewById(R.id.valid_desc);
        mPayPrice = findViewById(R.id.pay_price);
        mPayNow = findViewById(R.id.pay_now);
        // initData reads mDeleteDay and mAddDay and sets mPosition, which initView and the refresh
        // methods read, so the views must be bound first and initData must run before initView.
        initData();
        initView();
        updateBtnTxt();
    }

    /**
     * Reads mProducts.get(0) unconditionally, so the group must contain at least one product.
     */
    private void initData() {
        mProducts = mProductGroupInfo.getProducts();
        misLimitPackageSize = isShowSizePackageTag();
        if (!misLimitPackageSize) {
            int fixedDay = mProducts.get(0).fixedDay;
            mPriceList = mProducts.get(0).priceList;
            // A fixed-day product starts at the first price entry with both day buttons disabled;
            // reflashDayBuyNum, called from initView, then sets their enabled state again from
            // mPosition.
            if (fixedDay > 0) {
                mPosition = 0;
                mDeleteDay.setEnabled(false);
                mAddDay.setEnabled(false);
            } else {
                int day = mProducts.get(0).defaultDay;
                // A default day of 0 is treated as 1. If no entry matches the day, mPosition keeps
                // its current value, which is 0 on first run.
                if (day == 0){
                    day =1;
                }
                for (int i = 0; i < mPriceList.size(); i++) {
                    // buyNum is a string parsed with Integer.valueOf, which throws
                    // NumberFormatException on a non-numeric value. For example, with buyNum
                    // values "1", "3", "7" and a default day of 3, mPosition becomes 1.
                    if (Integer.valueOf(mPriceList.get(i).buyNum) == day) {
                        mPosition = i;
                        break;
                    }
                }
            }
        } else {
            //大包， 根据是否默认值，setPosition
            mPosition = getDefaultPosition();
        }

    }

    /**
     * Returns the index of the last product whose defaultDay is 1, or 0 when there is none;
     * defaultDay values 0, 1, 1 give 2.
     */
    private int getDefaultPosition() {
        int defaultPosition = 0;
        for (int i = 0; i < mProducts.size(); i++) {
            if (mProducts.get(i).defaultDay == 1) {
                defaultPosition = i;
            }
        }
        return defaultPosition;
    }

    /**
     * A null or empty price list on the first product selects size-package mode.
     */
    private boolean isShowSizePackageTag() {
        if (mProducts.get(0).priceList == null || mProducts.get(0).priceList.size() == 0) {
            return true;
        }
        return false;
    }

    /**
     * It reads mPayNow, so it only works after onCreate has bound the views; because it is public,
     * it can be called again to reflect a change in verification state.
     */
    public void updateBtnTxt() {
        if (mNeedVerify && VerifyMgr.getInstance().needVerify()) {
            mPayNow.setText(R.string.xf_verify_title);
        } else {
            mPayNow.setText(R.string.immediate_payment);
        }
    }

    private void initView() {
        mClose.setOnClickListener(v -> {
            dismiss();
        });
        mArea.setText(mAreaStr);
        mProductType.setText(mProductGroupInfo.getSuperProductName());
        if (misLimitPackageSize) {
            mBuyNumLayout.setVisibility(View.GONE);
            mBuySizeLayout.setVisibility(View.VISIBLE);
            addTags();
            reflashSizePacakge();
        } else {
            mBuyNumLayout.setVisibility(View.VISIBLE);
            mBuySizeLayout.setVisibility(View.GONE);
            FolmeHelper.onBackKeyPress(mDeleteDay, ALPHA_BACK);
            mDeleteDay.setOnClickListener(v -> {
                // These bounds checks keep mPosition within 0 to mPriceList.size() - 1, even if a
                // click arrives while a button is disabled.
                if (mPosition > 0) {
                    mPosition--;
                    reflashDayBuyNum();
                }
            });
            FolmeHelper.onBackKeyPress(mAddDay, ALPHA_BACK);
            mAddDay.setOnClickListener(v -> {
                if (mPosition < mPriceList.size() - 1) {
                    mPosition++;
                    reflashDayBuyNum();
                }
            });
            reflashDayBuyNum();
        }

        mPayNow.setOnClickListener(v -> {
            // The same condition as updateBtnTxt, evaluated again at click time so the action
            // matches the current verification state.
            if (mNeedVerify && VerifyMgr.getInstance().needVerify()) {
                Intent intent = VerifyMgr.getInstance().getTargetIntent(getContext(), true);
                getContext().startActivity(intent);
            } else {
                // The callback re-enables the pay button when createOrder invokes it; it is built
                // on every click but is only passed on when an order is started.
                TrafficPackageDetailInfoActivity.PayButtonResumeValidCallBack callback = () -> isPayButtonValid = true;
                if (!isPayButtonValid) {
                    Log.i(TAG, "the pay button is in invalid state and does nothing now!");
                    return;
                }
                // Size-package mode orders the product at mPosition with quantity "1". The event
                // payload joins productId, 1 and operatorType with "--".
                if (misLimitPackageSize) {
                    ProductGroupInfo.Product product = mProducts.get(mPosition);
                    if ("freePackage".equals(mProductGroupInfo.getProductType())) {
                        EventBus.getDefault().post(new EventRequestMgr.RequestEvent(
                                "event_trafficPackage_free_taste".hashCode(),
                                1, product.productId + "--1" + "--" + product.operatorType, null));
                    }
                    // An order is only created when the region is CN; elsewhere the click does
                    // nothing beyond posting the free-package event.
                    if ("CN".equals(InternationalManager.getContry())) {
                        // mContext must be an Activity for this cast to succeed.
                        Activity activity = (Activity) mContext;
                        if (activity != null) {
                            isPayButtonValid = false;
                            TrafficPackageDetailInfoActivity.setBuyProduct(product);
                            //判断是否安装了小米钱包，如果没有安装，那么就用小米钱包的h5界面
                            if (!CommonUtil.isInstalled(VirtualSimApp.getInstance(), "com.mipay.wallet")) {
                                TrafficPackageDetailInfoActivity.createOrder(activity, "1",
                                        product.productId,
                                        product.operatorType,
                                        "cn_mi_h5",
                                        0,
                                        "createorder_h5", callback);
                            } else {
                                TrafficPackageDetailInfoActivity.createOrder(activity, "1",
                                        product.productId,
                                        product.operatorType,
                                        "cn_mi",
                                        0,
                                        "createorder_pay", callback);
                            }
                        }
                    }
                } else {
                    // In buy-count mode a free package only posts the event with the selected
                    // buyNum and starts no order, because the CN branch is an else-if. A paid
                    // package in CN orders the first product, using the selected buyNum as the
                    // quantity.
                    if ("freePackage".equals(mProductGroupInfo.getProductType())) {
                        EventBus.getDefault().post(new EventRequestMgr.RequestEvent(
                                "event_trafficPackage_free_taste".hashCode(),
                                1, mProducts.get(0).productId + "--" + mPriceList.get(mPosition).buyNum + "--" +
                                mProducts.get(0).operatorType, null));

                    } else if ("CN".equals(InternationalManager.getContry())) {
                        TrafficPackageDetailInfoActivity.setBuyProduct(mProducts.get(0));
                        Activity activity = (Activity) mContext;
                        if (activity != null) {
                            isPayButtonValid = false;
                            //判断是否安装了小米钱包，如果没有安装，那么就用小米钱包的h5界面
                            if (!CommonUtil.isInstalled(VirtualSimApp.getInstance(), "com.mipay.wallet")) {
                                TrafficPackageDetailInfoActivity.createOrder(activity,
                                        mPriceList.get(mPosition).buyNum,
                                        mProducts.get(0).productId,
                                        mProducts.get(0).operatorType,
                                        "cn_mi_h5",
                                        0,
                                        "createorder_h5", callback);
                            } else {
                                TrafficPackageDetailInfoActivity.createOrder(activity,
                                        mPriceList.get(mPosition).buyNum,
                                        mProducts.get(0).productId,
                                        mProducts.get(0).operatorType,
                                        "cn_mi",
                                        0,
                                        "createorder_pay", callback);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Adds one TextView per product and tags it with its index, so the shared click handler can
     * set mPosition from the tag and refresh. Each call appends another full set of tags.
     */
    private void addTags() {
        for (int i = 0; i < mProducts.size(); i++) {
            TextView view = new TextView(mContext);
            view.setText(mProducts.get(i).productName);
            view.setTextSize(14);
            view.setTextColor(mContext.getResources().getColor(R.color.text_color_black));
            view.setPadding(3, 12, 3, 12);
            view.setGravity(Gravity.CENTER);
            view.setTag(i);
            view.setOnClickListener(v -> {
                mPosition = (int) v.getTag();
                reflashSizePacakge();
            });
            mSizePackageLayout.addView(view);
        }
    }

    /**
     * Fills the price views from the product at mPosition; an empty discountPrice hides the
     * discount row.
     */
    private void reflashSizePacakge() {
        mUnitPrice.setText(mProducts.get(mPosition).unitPrice);
        if (TextUtils.isEmpty(mProducts.get(mPosition).discountPrice)) {
            mDiscountLayout.setVisibility(View.GONE);
        } else {
            mDiscountLayout.setVisibility(View.VISIBLE);
            mDiscountPrice.setText(mProducts.get(mPosition).discountPrice);
            mDiscountName.setText(mProducts.get(mPosition).discountName);
        }
        mValidDesc.setText(mProducts.get(mPosition).validDesc);
        mPayPrice.setText(mProducts.get(mPosition).payPrice);
    }

    /**
     * Fills the views from the price entry at mPosition, but validDesc always comes from the first
     * product. It then enables minus and plus only where a step in that direction exists: with
     * three entries, position 0 disables minus and position 2 disables plus, and a single entry
     * disables both.
     */
    private void reflashDayBuyNum() {
        mBuyNum.setText(mPriceList.get(mPosition).buyNum);
        mUnitPrice.setText(mPriceList.get(mPosition).unitPrice);
        if (TextUtils.isEmpty(mPriceList.get(mPosition).discountPrice)) {
            mDiscountLayout.setVisibility(View.GONE);
        } else {
            mDiscountLayout.setVisibility(View.VISIBLE);
            mDiscountPrice.setText(mPriceList.get(mPosition).discountPrice);
            mDiscountName.setText(mPriceList.get(mPosition).discountName);
        }
        mValidDesc.setText(mProducts.get(0).validDesc);
        mPayPrice.setText(mPriceList.get(mPosition).payPrice);

        if (mPosition == 0) {
            mDeleteDay.setEnabled(false);
        } else {
            mDeleteDay.setEnabled(true);
        }
        mDeleteDay.setBackgroundResource(R.drawable.icon_delete_selector);
        if (mPosition == mPriceList.size() - 1) {
            mAddDay.setEnabled(false);
        } else {
            mAddDay.setEnabled(true);
        }
        mAddDay.setBackgroundResource(R.drawable.icon_add_selector);
    }
}
