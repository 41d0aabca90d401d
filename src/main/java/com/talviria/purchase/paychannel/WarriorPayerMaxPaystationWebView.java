/*
 * Shows the payment page from the "pay_url" extra in a JavaScript-enabled WebView driven by
 * WarriorPayerMaxWebClient, and reports back to the launching activity through setResult. Leaving
 * it with Back ends with RESULT_CANCELED.
 */
package com.talviria.purchase.paychannel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.talviria.purchase.R;

public class WarriorPayerMaxPaystationWebView extends Activity {
    private static String TAG = "WarriorPMPWebView";

    private WebView m_WebView;
    private String m_Url;
    private String m_RedirectScheme;
    private String m_RedirectHost;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, or the WebView lookup finds nothing.
        setContentView(R.layout.payer_max_layout);
        m_WebView = findViewById(R.id.webview);

        Intent intent = getIntent();
        m_Url = intent.getStringExtra("pay_url");
        m_RedirectScheme = intent.getStringExtra("redirect_scheme");
        m_RedirectHost = intent.getStringExtra("redirect_host");

        // The client is installed before loadUrl so that it handles the very first page load.
        configureWebView();
        m_WebView.loadUrl(m_Url);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history; only on the first page does it close, and
        // WarriorPayChannel turns RESULT_CANCELED into onFailed("1").
        if (m_WebView.canGoBack()) {
            m_WebView.goBack();
        } else {
            finishWithResult(RESULT_CANCELED, "cancel");
        }
    }

    private void configureWebView() {
        WebSettings webSettings = m_WebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        m_WebView.setWebViewClient(new WarriorPayerMaxWebClient(this, m_WebView) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                // Logs every URL the page history records, including redirects.
                Log.d(TAG, "doUpdateVisitedHistory : " + url);
                super.doUpdateVisitedHistory(view, url, isReload);
            }
        });
    }

    /**
     * Public, so code holding this activity can end it with a result; the text travels in the
     * "payermax_result" extra.
     */
    public void finishWithResult(int resultCode, String result) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("payermax_result", result);
        setResult(resultCode, resultIntent);
        finish();
    }
}
