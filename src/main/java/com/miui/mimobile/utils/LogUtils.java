/*
 * Builds log tags by joining a category prefix from TAG, an underscore and either a class's simple
 * name or a given string, so connectTag(MmPushUtils.class) yields "mmm_c_MmPushUtils". The Class
 * and String variants agree when the string is the simple name.
 */
package com.miui.mimobile.utils;

public class LogUtils {

    /**
     * Prefixes shared by every tag builder below.
     */
    public static class TAG {
        public static final String uploadTag = "mmm_u";
        public static final String connectTag = "mmm_c";
        public static final String debugTag = "mmm_d";
        public static final String volleyTag = "mmm_volley";
    }

    public static String volleyTag(Class clz) {
        return TAG.volleyTag + "_" + clz.getSimpleName();
    }

    public static String debugTag(Class clz) {
        return TAG.debugTag + "_" + clz.getSimpleName();
    }

    public static String debugTagFor(String name) {
        return TAG.debugTag + "_" + name;
    }

    public static String connectTag(Class clz) {
        return TAG.connectTag + "_" + clz.getSimpleName();
    }

    public static String connectTagFor(String name) {
        return TAG.connectTag + "_" + name;
    }

    public static String uploadTag(Class clz) {
        return TAG.uploadTag + "_" + clz.getSimpleName();
    }

    public static String uploadTagFor(String name) {
        return TAG.uploadTag + "_" + name;
    }
}
