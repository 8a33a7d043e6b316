/*
 * Fills the activity's view fields from its inflated layout by resource id, and later clears them.
 * bind looks up each id in source through the finder. Where a field is narrower than View, the
 * found view is cast to the field's type. unbind sets the same fields back to null, so the
 * activity stops holding views once it is torn down. The activity calls bind right after
 * setContentView and unbind in onDestroy, so the fields are non-null only between those two calls.
 */
package com.miui.virtualsim.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.miui.virtualsim.R;

/**
 * The type bound lets the binder write the package-visible fields of GiftPurchaseActivity and of
 * any subclass bound through it.
 */
public class GiftPurchaseActivity$$ViewBinder<T extends GiftPurchaseActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    // findRequiredView fails with an error naming the field when the id is missing. castView then
    // converts the found view to the field's declared type, using the same description in any
    // error.
    target.mTitle = finder.castView((View) finder.findRequiredView(source, R.id.title, "field 'mTitle'"), R.id.title, "field 'mTitle'");
    target.mCloseView = finder.castView((View) finder.findRequiredView(source, R.id.close_view, "field 'mCloseView'"), R.id.close_view, "field 'mCloseView'");
    // Fields declared as plain View take the found view directly with no cast; the same holds for
    // mDayNumView, mAgreementView, mPayResultView and mBottomView2.
    target.mLeadView = (View) finder.findRequiredView(source, R.id.lead_view, "field 'mLeadView'");
    target.mDescription = finder.castView((View) finder.findRequiredView(source, R.id.description, "field 'mDescription'"), R.id.description, "field 'mDescription'");
    target.mImgIntroduction = finder.castView((View) finder.findRequiredView(source, R.id.img_introduction, "field 'mImgIntroduction'"), R.id.img_introduction, "field 'mImgIntroduction'");
    target.mTipText = finder.castView((View) finder.findRequiredView(source, R.id.tip_text, "field 'mTipText'"), R.id.tip_text, "field 'mTipText'");
    target.mContentText1 = finder.castView((View) finder.findRequiredView(source, R.id.content_text1, "field 'mContentText1'"), R.id.content_text1, "field 'mContentText1'");
    target.mDayNumView = (View) finder.findRequiredView(source, R.id.day_num_view, "field 'mDayNumView'");
    target.mBtnIncrease = finder.castView((View) finder.findRequiredView(source, R.id.btn_increase, "field 'mBtnIncrease'"), R.id.btn_increase, "field 'mBtnIncrease'");
    target.mDayNum = finder.castView((View) finder.findRequiredView(source, R.id.day_num, "field 'mDayNum'"), R.id.day_num, "field 'mDayNum'");
    target.mBtnDecrease = finder.castView((View) finder.findRequiredView(source, R.id.btn_decrease, "field 'mBtnDecrease'"), R.id.btn_decrease, "field 'mBtnDecrease'");
    target.mContentText2 = finder.castView((View) finder.findRequiredView(source, R.id.content_text2, "field 'mContentText2'"), R.id.content_text2, "field 'mContentText2'");
    target.mAgreementView = (View) finder.findRequiredView(source, R.id.agreement_view, "field 'mAgreementView'");
    target.mCheckAgreement = finder.castView((View) finder.findRequiredView(source, R.id.check_agreement, "field 'mCheckAgreement'"), R.id.check_agreement, "field 'mCheckAgreement'");
    target.mAgreementText = finder.castView((View) finder.findRequiredView(source, R.id.agreement_text, "field 'mAgreementText'"), R.id.agreement_text, "field 'mAgreementText'");
    target.mMoreDetail = finder.castView((View) finder.findRequiredView(source, R.id.more_detail, "field 'mMoreDetail'"), R.id.more_detail, "field 'mMoreDetail'");
    target.mPayResultView = (View) finder.findRequiredView(source, R.id.pay_result_view, "field 'mPayResultView'");
    target.mImgResult = finder.castView((View) finder.findRequiredView(source, R.id.img_result, "field 'mImgResult'"), R.id.img_result, "field 'mImgResult'");
    target.mPayResult = finder.castView((View) finder.findRequiredView(source, R.id.pay_result, "field 'mPayResult'"), R.id.pay_result, "field 'mPayResult'");
    target.mBottomBtn = finder.castView((View) finder.findRequiredView(source, R.id.bottom_btn, "field 'mBottomBtn'"), R.id.bottom_btn, "field 'mBottomBtn'");
    target.mBottomView2 = (View) finder.findRequiredView(source, R.id.bottom_view2, "field 'mBottomView2'");
    target.mBtnSeeOrder = finder.castView((View) finder.findRequiredView(source, R.id.btn_see_order, "field 'mBtnSeeOrder'"), R.id.btn_see_order, "field 'mBtnSeeOrder'");
    target.mBtnStartNow = finder.castView((View) finder.findRequiredView(source, R.id.btn_start_now, "field 'mBtnStartNow'"), R.id.btn_start_now, "field 'mBtnStartNow'");
  }

  /**
   * Nulls each field that bind set, in the same order, so no view survives in the activity after
   * unbinding.
   */
  @Override
  public void unbind(T target) {
    target.mTitle = null;
    target.mCloseView = null;
    target.mLeadView = null;
    target.mDescription = null;
    target.mImgIntroduction = null;
    target.mTipText = null;
    target.mContentText1 = null;
    target.mDayNumView = null;
    target.mBtnIncrease = null;
    target.mDayNum = null;
    target.mBtnDecrease = null;
    target.mContentText2 = null;
    target.mAgreementView = null;
    target.mCheckAgreement = null;
    target.mAgreementText = null;
    target.mMoreDetail = null;
    target.mPayResultView = null;
    target.mImgResult = null;
    target.mPayResult = null;
    target.mBottomBtn = null;
    target.mBottomView2 = null;
    target.mBtnSeeOrder = null;
    target.mBtnStartNow = null;
  }
}
