/*
 * Renders one XFAccountSubInfo as a card with a header and a collapsible content area. The content
 * area holds a warning row, a rotating notice flipper, the ID, flow and money figures, and an
 * action button. bindSubInfo must run before updateFlowInfo, updateActionButton or either popup,
 * because all of them read subInfo. Expand and collapse animate the content height through one
 * ValueAnimator update listener and one lifecycle listener; the lifecycle listener decides the
 * final state from the height reached. Each collapse records the height that a later expand
 * animates back to. Clicks on tagged child views forward the tag to SubInfoActionListener, and the
 * tools popups launch the chosen safe-tools entry through XFDiversionHelper.
 */
package com.miui.flow.account;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.SuperscriptSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.flow.app.widget.XFAdapter;
import com.miui.flow.main.SubInfoActionListener;
import com.miui.flow.util.XFDiversionHelper;
import com.miui.mimobile.utils.SlotNames;
import com.miui.virtualsim.R;
import com.miui.virtualsim.utils.NetworkUtils2;

import java.util.ArrayList;
import java.util.List;

import static com.miui.flow.main.InterfacesKt.ACTION_CHARGE;
import static com.miui.flow.main.InterfacesKt.ACTION_ENABLE;
import static com.miui.flow.main.InterfacesKt.ACTION_TOOLS;
import static com.miui.flow.main.InterfacesKt.ACTION_VERITY;

import miuix.popupwidget.widget.ListPopupWindow;

public class XFSubInfoView extends CardView implements View.OnClickListener{

    /**
     * This field is static, so it is shared by every card. It is captured from the first collapse
     * of any card that has been laid out, and it serves as the fallback expand target and the
     * fallback threshold in onAnimationEnd.
     */
    private static int expandedHeight;

    /**
     * Null until bindSubInfo runs. The update methods, the notice runnable and the popups
     * dereference it without a check.
     */
    private XFAccountSubInfo subInfo;
    private SubInfoActionListener actionClickListener;
    private RelativeLayout contentLayout;
    /**
     * True from onAnimationStart to onAnimationEnd. Animated expand and collapse calls return
     * early while it is set, so a second tap during an animation is dropped.
     */
    private boolean animating;
    /**
     * Per-card content height recorded at each collapse. Expand animates up to it, falling back to
     * the shared expandedHeight while it is still 0.
     */
    private int savedContentHeight;

    private TextView productView;
    private TextView operatorView;
    private TextView noticeView;
    private TextView noticePrepareView;
    private TextView subMmIdView;
    private TextView flowView;
    private Button actionButton;
    private ImageView arrowView;
    private ViewFlipper noticeFlipper;
    private RelativeLayout warnLayout;
    private TextView warnView;
    private TextView warnActionView;
    private TextView balanceView;
    private TextView todayBalanceView;
    private TextView monthFlowView;
    private RelativeLayout monthFlowLayout;
    private View monthLineView;

    /**
     * Index into the notice list of the text currently displayed; -1 when the list is null or
     * empty.
     */
    private int noticeIndex;
    private PopViewAdapter popAdapter;

