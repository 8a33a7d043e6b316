/*
 * Shows one web page in a WebView under a transparent status bar, with two alternative title bars
 * and a JavaScript bridge. onCreate reads the launch extras, sends plain http URLs to an external
 * viewer and finishes, and otherwise sets up the WebView, its clients and the "vsim" bridge before
 * loading the URL. Each finished page sets loadedInitialUrl, which picks the visible title bar and
 * decides whether scroll callbacks fade the first one. currentUrl and backNavigating, updated at
 * page start, drive back handling. File chooser callbacks wait in fields until onActivityResult
 * delivers a result.
 */
package com.miui.businesshall.ui.webview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miui.businesshall.push.receiver.MessageReceiver;
import com.miui.businesshall.util.CollectionUtils;
import com.miui.common.folme.FolmeUtils;
import com.miui.common.network.BaseNetRequest;
import com.miui.virtualsim.R;
import com.miui.virtualsim.account.VirtualSimAccountManager;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.control.SecurityDeviceMgr;
import com.miui.virtualsim.ui.MainActivity;
import com.miui.virtualsim.utils.AppConstants;
import com.miui.virtualsim.utils.NetworkUtils2;
import com.mobile.businesshall.utils.StatusBarUtils;
import com.mobile.businesshall.widget.ScrolledWebView;

import miuix.appcompat.app.AppCompatActivity;

/**
 * 有透明状态栏的 WebView 页面
 *
 */
public class WebViewTransStatusBarActivity extends AppCompatActivity {

    private static final String TAG = "BH-WebViewActivity";

    /**
     * Taken from the "url" extra; onPageFinished compares against it exactly, and onBackPressed
     * uses it to decide whether to leave or go back.
     */
    private String initialUrl;
    /**
     * Updated on every page start, so reloadPage reloads the latest page rather than the first
     * one.
     */
    private String currentUrl;
    private ScrolledWebView webView;
    /**
     * From the "backMain" extra; when true, onBackPressed opens MainActivity before its normal
     * handling.
     */
    private boolean backToMain;
    private JavaScriptObject javaScriptObject;
    /**
     * Pending chooser callbacks, stored when a chooser is requested and cleared in
     * onActivityResult once a value is delivered, so each callback gets at most one value.
     */
    private ValueCallback<Uri> filePathCallback;
    private ValueCallback<Uri[]> filePathCallbacks;
    /**
     * Echoed back to the caller in setEvaluateResult.
     */
    private int position;
    /**
     * Separate request codes tell onActivityResult which callback field to serve.
     */
    private static final int REQUEST_FILE_CHOOSER = 141421;
    private static final int REQUEST_FILE_CHOOSER_LOLLIPOP = 1414212;

    WebBackForwardList backForwardList;

    protected View progressView;
    LinearLayout offlineLayout;
    Button retryButton;

    private View wrapTitleBar;
    private View titleBar;

    private View otherWrapTitleBar;
    private View otherTitleBar;

    /**
     * True only while the last finished page equals initialUrl; scroll callbacks return early when
     * it is false, leaving the other title bar alone.
     */
    boolean loadedInitialUrl = false;

    /**
     * Set just before goBack; onPageStarted reads and clears it, so only a back navigation that
     * lands on a login page finishes the activity.
     */
    private boolean backNavigating = false;

