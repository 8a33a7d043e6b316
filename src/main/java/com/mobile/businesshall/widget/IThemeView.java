/*
 * Interface for views that carry named theme attributes, can be set up from XML attributes, and
 * expose themselves as a View.
 */
package com.mobile.businesshall.widget;

import android.util.AttributeSet;
import android.view.View;

import java.util.Map;

public interface IThemeView {

    void init(AttributeSet attrs);

    void setThemeAttrs(Map<String, ThemeAttr> themeAttrs);

    Map<String, ThemeAttr> getThemeAttrs();

    void setUpdateOnAttach(boolean flag);

    View getView();
}
