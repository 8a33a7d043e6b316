/*
 * Feeds a ViewPager with one IHeadView card per PurchasedTrafficPackageInfo, plus an optional
 * guide page kept outside the card lists and shown at position 0. Whenever a guide view is set,
 * every card sits one page later, and getCount, instantiateItem, getEnalingInfo and
 * getDefaultCardPosition all apply that shift. updateData destroys the old cards and builds new
 * ones, starting the virtual SIM on the card whose sim-info id matches. Returning POSITION_NONE
 * makes ViewPager recreate every page on each notifyDataSetChanged.
 */
package com.miui.virtualsim.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import android.provider.MiuiSettings;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.model.PurchasedTrafficPackageInfo;
import com.miui.virtualsim.ui.HeadViewSwitch;
import com.miui.virtualsim.utils.CommonUtil;
import com.miui.virtualsim.utils.VirtualSimConstants;
import com.miui.virtualsim.view.IHeadView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CardViewPageAdapter extends PagerAdapter  {
    /**
     * Decimal sim-info id of the card to start; "42" matches a package whose getSimInfoId() equals
     * 42L.
     */
    public String mSimInfoId;
    ArrayList<PurchasedTrafficPackageInfo> mPurchasedTrafficInfos = new ArrayList<PurchasedTrafficPackageInfo>();
    /**
     * After createHeadViews, mHeadViews.get(i) is the card built from
     * mPurchasedTrafficInfos.get(i).
     */
    ArrayList<IHeadView> mHeadViews = new ArrayList<IHeadView>();
    private WeakReference<Activity> mActivity;
    private IHeadView mGuideHeadView;

    public CardViewPageAdapter(Activity activity) {
        mActivity = new WeakReference<Activity>(activity);
    }

    /**
     * Old views are destroyed before the new list is copied in, so the cards are rebuilt from the
     * new list only; the argument must not be null.
     */
    public void updateData(ArrayList<PurchasedTrafficPackageInfo> purchasedTrafficInfos, String simInfoId) {
        mPurchasedTrafficInfos.clear();
        clearHeadViews();
        mPurchasedTrafficInfos.addAll(purchasedTrafficInfos);
        this.mSimInfoId = simInfoId;
        createHeadViews();
    }

    public void clearHeadViews() {
        for (int i = 0; i < mHeadViews.size(); i++) {
            mHeadViews.get(i).destroy();
        }
        mHeadViews.clear();
    }

    public void createHeadViews() {
        for (int i = 0; i < mPurchasedTrafficInfos.size(); i++) {
            IHeadView headView = HeadViewSwitch.getInstance().getIHeadView(100, mActivity.get(),
                    mPurchasedTrafficInfos.get(i), VirtualSimConstants.CATEGORY_CARD_VIEW);
            headView.updateView(mActivity.get(), mPurchasedTrafficInfos.get(i));
            // mSimInfoId must parse as a long or Long.valueOf throws; every package with an equal
            // id gets startUpVirtualSim.
            if (mSimInfoId != null && mPurchasedTrafficInfos.get(i).getSimInfoId().equals(Long.valueOf(mSimInfoId))) {
                headView.startUpVirtualSim();
            }
            mHeadViews.add(headView);
        }
    }

    /**
     * Destroys all card views and the guide view but keeps the package list and the guide
     * reference.
     */
    public void clear() {
        clearHeadViews();
        if (mGuideHeadView != null) {
            mGuideHeadView.destroy();
        }
    }

    public void setGuideHeadView(IHeadView guideHeadView) {
        // The previous guide is destroyed first; passing null removes the guide page and moves
        // every card one position earlier.
        if (mGuideHeadView != null) {
           mGuideHeadView.destroy();
        }
        mGuideHeadView = guideHeadView;
    }

    public IHeadView getGuideHeadView() {
        return mGuideHeadView;
    }

    /*get enabling card view*/
    public int getEnalingInfo() {
        // Finds the card whose package contains the IMSI stored in MiuiSettings.VirtualSim and
        // returns its pager position, so list index 2 becomes 3 when a guide exists. Returns -1
        // when the IMSI is empty or matches nothing.
        if (mPurchasedTrafficInfos != null) {
            String enablingImsi = MiuiSettings.VirtualSim.getVirtualSimImsi(VirtualSimApp.getInstance());
            if (!TextUtils.isEmpty(enablingImsi)) {
                for (int i = 0; i < mPurchasedTrafficInfos.size(); i++) {
                    if (mPurchasedTrafficInfos.get(i).contains(enablingImsi)) {
                        if (mGuideHeadView != null) {
                            return  i + 1;
                        } else {
                            return i;
                        }
                    }
                }
            }
        }
        return -1;
    }

    /*
     * When abroad and the current Plmn is in db, return that item;
     * when it is not in db and a guide view exists, return item 0.
     */
    public int getDefaultCardPosition(String currentMnc) {
        // When CommonUtil.isAboard is false, the result is -1.
        if (CommonUtil.isAboard(currentMnc)) {
            if (mPurchasedTrafficInfos != null) {
                int position = 0;
                for (PurchasedTrafficPackageInfo info : mPurchasedTrafficInfos) {
                    try {
                        // getMccMnc holds a JSON array of codes; an entry matches when it starts
                        // with currentMnc, so "310" matches "310260".
                        JSONArray array = new JSONArray(info.getMccMnc());
                        for (int i = 0; i < array.length(); i++) {
                            String mccMnc = (String) array.get(i);
                            if (!TextUtils.isEmpty(mccMnc) && mccMnc.startsWith(currentMnc)) {
                                if (mGuideHeadView != null) {
                                    return position + 1;
                                } else {
                                    return position;
                                }
                            }
                        }
                    } catch (JSONException jsonException) {
                        // A malformed array only skips that package; position still advances, so
                        // later cards keep their indices.
                        Log.w("adapter", "failed to parse MccmncStr in db", jsonException);
                    }
                    position++;
                }
            }
            // With no matching package, the guide page at 0 is chosen, else -1.
            if (mGuideHeadView != null) {
                return 0;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        int count = mPurchasedTrafficInfos == null ? 0 : mPurchasedTrafficInfos.size();
        return mGuideHeadView != null ? count + 1 : count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        IHeadView headView = null;
        if (mGuideHeadView != null && position == 0) {
            headView = mGuideHeadView;
        } else {
          headView = mGuideHeadView != null ? mHeadViews.get(position - 1) : mHeadViews.get(position);
        }
        container.addView(headView.getHeadView());
        // The view itself is the page key, matching the identity test in isViewFromObject.
        return headView.getHeadView();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; head views are destroyed by clearHeadViews, setGuideHeadView or
        // clear.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }
}
