/*
 * Shows a payment page in a WebView and closes once the page reaches the given return path.
 * onCreate reads the content, title, order id and return path from the intent extras, then
 * installs a client that steers navigation. Wallet-app schemes open an external app, one payment
 * host is reloaded with a Referer header, and every other URL loads in the same WebView. On the
 * first start of a return-path page, loading stops, an order-ack event carrying the order id is
 * posted and the activity finishes.
 */
package com.miui.virtualsim.pay;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.miui.mimobile.ui.PassWebViewClient;
import com.miui.virtualsim.R;
import com.miui.virtualsim.network.EventRequestMgr;
import com.miui.virtualsim.ui.BaseActivity;
import com.miui.virtualsim.ui.MainActivity;
import com.miui.virtualsim.utils.AppConstants;
import com.miui.virtualsim.utils.NetworkUtils2;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import miuix.appcompat.app.ActionBar;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewPayActivity extends BaseActivity {
    private WebView webView;
    private ActionBar actionBar;
    /**
     * Counts return-path hits so the ack and finish happen only on the first one, even if the page
     * starts loading again.
     */
    private AtomicInteger finishCounter;
    /**
     * When true, back navigation first brings MainActivity to the front.
     */
    private boolean backMain;
    private String orderId;
    private String returnUrlPath;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);
        finishCounter = new AtomicInteger();
        // The "url" extra is passed to loadData below, so it is rendered as HTML content, not
        // fetched as an address.
        String url = getIntent().getExtras().getString("url");
        backMain = getIntent().getExtras().getBoolean("backMain");
        String title = getIntent().getExtras().getString("title");
        orderId = getIntent().getExtras().getString("orderId");
        returnUrlPath = getIntent().getExtras().getString("returnUrlPath");
        actionBar = getAppCompatActionBar();
        if (actionBar != null && !TextUtils.isEmpty(title)) {
            actionBar.setTitle(title);
        }
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Without a network the page is served only from cache.
        if (NetworkUtils2.isNetworkAvailable(this)) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        }
        webView.setVerticalScrollBarEnabled(true);
        webView.setVerticalScrollbarOverlay(true);
        webView.loadData(url, "text/html", "UTF-8");

        webView.setWebViewClient(new PassWebViewClient(this, webView, null, true) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                getAppCompatActionBar().setProgressBarIndeterminateVisibility(true);
                Uri uri = Uri.parse(url);
                // Reaching the return URL means the payment flow is over
                if (uri != null && !TextUtils.isEmpty(returnUrlPath)
                        && url.startsWith(returnUrlPath)) {
                    view.stopLoading();
                    // Only the first hit acts; later return-path starts just stop loading.
                    int count = finishCounter.incrementAndGet();
                    if (count == 1) {
                        postOrderAck();
                        WebViewPayActivity.this.finish();
                    }

                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false for a null URL leaves the load to the WebView itself.
                if (url == null) return false;
                try {
                    // These schemes are opened by whatever app handles them, and the WebView does
                    // not load them.
                    if (url.startsWith("weixin://wap/pay?")
                            ||url.startsWith("alipays://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                    if (url.startsWith("https://wx.tenpay.com")) {
                        // This host is loaded with an added Referer header taken from
                        // AppConstants.
                        Map<String, String> extraHeaders = new HashMap<>();
                        extraHeaders.put("Referer", AppConstants.PAY_REFERER);
                        view.loadUrl(url, extraHeaders);
                        return true;
                    }
                } catch (Exception e) {
                    Toast.makeText(WebViewPayActivity.this, R.string.err_dont_install_mipay, Toast.LENGTH_SHORT).show();
                    return true;
                }
                // Other URLs are loaded in this WebView rather than passed to an external browser.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                actionBar.setProgressBarIndeterminateVisibility(false);
            }
        });
    }

    /**
     * Posts on the default EventBus with event id "pay_orderack".hashCode(), code 2000 and a JSON
     * body holding orderId. If building the JSON fails, the event is still posted, without the id.
     */
    private void postOrderAck() {
        JSONObject value = new JSONObject();
        try {
            value.put("orderId", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventBus.getDefault().post(new EventRequestMgr.RequestEvent("pay_orderack".hashCode(),
                2000,
                "", value));
    }

    @Override
    public void onBackPressed() {
        // CLEAR_TOP brings an existing MainActivity forward and closes the activities above it.
        // The normal back handling still runs afterwards.
        if (backMain) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        super.onBackPressed();
    }
}
