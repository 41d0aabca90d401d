/*
 * Runs a PayerMax web payment in a separate WebView activity and reports the result through one
 * stored callback. pay stores the callback, marks a payment as pending and starts the page
 * activity for a result. onActivityResult either records a possible success or fails the payment
 * with 1; onResume then reads the final status from the bound activity's intent data. The host
 * activity must forward both hooks, and onActivityResult with RESULT_OK must come before onResume
 * for a success to be reported.
 */
package com.talviria.gameServer.purchase.payerMax;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.safedk.android.utils.Logger;

public class WarriorPayerMax {
    private static WarriorPayerMax m_Inst;
    public Activity m_BindActivity;

    private boolean m_IsInited = false;
    private boolean m_IsDebug = false;
    /**
     * Set only by a RESULT_OK page result; onResume acts only while this flag and m_IsPending are
     * both true.
     */
    private boolean m_IsPaySccuess = false;

    private boolean m_IsPending = false;

    private WarriorPayerMaxPurchaseCallback m_PayCallback;

    /**
     * onActivityResult matches this request code to recognise results from the payment page.
     */
    private static int RC_PAYSTATION = 100000;

    private static final String TAG = "WarriorPayerMax";

    /**
     * 获得单例
     */
    public static WarriorPayerMax getInstance(){
        if (m_Inst == null){
            m_Inst = new WarriorPayerMax();
        }
        return m_Inst;
    }

    /**
     * 初始化
     */
    public void init(Activity act){
        if (m_IsInited){
            Log.e(TAG, "重复初始化");
            return;
        }
        m_IsInited = true;
        m_BindActivity = act;
    }

    public void onResume(){
        if (!m_IsInited){
            return;
        }
        if (!m_IsPending) {
            return;
        }

        if (!m_IsPaySccuess) {
            return;
        }

        // The status comes from the data URI of the bound activity's current intent, which has to
        // carry status and outTradeNo query parameters.
        Intent intent = m_BindActivity.getIntent();
        if (intent == null) {
            return;
        }

        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }

        String status = uri.getQueryParameter("status");
        if (status == null) {
            return;
        }

        // SUCCESS needs an outTradeNo to fire onSuccess; FAILED maps to 2 and any other status to
        // 1.
        if (status.equals("SUCCESS")) {

            String orderNo = uri.getQueryParameter("outTradeNo");
            if (orderNo != null) {
                if (m_PayCallback != null) {
                    m_PayCallback.onSuccess();
                    m_PayCallback = null;
                }
            }

        } else if (status.equals("FAILED")) {

            if (m_PayCallback != null) {
                m_PayCallback.onFailed("2");
                m_PayCallback = null;
            }

        } else {

            if (m_PayCallback != null) {
                m_PayCallback.onFailed("1");
                m_PayCallback = null;
            }

        }

        // Reached only when a status parameter exists; each earlier return keeps the payment
        // pending for the next resume.
        m_IsPending = false;
    }

    private void openUrl(String url){
        Intent webIntent = new Intent(m_BindActivity, WarriorPayerMaxPaystationWebView.class);
        webIntent.setAction(Intent.ACTION_VIEW);
        // The page activity reads the URL to load from this pay_url extra.
        webIntent.putExtra("pay_url", url);
        safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(m_BindActivity, webIntent, RC_PAYSTATION);
    }

    /**
     * 请求支付
     */
    public void pay(String productID,
                    String orderNo,
                    String redirectUrl,
                    WarriorPayerMaxPurchaseCallback callback){
        m_PayCallback = callback;
        m_IsPending = true;
        m_IsPaySccuess = false;

        // The redirect URL is the page loaded in the WebView.
        openUrl(redirectUrl);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if (requestCode == RC_PAYSTATION) {
            Log.d(TAG, "onActivityResult : " + resultCode);
            // RESULT_OK alone does not settle the callback; that waits for onResume to read the
            // status.
            if (resultCode == Activity.RESULT_OK) {

                m_IsPaySccuess = true;

            } else if (resultCode == Activity.RESULT_CANCELED) {

                m_IsPending = false;
                m_IsPaySccuess = false;

                if (m_PayCallback != null) {
                    m_PayCallback.onFailed("1");
                    m_PayCallback = null;
                }

            } else {

                m_IsPending = false;
                m_IsPaySccuess = false;

                if (m_PayCallback != null) {
                    m_PayCallback.onFailed("1");
                    m_PayCallback = null;
                }

            }
        }
    }

    // Logs the call, then starts the activity unless the intent is null.
    public static void safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(Activity activity, Intent intent,
            int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
