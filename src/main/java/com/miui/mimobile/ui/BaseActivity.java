/*
 * Abstract base activity that logs each lifecycle step under the subclass's tag and works out a
 * launch channel for the page. The channel comes from a stored preference, then intent extras, the
 * intent's data URI query and finally the referrer extras. The same extras-then-query lookup
 * serves the string and boolean parameter helpers. It also installs a custom action bar whose
 * "more" image calls an overridable hook, and offers helpers for replacing a fragment and for
 * running work once the current thread's message queue goes idle.
 */
package com.miui.mimobile.ui;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import android.util.Log;
import com.miui.mimobile.utils.LogUtils;
import com.miui.mimobile.utils.MmPreferenceUtil;
import com.miui.virtualsim.R;
import com.miui.virtualsim.utils.AndroidAppUri;
import com.miui.virtualsim.utils.CommonUtil;

import miuix.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Shared by all subclasses; getTag() supplies the per-page name inside each message.
     */
    static final String TAG = LogUtils.debugTag(BaseActivity.class);

    /**
     * Prefixed to every lifecycle log line so entries from different subclasses can be told apart.
     */
    protected abstract String getTag();

    /**
     * No-op hook, called by the click listener that initActionBar attaches to the "more" image;
     * subclasses override it.
     */
    protected void onMoreClickListener() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, getTag() + " onCreate");
        // On creation the channel is recorded only after this agreement check passes, while
        // onNewIntent records it without the check.
        if (CommonUtil.isAgreeMiSimProtocal()) {
            recordPageEvent();
        }
    }

    /**
     * The preference's latest channel takes priority; the intent is consulted only when the stored
     * value is null or empty, and the result is only logged.
     */
    private void recordPageEvent() {
        String channel = MmPreferenceUtil.getLatestChannel();
        if (TextUtils.isEmpty(channel)) {
            channel = getChannel();
        }
        Log.i(TAG, getTag() + " recordMiStatEvent from channel: " + channel);
    }

    public String getChannel() {
        Intent intent = getIntent();
        String channel = intent.getStringExtra("launchfrom");
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }
        Uri uri = intent.getData();
        if (uri != null) {
            channel = uri.getQueryParameter("launchfrom");
            if (!TextUtils.isEmpty(channel)) {
                return channel;
            }
        }
        uri = getReferrerCompatible();
        if (uri != null) {
            String scheme = uri.getScheme();
            if ("http".equals(scheme) || "https".equals(scheme)) {
                channel = uri.getHost();
            } else if ("android-app".equals(scheme)) {
                channel = AndroidAppUri.newAndroidAppUri(uri).getPackageName();
            }
            if (!TextUtils.isEmpty(channel)) {
                Log.i(TAG, getTag() + " recordMiStatEvent from channel: " + channel);
                return channel;
            }
        }
        return "no_channel";
    }

    /**
     * Extras win over the data URI query. It returns null when the intent is null, has no data or
     * the query lacks the key, and may return an empty extra as is when there is no data URI.
     */
    public String parseString(String key) {
        String result = null;
        Intent intent = getIntent();
        if (intent != null) {
            result = intent.getStringExtra(key);
            if (!TextUtils.isEmpty(result)) {
                return result;
            }
            Uri uri = intent.getData();
            if (uri != null) {
                result = uri.getQueryParameter(key);
                if (!TextUtils.isEmpty(result)) {
                    return result;
                }
            }
        }
        return result;
    }

    /**
     * An extra holding the key wins even if its value is not a boolean, in which case
     * Bundle.getBoolean yields false. Otherwise the data URI decides: an absent key gives false,
     * "false" or "0" gives false, and any other value gives true.
     */
    public boolean parseBoolean(String key) {
        boolean result = false;
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getExtras() != null && intent.getExtras().containsKey(key)) {
                return intent.getExtras().getBoolean(key);
            }
            Uri uri = intent.getData();
            if (uri != null) {
                return uri.getBooleanQueryParameter(key, false);
            }
        }
        return result;
    }

    /**
     * Reads only the referrer extras: the Uri extra first, then the name extra parsed as a URI. It
     * returns null when neither is set.
     */
    private Uri getReferrerCompatible() {
        Intent intent = getIntent();
        Uri referrer = intent.getParcelableExtra(Intent.EXTRA_REFERRER);
        if (referrer != null) {
            return referrer;
        }
        String refererName = intent.getStringExtra(Intent.EXTRA_REFERRER_NAME);
        if (refererName != null) {
            try {
                return Uri.parse(refererName);
            } catch (ParseException e) {

            }
        }
        return null;
    }

    /**
     * Stores the title resource and flags in this activity's own intent, so later readers of
     * getIntent() see them. It then sets the custom bar layout and, if the window holds a "more"
     * view, routes its clicks to onMoreClickListener.
     */
    protected void initActionBar(int resId, boolean showHome, boolean showMore) {
        getIntent().putExtra("titleResId",resId);
        getIntent().putExtra("showHome", showHome);
        getIntent().putExtra("showMore", showMore);
        ActionBar bar = this.getActionBar();

        if ( bar != null ) {
            bar.setCustomView(R.layout.mm_action_bar_view);
        }

        ImageView more = this.findViewById(miuix.preference.R.id.more);
        if (more != null) {
            more.setOnClickListener(v -> {
                  onMoreClickListener();
          });
        }
    }

    /**
     * Same as the resource overload, except the title is stored as text under "title".
     */
    protected void initActionBar(String text, boolean showHome, boolean showMore) {
        getIntent().putExtra("title",text);
        getIntent().putExtra("showHome", showHome);
        getIntent().putExtra("showMore", showMore);
        ActionBar bar = this.getActionBar();
        if ( bar != null ) {
            bar.setCustomView(R.layout.mm_action_bar_view);
        }

        ImageView more = this.findViewById(miuix.preference.R.id.more);
        if (more != null) {
            more.setOnClickListener(v -> {
                onMoreClickListener();
            });
        }
    }

    /**
     * INVISIBLE keeps the view's layout space. The action bar and its custom view are
     * dereferenced, so call this only after initActionBar has set the custom view.
     */
    protected void hideMoreView() {
        View moreView = getActionBar().getCustomView().findViewById(miuix.preference.R.id.more);
        if (moreView != null)
            moreView.setVisibility(View.INVISIBLE);
    }

    protected void showMoreView() {
        View moreView = getActionBar().getCustomView().findViewById(miuix.preference.R.id.more);
        if (moreView != null)
            moreView.setVisibility(View.VISIBLE);
    }

    /**
     * Applies the same drawable to the bar and its custom view; the custom view must already
     * exist.
     */
    protected void setActionBarBackground(int resId) {
        ActionBar bar = this.getActionBar();
        if ( bar != null ) {
            bar.setBackgroundDrawable(getResources().getDrawable(resId));
            bar.getCustomView().setBackgroundDrawable(getResources().getDrawable(resId));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i(TAG, getTag() + " onNewIntent");
        // getIntent() here still returns the launch intent, since setIntent is not called, so the
        // channel is read from it rather than from the new one.
        recordPageEvent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, getTag() + " onStart");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i(TAG, getTag() + " onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, getTag() + " onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, getTag() + " onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, getTag() + " onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, getTag() + " onDestroy");
    }

    /**
     * commitAllowingStateLoss avoids an exception when called after state is saved; the change may
     * then be lost if the activity is restored.
     */
    protected void replaceFragment(int resId, Fragment fragment) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(resId, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Returning false removes the idle handler after one call, so the runnable runs once, the next
     * time the calling thread's queue goes idle.
     */
    protected void postIdle(final Runnable runnable) {
        Looper.myQueue().addIdleHandler(() -> {
            runnable.run();
            return false;
        });
    }

}
