/*
 * Hosts a web page named by the launching intent and bridges it to the app. It exposes one script
 * object under three names, signs in through the account manager when the page asks, opens non-web
 * links and downloads in other apps, and returns image picks to file inputs. onCreate reads the
 * extras and sends plain http URLs that are not whitelisted to an outside viewer; otherwise it
 * configures the WebView and loads the target. The WebViewClient tracks currentUrl and passes the
 * page URL to JavaScriptObject, whose device and account getters answer only for whitelisted
 * pages. Reaching returnUrlPath ends the activity with the pay result, and onBackPressed sets
 * loginRedirected so onPageStarted can step back past login pages.
 */
package com.miui.virtualsim.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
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
import android.widget.LinearLayout;
import android.widget.Toast;

import com.miui.businesshall.util.CollectionUtils;
import com.mobile.businesshall.utils.PayResultInfo;
import com.miui.common.folme.FolmeUtils;
import com.miui.common.network.BaseNetRequest;
import com.miui.virtualsim.R;
import com.miui.virtualsim.account.VirtualSimAccountManager;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.control.SecurityDeviceMgr;
import com.miui.virtualsim.utils.AppConstants;
import com.miui.virtualsim.utils.NetworkUtils2;

import java.io.IOException;

import miuix.appcompat.app.ActionBar;
import miuix.appcompat.app.AppCompatActivity;

public class WebViewActivity extends AppCompatActivity {
    private static final String TAG = "BH-" + WebViewActivity.class.getSimpleName();

    /**
     * The two request codes differ so that onActivityResult can tell which of the two stored file
     * callbacks to answer.
     */
    private static final int FILE_CHOOSER_REQUEST = 141421;
    private static final int FILE_CHOOSER_LOLLIPOP_REQUEST = 1414212;
    /**
     * URL prefixes of login pages; onPageStarted treats a page starting with any of them as one to
     * skip when it is reached by a back step.
     */
    private static final String[] LOGIN_URLS = new String[] {
            "https://service.svc.example/phonenumber_login",
            "https://pr.svc.example/phonenumber_login",
            "https://flow.wo.cn/phoneBusiness/login"
    };

    protected View progressView;

    private WebView webView;
    private String targetUrl;
    private String returnUrlPath;

    /**
     * Supplied by the caller and handed back unchanged in the result once a URL under
     * returnUrlPath is reached.
     */
    private PayResultInfo payResultInfo;
    /**
     * URL of the last load that started; onBackPressed compares it with targetUrl, and
     * onRetryClick reloads it.
     */
    private String currentUrl;
    /**
     * Set only by onBackPressed just before goBack and cleared by the next onPageStarted, so login
     * skipping applies only to pages reached by a back step.
     */
    private boolean loginRedirected = false;
    /**
     * Read from the extras and echoed back in the result set by setEvaluateResult.
     */
    private int position;
    private boolean backToMain;
    WebBackForwardList backForwardList;

    /**
     * Pending file-input callbacks, held until onActivityResult delivers a value and then cleared;
     * the first serves openFileChooser, the second onShowFileChooser.
     */
    private ValueCallback<Uri> fileCallback;
    private ValueCallback<Uri[]> fileCallbackLollipop;

    private Handler handler = new Handler(Looper.getMainLooper());
    LinearLayout errorLayout;
    Button retryButton;
    public static final String XIAOMI_ACCOUNT_TYPE = "com.xiaomi";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without extras there is no URL to load, so the activity closes at once.
        if (getIntent().getExtras() == null) {
            finish();
            return;
        }

        this.targetUrl = getIntent().getStringExtra("url");
        this.returnUrlPath = getIntent().getStringExtra("returnUrlPath");
        final Parcelable payResultInfoParcel = getIntent()
                .getParcelableExtra("payResultInfo");
        if (payResultInfoParcel instanceof PayResultInfo) {
            this.payResultInfo = (PayResultInfo) payResultInfoParcel;
        }

