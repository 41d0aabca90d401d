package com.talviria.invite;

import com.facebook.CallbackManager;

/**
 * Keeps the Facebook callback manager of the latest login, for invite dialogs.
 */
public class WarriorFacebookInvite {
    private static WarriorFacebookInvite m_Inst;

    private CallbackManager m_CallbackMgr;

    public static WarriorFacebookInvite getInstance() {
        if (m_Inst == null) {
            m_Inst = new WarriorFacebookInvite();
        }
        return m_Inst;
    }

    public void setCallbackManager(CallbackManager callbackManager) {
        m_CallbackMgr = callbackManager;
    }
}
