/*
 * Acts as a pass-through activity with no UI of its own. When started with the activation tag, it
 * shows the SIM activation prompt and finishes when the prompt reports a result or an error.
 * Otherwise it reads a target package and class from the extras, passes the push extras on to that
 * component, and finishes at once. The target is started only when it resolves to an exported
 * activity, and every exit turns off the transition animation so the hop is not seen.
 */
package com.miui.virtualsim.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.accountsdk.activate.ActivateManager;
import com.xiaomi.accountsdk.activate.ActivateServiceResponse;
import com.xiaomi.accountsdk.activate.IActivateServiceResponse;

public class RouterActivity extends Activity {
    private static final String LOG_TAG = "VS-RouterActivity";
    private static final String PACKAGE_NAME_KEY = "package_name";
    private static final String CLASS_NAME_KEY = "class_name";
    private static final String PUSH_TYPE_KEY = "push_type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // TextUtils.equals accepts null, so an intent without this extra goes to the forwarding
        // path instead.
        if (TextUtils.equals(intent.getStringExtra("key_activate_sim_tag"), "activate_sim")) {
            // The SIM index is -1 when the extra is absent. The activity stays open while the
            // prompt runs and is finished only from the two callbacks below.
            ActivateManager.promptActivate(this, getIntent().getIntExtra("key_activate_sim_index", -1),
                    1024, 0, null, null,
                    new ActivateServiceResponse(new IActivateServiceResponse.Stub() {
                        @Override
                        public void onResult(Bundle result) throws RemoteException {
                            finish();
                            overridePendingTransition(0,0);
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) throws RemoteException {
                            Log.e(LOG_TAG, errorMsg);
                            finish();
                            overridePendingTransition(0,0);
                        }
                    }));
            // Returning here stops the forwarding code from also running and finishing the
            // activity before the prompt answers.
            return;
        }
        Intent nextIntent = new Intent();
        String packageName = intent.getStringExtra(PACKAGE_NAME_KEY);
        String className = intent.getStringExtra(CLASS_NAME_KEY);
        String target = intent.getStringExtra("target");
        int pushType = intent.getIntExtra(PUSH_TYPE_KEY, 0);
        Log.i(LOG_TAG, "packageName=" + packageName +
                " className=" + className +
                " target=" + target +
                " pushType=" + pushType);
        // An explicit component needs both names. If either is missing or empty, nothing is
        // started, but the activity still finishes.
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className)) {
            nextIntent.setComponent(new ComponentName(packageName, className));
            nextIntent.putExtra("target", target);
            nextIntent.putExtra("launchfrom", "Push");
            nextIntent.putExtra(PUSH_TYPE_KEY, pushType);
            // A target that does not resolve, or resolves to an activity that is not exported, is
            // skipped without a message. Without this check, startActivity would throw for it.
            ResolveInfo resolveInfo = getPackageManager().resolveActivity(nextIntent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfo != null && resolveInfo.activityInfo != null
                    && resolveInfo.activityInfo.exported) {
                startActivity(nextIntent);
            }
        }
        finish();
        overridePendingTransition(0, 0);
    }
}
