/*
 * Shows the details of one traffic package area: the first entry of the shared
 * TrafficPackageNewList is taken when the view is inflated. Its banners, texts, product groups,
 * help link, questions, evaluation and bottom banner are then bound to views found once in
 * findViews. Tapping a product group or its booking button opens a TrafficPurchaseDialog, and a
 * superProductName argument can open that dialog directly. Verification status comes from
 * VerifyMgr; a refreshed result goes through the static MyHandler back to showVerifyInfo, which
 * shows or hides the verify row. setEvaluateInfo must run before inflation for the evaluation part
 * to be filled then.
 */
package com.miui.virtualsim.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.miui.common.folme.FolmeHelper;
import com.miui.common.utils.ToastUtils;
import com.miui.virtualsim.R;
import com.miui.virtualsim.account.VirtualSimAccountManager;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.control.NetworkRequestMgr;
import com.miui.virtualsim.model.ActivityURI;
import com.miui.virtualsim.model.EvaluateInfo;
import com.miui.virtualsim.model.ProductGroupInfo;
import com.miui.virtualsim.model.QuestionAnswerList;
import com.miui.virtualsim.model.QuestionInfo;
import com.miui.virtualsim.model.TrafficPackageInfo2;
import com.miui.virtualsim.model.TrafficPackageNewList;
import com.miui.virtualsim.utils.CommonUtil;
import com.miui.virtualsim.utils.InternationalManager;
import com.miui.virtualsim.utils.VirtualSimConstants;
import com.miui.virtualsim.verify.VerifyMgr;
import com.miui.virtualsim.view.ClipLayout;
import com.miui.virtualsim.view.ProductGroupItem;
import com.miui.virtualsim.view.QuestionItemView;
import com.miui.virtualsim.view.RecyclableImageView;
import com.miui.virtualsim.view.TrafficPurchaseDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

import miuix.core.widget.NestedScrollView;
import miuix.springback.view.SpringBackLayout;

public class TrafficPackageFragment extends Fragment {
    /**
     * Message code that MyHandler reacts to; updateVerifyInfo sends it when a verify status
     * refresh reports back.
     */
    private static final int UPDATA_VERIFY = 1;
    /**
     * Static and replaced each time a view is inflated, so it targets the most recently inflated
     * fragment.
     */
    static Handler myHandler;
    private Button btnVerify;
    /**
     * Pixel size of the active_product_marge_top dimension, read in findViews; public and not used
     * elsewhere in this class.
     */
    public int headH;
    private TextView mAreaDescription;
    private TextView mAreaName;
    private RecyclableImageView mBannerImg;
    private TextView mBannerText;
    private ImageView mBgCardImageView;
    LinearLayout mBottomContainer;
    private TextView mBottomTip;
    ImageView mBottomView;
    ClipLayout mClipLayout;
    View mDividerAboveBottom;
    private EvaluateInfo mEvaluateInfo;
    private TextView mEvaluateNum;
    private TextView mEvaluateOne;
    private RelativeLayout mEvaluatePart;
    private RelativeLayout mMore;
    private TextView mOnlineHelp;
    private ArrayList<QuestionInfo> mQuestionInfos;
    private LinearLayout mQuestions;
    private LinearLayout mQuestionsPart;
    View mRootView;
    public NestedScrollView mScollView;
    private SpringBackLayout mSpringBackLayout;
    private LinearLayout mTrafficGroups;
    /**
     * Package shown by this fragment; the bindings and click handlers all read from it.
     */
    private TrafficPackageInfo2 mTrafficPackageInfo;
    /**
     * Last purchase dialog opened from a product row, kept so showVerifyInfo can refresh its
     * button text and onDestroy can dismiss it.
     */
    private TrafficPurchaseDialog mTrafficPurchaseDialog;
    private TextView msummaryDayDes;
    private RelativeLayout rlVerify;

    /**
     * Delivers the verify result through a weak reference, so a queued message does not keep a
     * destroyed fragment alive; if the fragment has been collected, the message is dropped.
     */
    public static class MyHandler extends Handler {
        private WeakReference<TrafficPackageFragment> fragmentWeakReference;

