/*
 * Checks the launch intent and any later intents for a reward deep link and passes matching URIs
 * to WarriorRewardLink. init must be called with the launching Activity: it sets the expected host
 * from the package name, then checks the Activity's starting intent. onNewIntent checks intents
 * that arrive afterwards. A URI is forwarded only when its scheme, host and path all equal the
 * stored values.
 */
package com.talviria.deepLink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.talviria.core.WarriorGame;
import com.talviria.deepLink.rewardLink.WarriorRewardLink;

public class WarriorDeepLink
{
    private static String TAG = "WarriorDeepLink";
    private static WarriorDeepLink m_Inst = null;

    public static WarriorDeepLink getInstance()
    {
        if (m_Inst == null)
        {
            m_Inst = new WarriorDeepLink();
        }
        return m_Inst;
    }

    private String m_Scheme = "wapp";
    private String m_Host = "wre.";
    private String m_RewardLinkPath = "/reward_link";

    public void init(Activity act)
    {
        // For example, package com.example.game gives the expected host wre.com.example.game, so
        // each app only accepts links built for its own package.
        m_Host = "wre." + act.getPackageName();
        onCreate(act);
    }

    private void onCreate(Activity act)
    {
        Intent intent = act.getIntent();
        analyticsLaunchData(intent);
    }

    public void onNewIntent(Intent intent)
    {
        Log.e(TAG, "onNewIntent");
        analyticsLaunchData(intent);
    }

    private void analyticsLaunchData(Intent intent)
    {
        // Intents with no data URI, such as a normal launcher start, are ignored.
        Uri _uri = intent.getData();
        if (_uri != null)
        {
            String _scheme = _uri.getScheme();
            String _host = _uri.getHost();
            String _path = _uri.getPath();

            if (WarriorGame.getInstance().getDebugMode())
            {
                Log.e(TAG, "_scheme:" + _scheme);
                Log.e(TAG, "_host:" + _host);
                Log.e(TAG, "_path:" + _path);
            }

            if (m_Scheme.equals(_scheme) && m_Host.equals(_host) && m_RewardLinkPath.equals(_path))
            {
                WarriorRewardLink.getInstance().decodeData(_uri);
            }
        }
    }
}
