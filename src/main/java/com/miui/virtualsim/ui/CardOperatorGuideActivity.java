/*
 * Shows a transparent guide screen with one card and a picture, and closes on any touch or on back
 * without a transition animation. onCreate reads showNotice and bannerInfo from the extras.
 * setupCards shows the notice title if asked, then builds a banner card of type 300 when
 * bannerInfo is present; otherwise it builds a card of type 100 for the first valid purchase on
 * this phone. guideCard stays null when neither exists and is destroyed in onDestroy when set.
 */
package com.miui.virtualsim.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.virtualsim.R;
import com.miui.virtualsim.model.BannerInfo;
import com.miui.virtualsim.model.PurchasedTrafficPackageInfo;
import com.miui.virtualsim.model.PurchasedTrafficPackageList;
import com.miui.virtualsim.view.IHeadView;

public class CardOperatorGuideActivity extends Activity {
    IHeadView guideCard;
    boolean showNotice;

    BannerInfo bannerInfo;

    TextView noticeTitle;
    LinearLayout cardContainer;
    ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operator_guide);



        if(getIntent().getExtras() != null){
            showNotice = getIntent().getExtras().getBoolean("showNotice");
            bannerInfo = (BannerInfo)getIntent().getSerializableExtra("bannerInfo");
        }


        setupCards();

        // The listener sits on the content root, so a touch anywhere on the guide closes it;
        // returning true consumes the touch.
        getWindow().getDecorView().findViewById(android.R.id.content)
                .setOnTouchListener((v, event) -> CardOperatorGuideActivity.this.onTouchDismiss(v, event));
    }

    private boolean onTouchDismiss(View v, MotionEvent event) {
        finish();
        // Passing 0, 0 turns off the exit animation, so the overlay disappears at once.
        overridePendingTransition(0,0);
        return true;
    }

    private void setupCards(){

        noticeTitle = (TextView) findViewById(R.id.notice_title);
        cardContainer = (LinearLayout) findViewById(R.id.card_container);
        image = (ImageView) findViewById(R.id.imge);

        if(showNotice){
            noticeTitle.setVisibility(View.VISIBLE);
        }

        if(bannerInfo != null){
            // The banner card is built from bannerInfo alone, while the purchase card below is
            // also refreshed with updateView before being added.
            guideCard = HeadViewSwitch.getInstance().getIHeadView(300, this, bannerInfo, "operator_guide");
            cardContainer.addView(guideCard.getHeadView());
            image.setImageDrawable(getDrawable(R.drawable.pic_guide1));
        } else {
            // When there is no banner and no valid purchase, no card or picture is added, and
            // guideCard stays null.
            if (PurchasedTrafficPackageList.getThisPhoneValidPurchasedInfos().size() > 0) {
                PurchasedTrafficPackageInfo p = PurchasedTrafficPackageList.getThisPhoneValidPurchasedInfos().get(0);

                guideCard = HeadViewSwitch.getInstance().getIHeadView(100, this, p, "operator_guide");
                guideCard.updateView(this,p);
                cardContainer.addView(guideCard.getHeadView());
                image.setImageDrawable(getDrawable(R.drawable.pic_guide2));
            }
        }
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        // guideCard is null when setupCards created no card, hence the check.
        if(guideCard != null){
            guideCard.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0,0);
    }

}