        public MyHandler(TrafficPackageFragment fragment) {
            this.fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // UPDATA_VERIFY is the only message, sent by updateVerifyInfo.
            if (msg.what == UPDATA_VERIFY) {
                if (this.fragmentWeakReference == null) {
                    return;
                }
                if (this.fragmentWeakReference.get() != null) {
                    this.fragmentWeakReference.get().showVerifyInfo();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState) {
        return onInflateView(inflate, container, savedInstanceState);
    }

    /**
     * Inflates without a parent and binds the first package in the shared list. If that list is
     * empty and an activity is attached, the activity is finished and null is returned, so no view
     * is built. findViews must run first because setViewData and updateVerifyInfo write to the
     * views it finds.
     */
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.traffic_package_info, null);
        findViews(mRootView);
        ArrayList<TrafficPackageInfo2> trafficPackageList = TrafficPackageNewList.getTrafficPackageList();
        if (trafficPackageList.size() > 0) {
            mTrafficPackageInfo = trafficPackageList.get(0);
        } else if (getActivity() != null) {
            getActivity().finish();
            return null;
        }
        TextUtils.isEmpty(mTrafficPackageInfo.getInstructionUrl());
        // Read before setViewData, which uses this list to decide whether the question part is
        // shown.
        mQuestionInfos = QuestionAnswerList.getQuestionList();
        setViewData();
        dealTravelAssitQuest();
        updateVerifyInfo();
        // Points the shared handler at this instance so later verify results reach its
        // showVerifyInfo.
        myHandler = new MyHandler(this);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Posted so the scroll reset runs after the current message finishes, not while the view
        // is still being attached.
        new Handler().post(() -> mScollView.scrollTo(0, 0));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void findViews(View rootView) {
        mBgCardImageView = rootView.findViewById(R.id.bg_card);
        mAreaName = rootView.findViewById(R.id.area_name);
        mAreaDescription = rootView.findViewById(R.id.areaDescription);
        msummaryDayDes = rootView.findViewById(R.id.summaryDayDes);
        RelativeLayout banner = rootView.findViewById(R.id.banner);
        mBannerImg = rootView.findViewById(R.id.banner_img);
        mBannerText = rootView.findViewById(R.id.banner_text);
        mTrafficGroups = rootView.findViewById(R.id.traffic_groups);
        mOnlineHelp = rootView.findViewById(R.id.tv_oline_help);
        mQuestionsPart = rootView.findViewById(R.id.question_part);
        mQuestions = rootView.findViewById(R.id.questions);
        ((LinearLayout) rootView.findViewById(R.id.container)).requestFocus();
        mEvaluatePart = rootView.findViewById(R.id.evaluate_part);
        mEvaluateNum = rootView.findViewById(R.id.evaluate_num);
        mEvaluateOne = rootView.findViewById(R.id.evaluate_one);
        TextView evaluate_more = rootView.findViewById(R.id.evaluate_more);
        mMore = rootView.findViewById(R.id.more);
        mBottomView = rootView.findViewById(R.id.iv_bottom);
        mClipLayout = rootView.findViewById(R.id.clip_layout);
        mBottomContainer = rootView.findViewById(R.id.bottom);
        mBottomTip = rootView.findViewById(R.id.bottom_tip);
        headH = getResources().getDimensionPixelSize(R.dimen.active_product_marge_top);
        mScollView = rootView.findViewById(R.id.scroll);
        rlVerify = rootView.findViewById(R.id.rlVerify);
        btnVerify = rootView.findViewById(R.id.btnVerify);
    }

    /**
     * Binds every section of the package. It is skipped entirely when the activity is missing,
     * finishing or destroyed, because Glide.with rejects a destroyed activity.
     */
    private void setViewData() {
        if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
            String url = mTrafficPackageInfo.getBannerUrl();
            // Target width for the card image is the screen width minus the start margin on both
            // sides. For example, a 1080 px screen with a 40 px margin gives 1080 - 80 = 1000 px.
            int with = (int) (CommonUtil.getScreenWidth(VirtualSimApp.getInstance()) - getResources().getDimension(R.dimen.traffic_package_margin_start) * 2.0F);
            // Decoding to RGB_565 at the card's size and bypassing the memory cache keeps the
            // bitmap small; the height comes from viewpager_height.
            Glide.with(getActivity()).load(url).apply(new RequestOptions().format(DecodeFormat.PREFER_RGB_565)).override(with, (int) getResources().getDimension(R.dimen.viewpager_height)).skipMemoryCache(true).into(mBgCardImageView);
            mAreaName.setText(mTrafficPackageInfo.getAreaName());
            mAreaDescription.setText(mTrafficPackageInfo.getAreaDescription());
            msummaryDayDes.setText(mTrafficPackageInfo.getSummaryDayDes());
            String banner2Url = mTrafficPackageInfo.getMiniBannerUrl();
            // Without a mini banner URL the image is hidden and gets no click handler.
            if (!TextUtils.isEmpty(banner2Url)) {
                Glide.with(getActivity()).load(banner2Url).skipMemoryCache(true).into(mBannerImg);
                String action = mTrafficPackageInfo.getNewMiniBannerAction();
                if (!TextUtils.isEmpty(action)) {
                    mBannerImg.setOnClickListener(v -> CommonUtil.jump(getActivity(), action, "product_img_banner", null));
                }
            } else {
                mBannerImg.setVisibility(View.GONE);
            }
            String activity = mTrafficPackageInfo.getActivityDesc();
            if (TextUtils.isEmpty(activity)) {
                mBannerText.setVisibility(View.GONE);
            } else {
                mBannerText.setVisibility(View.VISIBLE);
                mBannerText.requestFocus();
                mBannerText.setText(activity);
                String newActivityAction = mTrafficPackageInfo.getNewActivityAction();
                if (!TextUtils.isEmpty(newActivityAction)) {
                    // Text banner clicks go through onBannerClick, which also records statistics,
                    // while the image banner calls CommonUtil.jump directly.
                    mBannerText.setOnClickListener(v -> onBannerClick(newActivityAction));
                }
            }
            // Each product group gets its own row. The row and its booking button open the same
            // purchase dialog, and each click builds a new dialog that replaces the one held in
            // mTrafficPurchaseDialog.
            if (!(mTrafficPackageInfo.getProductGroup() == null || mTrafficPackageInfo.getProductGroup().size() <= 0)) {
                for (int i = 0; i < mTrafficPackageInfo.getProductGroup().size(); i++) {
                    ProductGroupInfo info = mTrafficPackageInfo.getProductGroup().get(i);
                    View child = new ProductGroupItem(getActivity(), info).createView();
                    FolmeHelper.applyPressedTintStyle(child);
                    child.setOnClickListener(v -> {
                        mTrafficPurchaseDialog = new TrafficPurchaseDialog(getActivity(), info, mTrafficPackageInfo.getAreaName(), mTrafficPackageInfo.needVerified());
                        mTrafficPurchaseDialog.show();
                    });
                    TextView bookingView = child.findViewById(R.id.booking);
                    bookingView.setOnClickListener(v -> {
                        FolmeHelper.onCapButtonPress(bookingView);
                        mTrafficPurchaseDialog = new TrafficPurchaseDialog(getActivity(), info, mTrafficPackageInfo.getAreaName(), mTrafficPackageInfo.needVerified());
                        mTrafficPurchaseDialog.show();
                    });
                    mTrafficGroups.addView(child);
                }
            }
            // International builds hide the online help entry. Otherwise a tap opens the package's
            // online service URI with a VIEW intent and records a consultation event.
            if (InternationalManager.isInternational()) {
                mOnlineHelp.setVisibility(View.GONE);
            } else {
                mOnlineHelp.setVisibility(View.VISIBLE);
                mOnlineHelp.setOnClickListener(view -> {
                    if (InternationalManager.isInternational()) {
                        ToastUtils.show(getResources().getString(R.string.online_help_email), Toast.LENGTH_LONG);
                    } else {
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(mTrafficPackageInfo.getOnlineService())));
                    }
                    CommonUtil.recordCountEvent(VirtualSimConstants.CATEGORY_CONSULTATION_HELP, VirtualSimConstants.KEY_BUY_CONSULTATION, CommonUtil.buildEnableStatParams());
                });
            }
            if (mQuestionInfos != null && mQuestionInfos.size() != 0) {
                mQuestionsPart.setVisibility(View.VISIBLE);
                updateQuestionPart();
            } else {
                mQuestionsPart.setVisibility(View.GONE);
            }
            // Fills the evaluation part only if setEvaluateInfo was called before this point.
            updateEvaluateInfo();
            if (!TextUtils.isEmpty(mTrafficPackageInfo.getBottomBannerUrl())) {
                Glide.with(getActivity()).load(mTrafficPackageInfo.getBottomBannerUrl()).centerCrop().into(mBottomView);
                // A radius of 14 rounds the corners of the clipped bottom banner.
                mClipLayout.setRadius(14);
                mBottomContainer.setVisibility(View.VISIBLE);
            } else {
                mBottomContainer.setVisibility(View.GONE);
            }
            // The listener is set whether or not the bottom section is shown, and it does nothing
            // when there is no bottom action.
            mBottomView.setOnClickListener(v -> {
                if (!TextUtils.isEmpty(mTrafficPackageInfo.getBottomActionIntent())) {
                    CommonUtil.jump(getActivity(), mTrafficPackageInfo.getBottomActionIntent(), "product_bottom_banner", null);
                }
            });
        }
    }

    /**
     * Without an account the verify row is hidden. With one, a cached verify status is shown at
     * once; otherwise the status is refreshed and the result is posted to myHandler, which calls
     * showVerifyInfo on the thread that created it. The activity and detach checks stop this work
     * for a fragment that is going away.
     */
    void updateVerifyInfo() {
        if (VirtualSimAccountManager.getInstance().hasXiaomiAccount()) {
            if (VerifyMgr.getInstance().getVerifyInfo() == null) {
                VerifyMgr.getInstance().refreshVerifyStatus(result -> {
                    if (!(getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing() || isDetached())) {
                        myHandler.sendEmptyMessage(UPDATA_VERIFY);
                    }
                }, null);
            } else if (!(getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed() || isDetached())) {
                showVerifyInfo();
            }
        } else {
            rlVerify.setVisibility(View.GONE);
        }
    }

    /**
     * The row is hidden when the package needs no verification or VerifyMgr reports none is
     * needed. In that case, an open purchase dialog is told to update its button text; otherwise
     * the row is shown with a working verify button.
     */
    void showVerifyInfo() {
        if (!mTrafficPackageInfo.needVerified() || !VerifyMgr.getInstance().needVerify()) {
            rlVerify.setVisibility(View.GONE);
            if (mTrafficPurchaseDialog != null) {
                mTrafficPurchaseDialog.updateBtnTxt();
            }
        } else {
            rlVerify.setVisibility(View.VISIBLE);
            // Starts the verification screen intent that VerifyMgr builds for this activity.
            btnVerify.setOnClickListener(v -> startActivity(VerifyMgr.getInstance().getTargetIntent(getActivity(), true)));
        }
    }

    /**
     * Parses the banner action; an action that fails to parse, or whose jump returns null, is not
     * passed on or logged. An "internal" target goes through jumpToInternal with the parsed
     * intent, and any other target goes through jumpToExternal. When a result comes back, the
     * action is passed to CommonUtil.jump. A click event with the area, banner id, URL and result
     * is then recorded and reported through NetworkRequestMgr.
     */
    void onBannerClick(String activity) {
        String result;
        if (!TextUtils.isEmpty(activity)) {
            ActivityURI uri = ActivityURI.parse(activity);
            if (uri != null) {
                if ("internal".equals(uri.getTarget())) {
                    result = CommonUtil.jumpToInternal(getActivity(), uri.getIntent(), null, null);
                } else {
                    result = CommonUtil.jumpToExternal(getActivity(), uri);
                }
                if (result != null) {
                    CommonUtil.jump(getActivity(), activity, "product_text_banner", null);
                    Map params = CommonUtil.buildEnableStatParams();
                    params.put(VirtualSimConstants.PARAM_AREA_NAME, mTrafficPackageInfo.getAreaName());
                    params.put(VirtualSimConstants.PARAM_BANNER_ID, "product_text_banner");
                    params.put(VirtualSimConstants.PARAM_ACTIVITY_URL, activity);
                    params.put(VirtualSimConstants.PARAM_CLICK_BANNER_RESULT, result);
                    CommonUtil.recordCountEvent(VirtualSimConstants.CONFIGKEY_BANNER, VirtualSimConstants.KEY_PRODUCT_DETAIL_BANNER, params);
                    NetworkRequestMgr.getInstance().reportActivityClick(uri, result, "product_text_banner");
                }
            }
        }
    }

    /**
     * Adds one view per non-null question in list order. The divider is hidden on the item at the
     * last index, so the list ends without a trailing line.
     */
    void updateQuestionPart() {
        for (int i = 0; i < mQuestionInfos.size(); i++) {
            QuestionInfo info = mQuestionInfos.get(i);
            if (info != null) {
                View child = new QuestionItemView(getActivity(), info).createView();
                if (i == mQuestionInfos.size() - 1) {
                    child.findViewById(R.id.divider).setVisibility(View.GONE);
                }
                mQuestions.addView(child);
            }
        }
    }

    /**
     * Only stores the info; it appears on screen when updateEvaluateInfo runs, which setViewData
     * does during inflation.
     */
    public void setEvaluateInfo(EvaluateInfo info) {
        mEvaluateInfo = info;
    }

    /**
     * Shows the evaluation count and one sample text. The more row opens the evaluation page at
     * BASE_URL plus the info's relative URL. With no info, the part keeps its layout visibility.
     */
    public void updateEvaluateInfo() {
        if (mEvaluateInfo != null) {
            mEvaluatePart.setVisibility(View.VISIBLE);
            mEvaluateNum.setText(getString(R.string.evaluate_num_text, mEvaluateInfo.getSize()));
            mEvaluateOne.setText(mEvaluateInfo.getValue());
            mMore.setOnClickListener(v -> {
                if (getActivity() != null) {
                    CommonUtil.jumpToInternal(getActivity(), VirtualSimConstants.BASE_URL + mEvaluateInfo.getUrl(), null, null);
                }
            });
        }
    }

    /**
     * Reveals the tip at the bottom of the page; nothing in this class calls it.
     */
    public void showBottomLine() {
        mBottomTip.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the purchase dialog for the first product group whose super product name matches the
     * superProductName argument, then stops searching. The fragment needs arguments set. This
     * dialog is not stored in mTrafficPurchaseDialog, so onDestroy and showVerifyInfo do not reach
     * it.
     */
    void dealTravelAssitQuest() {
        String productName = getArguments().getString("superProductName");
        if (!TextUtils.isEmpty(productName) && mTrafficPackageInfo.getProductGroup() != null) {
            for (int i = 0; i < mTrafficPackageInfo.getProductGroup().size(); i++) {
                if (productName.equals(mTrafficPackageInfo.getProductGroup().get(i).getSuperProductName())) {
                    new TrafficPurchaseDialog(getActivity(), mTrafficPackageInfo.getProductGroup().get(i), mTrafficPackageInfo.getAreaName(), mTrafficPackageInfo.needVerified()).show();
                    return;
                }
            }
        }
    }

    /**
     * Dismisses the last purchase dialog opened from a product row so it does not outlive the
     * fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTrafficPurchaseDialog != null) {
            mTrafficPurchaseDialog.dismiss();
        }
    }
}
