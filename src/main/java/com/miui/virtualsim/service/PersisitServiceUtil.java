/*
 * Keeps RemoteVirtualSimService running by marking it persistent with the content provider of the
 * AUTHORITY package, then starting it, and can reverse both steps. Both methods take the context
 * from VirtualSimApp. They skip the provider step when that package is not installed, so the start
 * or stop still happens. They catch every exception, so callers never see a failure, only a log
 * entry.
 */
package com.miui.virtualsim.service;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.utils.CommonUtil;

/**
 * 提升virtualsim进程的存活率方案：
 * 1.通过whetstone设置RemoteVirtualSimService常驻，并主动启动该服务
 * 2.需要考虑兼容没有拉活工具的问题
 */
public class PersisitServiceUtil {
  public final static String AUTHORITY = "com.miui.whetstone";
  public static final Uri CONTENT_URI = Uri.parse("content://com.miui.whetstone/servicemanager");
  public static final String TAG = "VS-PersisitServiceUtil";
  public static final String FLAG_IS_ACTIVED_KEY = "flag_is_actived";

  /**
   * Passes isAuthServiceActived to the service as the FLAG_IS_ACTIVED_KEY extra, so the started
   * service can read it from its start intent.
   */
  public static void doPersisitService(boolean isAuthServiceActived) {
    Log.i(TAG, "doPersisitService isAuthServiceActived: " + isAuthServiceActived);
    try {
      //设置服务常驻
      if(CommonUtil.isInstalled(VirtualSimApp.getInstance(), AUTHORITY)) {
        ContentValues values = new ContentValues();
        // The provider row is keyed by the component name in package/.class form, and
        // doUnPersisitService writes the same value with is_persist false, so the two strings must
        // stay identical.
        values.put("service_name", "com.miui.virtualsim/.service.RemoteVirtualSimService");
        values.put("is_persist", true);
        VirtualSimApp.getInstance().getContentResolver().insert(CONTENT_URI, values);
      }
      //主动启动服务
      Intent intent = new Intent(VirtualSimApp.getInstance(), RemoteVirtualSimService.class);
      intent.setPackage("com.miui.virtualsim");
      intent.putExtra(FLAG_IS_ACTIVED_KEY, isAuthServiceActived);
      // startService runs whether or not the provider step ran, so the service still starts on
      // devices without that package.
      VirtualSimApp.getInstance().startService(intent);
    } catch (Exception e) {
      Log.e(TAG, "doPersisitService", e);
    }
  }

  /**
   * Mirrors doPersisitService: it rewrites the same provider row with is_persist false, then stops
   * the service, and the stop also runs when the package is missing.
   */
  public static void doUnPersisitService() {
    Log.i(TAG, "doUnPersisitService");
    try{
      //取消服务常驻
      if(CommonUtil.isInstalled(VirtualSimApp.getInstance(), AUTHORITY)) {
        ContentValues values = new ContentValues();
        values.put("service_name", "com.miui.virtualsim/.service.RemoteVirtualSimService");
        values.put("is_persist", false);
        VirtualSimApp.getInstance().getContentResolver().insert(CONTENT_URI, values);
      }
      //停止服务
      Intent intent = new Intent(VirtualSimApp.getInstance(), RemoteVirtualSimService.class);
      intent.setPackage("com.miui.virtualsim");
      intent.putExtra(FLAG_IS_ACTIVED_KEY, true);
      VirtualSimApp.getInstance().stopService(intent);
    } catch (Exception e) {
      Log.e(TAG, "doUnPersisitService", e);
    }
  }
}
