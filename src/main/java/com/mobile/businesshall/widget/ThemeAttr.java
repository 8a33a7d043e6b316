package com.mobile.businesshall.widget;

/**
 * One theme attribute of an IThemeView, kept in the view's map under the attribute's name.
 */
public class ThemeAttr {
}
