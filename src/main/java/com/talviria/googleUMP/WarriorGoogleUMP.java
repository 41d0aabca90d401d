/*
 * Runs the Google UMP consent flow for an Activity and then reports the user's choice to Adjust.
 * requestConsent stores the activity and listener in fields, builds request parameters, and asks
 * UMP to update the consent information. If a form is available, loadForm loads it. It shows the
 * form while the consent status is REQUIRED and reloads after each dismissal. Once the status is
 * no longer REQUIRED, or when the update or load fails, or when no form is available, the flow
 * calls listener.onResult and then shareData2Adjust. isPrivacySettingsButtonEnabled and
 * showPrivacyOption depend on fields that requestConsent sets, so requestConsent has to run first.
 */
package com.talviria.googleUMP;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustThirdPartySharing;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class WarriorGoogleUMP
{
    private static final String TAG = "WarriorGoogleUMP";

    private static WarriorGoogleUMP m_Inst;

    /**
     * Set by requestConsent and reused by every later UMP call, form display and preference read.
     */
    private Activity m_BindAct;

    private boolean m_IsInited = false;

    /**
     * The consent information and listener are shared with the asynchronous callbacks, which read
     * them when they fire.
     */
    private ConsentInformation m_ConsentInformation;
    private ConsentForm m_ConsentForm;
    private RequestConsentListener m_Listener;

    private ConsentRequestParameters m_ConsentParam;

    public static WarriorGoogleUMP getInstance()
    {
        if (m_Inst == null)
        {
            m_Inst = new WarriorGoogleUMP();
        }
        return m_Inst;
    }

    /**
     * 初始化GoogleUMP
     */
    public void requestConsent(Activity act, String deviceID,
                               RequestConsentListener listener)
    {
        // 绑定Activity
        m_BindAct = act;
        m_Listener = listener;

        // A null or empty id gives production parameters with the under-age tag set to false. Any
        // other id enables debug settings that force EEA geography for that test device.
        if (deviceID == null || deviceID.equals("")) {
            m_ConsentParam = new ConsentRequestParameters
                    .Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .build();
        } else {
            //*************************** DEBUG DATA ***************************//
            ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(act)
                    .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                    .addTestDeviceHashedId(deviceID)
                    .build();
            m_ConsentParam = new ConsentRequestParameters
                    .Builder()
                    .setConsentDebugSettings(debugSettings)
                    .build();
        }

        // This must be set before requestConsentInfoUpdate, whose callbacks read it.
        m_ConsentInformation = UserMessagingPlatform.getConsentInformation(m_BindAct);
        requestConsentInfoUpdate();
    }

    /**
     * 是否允许打开显示选项
     */
    public boolean isPrivacySettingsButtonEnabled()
    {
        // 是否显示Consent Form
        return m_ConsentInformation.getPrivacyOptionsRequirementStatus() ==
                ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    /**
     * 显示Consent Form
     */
    public void showPrivacyOption()
    {
        // The dismissal listener is empty, so changes made in this form are not sent on to Adjust
        // or to the listener.
        UserMessagingPlatform.showPrivacyOptionsForm(
                m_BindAct,
                new ConsentForm.OnConsentFormDismissedListener()
                {
                    @Override
                    public void onConsentFormDismissed(FormError formError)
                    {

                    }
                });
    }

    /**
     * 1 请求更新Consent Info
     */
    private void requestConsentInfoUpdate()
    {
        // A failed update ends the flow as if no form were available, so the game goes on.
        m_ConsentInformation.requestConsentInfoUpdate(
                m_BindAct,
                m_ConsentParam,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener()
                {
                    @Override
                    public void onConsentInfoUpdateSuccess()
                    {
                        // The consent information state was updated.
                        // You are now ready to check if a form is available.
                        if (m_ConsentInformation.isConsentFormAvailable())
                        {
                            // onResult runs when no form is available, once a loaded form finds
                            // consent no longer REQUIRED, or when the update or the load fails.
                            loadForm();
                        }
                        else
                        {
                            // 不允许显示Consent，继续游戏
                            m_Listener.onResult();

                            // 将用户选择设置给Adjust
                            shareData2Adjust();
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener()
                {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError)
                    {
                        // Handle the error.
                        Log.e(TAG, "onConsentInfoUpdateFailure : " + formError.getMessage());
                        Log.e(TAG, "onConsentInfoUpdateFailure Code : " + formError.getErrorCode());

                        // A failed update still lets the game continue and still sends Adjust a
                        // result based on whatever preferences are stored.
                        m_Listener.onResult();
                        shareData2Adjust();
                    }
                });
    }

    /**
     * 2 加载Form
     */
    private void loadForm()
    {
        UserMessagingPlatform.loadConsentForm(
                m_BindAct,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        m_ConsentForm = consentForm;
                        // Only REQUIRED shows the form. Any other status, such as OBTAINED or
                        // NOT_REQUIRED, ends the flow.
                        if(m_ConsentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED)
                        {
                            consentForm.show(m_BindAct,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(FormError formError) {
                                            // Handle dismissal by reloading form.
                                            m_ConsentInformation.getConsentStatus();
                                            // Each dismissal reloads a fresh form and checks the
                                            // status again, so the form keeps reappearing while
                                            // consent stays REQUIRED.
                                            loadForm();
                                        }
                                    });
                        }
                        else
                        {
                            // 不允许显示Consent，继续游戏
                            m_Listener.onResult();

                            // 将用户选择设置给Adjust
                            shareData2Adjust();
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        // Handle the error.
                        Log.e(TAG, "onConsentFormLoadFailure : " + formError.getErrorCode());
                        // A load failure ends the flow as if no form were needed, so the game goes on.
                        m_Listener.onResult();
                        shareData2Adjust();
                    }
                }
        );
    }

    /**
     * 将用户选择设置给Adjust
     */
    private void shareData2Adjust()
    {
        // ---- 获取设备存储---
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(m_BindAct);
        // Under the IAB TCF standard, this key holds one character per purpose, and the first
        // character is purpose 1. If the key is absent, the empty default leaves status at "0".
        String purposeConsents = pref.getString("IABTCF_PurposeConsents", "");
        String status = "0";
        if (!purposeConsents.isEmpty()) {
            // For example, a stored value of "1101" gives status "1", while "0111" keeps "0".
            String purposeOneConsent = String.valueOf(purposeConsents.charAt(0));
            if (purposeOneConsent.equals("1")) {
                status = "1";
            }
        }

        // ---- 将设置同步给adjust ---
        AdjustThirdPartySharing adjustThirdPartySharing = new AdjustThirdPartySharing(null);

        // The eea option is derived from whether privacy options are REQUIRED, not from a direct
        // region check.
        boolean isEaa = this.isPrivacySettingsButtonEnabled();
        adjustThirdPartySharing.addGranularOption("google_dma", "eea",
                isEaa == true ? "1" : "0");

        // The single purpose-1 result is sent as both ad_personalization and ad_user_data.
        adjustThirdPartySharing.addGranularOption(
                "google_dma", "ad_personalization", status);
        adjustThirdPartySharing.addGranularOption(
                "google_dma", "ad_user_data",status);
        // apply third party sharing settings
        Adjust.trackThirdPartySharing(adjustThirdPartySharing);

        Log.e(TAG, "isEaa : " + (isEaa == true ? "1" : "0") + ", status : " + status);
    }

    /**
     * 授权回调
     */
    public interface RequestConsentListener
    {
        /**
         * Called with no arguments once the consent flow has ended, whatever the outcome.
         */
        void onResult();
    }

}
