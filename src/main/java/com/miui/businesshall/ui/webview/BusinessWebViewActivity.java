/*
 * Hosts a WebView for the page named by the launching intent, with an action-bar title, an offline
 * panel with a retry button, and a JavaScript bridge. onCreate reads the extras and may send a
 * plain http URL to an external viewer. It then wires the WebViewClient, WebChromeClient and
 * download listener and loads the URL. onPageStarted keeps the bridge's pageUrl, currentUrl and
 * the goingBack flag in step: onBackPressed sets goingBack, and each page start clears it after
 * deciding whether to skip a login page. File-chooser callbacks wait in fields until
 * onActivityResult answers them, and onDestroy tears the WebView down through releaseWebView.
 */
package com.miui.businesshall.ui.webview;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.miui.blur.R;
import com.miui.businesshall.ui.home.HomeActivity;
import com.mobile.businesshall.utils.PayResultInfo;
import com.miui.businesshall.util.CollectionUtils;
import com.miui.common.folme.FolmeUtils;
import com.miui.common.network.BaseNetRequest;
import com.miui.virtualsim.account.VirtualSimAccountManager;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.control.SecurityDeviceMgr;
import com.miui.virtualsim.utils.AppConstants;
import com.miui.virtualsim.utils.NetworkUtils2;

import java.io.IOException;
import java.util.ArrayList;

import miuix.appcompat.app.ActionBar;
import miuix.appcompat.app.AppCompatActivity;

/**
 * compatible action bar with title and back button
 */
public class BusinessWebViewActivity extends AppCompatActivity {

    /**
     * Compared with the realm of WebView login requests and passed to AccountManager as the
     * account type. Requests for any other realm are ignored.
     */
    public static final String ACCOUNT_TYPE_XIAOMI = "com.xiaomi";
    private static final String LOG_TAG = "BH-WebViewActivity";

    /**
     * onActivityResult tells the single-Uri chooser callback from the Uri-array one only by these
     * two request codes, so they must differ.
     */
    private static final int REQUEST_CODE_FILE_CHOOSER = 141421;
    private static final int REQUEST_CODE_FILE_CHOOSER_LOLLIPOP = 1414212;

    /**
     * Matched with startsWith in onPageStarted while goingBack is set. Because it is a prefix
     * match, any path or query after the prefix also counts as a login page.
     */
    private static final String[] LOGIN_URL_PREFIXES = new String[]{
            "https://service.10046.mi.com/phonenumber_login",
            "https://pr.10046.mi.com/phonenumber_login",
            "https://flow.wo.cn/phoneBusiness/login",
            "https://account.xiaomi.com/pass/serviceLogin"
    };

    private WebView webView;
    private String url;
    /**
     * URL prefix whose first page start finishes the activity with RESULT_OK. When the extra is
     * null or empty, the check is off.
     */
    private String returnUrlPath;
    /**
     * Copied from the launching intent into the result intent unchanged. It stays null if the
     * extra is missing or is another Parcelable type.
     */
    private PayResultInfo payResultInfo;
    /**
     * Starts as the launch URL and is then updated at each page start. onRetryClick reloads it, so
     * a retry returns to the last page reached rather than the first.
     */
    private String currentUrl;
    LinearLayout offlineLayout;
    Button retryButton;
    /**
     * Pending chooser callbacks. The chooser hooks set them and onActivityResult clears them after
     * answering once.
     */
    private ValueCallback<Uri> filePathCallback;
    private ValueCallback<Uri[]> filePathCallbacks;
    /**
     * From the "backMain" extra, false when absent. When true, the up button and a back press with
     * no WebView history open HomeActivity.
     */
    private boolean backToMain;
    /**
     * Set just before goBack in onBackPressed and reset at the next page start. Login skipping
     * therefore applies only to the page start caused by that back press.
     */
    private boolean goingBack = false;

    private Handler mainHandler = new Handler(Looper.getMainLooper());


