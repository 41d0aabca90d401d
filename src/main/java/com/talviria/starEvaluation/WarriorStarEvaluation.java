/*
 * Lazily created single entry point for the star rating overlay: the first show creates one
 * StarEvaluationView, and every show and hide is forwarded to it. hide needs an earlier show,
 * because the view object only exists after the first show.
 */
package com.talviria.starEvaluation;

import android.app.Activity;

public class WarriorStarEvaluation {

    private boolean m_IsInited = false;
    private StarEvaluationView m_UIView;
    private static WarriorStarEvaluation m_Inst = null;

    public static WarriorStarEvaluation getInstance()
    {
        if(m_Inst==null)
        {
            m_Inst = new WarriorStarEvaluation();
        }
        return m_Inst;
    }

    private void init(Activity act)
    {
        if(m_IsInited)
        {
            return;
        }
        m_UIView = new StarEvaluationView();
        m_IsInited = true;
    }

    public void show(Activity act,boolean optimizationMode)
    {
        init(act);
        m_UIView.show(act,optimizationMode);
    }

    public void hide()
    {
        m_UIView.hide();
    }
}
