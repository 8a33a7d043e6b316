/*
 * A bottom-anchored dialog that shows progress while a virtual SIM is started or stopped. The
 * constructor inflates the layout and picks the first message from type and isStart. Each start or
 * close method builds a 2-second ValueAnimator that fades a caller-supplied ImageView and stores
 * it in the shared valueAnimator field. Looping listeners read the static
 * VirtualSimConstants.sOperatorStatus on every frame to decide whether the fade keeps repeating.
 * The mTip fields carry the rotating-message state for startAnimCardImgBuilding, and dismiss
 * cancels whichever animator the field holds at that moment.
 */
package com.miui.virtualsim.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.provider.MiuiSettings;
import com.miui.mimobile.utils.MmShortcutUtils;
import com.miui.virtualsim.R;
import com.miui.virtualsim.ui.UpgradeController;
import com.miui.virtualsim.utils.VirtualSimConstants;

import java.util.ArrayList;
import java.util.List;

import miuix.appcompat.app.AlertDialog;

public class AnimDialog extends AlertDialog {
    /**
     * These views are looked up by id in init from the inflated dialog_vsim_anim layout.
     */
    ImageView img, imgleft, imgright, imgbgleft, imgbgright, imgbg;
    RelativeLayout feedback1, feedback2;
    FrameLayout singlefl, dualfl;
    /**
     * dismiss casts this to Activity, so callers must pass an Activity context or dismiss throws
     * ClassCastException.
     */
    Context context;
    /**
     * Chooses the fade direction, the messages and which operator status keeps the animation
     * looping.
     */
    boolean isStart;
    TextView infotv;
    /**
     * The value "misim" selects the mm_ message strings, and any other value, null included, uses
     * the default ones.
     */
    String type;

    /**
     * Each start or close method overwrites this with its new animator. dismiss cancels only the
     * one held at that time.
     */
    public ValueAnimator valueAnimator;

    public AnimDialog(Context context, boolean isStart, String type) {
        super(context);
        this.context = context;
        this.isStart = isStart;
        this.type = type;
        // The capacity of 2 matches the two messages that startAnimCardImgBuilding puts in this
        // list.
        mTipInfos = new ArrayList<>(2);
        init();
    }