    /**
     * Shown when a page starts or a login token is requested. Hidden when a page finishes or the
     * token fetch yields no URL.
     */
    protected View progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without extras, the getExtras() calls below would throw a NullPointerException, so the
        // activity closes at once.
        if (null == getIntent().getExtras()) {
            finish();
            return;
        }
        url = getIntent().getStringExtra("url");
        returnUrlPath = getIntent().getStringExtra("returnUrlPath");
        // getParcelableExtra can hand back any Parcelable. The instanceof check keeps a wrong type
        // out of the field instead of failing on a cast.
        Parcelable payResultInfo = getIntent().getParcelableExtra("payResultInfo");
        if(payResultInfo instanceof PayResultInfo){
            this.payResultInfo = (PayResultInfo) payResultInfo;
        }

        // Plain http URLs not accepted by CollectionUtils.isWhiteListedUrl open in an external
        // viewer instead of this WebView. https and all other schemes carry on.
        if(url != null && url.startsWith("http://") && !CollectionUtils.isWhiteListedUrl(url)){
            Uri uri = Uri.parse(this.url);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
            finish();
            return;
        }
        this.currentUrl = url;
        backToMain = getIntent().getExtras().getBoolean("backMain");
        // The app name is used only when "title" is absent. An explicitly empty title skips the
        // action-bar setup below, and the page title later fills it in.
        String title = getIntent().getExtras().getString("title", getString(R.string.app_name));
        setContentView(com.miui.virtualsim.R.layout.web_view);
        // Defaults to 0 when absent. setEvaluateResult echoes it back to the caller.
        position = getIntent().getExtras().getInt("position");
        // set action bar properties if needed
        ActionBar actionBar = getAppCompatActionBar();
        if (actionBar != null) {
            if (!TextUtils.isEmpty(title)) {
                // Caught separately so that a failure in setExpandState does not stop the title
                // from being set.
                try {
                    actionBar.setExpandState(0, false);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                actionBar.setTitle(title);
            }
        }

        progressView = findViewById(com.miui.virtualsim.R.id.progress);
        webView = (WebView) findViewById(com.miui.virtualsim.R.id.web_view);
        offlineLayout = (LinearLayout) findViewById(com.miui.virtualsim.R.id.offline_pages);
        retryButton =  findViewById(com.miui.virtualsim.R.id.retry);
        // One bridge object is registered under three JavaScript names. Pages using any of the
        // names reach the same methods and share one pageUrl.
        JavaScriptObject javaScriptObject = new JavaScriptObject();
        webView.addJavascriptInterface(javaScriptObject, "vsim");
        webView.addJavascriptInterface(javaScriptObject, "mihall");
        webView.addJavascriptInterface(javaScriptObject, "mimobilePay");
        // Only decides what is shown first. The URL is still loaded below either way, in
        // cache-first mode when offline.
        if (NetworkUtils2.isNetworkAvailable(this)) {
            webView.setVisibility(View.VISIBLE);
            offlineLayout.setVisibility(View.GONE);
        } else {
            offlineLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.INVISIBLE);
        }
        FolmeUtils.applyTouchEffect(retryButton);
        retryButton.setOnClickListener(this::onRetryClick);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // pageUrl holds the URL of the page now starting. getFid, getImei and getMiid
                // pass it to CollectionUtils.isWhiteListedUrl, so it must be refreshed at every
                // page start.
                javaScriptObject.setPageUrl(url);
                // when navigating back, skip over login pages instead of showing them again
                if (goingBack) {
                    // Example: the history is A, a login page, then B. Back from B starts the
                    // login page, which matches a prefix, so loading stops and goBack reaches A.
                    // goingBack is cleared first, so A's own page start is treated as ordinary.
                    // With no earlier page, the login page loads normally.
                    boolean redirectToLogin = false;
                    for (String loginUrlPrefix : LOGIN_URL_PREFIXES) {
                        if (url.startsWith(loginUrlPrefix)) {
                            redirectToLogin = true;
                            break;
                        }
                    }
                    if (redirectToLogin) {
                        webView.stopLoading();
                        if (webView.canGoBack()) {
                            goingBack = false;
                            webView.goBack();
                            return;
                        }
                    }
                }
                // Any started URL beginning with returnUrlPath stops loading and returns RESULT_OK
                // carrying payResultInfo. The lines after this block still run while the activity
                // finishes.
                if(url != null && !TextUtils.isEmpty(returnUrlPath)) {
                    if (url.startsWith(returnUrlPath)) {
                        view.stopLoading();
                        Intent data = new Intent();
                        data.putExtra("payResultInfo", payResultInfo);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }
                }
                goingBack = false;
                progressView.setVisibility(View.VISIBLE);
                currentUrl = url;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (TextUtils.isEmpty(url)) {
                    return false;
                }

