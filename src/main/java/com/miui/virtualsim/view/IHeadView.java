/*
 * Contract for a header view that can be built, refreshed with arbitrary data, report an id and
 * whether a card is present, start the virtual card, and release itself; the constants 100 to 500
 * label header kinds.
 */
package com.miui.virtualsim.view;

import android.content.Context;
import android.view.View;

public interface IHeadView {
    public static final int PACKAGEHEADVIEW = 100;
    public static final int LOGIN_HEADVIEW=200;
    public static final int WELCOME_HEADVIEW=300;
    public static final int HELP_HEADVIEW=400;
    public static final int ERROR_HEADVIEW=500;

    public View creatView();

    View getHeadView();

    public void startUpVirtualSim();

    void updateView(Context context, Object object);

    int getViewId();

    boolean hasSim();

    void destroy();
}
