package com.talviria.gameServer.purchase.payerMax;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Watches the PayerMax cashier page for its return URL, the one carrying the query parameters
 * status and outTradeNo (e.g. ...?status=SUCCESS&outTradeNo=P1). That URL becomes the data of
 * WarriorPayerMax's bound activity's intent, where WarriorPayerMax.onResume reads the result,
 * and the paystation finishes with RESULT_OK. Every other URL loads in the WebView as usual.
 */
public class WarriorPayerMaxWebClient extends WebViewClient {
    private final WarriorPayerMaxPaystationWebView m_Activity;
    private final WebView m_WebView;

    public WarriorPayerMaxWebClient(WarriorPayerMaxPaystationWebView act, WebView view) {
        m_Activity = act;
        m_WebView = view;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleReturnUrl(url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return handleReturnUrl(request.getUrl().toString());
    }

    /**
     * True when url is the PayerMax return URL, which is then handed to the pay channel.
     */
    private boolean handleReturnUrl(String url) {
        Uri uri = Uri.parse(url);
        // Opaque URIs such as about:blank have no query, and getQueryParameter throws on them.
        if (!uri.isHierarchical()) {
            return false;
        }
        if (uri.getQueryParameter("status") == null || uri.getQueryParameter("outTradeNo") == null) {
            return false;
        }
        WarriorPayerMax.getInstance().m_BindActivity.setIntent(new Intent(Intent.ACTION_VIEW, uri));
        m_Activity.finishWithResult(Activity.RESULT_OK, url);
        return true;
    }
}
