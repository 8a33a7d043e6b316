/*
 * Contract for a page indicator bound to a `ViewPager`: it receives page changes, can move to an
 * item, and forwards page events to another listener.
 */
package com.miui.virtualsim.view;

import androidx.viewpager.widget.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    void notifyDataSetChanged();

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener);

    void setViewPager(ViewPager viewPager);

    void setViewPager(ViewPager viewPager, int initialPosition);
}
