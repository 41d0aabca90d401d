/*
 * Runs a payment by opening a URL in WarriorPayerMaxPaystationWebView and turns the outcome into
 * one WarriorPayPurchaseCallback result. init must bind the host Activity before pay, and that
 * Activity must forward onActivityResult and onResume here. A canceled or other non-OK activity
 * result fails at once with "1". RESULT_OK only marks success, and the final answer comes in
 * onResume from the "status" query of the bound Activity's intent data. Each callback is set to
 * null after it fires, so one pay yields at most one result.
 */
package com.talviria.purchase.paychannel;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.safedk.android.utils.Logger;

public class WarriorPayChannel {
    private static final String TAG = "WarriorPayerMax";
    private static WarriorPayChannel m_Inst;

    public static WarriorPayChannel getInstance() {
        if (m_Inst == null) {
            m_Inst = new WarriorPayChannel();
        }
        return m_Inst;
    }

    /**
     * Launches the web view and supplies the intent that onResume inspects.
     */
    public Activity m_BindActivity;

    private boolean m_IsInited = false;
    private boolean m_IsDebug = false;
    /**
     * Set by RESULT_OK; onResume does nothing until it is true.
     */
    private boolean m_IsPaySccuess = false;
    /**
     * True from pay until a result is delivered or a final status is read.
     */
    private boolean m_IsPending = false;

    private WarriorPayPurchaseCallback m_PayCallback;
    /**
     * Request code that onActivityResult matches to recognize the paystation returning.
     */
    private static int RC_PAYSTATION = 100000;

    /**
     * Only the first call binds an Activity; later calls log an error and keep the first one.
     */
    public void init(Activity act) {
        if (m_IsInited) {
            Log.e(TAG, "重复初始化");
            return;
        }
        m_IsInited = true;
        m_BindActivity = act;
    }

    public void onResume() {
        if (!m_IsInited) {
            return;
        }
        // Resume events outside a payment, or before RESULT_OK has arrived, are ignored.
        if (!m_IsPending) {
            return;
        }
        if (!m_IsPaySccuess) {
            return;
        }
        Intent intent = m_BindActivity.getIntent();
        if (intent == null) {
            return;
        }
        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }

        // The payment result is read from the query of the intent data URI
        String status = uri.getQueryParameter("status");
        if (status != null) {
            if (status.equals("SUCCESS")) {
                String outTradeNo = uri.getQueryParameter("outTradeNo");
                // A SUCCESS status without outTradeNo fires no callback but still clears
                // m_IsPending below, leaving m_PayCallback set.
                if (outTradeNo != null) {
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
            // Cleared only when a status was present; with no status the check repeats on the next
            // resume.
            m_IsPending = false;
        }
    }

    // Opens the payment URL in the in-app paystation WebView
    private void openUrl(String url) {
        Intent intent = new Intent(m_BindActivity, WarriorPayerMaxPaystationWebView.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("pay_url", url);
        safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(m_BindActivity, intent, RC_PAYSTATION);
    }

    public void pay(String productId, String gameOrderId, String url, final WarriorPayPurchaseCallback callback) {
        m_PayCallback = callback;
        m_IsPending = true;
        // Resetting the success flag stops a previous RESULT_OK from letting onResume finish this
        // new payment early.
        m_IsPaySccuess = false;
        openUrl(url);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_PAYSTATION) {
            Log.d(TAG, "onActivityResult : " + resultCode);
            // RESULT_OK alone does not report success; onResume still needs a status in the intent
            // data.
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

    /**
     * Logs the call through the imported Logger, then starts the activity for a result; a null
     * intent starts nothing.
     */
    static public void safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