                Uri uri = Uri.parse(url);
                if (TextUtils.equals("http", uri.getScheme())) {
                    return false;
                }

                if (TextUtils.equals("https", uri.getScheme())) {
                    javaScriptObject.setPageUrl(view.getUrl());
                    return super.shouldOverrideUrlLoading(view, url);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                // resolveActivity avoids an ActivityNotFoundException. When nothing can handle the
                // URI, a toast formats the URL into bh_cannot_action.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(
                            BusinessWebViewActivity.this,
                            String.format(VirtualSimApp.getInstance().getApplicationContext().getString(com.miui.virtualsim.R.string.bh_cannot_action), url),
                            Toast.LENGTH_SHORT).show();
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // A non-empty page title replaces the title taken from the intent.
                progressView.setVisibility(View.GONE);
                ActionBar actionBar = getAppCompatActionBar();
                if (actionBar != null) {
                    if (!TextUtils.isEmpty(view.getTitle())) {
                        actionBar.setTitle(view.getTitle());
                    }
                }
            }

            @Override
            public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
                // A request is answered only for this realm and only when such an account exists.
                // The first account is used, with token type "weblogin:" plus the page's args, and
                // the result arrives later in onAuthTokenResult.
                if (!ACCOUNT_TYPE_XIAOMI.equals(realm)) {
                    return;
                }
                AccountManager accountManager = AccountManager.get(view.getContext());
                Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE_XIAOMI);
                if (accounts.length == 0) {
                    return;
                }
                String authTokenType = "weblogin:" + args;
                AccountManagerCallback<Bundle> callback = result -> onAuthTokenResult(view, result);
                accountManager.getAuthToken(accounts[0], authTokenType, null, BusinessWebViewActivity.this, callback, null);
                if (progressView != null) {
                    progressView.setVisibility(View.VISIBLE);
                }
            }

            // The token returned for a weblogin type is loaded as a URL. Cancellation, I/O or
            // authenticator failures leave url null, and the spinner is hidden instead.
            private void onAuthTokenResult(WebView view, AccountManagerFuture<Bundle> result) {
                String url = null;
                try {
                    Bundle bundle = result.getResult();
                    url = bundle.getString(AccountManager.KEY_AUTHTOKEN);
                } catch (OperationCanceledException | IOException | AuthenticatorException e) {
                    // ignore
                }
                if (url != null) {
                    view.loadUrl(url);
                } else if (progressView != null) {
                    progressView.setVisibility(View.GONE);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            // These overloads carry no @Override and all funnel into the three-argument form,
            // which stores a single-Uri callback. onShowFileChooser stores the array callback
            // instead. Both open a chooser for openable images only.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                openFileChooser(valueCallback, null, null);
            }

            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                openFileChooser(valueCallback, acceptType, null);
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                filePathCallback = valueCallback;
                Intent intent = createFileChooserIntent();
                startActivityForResult(Intent.createChooser(intent, null), REQUEST_CODE_FILE_CHOOSER);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                filePathCallbacks = filePathCallback;
                Intent intent = createFileChooserIntent();
                startActivityForResult(Intent.createChooser(intent, null), REQUEST_CODE_FILE_CHOOSER_LOLLIPOP);
                // Returning true promises that the callback will be answered; onActivityResult
                // does so once the chooser returns.
                return true;
            }

            private Intent createFileChooserIntent() {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                return intent;
            }
        });

        // Seeds pageUrl before the first load, so bridge calls are checked against the launch URL
        // until onPageStarted runs.
        javaScriptObject.setPageUrl(url);

        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);// 设置此属性，可任意比例缩放。
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);//设置WebView是否支持使用屏幕控件或手势进行缩放，默认是true支持缩放。
        webSettings.setTextZoom(100);
        webSettings.setDisplayZoomControls(false);//隐藏缩放按钮
        webSettings.setAllowFileAccess(false);//默认允许访问文件
        webSettings.setBuiltInZoomControls(true);//使页面支持缩放功能
        // The mixed-content setting only exists from Lollipop on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // Appends fixed tokens and BaseNetRequest's customizeUserAgent part to the default agent.
        // Every request from this WebView carries them.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + "; XiaoMi/MiuiBrowser/"+ "4.3" + BaseNetRequest.INSTANCE.customizeUserAgent() + "; VirtualSim/HybridView/");
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        if (NetworkUtils2.isNetworkAvailable(this)) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        webView.setVerticalScrollBarEnabled(true);
        webView.setVerticalScrollbarOverlay(true);
        webView.setDownloadListener(new InternalDownloadListener());
        webView.requestFocus();
        // Remote inspection of web contents is turned on only for debuggable builds.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        webView.loadUrl(url);
    }

    /**
     * While still offline, a click does nothing and the offline panel stays. Once the network is
     * back, currentUrl is reloaded and the WebView is shown.
     */
    private void onRetryClick(View view) {
        //重新加载URL
        if (NetworkUtils2.isNetworkAvailable(VirtualSimApp.getInstance())) {
            webView.loadUrl(currentUrl);
            webView.setVisibility(View.VISIBLE);
            offlineLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets each cookie string for the host, then persists it: flush from Lollipop on,
     * CookieSyncManager.sync before that. createInstance precedes getInstance, which older
     * versions require. A null or empty list only enables cookies and persists.
     */
    private void syncCookies(String host, ArrayList<String> cookies) {
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (cookies != null && cookies.size() > 0) {
            for (String item : cookies) {
                cookieManager.setCookie(host, item);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Each branch answers its stored callback once and then clears it, so a stale callback is
        // never reused.
        if (requestCode == REQUEST_CODE_FILE_CHOOSER) {
            if (filePathCallback == null) {
                return;
            }
            // A cancelled pick or a missing intent gives null here. For the array form below, it
            // gives an empty array.
            Uri result = resultCode == Activity.RESULT_OK && intent != null ? intent.getData() : null;
            filePathCallback.onReceiveValue(result);
            filePathCallback = null;
        } else if (requestCode == REQUEST_CODE_FILE_CHOOSER_LOLLIPOP) {
            if (filePathCallbacks == null) {
                return;
            }
            if (resultCode == Activity.RESULT_OK && intent != null) {
                filePathCallbacks.onReceiveValue(new Uri[]{intent.getData()});
            } else {
                filePathCallbacks.onReceiveValue(new Uri[0]);
            }
            filePathCallbacks = null;
        }
    }

    private int position;


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only when backToMain is set does the up button go home; otherwise the default handling
        // applies.
        if (item.getItemId() == android.R.id.home) {
            if (backToMain) {
                navigateHome();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        // WebView history is used first. Then HomeActivity when backToMain is set, otherwise the
        // normal back behaviour.
        if (webView.canGoBack()) {
            goingBack = true;
            webView.goBack();
        } else if (backToMain) {
            navigateHome();
        } else {
            super.onBackPressed();
        }
    }

    private void navigateHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // CLEAR_TOP brings an existing HomeActivity forward, removing activities above it, and
        // this activity finishes.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Called from onDestroy. clearCache(false) keeps disk files and clears only the in-memory
     * cache. Afterwards webView is null, and a second call does nothing.
     */
    public void releaseWebView() {
        if (webView != null) {
            webView.loadUrl("about:blank");
            webView.removeJavascriptInterface("vsim");
            webView.clearCache(false);
            webView.clearHistory();
            webView.removeAllViews();
            webView.freeMemory();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    protected void onDestroy() {
        releaseWebView();
        super.onDestroy();
    }

    class JavaScriptObject {
        /**
         * volatile because JavascriptInterface methods run on a WebView thread, while setPageUrl
         * is called from the UI thread.
         */
        private volatile String pageUrl;
        public void setPageUrl(String pageUrl) {
            this.pageUrl = pageUrl;
        }
        @JavascriptInterface
        public void setEvaluateResult(int result) throws ClassNotFoundException {
            if (result == 0) {
                Intent data = new Intent();
                data.putExtra("result", result);
                data.putExtra("position", position);
                setResult(Activity.RESULT_OK, data);
            }
        }

        // device identifiers are only handed to trusted pages
        @JavascriptInterface
        public String getFid() {
            // Returns an empty string unless the current pageUrl passes
            // CollectionUtils.isWhiteListedUrl. getImei and getMiid follow the same rule.
            String result = "";
            if (CollectionUtils.isWhiteListedUrl(this.pageUrl)) {
                result = SecurityDeviceMgr.getInstance().getDeviceIdMd5();
            }
            return result;
        }

        @JavascriptInterface
        public String getImei() {
            String result = "";
            if (CollectionUtils.isWhiteListedUrl(this.pageUrl)) {
                result = NetworkUtils2.getImei();
            }
            return result;
        }

        @JavascriptInterface
        public String getMiid() {
            String result = "";
            if (CollectionUtils.isWhiteListedUrl(this.pageUrl)) {
                result = VirtualSimAccountManager.getInstance().getAccountNameFor("mibusinesshall");
            }
            return result;
        }

        @JavascriptInterface
        public String is_wechat_installed(){
            // Answers as a string, "true" or "false", whether a fixed package is installed. A
            // NameNotFoundException means it is absent.
            String isInstalliWeChat = "false";
            try {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(
                        "com.tencent.mm", 0);
                if (packageInfo != null) {
                    isInstalliWeChat = "true";
                }
            }   catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                isInstalliWeChat = "false";
            }
            return isInstalliWeChat;
        }
    }

    class InternalDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            if (TextUtils.isEmpty(url)) {
                return;
            }

            if (url.contains("xiaomi-mobile")) {
                Uri uri = Uri.parse("mimarket://details?id=com.xiaomi.mimobile");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setPackage("com.xiaomi.market");
                intent.setData(uri);
                // NEW_TASK is needed because this intent is started from the application context
                // rather than from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                VirtualSimApp.getInstance().startActivity(intent);
            } else {
                Intent request = new Intent();
                request.setAction(android.content.Intent.ACTION_VIEW);
                String dwnUrl;
                if (url.contains("?")) {
                    dwnUrl = url + "&from=VirtualSim";
                } else {
                    dwnUrl = url + "?from=VirtualSim";
                }
                request.setData(Uri.parse(dwnUrl));
                try {
                    // When no activity can open the URL, the download is dropped without notice.
                    startActivity(request);
                } catch (ActivityNotFoundException e) {
                }
            }

            // The URL is logged only when AppConstants.DEBUG is set.
            if (AppConstants.DEBUG) {
                Log.i(LOG_TAG, "start download: " + url);
            }
        }
    }
}
