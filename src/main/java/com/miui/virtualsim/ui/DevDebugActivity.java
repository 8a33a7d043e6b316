/*
 * Developer debug screen whose controls write test settings through UserPreferenceManager. Two
 * buttons turn logging on and off, one deletes libskbcli.so from the app's files directory, and an
 * input saves a debug MCC. A list offers five server base URLs. Tapping one opens a confirmation
 * dialog, and confirming stores a matching set of values: base URL, SID, device country, billing
 * URL and billing SID.
 */
package com.miui.virtualsim.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.miui.common.utils.ToastUtils;
import com.miui.virtualsim.R;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.utils.UserPreferenceManager;

import java.io.File;
import java.util.ArrayList;

import miuix.appcompat.app.AppCompatActivity;

public class DevDebugActivity extends AppCompatActivity {
    private static final String LOG_TAG = "VS-LicenseActivity";
    private EditText mccInput;
    /**
     * Backing list for the ListView. Each entry must equal one of the strings tested in the
     * confirm handler exactly, or confirming that entry saves nothing.
     */
    private ArrayList<String> urlList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dev_debug);
        findViewById(R.id.log_btn).setOnClickListener(v -> {
            UserPreferenceManager.saveLogStatus(true);
            ToastUtils.show("打开日志", Toast.LENGTH_LONG);
        });
        findViewById(R.id.log_cancel).setOnClickListener(v -> {
            UserPreferenceManager.saveLogStatus(false);
            ToastUtils.show("关闭日志", Toast.LENGTH_LONG);
        });
        findViewById(R.id.clean_skb).setOnClickListener(v -> {
            // The path is built inside the app-private files directory. The boolean result of
            // delete() is ignored, so a missing file is simply a no-op.
            String skblibpath = VirtualSimApp.getInstance().getFilesDir().getAbsolutePath() + File.separator + "libskbcli.so";
            File skbFile = new File(skblibpath);
            skbFile.delete();
        });
        ListView mListView = findViewById(R.id.urlList);
        urlList.add("https://api.example");
        urlList.add("http://pt02.staging.api.example");
        urlList.add("https://staging.api.example");
        urlList.add("https://intl.api.example");
        urlList.add("http://staging.intl.api.example");
        // The adapter shows urlList in insertion order, so a tapped position indexes straight back
        // into urlList.
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, urlList);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            String  url=urlList.get(position);
            new AlertDialog.Builder(DevDebugActivity.this)
                    .setTitle("系统提示")
                    .setMessage("是否切换网络地址："+"！"+url)
                    .setPositiveButton("确定", (dialog, which) -> {
                        // Each branch saves all five values together so that API and billing
                        // endpoints, SIDs and country stay consistent. Production hosts pair with
                        // production billing, and staging hosts pair with staging billing.
                        if ("https://api.example".equals(url)) {
                            UserPreferenceManager.saveBaseUrl(url);
                            UserPreferenceManager.saveSID("netroamapi");
                            UserPreferenceManager.saveDevCountry("CN");
                            UserPreferenceManager.saveBillUrl("https://bill.example");
                            UserPreferenceManager.saveBillSID("billapi");
                            Log.i(LOG_TAG,"url"+url);
                        }else if ("http://pt02.staging.api.example".equals(url)) {
                            UserPreferenceManager.saveBaseUrl(url);
                            UserPreferenceManager.saveSID("snetroamapi");
                            UserPreferenceManager.saveDevCountry("CN");
                            UserPreferenceManager.saveBillUrl("http://staging.bill.example");
                            UserPreferenceManager.saveBillSID("billapi_staging");
                            Log.i(LOG_TAG,"url"+url);
                        }
                        else if ("https://staging.api.example".equals(url)) {
                            UserPreferenceManager.saveBaseUrl(url);
                            UserPreferenceManager.saveSID("snetroamapi");
                            UserPreferenceManager.saveDevCountry("CN");
                            UserPreferenceManager.saveBillUrl("http://staging.bill.example");
                            UserPreferenceManager.saveBillSID("billapi_staging");
                            Log.i(LOG_TAG,"url"+url);
                        }else if ("https://intl.api.example".equals(url)) {
                            UserPreferenceManager.saveBaseUrl(url);
                            UserPreferenceManager.saveSID("netroamapi_global");
                            UserPreferenceManager.saveDevCountry("ID");
                            UserPreferenceManager.saveBillUrl("https://intl.bill.example");
                            UserPreferenceManager.saveBillSID("billapi_global");
                            Log.i(LOG_TAG,"url"+url);
                        }else if ("http://staging.intl.api.example".equals(url)) {
                            UserPreferenceManager.saveBaseUrl(url);
                            UserPreferenceManager.saveSID("snetroamapi_global");
                            UserPreferenceManager.saveDevCountry("ID");
                            UserPreferenceManager.saveBillUrl("http://staging.intl.bill.example");
                            UserPreferenceManager.saveBillSID("billapi_global_stag");
                            Log.i(LOG_TAG,"url"+url);
                        }
                    })
                    .setNegativeButton("取消", (dialog, which) -> {
                        // Cancel only closes the dialog, and no preference is written.
                        dialog.dismiss();
                    }).show();
        });
        mccInput =  findViewById(R.id.et_mcc);
        // Prefills the field with the MCC saved earlier, so it can be edited or kept.
        String debugMcc = UserPreferenceManager.getDebugMcc();
        if (!TextUtils.isEmpty(debugMcc))
            mccInput.setText(debugMcc);
        findViewById(R.id.ok_mcc).setOnClickListener(v -> {
            // The emptiness test uses the untrimmed text. Input made only of spaces passes this
            // test and is stored as an empty string after trim().
            if (TextUtils.isEmpty(mccInput.getText().toString()))
                return;
            UserPreferenceManager.saveDebugMcc(mccInput.getText().toString().trim());
            ToastUtils.show("save success", Toast.LENGTH_LONG);
        });

    }
}
