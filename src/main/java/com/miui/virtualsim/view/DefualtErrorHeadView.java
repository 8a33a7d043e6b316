/*
 * An IHeadView for the error case that occupies no space. It builds a fully transparent View at
 * full width and zero height, reports ERROR_HEADVIEW as its id and says there is no SIM.
 * updateView, destroy and startUpVirtualSim do nothing.
 */
package com.miui.virtualsim.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

public class DefualtErrorHeadView implements IHeadView {

    private Context mContext;
    private View titleView;

    public DefualtErrorHeadView(Context context, int errCode) {
        this.mContext = context;
        creatView();
    }

    @Override
    public int getViewId() {
        return ERROR_HEADVIEW;
    }

    /**
     * Every call builds a new View and replaces titleView, so getHeadView returns the one built
     * last. The constructor has already built one, so getHeadView is non-null after construction.
     */
    @Override
    public View creatView() {
        titleView = new View(mContext);
        titleView.setBackgroundColor(Color.argb(0,0,0,0));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0);
        titleView.setLayoutParams(params);
        return titleView;
    }

    @Override
    public View getHeadView() {
        return titleView;
    }

    @Override
    public boolean hasSim() {
        return false;
    }

    @Override
    public void updateView(Context context, Object obj) {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void startUpVirtualSim() {

    }
}
