/*
 * Opens an email chooser with a feedback form filled in for the support addresses set in game
 * config. The singleton keeps the details of the last ad passed to setLastAdInfo, and
 * sendFeedbackMail adds them to the body along with app, device and locale info. Until
 * setLastAdInfo is called, those six fields print as empty strings. openMailBox builds a mailto
 * SENDTO intent and starts a chooser for it through the static startActivity wrapper, which logs
 * the call first.
 */
package com.talviria.feedback;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.safedk.android.utils.Logger;
import com.talviria.common.WarriorUtil;
import com.talviria.core.WarriorGame;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WarriorFeedbackTools {
    /** 日志标签 */
    private static final String TAG = "WarriorMailTools";
    private static WarriorFeedbackTools m_Inst = null;

    /**
     * These six fields hold the most recent ad details and are copied into the mail body as they
     * stand.
     */
    private String m_LastAdUnit;
    private String m_LastAdFormat;
    private String m_LastNetworkName;
    private String m_LastNetworkPlacement;
    private String m_LastPlacement;
    private String m_LastCreative;

    /**
     * 获取Warrior单例
     */
    public static WarriorFeedbackTools getInstance() {
        if (m_Inst == null) {
            m_Inst = new WarriorFeedbackTools();
        }
        return m_Inst;
    }

    public WarriorFeedbackTools() {
        m_LastAdUnit = "";
        m_LastAdFormat = "";
        m_LastNetworkName = "";
        m_LastNetworkPlacement = "";
        m_LastPlacement = "";
        m_LastCreative = "";
    }

    /**
     * Replaces all six values at once; a null argument will appear as "null" in the mail body.
     */
    public void setLastAdInfo(String pAdunit, String pAdFormat, String pNetworkName, String pNetworkPlacement, String pPlacement, String pCreative) {
        m_LastAdUnit = pAdunit;
        m_LastAdFormat = pAdFormat;
        m_LastNetworkName = pNetworkName;
        m_LastNetworkPlacement = pNetworkPlacement;
        m_LastPlacement = pPlacement;
        m_LastCreative = pCreative;
    }

    /**
     * 发送反馈邮件
     * @param pUserId 用户id
     */
    public void sendFeedbackMail(String pUserId, Activity pAct) {
        String serviceMails = WarriorGame.getInstance().getGameConfig("warrior_customer_service_mail");
        // An empty config value means no support address is set, so the method logs an error and
        // opens nothing.
        if (serviceMails.equals("")) {
            Log.e(TAG, "调用了反馈邮箱的api,但是没有配置邮箱");
            return;
        }
        String[] mailList = serviceMails.split("，");
        String name = WarriorUtil.GetAppName(pAct);
        String version = WarriorUtil.GetAppVersionName(pAct);
        String model = WarriorUtil.GetModel();
        String os = WarriorUtil.GetAndroidVersion();
        String region = Locale.getDefault().getCountry();
        String language = Locale.getDefault().getLanguage();

        // Example: an app named "Warrior" gives the subject "Warrior_Android_feedback".
        String mailtitle = String.format("%s_Android_feedback", name);
        // The twelve %s fields are filled in the order of the twelve arguments that follow; the
        // six ad fields come last.
        String mailBody = String.format("Your feedback:\n\n\n\n Game Info\nuserId:%s\n version:%s\n platform:Android\n device:%s\n region:%s\n language:%s\n os:%s\n LastAdUnit:%s,AdFormat:%s,NetworkName:%s,NetworkdPlacement:%s,Placement:%s,Creative:%s",
                pUserId, version, model, region, language, os,
                m_LastAdUnit, m_LastAdFormat, m_LastNetworkName, m_LastNetworkPlacement, m_LastPlacement, m_LastCreative);
        openMailBox(mailList, mailtitle, mailBody, pAct);
    }

    private void openMailBox(String[] pMails, String pTitle, String pMailBody, Activity pAct){
        //需要解析的Uri:"mailto:"
        Uri uri = Uri.parse("mailto:");
        // The launch intents gathered here are never given to the chooser; the list only decides
        // whether the chooser is opened at all.
        List<ApplicationInfo> installedApplications = pAct.getPackageManager().getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        List<String> listPkg = new ArrayList<String>();
        List<Intent> listIntent = new ArrayList<Intent>();
        for (ApplicationInfo info : installedApplications) {
            String pkgName = info.packageName;
            // A package name seen earlier is skipped, so each package adds at most one entry.
            if (!listPkg.contains(pkgName)) {
                listPkg.add(pkgName);
                listIntent.add(pAct.getPackageManager().getLaunchIntentForPackage(pkgName));
            }
        }
        if (!listIntent.isEmpty()) {
            // ACTION_SENDTO with a bare "mailto:" URI lists only apps that handle mailto; the
            // recipients travel in EXTRA_EMAIL as an array.
            Intent mailIntent = new Intent(Intent.ACTION_SENDTO, uri);
            //设置邮件地址
            mailIntent.putExtra(Intent.EXTRA_EMAIL, pMails);
            mailIntent.putExtra(Intent.EXTRA_SUBJECT, pTitle);
            mailIntent.putExtra(Intent.EXTRA_TEXT, pMailBody);
            //调用系统的邮件系统
            Intent intent = Intent.createChooser(mailIntent, "Choose Email Client");
            if (intent != null) {
                safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(pAct, intent);
            } else {
                Log.d(TAG, "there is no application of mail in app");
            }
        } else {
            Log.d(TAG, "there is no application of mail in app");
        }
    }

    /**
     * Logs a fixed SafeDK line and then starts the activity; a null intent returns without
     * starting anything.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
