package com.miui.common.utils;

import android.content.Context;

import com.miui.virtualsim.base.VirtualSimApp;

/**
 * The application context for code that has no context of its own. It is read when this class is
 * first used, so it must not be touched before the Application's onCreate.
 */
public class BaseLibAppContext {
    public static Context appContext = VirtualSimApp.getInstance();
}
