/*
 * Starts MainActivity and finishes itself right away, so launching this entry point leaves only
 * the main screen open and none of this activity's own UI.
 */
package com.miui.virtualsim.monkeyentry;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.miui.virtualsim.ui.MainActivity;

public class MonkeyActivity extends Activity {
    private static final String TAG = "VS-MonkeyActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "Monkey test started, will be destroyed immediately");
        startActivity(new Intent(this, MainActivity.class));
        finish();

    }
}
