package com.miui.virtualsim.ui;

/**
 * A web page of the account service, such as the invoice page, opened only while a Xiaomi account
 * is signed in. When the page asks for a sign-in, WebViewActivity answers it with a web-login
 * token of that account from AccountManager.
 */
public class PassPortWebViewActivity extends WebViewActivity {
}
