/*
 * Plays the card animation shown while a virtual card is switched on or off in one of two card
 * slots, then shows a result text and closes itself. process() runs from onCreate and draws both
 * slot images from the empty flags. It then picks a chain of steps from isStart and whether the
 * chosen slot is empty. Each overridden animation method calls the AnimDialog version and then
 * adds a listener to valueAnimator. That listener starts the next step, usually 2000 ms later
 * through ThreadPool.postOnUiDelayed, so only the last step of a chain dismisses the dialog.
 * setSlotEmpty has to be called before the dialog is created, because process() reads the flags it
 * stores.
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

public class DualCardPhoneDialog extends AnimDialog {
    private boolean isSlot1Empty;
    private boolean isSlot2Empty;

    public DualCardPhoneDialog(Context context, boolean isStart, String type) {
        super(context, isStart, type);
    }

    @Override
    public void setSlotEmpty(boolean slot1, boolean slot2) {
        // When exactly one slot is empty, the pair is rewritten so that slot 2 is the empty one.
        // For example, (true, false) and (false, true) both become (false, true). (true, true) and
        // (false, false) are stored unchanged.
        if (!(slot1 && slot2) && (slot1 || slot2)) {
            slot1 = false;
            slot2 = true;
        }
        isSlot1Empty = slot1;
        isSlot2Empty = slot2;
    }

    /**
     * Chooses the animated card: 0 picks imgleft with isSlot1Empty, any other value picks imgright
     * with isSlot2Empty. It starts at 1, and the build listener reads it again to choose which
     * image gets the virtual card picture.
     */
    private int slot = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the images and starts the first animation as soon as the dialog is created.
        process();
    }

    @Override
    protected void process() {
        super.process();

        // Only the two-card frame is used here; the single-card frame stays hidden.
        singlefl.setVisibility(View.GONE);
        dualfl.setVisibility(View.VISIBLE);
        if (isStart) {
            imgleft.setImageDrawable(context.getResources().getDrawable(isSlot1Empty ? R.drawable.card_dual_empty : R.drawable.card_dual_real, null));
            imgright.setImageDrawable(context.getResources().getDrawable(isSlot2Empty ? R.drawable.card_dual_empty : R.drawable.card_dual_real, null));

            // When starting, an empty slot goes straight to the build animation. An occupied slot
            // first shows its real card leaving, and the leaving listener then starts the build
            // 2000 ms later.
            if (slot == 0) {
                if (isSlot1Empty) {
                    startAnimCardImgBuilding(imgleft);
                } else {
                    imgleft.setImageDrawable(context.getResources().getDrawable(R.drawable.card_dual_real));
                    startAnimCardImgLeaving(imgleft);
                }
            } else {
                if (isSlot2Empty) {
                    startAnimCardImgBuilding(imgright);
                } else {
                    imgright.setImageDrawable(context.getResources().getDrawable(R.drawable.card_dual_real));
                    startAnimCardImgLeaving(imgright);
                }

            }
        } else {
            imgleft.setImageDrawable(context.getResources().getDrawable(isSlot1Empty ? R.drawable.card_dual_empty : R.drawable.card_dual_real));
            imgright.setImageDrawable(context.getResources().getDrawable(isSlot2Empty ? R.drawable.card_dual_empty : R.drawable.card_dual_real));
            // When closing, the chosen image first shows the virtual card. An empty slot just
            // plays the build animation, which shows closing text because isStart is false. An
            // occupied slot runs the close-leave then close-build chain, which ends on the real
            // card.
            if (slot == 0) {
                imgleft.setImageDrawable(context.getResources().getDrawable(R.drawable.card_dual_virtual));
                if (isSlot1Empty) {
                    startAnimCardImgBuilding(imgleft);
                } else {
                    closeAnimCardImgLeaving(imgleft);
                }
            } else {
                imgright.setImageDrawable(context.getResources().getDrawable(R.drawable.card_dual_virtual));
                if (isSlot2Empty) {
                    startAnimCardImgBuilding(imgright);
                } else {
                    closeAnimCardImgLeaving(imgright);
                }
            }
        }
    }

    /**
     * The listener is added after the super call, so it attaches
     * to the valueAnimator that call leaves in place.
     */
    @Override
    public void startAnimCardImgBuilding(ImageView imageView) {
        super.startAnimCardImgBuilding(imageView);
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (slot == 0) {
                    DualCardPhoneDialog.this.imgleft.setImageDrawable(context.getResources().getDrawable(R.drawable.card_dual_virtual));
                } else {
                    DualCardPhoneDialog.this.imgright.setImageDrawable(context.getResources().getDrawable(R.drawable.card_dual_virtual));
                }
                if ("misim".equals(type)) {
                    infotv.setText(isStart ? context.getString(R.string.mm_dialog_info_starting) : context.getString(R.string.mm_dialog_info_closeing));
                } else {
                    infotv.setText(isStart ? context.getString(R.string.dialog_info_starting) : context.getString(R.string.dialog_info_closeing));
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                feedback2.setVisibility(View.VISIBLE);
                imgbgleft.setVisibility(View.GONE);
                imgbgright.setVisibility(View.GONE);
                DualCardPhoneDialog.this.imgleft.setVisibility(View.GONE);
                imgright.setVisibility(View.GONE);

                if ("misim".equals(type)) {
                    infotv.setText(isStart ? context.getString(getMisimStartCompleteText(context)) : context.getString(R.string.mm_dialog_info_close_complete));
                } else {
                    infotv.setText(isStart ? context.getString(R.string.dialog_info_start_complete) : context.getString(R.string.dialog_info_close_complete));
                }
                ThreadPool.postOnUiDelayed(() -> {
                    DualCardPhoneDialog.this.dismiss();
                }, 2000);
            }
        });
    }

    @Override
    public void startAnimCardImgLeaving(ImageView imageView) {
        super.startAnimCardImgLeaving(imageView);
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ThreadPool.postOnUiDelayed(() -> {
                    DualCardPhoneDialog.this.startAnimCardImgBuilding(imageView);
                }, 2000);
            }
        });
    }

    @Override
    public void closeAnimCardImgLeaving(ImageView imageView) {
        super.closeAnimCardImgLeaving(imageView);
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if ("misim".equals(type)) {
                    infotv.setText(R.string.mm_dialog_info_close);
                } else {
                    infotv.setText(R.string.dialog_info_close);
                }

                ThreadPool.postOnUiDelayed(() -> {
                    imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.card_dual_real));
                    DualCardPhoneDialog.this.closeAnimCardImgBuilding(imageView);
                }, 2000);
            }
        });
    }

    @Override
    public void closeAnimCardImgBuilding(ImageView imageView) {
        super.closeAnimCardImgBuilding(imageView);
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                feedback2.setVisibility(View.VISIBLE);
                imgbgleft.setVisibility(View.GONE);
                imgbgright.setVisibility(View.GONE);
                DualCardPhoneDialog.this.imgleft.setVisibility(View.GONE);
                imgright.setVisibility(View.GONE);
                if ("misim".equals(type)) {
                    infotv.setText(R.string.mm_dialog_info_close_complete);
                } else {
                    infotv.setText(R.string.dialog_info_close_complete);
                }
                ThreadPool.postOnUiDelayed(() -> {
                    dismiss();
                }, 2000);
            }
        });
    }

}