    void init() {
        // Anchors the dialog window to the bottom of the screen.
        getWindow().setGravity(Gravity.BOTTOM);
        View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_vsim_anim, null);
        this.setView(view);
        imgbg = view.findViewById(R.id.card_img_bg);
        img = view.findViewById(R.id.card_img);
        imgbgleft = view.findViewById(R.id.card_img_left_bg);
        imgbgright = view.findViewById(R.id.card_img_right_bg);
        imgleft = view.findViewById(R.id.card_img_left);
        imgright = view.findViewById(R.id.card_img_right);
        singlefl = view.findViewById(R.id.single_rl);
        dualfl = view.findViewById(R.id.double_rl);
        feedback1 = view.findViewById(R.id.card_feedback1);
        feedback2 = view.findViewById(R.id.card_feedback2);
        infotv = view.findViewById(R.id.info_tv);
        // The constant is compared first, so a null type takes the else branch without a
        // NullPointerException.
        if ("misim".equals(type)) {
            infotv.setText(isStart ? context.getString(R.string.mm_dialog_info_starting) : context.getString(R.string.mm_dialog_info_closeing));
        } else {
            infotv.setText(isStart ? context.getString(R.string.dialog_info_starting) : context.getString(R.string.dialog_info_closeing));
        }
    }

    protected void process() {
        // The dialog can then no longer be cancelled with the back key or by touching outside it.
        setCancelable(false);

    }

    @Override
    public void dismiss() {
        Activity activity = (Activity) context;
        // The dialog is dismissed only while the host Activity is alive and the dialog is showing.
        // Any IllegalArgumentException from dismiss is swallowed.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed() && isShowing()) {
            try {
                super.dismiss();
            } catch (IllegalArgumentException ignore) {
                // ignored
            }
        }

        // The animator is cancelled even when the dialog was not dismissed. It is then nulled so a
        // second dismiss skips it.
        if (valueAnimator != null) {
            valueAnimator.cancel();
            valueAnimator = null;
        }
    }

    @Override
    public void show() {
        super.show();
    }


    final int mTipDuration = 5 * 1000; // 每条Tip显示5s
    /**
     * -1 means the message list has not been built for the current run. startAnimCardImgBuilding
     * resets it.
     */
    int mTipIndex;
    List<String> mTipInfos;
    /**
     * Wall-clock milliseconds at which the run began or the message last changed.
     */
    long mTipStartTime;

    /**
     * Fades the image in (0 to 1) when starting, or out when stopping, in 2-second cycles after a
     * 2-second delay. It repeats without limit until a frame sets the repeat count to 0, which
     * makes the current cycle the last.
     */
    public void startAnimCardImgBuilding(ImageView imageView) {
        valueAnimator = isStart ? ValueAnimator.ofFloat(0f, 1f) : ValueAnimator.ofFloat(1f, 0f);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setDuration(2000);
        valueAnimator.setStartDelay(2000);
        valueAnimator.start();

        mTipIndex = -1;
        mTipStartTime = System.currentTimeMillis();
        valueAnimator.addUpdateListener(it -> {
            long now = System.currentTimeMillis();
            imageView.setAlpha((float) it.getAnimatedValue());
            if (isStart) {
                // While the operator is activating or enabling, or an upgrade is running, the fade
                // keeps looping and messages rotate.
                if (VirtualSimConstants.sOperatorStatus == VirtualSimConstants.OPERATOR_STATUS_ACTIVING ||
                        VirtualSimConstants.sOperatorStatus == VirtualSimConstants.OPERATOR_STATUS_ENABLING
                        || UpgradeController.getInstance().isUpgrading()) {
                    // On the first busy frame the list is built. Inserting the current text at
                    // index 0 pushes the slot message to index 1. The slot is shown 1-based, so
                    // slot id 0 displays "1".
                    if (mTipIndex == -1) {
                        mTipInfos.clear();
                        int slot = MiuiSettings.VirtualSim.getVirtualSimSlotId(context) + 1;
                        mTipInfos.add(context.getString(R.string.mm_dialog_info_tip_1, "" + slot));
                        mTipIndex = 0;
                        String startTip = infotv.getText().toString();
                        mTipInfos.add(mTipIndex, startTip);
                    }
                    // This is set again on every busy frame, so a repeat count cut to 0 by an
                    // earlier idle frame is restored while the animation still runs.
                    it.setRepeatCount(ValueAnimator.INFINITE);

                    if ((now - mTipStartTime) > mTipDuration) {
                        // The index advances and wraps. With 2 messages, index 0 becomes 1, and
                        // index 1 becomes 2, which is not below 2, so it wraps to 0. The text
                        // therefore alternates about every 5 s, checked only on animation frames.
                        mTipIndex = (++mTipIndex < (mTipInfos.size())) ? mTipIndex : 0;
                        mTipStartTime = System.currentTimeMillis();
                        infotv.setText(mTipInfos.get(mTipIndex));
                    }
                } else if ((now - mTipStartTime) > mTipDuration) {
                    it.setRepeatCount(0);
                } else {
                    it.setRepeatCount(ValueAnimator.INFINITE);
                }
            } else {
                // When stopping, the fade loops only while the operator status is disabling.
                if (VirtualSimConstants.sOperatorStatus == VirtualSimConstants.OPERATOR_STATUS_DISABLING) {
                    it.setRepeatCount(ValueAnimator.INFINITE);
                } else
                    it.setRepeatCount(0);
            }
        });

    }

    /**
     * A single fade-out from 1 to 0 over 2 s after a 2-second delay, with no repeat.
     */
    public void startAnimCardImgLeaving(ImageView imageView) {
        valueAnimator = ValueAnimator.ofFloat(1f, 0f);
        valueAnimator.setDuration(2000);
        valueAnimator.setStartDelay(2000);
        valueAnimator.start();
        valueAnimator.addUpdateListener(it -> {
            // The stopping message is set again on every frame of the fade.
            infotv.setText(context.getString(R.string.dialog_real_card_stoping));
            imageView.setAlpha((float) it.getAnimatedValue());
        });
    }

    public void setSlotEmpty(boolean slot0Empty, boolean slot1Empty) {
    }

    /**
     * Sets the closing message at once, then fades out with no delay. The fade loops only while
     * the status matches the isStart direction: enabling or activating when starting, disabling
     * when stopping.
     */
    public void closeAnimCardImgLeaving(ImageView imageView) {
        if ("misim".equals(type)) {
            infotv.setText(context.getString(R.string.mm_dialog_info_closeing));
        } else {
            infotv.setText(context.getString(R.string.dialog_info_closeing));
        }
        valueAnimator = ValueAnimator.ofFloat(1f, 0f);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setDuration(2000);
        valueAnimator.start();
        valueAnimator.addUpdateListener(it -> {
            imageView.setAlpha((float) it.getAnimatedValue());
            if (isStart) {
                if (VirtualSimConstants.sOperatorStatus == VirtualSimConstants.OPERATOR_STATUS_ENABLING || VirtualSimConstants.sOperatorStatus == VirtualSimConstants.OPERATOR_STATUS_ACTIVING) {
                    it.setRepeatCount(ValueAnimator.INFINITE);
                } else {
                    it.setRepeatCount(0);
                }
            } else {
                if (VirtualSimConstants.sOperatorStatus == VirtualSimConstants.OPERATOR_STATUS_DISABLING) {
                    it.setRepeatCount(ValueAnimator.INFINITE);
                } else
                    it.setRepeatCount(0);
            }
        });
    }

    /**
     * Sets the starting message, then runs a single fade-in from 0 to 1 over 2 s after a 1-second
     * delay.
     */
    public void closeAnimCardImgBuilding(ImageView imageView) {
        infotv.setText(context.getString(R.string.dialog_real_card_starting));
        valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.setDuration(2000);
        valueAnimator.setStartDelay(1000);
        valueAnimator.start();
        valueAnimator.addUpdateListener(it -> {
            imageView.setAlpha((float) it.getAnimatedValue());
        });
    }

    public int getMisimStartCompleteText(Context context) {
        // Uses the context passed in, not the dialog's own context field, and returns whatever the
        // shortcut helper returns.
        return MmShortcutUtils.autoCreateShortcutAfterSimEnabled(context);
    }

    public void setSlot() {
    }
}