        // A plain http target outside the whitelist is not loaded here: it goes to whatever app
        // handles ACTION_VIEW and this activity closes. https targets and whitelisted http targets
        // continue below.
        if (!TextUtils.isEmpty(this.targetUrl) && this.targetUrl.startsWith("http://") &&
                !CollectionUtils.isWhiteListedUrl(this.targetUrl)) {
            Uri uri = Uri.parse(this.targetUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            finish();
            return;
        }

        currentUrl = this.targetUrl;
        // Missing extras give false for backMain, 0 for position and the app name for title.
        backToMain = getIntent().getExtras().getBoolean("backMain");
        String title = getIntent().getExtras().getString("title", getString(R.string.app_name));
        setContentView(R.layout.web_view);
        position = getIntent().getExtras().getInt("position");
        final ActionBar actionBar = getAppCompatActionBar();
        if (actionBar != null && !TextUtils.isEmpty(title)) {
            try {
                // The catch lets the title still be set if setting the expand state throws.
                actionBar.setExpandState(0, false);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            actionBar.setTitle(title);
        }
        progressView = findViewById(R.id.progress);
        webView = findViewById(R.id.web_view);
        errorLayout = findViewById(R.id.loading_error_layout);
        retryButton = findViewById(R.id.retry_button);

        // One object is registered under three names, so pages written for any of them reach the
        // same methods and share one pageUrl.
        final JavaScriptObject javaScriptObject = new JavaScriptObject();
        webView.addJavascriptInterface(javaScriptObject, "vsim");
        webView.addJavascriptInterface(javaScriptObject, "mihall");
        webView.addJavascriptInterface(javaScriptObject, "mimobilePay");

        // When offline at start, the error layout is shown. The page is still loaded below, from
        // cache where possible, and the retry button swaps the views back once the network
        // returns.
        if (NetworkUtils2.isNetworkAvailable(this)) {
            webView.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
        } else {
            errorLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.INVISIBLE);
        }
        FolmeUtils.applyTouchEffect(retryButton);
        retryButton.setOnClickListener((v) -> {
            onRetryClick(v);
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, final String url, Bitmap favicon) {
                // pageUrl is updated at every load start, so the bridge's whitelist check follows
                // the page that is now loading.
                javaScriptObject.setPageUrl(url);
                // After a back navigation, skip over login pages in the history
                if (loginRedirected) {
                    for (String loginUrl : LOGIN_URLS) {
                        // When a back step lands on a login page, that load is stopped and the
                        // history is stepped back once more, with the flag cleared so the next
                        // start is handled normally.
                        if (url.startsWith(loginUrl)) {
                            webView.stopLoading();
                            if (webView.canGoBack()) {
                                loginRedirected = false;
                                webView.goBack();
                                return;
                            }
                        }
                    }
                }
                // Any URL starting with returnUrlPath ends the flow: its load is stopped and the
                // caller gets RESULT_OK with the original payResultInfo.
                if (url != null && !TextUtils.isEmpty(returnUrlPath)
                        && url.startsWith(returnUrlPath)) {
                    view.stopLoading();
                    Intent intent = new Intent();
                    intent.putExtra("payResultInfo", WebViewActivity.this.payResultInfo);
                    WebViewActivity.this.setResult(RESULT_OK, intent);
                    WebViewActivity.this.finish();
                }
                loginRedirected = false;
                progressView.setVisibility(View.VISIBLE);
                currentUrl = url;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false for empty and plain http URLs lets the WebView load them itself.
                if (TextUtils.isEmpty(url)) {
                    return false;
                }
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                if (TextUtils.equals("http", scheme)) {
                    return false;
                }
                // For https the bridge URL is set to the page currently shown, not to the link
                // target; onPageStarted replaces it once the new page begins.
                if (TextUtils.equals("https", scheme)) {
                    String loadUrl = view.getUrl();
                    javaScriptObject.setPageUrl(loadUrl);
                    return super.shouldOverrideUrlLoading(view, url);
                }
                // Every other scheme is handed to an installed app, and a toast names the URL when
                // none can take it. Returning true stops the WebView from trying to load it.
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                if (intent.resolveActivity(getPackageManager()) !=  null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(WebViewActivity.this,
                            String.format(VirtualSimApp.getInstance().getApplicationContext().getString(R.string.bh_cannot_action), url),
                            Toast.LENGTH_SHORT).show();
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressView.setVisibility(View.GONE);
                ActionBar actionBar = getAppCompatActionBar();
                // Once the page finishes, its own title replaces the intent title, but only if the
                // page has one.
                if (actionBar != null && !TextUtils.isEmpty(view.getTitle())) {
                    actionBar.setTitle(view.getTitle());
                }
            }

            @Override
            public void onReceivedLoginRequest (WebView view,
                                                java.lang.String realm,
                                                java.lang.String account,
                                                java.lang.String args) {
                // Only login requests for the account type in XIAOMI_ACCOUNT_TYPE are handled, and
                // only when such an account exists on the device; the first account found is used.
                if (!XIAOMI_ACCOUNT_TYPE.equals(realm)) {
                    return;
                }
                AccountManager accountManager = AccountManager.get(view.getContext());
                Account[] accounts = accountManager.getAccountsByType(XIAOMI_ACCOUNT_TYPE);
                if (accounts.length == 0) {
                    return;
                }

                // The page's args become part of the token type; for example args "abc" asks for
                // "weblogin:abc". With no handler given, the callback runs on the main thread.
                final String authType = "weblogin:" + args;
                accountManager.getAuthToken(accounts[0], authType, null, WebViewActivity.this, (future) -> {
                    handleAuthResult(view, future);
                }, null);
                if (progressView != null) {
                    progressView.setVisibility(View.VISIBLE);
                }
            }

            // The token itself is loaded as a URL. If the request is cancelled or an I/O or
            // authenticator error occurs, the token stays null and only the progress view is
            // hidden.
            private void handleAuthResult(WebView view, AccountManagerFuture future) {
                String authToken = null;
                try {
                    Bundle result = (Bundle) future.getResult();
                    authToken = result.getString(AccountManager.KEY_AUTHTOKEN);
                } catch (OperationCanceledException e) {
                } catch (IOException e) {
                } catch (AuthenticatorException e) {
                }
                if (authToken != null) {
                    view.loadUrl(authToken);
                } else if (progressView != null) {
                    progressView.setVisibility(View.GONE);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            // Both legacy overloads pass their callback to openFileChooser, which ignores the
            // accept type and capture, stores the single-Uri callback and opens the picker.
            public void openFileChooserLegacy(ValueCallback<Uri> uploadMsg) {
                openFileChooser(uploadMsg, null, null);
            }

            public void openFileChooserLegacy(ValueCallback uploadMsg, String acceptType) {
                openFileChooser(uploadMsg, acceptType, null);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                fileCallback = uploadMsg;
                Intent i = createImageIntent();
                startActivityForResult(Intent.createChooser(i, null), FILE_CHOOSER_REQUEST);
            };

            // Returning true tells the WebView that the callback is held here; onActivityResult
            // answers it, with an empty array on cancel.
            @Override
            public boolean onShowFileChooser (WebView webView,
                                              ValueCallback<Uri[]> filePathCallback,
                                              WebChromeClient.FileChooserParams fileChooserParams) {

                fileCallbackLollipop = filePathCallback;
                Intent i = createImageIntent();
                startActivityForResult(Intent.createChooser(i, null), FILE_CHOOSER_LOLLIPOP_REQUEST);
                return true;
            }

            // Whatever types the page asks for, the picker offers only openable images.
            private Intent createImageIntent() {
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                return i;
            }
        });

        javaScriptObject.setPageUrl(targetUrl);
        // Zoom works by pinch without on-screen controls, text zoom is fixed at 100 percent, and
        // pages cannot use file access.
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setTextZoom(100);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setBuiltInZoomControls(true);
        // Block mixed (http/https) content: the page can call the app's script bridges
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Markers are appended to the default user agent to identify this view to servers; the
        // middle part comes from BaseNetRequest.
        webSettings.setUserAgentString(webSettings.getUserAgentString() +
                "; XiaoMi/MiuiBrowser/4.3" + BaseNetRequest.INSTANCE.customizeUserAgent() +
                "; VirtualSim/HybridView/");

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // When offline, cached pages are used even if stale, so content seen before can still be
        // shown.
        if (NetworkUtils2.isNetworkAvailable(this)) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        webView.setVerticalScrollBarEnabled(true);
        webView.setVerticalScrollbarOverlay(true);
        webView.setDownloadListener(new InternalDownloadListener());
        webView.requestFocus();
        // The first load starts only after both clients and all settings are in place, so that
        // page already gets them.
        webView.loadUrl(targetUrl);

        backForwardList = webView.copyBackForwardList();
        // Remote debugging of page content is turned on only in debuggable builds.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    /**
     * Does nothing while still offline; otherwise it reloads the last started URL and hides the
     * error layout.
     */
    private void onRetryClick(View view) {
        if (NetworkUtils2.isNetworkAvailable(VirtualSimApp.getInstance())) {
            webView.loadUrl(currentUrl);
            webView.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_CHOOSER_REQUEST) {
            if (null == fileCallback) return;
            // A cancelled or empty pick still answers the callback, with null here and an empty
            // array below. Clearing the callback afterwards lets a later chooser start fresh.
            Uri result = resultCode ==Activity.RESULT_OK && data != null ? data.getData() : null;
            fileCallback.onReceiveValue(result);
            fileCallback = null;
        } else if (requestCode == FILE_CHOOSER_LOLLIPOP_REQUEST) {
            if (null == fileCallbackLollipop) return;
            if (resultCode == Activity.RESULT_OK && data != null) {
               fileCallbackLollipop.onReceiveValue(new Uri[] {data.getData()});
            } else {
                fileCallbackLollipop.onReceiveValue(new Uri[0]);
            }
            fileCallbackLollipop = null;
        }
    }

    @Override
    public void onBackPressed() {
        // With backMain, the main screen is brought to the front with the activities above it
        // cleared, and the checks below still run.
        if (backToMain) {
            Intent intent = new Intent(WebViewActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        // Back closes the activity on the starting page: when currentUrl is contained in
        // targetUrl, or equals it after dropping one trailing character (target "x/y" with current
        // "x/y/").
        if (!TextUtils.isEmpty(targetUrl) && targetUrl.contains(currentUrl)) {
            super.onBackPressed();
        } else if (!TextUtils.isEmpty(targetUrl) &&
                targetUrl.equals(currentUrl.substring(0,currentUrl.length() - 1))) {
            super.onBackPressed();
        } else if (!TextUtils.isEmpty(currentUrl)
                && (currentUrl.contains("product.svc.example/boss/charge_result")
                || currentUrl.contains("preview.product.svc.example/boss/charge_result"))) {
            super.onBackPressed();
        } else if (webView.canGoBack()) {
            loginRedirected = true;
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    public void releaseWebView() {
        if (webView != null) {
            // A blank page is loaded first so the current page stops before the bridge is removed
            // and the view is destroyed.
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

    /**
     * Downloads are never saved here; each URL is handed to another app.
     */
    class InternalDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            String mimobileParam = "mimobile";

            if (TextUtils.isEmpty(url)) {
                return;
            }

            // URLs with this marker open a details page in the store package set on the intent. It
            // is started from the application context, which is why NEW_TASK is needed.
            if (url.contains("xiaomi-mobile")) {
                Uri uri = Uri.parse("mimarket://details?id=com.xiaomi." + mimobileParam);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setPackage("com.xiaomi.market");
                intent.setData(uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                VirtualSimApp.getInstance().startActivity(intent);
            } else {
                Intent intent = new Intent();
                String viewUrl;
                // Chooses the separator so the query stays valid, for example "f.apk?v=2" becomes
                // "f.apk?v=2&from=VirtualSim" and "f.apk" becomes "f.apk?from=VirtualSim".
                if (url.contains("?")) {
                    viewUrl = url.concat("&from=VirtualSim");
                } else {
                    viewUrl = url.concat("?from=VirtualSim");
                }

                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(viewUrl));
                try {
                    WebViewActivity.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
            }
            if (AppConstants.DEBUG) Log.i(TAG, "start download: " + url);
        }
    }

    class JavaScriptObject {
        /**
         * volatile because the bridge methods run on a WebView background thread, while
         * onPageStarted writes the field on the main thread.
         */
        private volatile String pageUrl;

        public void setPageUrl(String pageUrl) {
            this.pageUrl = pageUrl;
        }

        /**
         * Reading the field once into a local means the empty check and the whitelist check see
         * the same URL.
         */
        private boolean isPageAllowed() {
            String url = pageUrl;
            return CollectionUtils.isNotEmpty(url) && CollectionUtils.isWhiteListedUrl(url);
        }

        @JavascriptInterface
        public void setEvaluateResult(int result) throws ClassNotFoundException {
            if (result == 0) {
                Intent intent = new Intent();
                intent.putExtra("result", result);
                intent.putExtra("position", position);
                WebViewActivity.this.setResult(RESULT_OK, intent);
            }
        }

        @JavascriptInterface
        public String getFid() {
            // Each getter returns an empty string instead of the value to pages whose URL is empty
            // or not whitelisted.
            if (isPageAllowed()) {
                return SecurityDeviceMgr.getInstance().getDeviceIdMd5();
            }
            return "";
        }

        @JavascriptInterface
        public String getImei() {
            if (isPageAllowed()) {
                return NetworkUtils2.getImei();
            }
            return "";
        }

        @JavascriptInterface
        public String getMiid() {
            if (isPageAllowed()) {
                return VirtualSimAccountManager.getInstance().getAccountNameFor("mibusinesshall");
            }
            return "";
        }

        @JavascriptInterface
        public String is_wechat_installed() {
            try {
                PackageInfo packageInfo = getPackageManager().getPackageInfo("com.tencent.mm", 0);
                if (packageInfo != null) {
                    return "true";
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return "false";
        }
    }
}
