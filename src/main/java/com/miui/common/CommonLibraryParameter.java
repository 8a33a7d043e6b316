package com.miui.common;

import android.app.Application;

/**
 * What CommonLibrary.onApplicationCreate needs: the application, and the name of the process
 * that counts as the main one.
 */
public class CommonLibraryParameter {
    public Application app;
    public String mainProcessName;
}