    /**
     * Advances the index cyclically: with three notices, index 2 becomes 3, which is at least the
     * size, so it wraps to 0. It writes the next notice into the hidden view, flips, then swaps
     * the two references so noticeView names the shown view again. It reposts itself every 5000 ms
     * until removeCallbacks stops it.
     */
    private final Runnable noticeRunnable = new Runnable() {
        @Override
        public void run() {
            noticeIndex ++;
            if (noticeIndex >= subInfo.getNoticeList().size()) {
                noticeIndex = 0;
            }
            noticePrepareView.setText(subInfo.getNoticeList().get(noticeIndex));
            noticeFlipper.showNext();
            TextView temp = noticeView;
            noticeView = noticePrepareView;
            noticePrepareView = temp;
            postDelayed(this, 5000L);
        }
    };

    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            animating = true;
            // An expand starts with the content GONE; forcing its height to 0 before making it
            // visible keeps it from drawing at full height for one frame before the first animated
            // value arrives.
            if (contentLayout.getVisibility() == GONE) {
                // expand
                setContentHeight(0);
                contentLayout.setVisibility(VISIBLE);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            animating = false;
            // The direction is taken from the final height, not from the animator. For example,
            // with a saved height of 400 a collapse ends at 0, which is below 200, so the content
            // is hidden. If both heights are still 0, nothing is below 0 and the content stays
            // expanded.
            int targetHeight = savedContentHeight == 0 ? expandedHeight : savedContentHeight;
            if (contentLayout.getHeight() < targetHeight / 2) {
                // do collapse
                setContentHeight(LayoutParams.WRAP_CONTENT);
                contentLayout.setVisibility(GONE);
                arrowView.setImageResource(R.drawable.xf_arrow_down);
            } else {
                // do expand
                setContentHeight(LayoutParams.WRAP_CONTENT);
                contentLayout.setVisibility(VISIBLE);
                arrowView.setImageResource(R.drawable.xf_subinfo_tools);
                updateActionButton();
                updateFlowInfo();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * Writes each animated int straight into the content's layout height. The cast throws
     * ClassCastException unless the content's parent in xf_view_subinfo gives it LinearLayout
     * params.
     */
    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener = animation -> {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        params.height = (int) animation.getAnimatedValue();
        contentLayout.setLayoutParams(params);
    };

    /**
     * Every constructor inflates the layout and resolves the child views, so all view fields are
     * non-null once construction finishes.
     */
    public XFSubInfoView(Context context) {
        super(context);
        initViews();
    }

    public XFSubInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public XFSubInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public XFAccountSubInfo getSubInfo() {
        return subInfo;
    }

    public void setOnActionClickListener(SubInfoActionListener onClickListener) {
        this.actionClickListener = onClickListener;
    }

    private void setContentHeight(int height) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        params.height = height;
        contentLayout.setLayoutParams(params);
    }

    public boolean isContentVisible() {
        return contentLayout.getVisibility() != GONE;
    }

    /**
     * Does nothing when the content is already visible. The non-animated branch only shows the
     * content and swaps the icon; it does not refresh the button or the flow, which bindSubInfo
     * has already done before calling it.
     */
    public void expand(boolean animation) {
        if (!isContentVisible()) {
            if (animation) {
                // do expand
                if (animating) {
                    return;
                }
                // A card last collapsed at 400 px animates 0→400. A card never collapsed uses
                // expandedHeight, and if no card has collapsed yet that is 0. The zero-length run
                // still ends expanded, because 0 is not below 0/2.
                ValueAnimator animator = ValueAnimator.ofInt(0, savedContentHeight == 0 ? expandedHeight : savedContentHeight);
                animator.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
                animator.addUpdateListener(animatorUpdateListener);
                animator.addListener(animatorListener);
                animator.start();
            } else {
                contentLayout.setVisibility(VISIBLE);
                arrowView.setImageResource(R.drawable.xf_subinfo_tools);
            }
        }
    }

    /**
     * The height is captured before hiding, since a GONE view cannot be measured. getHeight is 0
     * before the first layout pass, so a bindSubInfo(…, false) on a fresh card records 0.
     */
    public void collapse(boolean animation) {
        if (isContentVisible()) {
            if (expandedHeight == 0) {
                expandedHeight = contentLayout.getHeight();
            }
            savedContentHeight = contentLayout.getHeight();
            if (animation) {
                // do collapse
                if (animating) {
                    return;
                }
                ValueAnimator animator = ValueAnimator.ofInt(savedContentHeight, 0);
                animator.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
                animator.addUpdateListener(animatorUpdateListener);
                animator.addListener(animatorListener);
                animator.start();
            } else {
                contentLayout.setVisibility(GONE);
                arrowView.setImageResource(R.drawable.xf_arrow_down);
            }
        }
    }

    /**
     * Each clickable view gets an Integer action tag that onClick reads back: TOOLS on the arrow,
     * VERITY on the warning action, ENABLE on the main button and CHARGE on the charge row.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.xf_view_subinfo, this);

        RelativeLayout headLayout = findViewById(R.id.rlHead);
        productView = headLayout.findViewById(R.id.tvProduct);
        operatorView = headLayout.findViewById(R.id.tvOperator);
        arrowView = headLayout.findViewById(R.id.ivArrow);
        arrowView.setTag(ACTION_TOOLS);
        arrowView.setOnClickListener(this);

        contentLayout = findViewById(R.id.rlContent);
        warnLayout = contentLayout.findViewById(R.id.rlWarn);
        warnView = contentLayout.findViewById(R.id.tvWarn);
        warnActionView = contentLayout.findViewById(R.id.btnActionWarn);
        warnActionView.setTag(ACTION_VERITY);
        warnActionView.setOnClickListener(this);
        noticeFlipper = contentLayout.findViewById(R.id.vfNotice);
        noticeView = noticeFlipper.findViewById(R.id.tvNotice);
        noticePrepareView = noticeFlipper.findViewById(R.id.tvNoticePrepare);
        subMmIdView = contentLayout.findViewById(R.id.tvSubMmId);
        flowView = contentLayout.findViewById(R.id.tvFlow);
        actionButton = contentLayout.findViewById(R.id.btnAction);
        actionButton.setTag(ACTION_ENABLE);
        actionButton.setOnClickListener(this);
        todayBalanceView = contentLayout.findViewById(R.id.tvTodayBalance);
        monthLineView = contentLayout.findViewById(R.id.vMonthLine);
        monthFlowLayout = contentLayout.findViewById(R.id.rlMonthFlow);
        monthFlowView = contentLayout.findViewById(R.id.tvMonthFlow);
        balanceView = contentLayout.findViewById(R.id.tvBalance);

        LinearLayout chargeLayout = contentLayout.findViewById(R.id.llCharge);
        chargeLayout.setTag(ACTION_CHARGE);
        chargeLayout.setOnClickListener(this);
        TextView chargeView = chargeLayout.findViewById(R.id.tvCharge);
    }

    /**
     * The warning row prefers the verify message, then the avl message, and is hidden when both
     * are empty. Rebinding resets the notice rotation and refreshes every figure, then applies the
     * requested expanded state without animation.
     */
    public void bindSubInfo(XFAccountSubInfo subInfo, boolean expand) {
        this.subInfo = subInfo;
        productView.setText(subInfo.getProductInfo().getProductName());
        operatorView.setText(subInfo.getProductInfo().getOperator());
        if (! TextUtils.isEmpty(subInfo.getVerifyMsg())) {
            warnLayout.setVisibility(VISIBLE);
            // With a verify entry, the text is start-aligned with an icon and an action whose
            // label depends on hasVerified. Without one, the text is centered and the action is
            // hidden.
            if (subInfo.isShowVerifyEntry()) {
                Drawable drawable = getResources().getDrawable(R.drawable.xf_subinfo_verify);
                // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds
                // are set to the intrinsic size first.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                warnView.setCompoundDrawables(drawable, null, null, null);
                warnView.setText(subInfo.getVerifyMsg());
                warnView.setGravity(Gravity.START);
                warnActionView.setVisibility(VISIBLE);
                if (subInfo.hasVerified()) {
                    warnActionView.setText("重新认证");
                } else {
                    warnActionView.setText(R.string.xf_verify_title);
                }
            } else {
                warnView.setCompoundDrawables(null, null, null, null);
                warnView.setText(subInfo.getVerifyMsg());
                warnView.setGravity(Gravity.CENTER_HORIZONTAL);
                warnActionView.setVisibility(GONE);
            }
        } else if (!TextUtils.isEmpty(subInfo.getAvlMsg())) {
            warnLayout.setVisibility(VISIBLE);
            warnView.setCompoundDrawables(null, null, null, null);
            warnView.setText(subInfo.getAvlMsg());
            warnView.setGravity(Gravity.CENTER_HORIZONTAL);
            warnActionView.setVisibility(GONE);
        } else {
            warnLayout.setVisibility(GONE);
        }
        // Cancels the rotation posted by any previous bind, so rebinding the same card never
        // leaves two runnables flipping it.
        removeCallbacks(noticeRunnable);
        if (subInfo.getNoticeList() == null || subInfo.getNoticeList().size() < 1) {
            noticeIndex = -1;
            noticeFlipper.setVisibility(GONE);
        } else {
            noticeFlipper.setVisibility(VISIBLE);
            noticeIndex = 0;
            if (subInfo.getNoticeList().size() > 1) {
                noticeFlipper.setVisibility(VISIBLE);
                // After earlier flips, the flipper may be showing either TextView, so the first
                // notice is written into whichever one is current.
                TextView current = (TextView) noticeFlipper.getCurrentView();
                current.setText(subInfo.getNoticeList().get(noticeIndex));
                if (current.getId() == noticePrepareView.getId()) {
                    noticePrepareView = noticeView;
                }
                // Rotation only runs when there are at least two notices; the first flip happens 5
                // s after binding.
                postDelayed(noticeRunnable, 5000L);
            } else {
                TextView current = (TextView) noticeFlipper.getCurrentView();
                current.setText(subInfo.getNoticeList().get(noticeIndex));
            }
        }
        subMmIdView.setText("ID：" + subInfo.getSubMmId());
        // The lambda captures the subInfo passed to this bind, so a long press copies the ID that
        // was on screen when the card was bound.
        subMmIdView.setOnLongClickListener(v -> this.copySubMmId(subInfo, v));
        updateFlowInfo();
        updateActionButton();
        String unit = getResources().getString(R.string.xf_money_unit);
        int unitLength = unit.length();
        // Amounts arrive in hundredths: 1250 becomes 12.5f, formatMoney gives "12.5", and the unit
        // is appended. The number takes the txt_70 color and the unit suffix is set to 11 sp.
        String temp = formatMoney(subInfo.getTodayFee() / 100.0f) + unit;
        SpannableString ss = new SpannableString(temp);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.xf_txt_70)), 0, ss.length() - unitLength,
                SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(11, true), ss.length() - unitLength,
                ss.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        todayBalanceView.setText(ss);
        temp = formatMoney(subInfo.getBalance() / 100.0f) + unit;
        ss = new SpannableString(temp);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.xf_txt_70)), 0, ss.length() - unitLength,
                SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(11, true), ss.length() - unitLength,
                ss.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        balanceView.setText(ss);
        if (expand) {
            expand(false);
        } else {
            collapse(false);
        }
    }

    /**
     * The clip is created with a null label. Returning true consumes the long press, so no click
     * follows it.
     */
    private boolean copySubMmId(XFAccountSubInfo subInfo, View v) {
        ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(
                Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText(null, subInfo.getSubMmId()));
        Toast.makeText(getContext(), "复制ID成功", Toast.LENGTH_LONG).show();
        return true;
    }

    public void updateFlowInfo() {
        // Shows the larger of the client and today flows, without a GB step. The last two
        // characters are styled as the unit, which holds because formatFlow only ever returns "KB"
        // or "MB".
        float clientFlow = Math.max(subInfo.getClientFlow(), subInfo.getTodayFlow());
        Pair<String, String> pair = formatFlow(clientFlow);
        String value = pair.first + pair.second;
        SpannableString ss = new SpannableString(value);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.xf_txt)), ss.length() - 2, ss.length(),
                SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        ss.setSpan(new SuperscriptSpan(), ss.length() - 2, ss.length(),
                SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(12, true), ss.length() - 2,
                ss.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        flowView.setText(ss);
        long monthFlow = subInfo.getMonthFlow();
        // The month row appears only when the subscription cannot be enabled and monthFlow is
        // non-negative. It shows month flow plus the value above, and may use GB.
        if (!subInfo.canEnable() && monthFlow >= 0) {
            monthFlowLayout.setVisibility(VISIBLE);
            monthLineView.setVisibility(VISIBLE);
            pair = formatFlowWithUnit(monthFlow + clientFlow, true);
            value = pair.first + pair.second;
            ss = new SpannableString(value);
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.xf_txt_70)), 0,
                    ss.length() - pair.second.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
            ss.setSpan(new AbsoluteSizeSpan(11, true), ss.length() - pair.second.length(),
                    ss.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
            monthFlowView.setText(ss);
        } else {
            monthFlowLayout.setVisibility(GONE);
            monthLineView.setVisibility(GONE);
        }
    }

    public void updateActionButton() {
        // The SIM status checks take priority over getStatus. Activating and halted-unauthorised
        // both disable the button, but with different labels.
        if (subInfo.getSimStatus() == XFAccountSubInfo.SIM_STATUS_ACTIVATING) {
            actionButton.setBackgroundResource(R.drawable.xf_action_accent_solid_selector);
            actionButton.setTextColor(Color.WHITE);
            actionButton.setEnabled(false);
            actionButton.setText(R.string.xf_subinfo_activating);
        } else if (subInfo.getSimStatus() == XFAccountSubInfo.SIM_STATUS_ENABLED) {
            actionButton.setBackgroundResource(R.drawable.xf_action_accent_stroke_selector);
            actionButton.setTextColor(getResources().getColor(R.color.xf_accent));
            actionButton.setEnabled(true);
            // Chooses among three labels: the first when virtual SIM data is active or enabled,
            // the second when the virtual SIM is switchable, and the third otherwise.
            if (SlotNames.isVirtualSimDataActive() || NetworkUtils2.isVirtualSimDataEnabled(getContext())) {
                actionButton.setText(R.string.xf_subinfo_siwtch_mobile);
            } else if (SlotNames.isVirtualSimSwitchable()) {
                actionButton.setText(R.string.xf_subinfo_switch_misim);
            } else {
                actionButton.setText(R.string.xf_action_disable);
            }
        } else if (subInfo.getStatus() == XFAccountSubInfo.STATUS_HALT_UNAUTH) {
            actionButton.setBackgroundResource(R.drawable.xf_action_accent_solid_selector);
            actionButton.setTextColor(Color.WHITE);
            actionButton.setEnabled(false);
            actionButton.setText(R.string.xf_action_enable);
        } else {
            actionButton.setBackgroundResource(R.drawable.xf_action_accent_solid_selector);
            actionButton.setTextColor(Color.WHITE);
            actionButton.setEnabled(true);
            actionButton.setText(R.string.xf_action_enable);
        }
    }

    private Pair<String, String> formatFlow(float flow) {
        return formatFlowWithUnit(flow, false);
    }
    /**
     * The input is in KB. For 512, "512.00" trims to "512" KB. For 1536, dividing by 1024 gives
     * "1.50", which trims to "1.5" MB. With the GB flag, 2097152 gives "2" GB. Without the flag,
     * values of 1 GB or more stay in MB.
     */
    private Pair<String, String> formatFlowWithUnit(float flow, boolean canShownWithGB) {
        String unit = "KB", result;
        long factor = 1024 * 1024;
        if (canShownWithGB && flow >= factor) {
            result = String.format("%.2f", flow / factor);
            unit = "GB";
        } else if (flow >= 1024) {
            factor = factor / 1024;
            result = String.format("%.2f", flow / factor);
            unit = "MB";
        } else {
            factor = 1;
            result = String.format("%.2f", flow / factor);
        }
        if (result.endsWith(".00")) {
            return new Pair<>(String.format("%.0f", flow / factor), unit);
        }
        if (result.contains(".") && result.endsWith("0")) {
            return new Pair<>(String.format("%.1f", flow / factor), unit);
        }
        return new Pair<>(result, unit);
    }

    /**
     * Trims trailing zeros the same way: 3.00 gives "3", 3.50 gives "3.5" and 3.25 stays "3.25".
     */
    private String formatMoney(float money) {
        String result = String.format("%.2f", money);
        if (result.endsWith(".00")) {
            return String.format("%.0f", money);
        }
        if (result.contains(".") && result.endsWith("0")) {
            return String.format("%.1f", money);
        }
        return result;
    }

    /**
     * The list positions come from getToolStringList, which walks getSafeTools in order, so a
     * clicked position indexes getSafeTools directly. setModal(true) lets a tap outside dismiss
     * the popup.
     */
    public void showToolsPopup(Activity activity) {
        ListPopupWindow listPopupWindow = new ListPopupWindow(activity);
        listPopupWindow.setAdapter(
                new ArrayAdapter(activity.getApplicationContext(), R.layout.xf_item_popup, getToolStringList()));
        listPopupWindow.setAnchorView(arrowView);
        // 设置弹窗宽度
        listPopupWindow.setContentWidth(350);
        // 点击外部收起弹窗
        listPopupWindow.setModal(true);
        listPopupWindow.setBackgroundDrawable(activity.getDrawable(android.R.color.transparent));

        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                XFDiversionHelper helper = new XFDiversionHelper();
                helper.startDiversion(activity, subInfo.getSafeTools().get(position));
                listPopupWindow.dismiss();
            }
        });

        // 弹窗展示
        listPopupWindow.show();
    }

    /**
     * Builds the list from a copy of getSafeTools, shows it under the arrow and then dims the
     * window. Dismissal, whether from an item, the mask or the system, runs dismissPopup, which
     * undoes the dimming.
     */
    public void showDiversionPopup(Activity activity) {
        View popView = LayoutInflater.from(getContext()).inflate(R.layout.xf_popup_subinfo, new FrameLayout(getContext()));
        PopupWindow popWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RecyclerView recyclerView = popView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        popAdapter = new PopViewAdapter();
        popAdapter.setDatas(new ArrayList<>(subInfo.getSafeTools()));
        popAdapter.setOnItemClickListener((holder, position) -> this.onDiversionItemClick(activity, popWindow, holder, position));
        recyclerView.setAdapter(popAdapter);
        popWindow.setOutsideTouchable(false);
        popWindow.setOnDismissListener(() -> this.dismissPopup(activity, popWindow));

        int margin = (int) getResources().getDimension(R.dimen.xf_main_margin);
        // In RTL the popup is shifted toward the start by the margin plus the arrow width. In LTR
        // the margin goes on the list's end side instead.
        if (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            popWindow.showAsDropDown(arrowView, - margin - arrowView.getWidth(), 0);
        } else {
            ((MarginLayoutParams)recyclerView.getLayoutParams()).setMarginEnd(margin);
            popWindow.showAsDropDown(arrowView, 0, 0);
        }
        setWindowDimmed(activity.getWindow(), true, popWindow);
    }

    private void onDiversionItemClick(Activity activity, PopupWindow popupWindow, PopViewHolder holder, int position) {
        // Maps the adapter position through getDataIndex before getData, just as bindItem does, so
        // the launched entry matches the row's label.
        XFDiversionHelper.Diversion diversion = (XFDiversionHelper.Diversion) popAdapter.getData(popAdapter.getDataIndex(position));
        XFDiversionHelper helper = new XFDiversionHelper();
        helper.startDiversion(activity, diversion);
        popupWindow.dismiss();

    }

    private void dismissPopup(Activity activity, PopupWindow popupWindow) {
        setWindowDimmed(activity.getWindow(), false, popupWindow);
    }

    List<String> getToolStringList() {
        List<String> stringList = new ArrayList<>();
        for (int i = 0; i < subInfo.getSafeTools().size(); i++) {
            stringList.add(subInfo.getSafeTools().get(i).getTitle());
        }
        return stringList;
    }

    /**
     * Every view routed here must carry an Integer tag; initViews sets one on each. Clicks are
     * ignored until a listener is set.
     */
    @Override
    public void onClick(View v) {
        if(this.actionClickListener != null) {
            int clickType = (int) v.getTag();
            actionClickListener.onActionClick(subInfo, clickType);
        }
    }

    /**
     * Dimming adds a full-window mask as the decor view's last child, which dismisses the popup
     * when tapped, and sets the window alpha to 0.7. Undimming removes whatever child is last, so
     * it relies on the mask still being last, and restores alpha to 1.0.
     */
    private void setWindowDimmed(final Window window, boolean dimmed, final PopupWindow popupWindow) {
        if (dimmed) {
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            View maskView = new View(getContext());
            int childCount = decorView.getChildCount();
            decorView.addView(maskView, childCount,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            maskView.setOnClickListener(v -> { popupWindow.dismiss(); });
            WindowManager.LayoutParams params = window.getAttributes();
            params.alpha = 0.7f;
            window.setAttributes(params);
        } else {
            ViewGroup viewGroup = (ViewGroup) window.getDecorView();
            int childCount = viewGroup.getChildCount();
            viewGroup.removeViewAt(childCount - 1);

            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.alpha = 1.0f;
            window.setAttributes(layoutParams);
        }
    }

    private static class PopViewHolder extends XFAdapter.ViewHolder {

        public PopViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Rows are bound by casting the inflated xf_item_popup root to TextView and setting the
     * entry's title as its text.
     */
    private static class PopViewAdapter extends XFAdapter<Object, PopViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull PopViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @NonNull
        @Override
        public PopViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.xf_item_popup, parent, false);
            return new PopViewHolder(view);
        }

        public void bindItem(PopViewHolder holder, int position) {
            XFDiversionHelper.Diversion diversion = (XFDiversionHelper.Diversion) getData(getDataIndex(position));
            ((TextView) holder.itemView).setText(diversion.getTitle());
        }
    }
}