    private Handler handler = new Handler();
    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Prefixes matched with startsWith in onPageStarted during back navigation.
     */
    private static final String[] loginUrls = {
            "https://service.carrier.example/phonenumber_login",
            "https://pr.carrier.example/phonenumber_login",
            "https://flow.partner.example/phoneBusiness/login",
    };

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_with_back);

        // Without extras there is no URL, so the activity closes; the return stops the rest of
        // setup from running.
        if (getIntent().getExtras() == null) {
            finish();
            return;
        }

        initialUrl = getIntent().getExtras().getString("url");
        // Plain http pages are never shown in this WebView; they go to whatever app handles
        // ACTION_VIEW and this screen closes.
        if (initialUrl != null && initialUrl.startsWith("http://")) {
            Uri webPageUri = Uri.parse(initialUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, webPageUri);
            startActivity(intent);
            finish();
            return;
        }
        currentUrl = initialUrl;
        backToMain = getIntent().getExtras().getBoolean("backMain");
        // Falls back to the app name string when no title extra is given.
        String title = getIntent().getExtras().getString("title", getString(com.miui.blur.R.string.app_name));
        position = getIntent().getExtras().getInt("position");
        progressView = findViewById(R.id.progress);

        offlineLayout = (LinearLayout) findViewById(R.id.offline_layout);
        retryButton = (Button) findViewById(R.id.retry_button);
        ImageView backButton = findViewById(R.id.view_back);
        backButton.setOnClickListener(v -> {
            onBackButtonClick(v);
        });

        View otherBackButton = findViewById(R.id.view_other_back);
        otherBackButton.setOnClickListener(v -> {
            onOtherBackButtonClick(v);
        });

        wrapTitleBar = findViewById(R.id.wrap_titleBar);
        titleBar = findViewById(R.id.view_titleBar);

        otherTitleBar = findViewById(R.id.view_other_titleBar);
        otherWrapTitleBar = findViewById(R.id.wrap_other_titleBar);

        TextView otherTitle = findViewById(R.id.tv_other_title);
        TextView title_tv = (TextView) findViewById(R.id.title);
        title_tv.setText(title);

        otherTitle.setText(title);

        webView = (ScrolledWebView) findViewById(R.id.web_view);
        webView.setOnScrollChangeListener(new ScrolledWebView.OnScrollChangeListener() {
            @Override
            public void onScrollChanged(int l, int t, int lastScrollX, int lastScrollY, int contentHeight, int viewHeight, int scrollY) {
                if (!loadedInitialUrl) {
                    return;
                }
                // diff is the scrollable range. Example: content 2000, view 800 gives diff 1200;
                // scrollY 120 gives 0.1, which updateTitleBarAlpha turns into alpha 85.
                int diff = contentHeight - viewHeight;
                // Pages with 100 or less of scroll range get a solid background instead of a fade;
                // the other two callbacks use 50.
                if (diff > 100) {
                    updateTitleBarAlpha(((float) scrollY) / diff);

                } else {
                    wrapTitleBar.setBackgroundColor(VirtualSimApp.getInstance().getResources().getColor(R.color.bh_white_daynight));
                }
                // While scrolling, the back icon is tinted dark and the title shown, for contrast
                // on the lighter bar.
                backButton.setImageTintList(ColorStateList.valueOf(VirtualSimApp.getInstance().getResources().getColor(R.color.bh_black_daynight)));
                title_tv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageTop(int l, int t, int lastScrollX, int lastScrollY, int contentHeight, int viewHeight, int scrollY) {
                if (!loadedInitialUrl) {
                    return;
                }
                int diff = contentHeight - viewHeight;
                // At the top the title is hidden and the icon tinted white; short pages take the
                // bh_white_0 background instead of a fade.
                if (diff > 50) {
                    updateTitleBarAlpha(((float) scrollY) / diff);
                } else {
                    wrapTitleBar.setBackgroundColor(VirtualSimApp.getInstance().getResources().getColor(R.color.bh_white_0));
                }
                backButton.setImageTintList(ColorStateList.valueOf(VirtualSimApp.getInstance().getResources().getColor(R.color.bh_white_daynight)));
                title_tv.setVisibility(View.GONE);
            }

            @Override
            public void onPageEnd(int l, int t, int lastScrollX, int lastScrollY, int contentHeight, int viewHeight, int scrollY) {
                if (!loadedInitialUrl) {
                    return;
                }
                int diff = contentHeight - viewHeight;
                // Same handling as onScrollChanged, but with a threshold of 50.
                if (diff > 50) {
                    updateTitleBarAlpha(((float) scrollY) / diff);
                } else {
                    wrapTitleBar.setBackgroundColor(VirtualSimApp.getInstance().getResources().getColor(R.color.bh_white_daynight));
                }
                backButton.setImageTintList(ColorStateList.valueOf(VirtualSimApp.getInstance().getResources().getColor(R.color.bh_black_daynight)));
                title_tv.setVisibility(View.VISIBLE);
            }
        });

        /**
         * 新增一个名为“vsim”的接口用来给webview页面调用
         * 可以在js中通过window.vsim.函数名来调用
         */
        javaScriptObject = new JavaScriptObject();
        // The instance is kept in a field so the WebViewClient can update its url on every page
        // start and finish.
        webView.addJavascriptInterface(javaScriptObject, "vsim");

        // Visibility is chosen once from connectivity; offline users see the retry layout instead
        // of the page.
        if (NetworkUtils2.isNetworkAvailable(this)) {
            webView.setVisibility(View.VISIBLE);
            offlineLayout.setVisibility(View.GONE);
        } else {
            offlineLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.INVISIBLE);
        }

        FolmeUtils.applyTouchEffect(retryButton);
        retryButton.setOnClickListener(v -> {
            reloadPage(v);
        });

        webView.setWebViewClient(new WebViewClient() {
            @SuppressLint("QueryPermissionsNeeded")
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Updating the bridge URL at page start makes the whitelist checks in the getters
                // judge the page now loading.
                javaScriptObject.setUrl(url);
                // A back navigation that lands on a login prefix closes the screen instead of
                // showing the login page again.
                if (backNavigating) {
                    for (String loginUrl : loginUrls) {
                        if (url.startsWith(loginUrl)) {
                            finish();
                            return;
                        }
                    }
                }
                // Cleared on every page start that does not finish the activity, so a later
                // ordinary load is not treated as back navigation.
                backNavigating = false;
                progressView.setVisibility(View.VISIBLE);
                currentUrl = url;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView handle an empty URL itself.
                if (TextUtils.isEmpty(url)) {
                    return false;
                }
                Uri webPageUri = Uri.parse(url);
                // http links open externally; returning true stops the WebView from loading them.
                if (TextUtils.equals("http", webPageUri.getScheme())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, webPageUri);
                    startActivity(intent);
                    return true;
                }
                // Any scheme besides http and https is launched when an activity resolves it,
                // otherwise a toast formatted with the URL appears; either way the WebView does
                // not load it.
                if (!TextUtils.equals("https", webPageUri.getScheme())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(webPageUri);
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                        return true;
                    }
                    Toast.makeText(WebViewTransStatusBarActivity.this, String.format(VirtualSimApp.getInstance().
                            getApplicationContext().getString(R.string.bh_cannot_action), url), Toast.LENGTH_SHORT).show();
                    return true;
                }

                if (TextUtils.equals(webPageUri.getScheme(), "businesshall") &&
                        TextUtils.equals(webPageUri.getHost(), "main")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(webPageUri);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                    return true;
                }
                // https links fall through to the WebView's default handling.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                javaScriptObject.setUrl(url);
                progressView.setVisibility(View.GONE);
                if (url != null && url.equals(initialUrl)) {
                    loadedInitialUrl = true;
                    updateTitleBars();
                } else {
                    loadedInitialUrl = false;
                    updateTitleBars();
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallbacks,
                                             FileChooserParams fileChooserParams) {
                // Kept until onActivityResult delivers the picked file or an empty array.
                WebViewTransStatusBarActivity.this.filePathCallbacks = filePathCallbacks;
                Intent intent = createFileChooserIntent();
                startActivityForResult(Intent.createChooser(intent, null),
                        REQUEST_FILE_CHOOSER_LOLLIPOP);
                return true;
            }

            // These overloads all lead into the three-argument form, which stores the single-Uri
            // callback and uses REQUEST_FILE_CHOOSER.
            public void openFileChooser(ValueCallback<Uri> filePathCallback) {
                openFileChooser(filePathCallback, null, null);
            }

            public void openFileChooser(ValueCallback filePathCallback, String acceptType) {
                openFileChooser(filePathCallback, acceptType, null);
            }

            // Offers only openable images; the accept type and capture values a page passes are
            // not used.
            private Intent createFileChooserIntent() {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                return intent;
            }

            public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType,
                                 String capture) {
                WebViewTransStatusBarActivity.this.filePathCallback = filePathCallback;
                Intent intent = createFileChooserIntent();
                startActivityForResult(Intent.createChooser(intent, null), REQUEST_FILE_CHOOSER);
            }
        });

        // Set before loadUrl so the bridge getters check initialUrl until the first page start.
        javaScriptObject.setUrl(initialUrl);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);
        // Text zoom is fixed at 100 percent.
        webSettings.setTextZoom(100);
        webSettings.setAllowFileAccess(false);
        webSettings.setBuiltInZoomControls(true);
        // Compatibility mode lets an https page load some http subresources.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        String userAgent = webSettings.getUserAgentString();
        // Appends the shared network user-agent suffix and a hybrid-view marker to the default
        // user agent.
        userAgent += (BaseNetRequest.INSTANCE.customizeUserAgent() + "; VirtualSim/HybridView/");
        webSettings.setUserAgentString(userAgent);

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // When offline, cached content is preferred over the network.
        if (NetworkUtils2.isNetworkAvailable(this)) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webView.setVerticalScrollBarEnabled(true);
        webView.setVerticalScrollbarOverlay(true);
        webView.setDownloadListener(new InternalDownloadListener());
        webView.requestFocus();
        webView.loadUrl(initialUrl);

        backForwardList = webView.copyBackForwardList();

        // FLAG_DEBUGGABLE is masked out, so remote WebView debugging is enabled only for
        // debuggable builds.
        int flags = getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE;
        if (flags != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    private void onBackButtonClick(View view) {
        onBackPressed();
    }


    private void onOtherBackButtonClick(View view) {
        onBackPressed();
    }

    /**
     * Does nothing while offline, so the offline layout stays visible until a retry finds a
     * network.
     */
    private void reloadPage(View v) {
        if (NetworkUtils2.isNetworkAvailable(VirtualSimApp.getInstance())) {
            webView.loadUrl(currentUrl);
            webView.setVisibility(View.VISIBLE);
            offlineLayout.setVisibility(View.GONE);
        }

    }

    private void updateTitleBarAlpha(float alpha) {
        // Skipped while the main bar is hidden, so fading never touches the other title bar's
        // state.
        if (wrapTitleBar == null || wrapTitleBar.getVisibility() != View.VISIBLE) {
            return;
        }
        int color = VirtualSimApp.getInstance().getResources().getColor(R.color.bh_white_daynight);
        // From 0 to 0.3 the bar's colour keeps its RGB and its alpha scales linearly, e.g. 0.15
        // gives 0.15/0.3*255 = 127; past 0.3 it is opaque.
        if (alpha <= 0.3) {
            wrapTitleBar.setBackgroundColor(Color.argb((int) (alpha / 0.3f * 0xff),
                    (color >> 16) & 0xff,
                    (color >> 8) & 0xff,
                    color & 0xff));
        } else {
            wrapTitleBar.setBackgroundColor(color);
        }
    }


    /**
     * Shows one bar and posts its layout, so it runs after the current message; each layout method
     * hides the other bar.
     */
    private void updateTitleBars() {
        if (loadedInitialUrl) {
            wrapTitleBar.setVisibility(View.VISIBLE);
            wrapTitleBar.post(() -> layoutTitleBar());
        } else {
            otherWrapTitleBar.setVisibility(View.VISIBLE);
            otherWrapTitleBar.post(() -> layoutOtherTitleBar());
        }

    }

    /***
     * 初始化TitleBar布局，和状态栏对齐
     */
    private void layoutTitleBar() {
        // The top margin equals the status bar height and the height takes up the rest of 93.09dp,
        // so the bar's bottom edge stays at 93.09dp whatever the status bar height.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleBar.getLayoutParams();
        layoutParams.topMargin = StatusBarUtils.getStatusBarHeight(this, 0); // 获取透明状态栏高度
        layoutParams.height = NetworkUtils2.dpToPx(this, 93.09f) - layoutParams.topMargin;
        wrapTitleBar.requestLayout();

        otherWrapTitleBar.setVisibility(View.GONE);
    }

    private void layoutOtherTitleBar() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) otherTitleBar.getLayoutParams();
        layoutParams.topMargin = StatusBarUtils.getStatusBarHeight(this, 0); // 获取透明状态栏高度
        layoutParams.height = NetworkUtils2.dpToPx(this, 93.09f) - layoutParams.topMargin;

        // Hides the main bar so only one title bar shows; requestLayout then applies the new
        // margin and height.
        wrapTitleBar.setVisibility(View.GONE);

        otherWrapTitleBar.requestLayout();
    }

    class JavaScriptObject {

        private volatile String url;

        public void setUrl(String url) {
            this.url = url;
        }

        @JavascriptInterface
        public void setEvaluateResult(int result) throws ClassNotFoundException {
            // Only result 0 records RESULT_OK with result and position; other values leave the
            // activity result unchanged, and nothing here finishes the activity.
            if (result == 0) {
                Intent intent = new Intent();
                intent.putExtra("result", result);
                intent.putExtra("position", position);
                setResult(RESULT_OK, intent);
            }
        }

        @JavascriptInterface
        public String getFid() {
            return CollectionUtils.isWhiteListedUrl(url) ? SecurityDeviceMgr.getInstance().getDeviceIdMd5() : "";
        }

        @JavascriptInterface
        public String getImei() {
            return CollectionUtils.isWhiteListedUrl(url) ? NetworkUtils2.getImei() : "";
        }

        @JavascriptInterface
        public String getOaid() {
            return CollectionUtils.isWhiteListedUrl(url) ? MessageReceiver.Companion.getOaid() : "";
        }

        @JavascriptInterface
        public String getMiid() {
            return CollectionUtils.isWhiteListedUrl(url) ? VirtualSimAccountManager.getInstance().getAccountNameFor("mibusinesshall") : "";
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case REQUEST_FILE_CHOOSER:
                if (this.filePathCallback == null) {
                    return;
                }
                // A cancelled chooser or a missing intent delivers null.
                Uri uri = (resultCode != RESULT_OK || intent == null) ? null : intent.getData();
                this.filePathCallback.onReceiveValue(uri);
                this.filePathCallback = null;
                break;
            case REQUEST_FILE_CHOOSER_LOLLIPOP:
                if (this.filePathCallbacks == null) {
                    return;
                }
                // The array callback always gets a non-null array: one URI from getData on
                // success, an empty array otherwise.
                Uri[] results = null;
                if (resultCode == RESULT_OK && intent != null) {
                    results = new Uri[]{intent.getData()};
                }
                this.filePathCallbacks.onReceiveValue(results != null ? results : new Uri[0]);
                this.filePathCallbacks = null;
                break;
        }
    }

    /**
     * Handles file links the WebView cannot show by handing them to other apps.
     */
    class InternalDownloadListener implements DownloadListener {

        InternalDownloadListener() {
        }

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            if (TextUtils.isEmpty(url)) {
                return;
            }

            // URLs containing this substring open a fixed app-store details page for a fixed
            // package; starting from the application context needs FLAG_ACTIVITY_NEW_TASK.
            if (url.contains("xiaomi-mobile")) {
                Uri uri = Uri.parse("mimarket://details?id=com.xiaomi.mimobile");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setPackage("com.xiaomi.market");
                intent.setData(uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                VirtualSimApp.getInstance().startActivity(intent);
            } else {
                Intent intent = new Intent();
                String downloadUrl;
                if (url.contains("?")) {
                    downloadUrl = url + "&from=VirtualSim";
                } else {
                    downloadUrl = url + "?from=VirtualSim";
                }
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(downloadUrl));
                startActivity(intent);
            }

            // Logged only in debug builds.
            if (AppConstants.DEBUG) {
                Log.i(TAG, "start download: " + url);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // MainActivity is opened with CLEAR_TOP, but the back handling below still runs.
        if (backToMain) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        // Leaves when currentUrl lies within initialUrl (still on the start page). Otherwise it
        // also leaves when currentUrl is initialUrl plus one last character, or is a charge-result
        // page. Failing those, it steps back in WebView history when possible and exits when not.
        if (TextUtils.isEmpty(initialUrl) || !initialUrl.contains(currentUrl)) {
            if (!TextUtils.isEmpty(initialUrl) && initialUrl.equals(currentUrl.substring(0, currentUrl.length() - 1))) {
                // 当前地址仅比初始地址多最后一个字符（如末尾的 '/'）
                super.onBackPressed();
            } else if (!TextUtils.isEmpty(currentUrl) &&
                    (currentUrl.contains("product.carrier.example/boss/charge_result")
                            || currentUrl.contains("preview.product.carrier.example/boss/charge_result"))) {
                // 充值结果页直接退出
                super.onBackPressed();
            } else if (this.webView.canGoBack()) {
                // Flag set before goBack so onPageStarted can recognise a back navigation to a
                // login page.
                backNavigating = true;
                this.webView.goBack();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Blanks the page, clears cache and history, then destroys the WebView; nulling the field
     * makes later calls and the onDestroy check no-ops.
     */
    public void releaseWebView() {
        if(webView!=null){
            webView.loadUrl("about:blank");
            webView.clearCache(false);
            webView.clearHistory();
            webView.removeAllViews();
            webView.freeMemory();
            webView.destroy();
            webView=null;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView only if it has not been released already.
        super.onDestroy();
        if (webView != null) {
            releaseWebView();
        }
    }

}
