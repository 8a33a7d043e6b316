package com.mobile.businesshall.common;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.mobile.businesshall.account.AccountChangeReceiver;
import com.mobile.businesshall.utils.LogUtils2;
import com.mobile.businesshall.utils.ProcessUtils;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.List;

/**
 * Static holder for the Application. initialize must run first, or getApplicationContext throws
 * and getCurrentProcessInfo cannot reach a system service.
 */
public class ModuleApplication {
  static Application application;
  private static ActivityManager.RunningAppProcessInfo currentProcessInfo = null;
  private static AccountChangeReceiver accountReceiver = new AccountChangeReceiver();

  public static void initialize(Application application) {
    ModuleApplication.application = application;
    TrafficNumberView.preferenceStore.init(application);
    //注册帐户变更监听
    IntentFilter filter = new IntentFilter("android.accounts.LOGIN_ACCOUNTS_POST_CHANGED");
    application.registerReceiver(accountReceiver, filter);
    // From Android P, processes must not share one WebView data directory. Only the ":business"
    // process gets its own suffix, and it must be set before that process uses any WebView.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      String processName = ProcessUtils.INSTANCE.getProcessName(application);
      if (TextUtils.equals(processName, application.getPackageName() + ":business")) {
        // The colon is replaced, so "pkg:business" gives the suffix "pkg_business".
        WebView.setDataDirectorySuffix(processName.replace(":", "_"));
      }
    }
    Logger.addLogAdapter(new AndroidLogAdapter());
  }

  public static Context getApplicationContext() {
    if (application == null)
      throw new IllegalStateException("sApplicationContext is null. Common library is used before initialize!");
    return application;
  }

  public static ActivityManager.RunningAppProcessInfo getCurrentProcessInfo() {
    // Cached after the first match. If the pid is not listed, the result stays null and the lookup
    // runs again on the next call.
    if (currentProcessInfo == null) {
      int pid = android.os.Process.myPid();
      ActivityManager activityManager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
      List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = activityManager.getRunningAppProcesses();
      if (runningAppProcessInfos != null) {
        for (ActivityManager.RunningAppProcessInfo info : runningAppProcessInfos) {
          if (info.pid == pid) {
            currentProcessInfo = info;
            break;
          }
        }
      }
    }
    return currentProcessInfo;
  }

  /**
   * 确保一个路径存在，如果存在有同名文件则删除该文件然后创建目录，该方案不考虑权限问题
   *
   * @param filePath 路径
   */
  public static boolean ensureDirectory(String filePath) {
    // The results of delete and mkdirs are not checked. False is returned only when an exception
    // is thrown.
    try {
      File file = new File(filePath);
      // A plain file at the path is removed so the directory can be created in its place.
      if (file.exists() && !file.isDirectory()) {
        file.delete();
      }
      if (!file.exists()) {
        file.mkdirs();
      }
    } catch (Exception e) {
      LogUtils2.e("Utilities", "ensureDirectory - " + e);
      return false;
    }
    return true;
  }
}
