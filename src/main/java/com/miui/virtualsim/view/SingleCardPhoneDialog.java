/*
 * Plays a single-slot card animation inside a dialog and closes it when the sequence ends.
 * `setSlotEmpty` must run before `onCreate`, because `process` reads `isEmpty` there to pick the
 * first phase. Each animation override runs the superclass animation and then adds a listener to
 * `valueAnimator` that starts the next phase 2000 ms later on the UI thread. The start path goes
 * from real-card leaving to building, which ends with dismissal. The close path goes from
 * virtual-card leaving to close-building, which also ends with dismissal. An empty slot skips
 * straight to building. Text comes from `mm_` strings when `type` equals "misim" and from the
 * generic strings otherwise.
 */
package com.miui.virtualsim.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.miui.common.thread.ThreadPool;
import com.miui.virtualsim.R;

public class SingleCardPhoneDialog extends AnimDialog {

    /**
     * Defaults to false, so without a `setSlotEmpty` call the dialog takes the start or close
     * path, never the empty-slot one.
     */
    boolean isEmpty;

    public SingleCardPhoneDialog(Context context, boolean isStart, String type) {
        super(context, isStart, type);
    }

    @Override
    public void setSlotEmpty(boolean isEmpty, boolean slot2Empty) {
        // slot2Empty is ignored here.
        this.isEmpty = isEmpty;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the animation sequence as soon as the dialog is created.
        process();
    }

    @Override
    protected void process() {
        super.process();
        // Only the single-card frame is shown and the dual one is removed from layout.
        singlefl.setVisibility(View.VISIBLE);
        dualfl.setVisibility(View.GONE);

        // With an empty slot it goes straight to building. Otherwise `isStart` picks the real card
        // with the leaving animation, or the virtual card with the closing animation.
        if (isEmpty) {
            img.setImageDrawable(context.getResources().getDrawable(R.drawable.card_single_empty));
            startAnimCardImgBuilding(img);
        } else {
            if (isStart) {//开始
                img.setImageDrawable(context.getResources().getDrawable(R.drawable.card_single_real));
                startAnimCardImgLeaving(img);
            } else {//结束
                img.setImageDrawable(context.getResources().getDrawable(R.drawable.card_single_virtual));
                closeAnimCardImgLeaving(img);
            }
        }
    }

    @Override
    public void startAnimCardImgBuilding(final ImageView img) {
        super.startAnimCardImgBuilding(img);
        // The listener goes on `valueAnimator` as it stands after the superclass call. At the
        // start it swaps in the virtual card image and shows the in-progress text.
        this.valueAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                SingleCardPhoneDialog.this.img.setImageDrawable(context.getResources().getDrawable(R.drawable.card_single_virtual));
                // `"misim".equals(type)` also copes with a null `type`, which falls to the generic
                // strings.
                if ("misim".equals(type)) {
                    infotv.setText(isStart ? context.getString(R.string.mm_dialog_info_starting) : context.getString(R.string.mm_dialog_info_closeing));
                } else {
                    infotv.setText(isStart ? context.getString(R.string.dialog_info_starting) : context.getString(R.string.dialog_info_closeing));
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // At the end the feedback view replaces the card and its background, completion
                // text is shown, and the dialog closes 2000 ms later.
                feedback1.setVisibility(View.VISIBLE);
                imgbg.setVisibility(View.GONE);
                SingleCardPhoneDialog.this.img.setVisibility(View.GONE);
                if ("misim".equals(type)) {
                    infotv.setText(isStart ? context.getString(getMisimStartCompleteText(context)) : context.getString(R.string.mm_dialog_info_close_complete));
                } else {
                    infotv.setText(isStart ? context.getString(R.string.dialog_info_start_complete) : context.getString(R.string.dialog_info_close_complete));
                }
                ThreadPool.postOnUiDelayed(() -> {
                    dismiss();
                    if (isStart) {
                    }
                }, 2000);
            }
        });
    }

    @Override
    public void startAnimCardImgLeaving(final ImageView img) {
        super.startAnimCardImgLeaving(img);
        this.valueAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                // Once the real card has left, it waits 2000 ms and then runs the building phase,
                // which finishes by dismissing the dialog.
                ThreadPool.postOnUiDelayed(() -> startAnimCardImgBuilding(img), 2000);
            }
        });
    }

    @Override
    public void closeAnimCardImgLeaving(final ImageView img) {
        super.closeAnimCardImgLeaving(img);
        this.valueAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                // The closing message appears once the virtual card has left. After 2000 ms the
                // real card image is set back and the close-building phase starts.
                if ("misim".equals(type)) {
                    infotv.setText(R.string.mm_dialog_info_close);
                } else {
                    infotv.setText(R.string.dialog_info_close);
                }
                ThreadPool.postOnUiDelayed(() -> {
                    img.setImageDrawable(context.getResources().getDrawable(R.drawable.card_single_real));
                    closeAnimCardImgBuilding(img);
                }, 2000);
            }
        });
    }

    @Override
    public void closeAnimCardImgBuilding(final ImageView img) {
        super.closeAnimCardImgBuilding(img);
        this.valueAnimator.addListener(new AnimatorListenerAdapter() {
            // Final phase of the close path: completion text and feedback are shown, the card is
            // hidden, and the dialog dismisses after 2000 ms.
            public void onAnimationEnd(Animator animation) {
                if ("misim".equals(type)) {
                    infotv.setText(R.string.mm_dialog_info_close_complete);
                } else {
                    infotv.setText(R.string.dialog_info_close_complete);
                }
                feedback1.setVisibility(View.VISIBLE);
                imgbg.setVisibility(View.GONE);
                SingleCardPhoneDialog.this.img.setVisibility(View.GONE);

                ThreadPool.postOnUiDelayed(() -> dismiss(), 2000);
            }
        });
    }

}
