/*
 * Shows a five-star rating overlay on top of an activity and acts on the chosen score. The layout
 * is inflated and added to the activity's decor view once; later shows only reset the stars and
 * make it visible. Tapping a star selects that many stars. OK then shows a tip if none is chosen,
 * a thank-you dialog or the Google Play in-app review for one to four stars depending on the mode,
 * and the in-app review for five. Each show, confirmed score and cancel is logged as a
 * star_evaluation event.
 */
package com.talviria.starEvaluation;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.talviria.R;
import com.talviria.warriorAnalytics.WarriorAnalytics;

import java.util.HashMap;
import java.util.Map;

public class StarEvaluationView implements View.OnClickListener {

    /**
     * Replaced on every show and used as the context for dialogs and the review manager.
     */
    private Activity m_BindAct;
    /**
     * Set by the first init, so the overlay stays attached to the first activity passed in, even
     * if later shows pass another one.
     */
    private boolean m_IsInited = false;
    private View m_ContentView;
    private ImageView[] m_StarList;
    /**
     * Number of stars chosen, 0 to 5, where 0 means none; also sent as the event state on OK.
     */
    private int m_SelectIndex = 0;
    /**
     * When true, one to four stars end in a thank-you dialog instead of the review flow.
     */
    private boolean m_OptimizationMode = true;

    private void init(Activity act)
    {
        if(m_IsInited)
        {
            return;
        }
        m_IsInited = true;
        m_ContentView = LayoutInflater.from(act).inflate(R.layout.warrior_star_evaluation_view, null);
        ViewGroup vg = (ViewGroup) act.getWindow().getDecorView();
        vg.addView(m_ContentView);

        // Slot i holds star i+1; onChangeStarSrc colours slots by this order.
        m_StarList = new ImageView[5];
        m_StarList[0] = m_ContentView.findViewById(R.id.warrior_star_img_star1);
        m_StarList[1] = m_ContentView.findViewById(R.id.warrior_star_img_star2);
        m_StarList[2] = m_ContentView.findViewById(R.id.warrior_star_img_star3);
        m_StarList[3] = m_ContentView.findViewById(R.id.warrior_star_img_star4);
        m_StarList[4] = m_ContentView.findViewById(R.id.warrior_star_img_star5);

        for(int i=0;i<5;i++)
        {
            m_StarList[i].setOnClickListener(this);
        }

        TextView okText = m_ContentView.findViewById(R.id.warrior_star_text_ok);
        okText.setOnClickListener(this);

        TextView cancelText = m_ContentView.findViewById(R.id.warrior_star_text_cancel);
        cancelText.setOnClickListener(this);

        // Giving the backdrop a click listener makes it clickable, so taps on it are consumed
        // rather than reaching views underneath.
        m_ContentView.setOnClickListener(this);
    }

    /**
     * Every call starts from zero stars with all of them grey, and logs state 0 before the overlay
     * becomes visible.
     */
    public void show(Activity act,boolean optimizationMode)
    {
        init(act);
        m_OptimizationMode = optimizationMode;
        m_BindAct = act;
        m_SelectIndex = 0;
        onChangeStarSrc(0);
        sendEvent(0);
        m_ContentView.setVisibility(View.VISIBLE);
    }

    public void hide()
    {
        // Needs a prior show, since the content view is created there; INVISIBLE keeps the view
        // attached for reuse.
        m_ContentView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View view) {

        int viewId = view.getId();
        if(viewId==R.id.warrior_star_img_star1)
        {
            onChangeStarSrc(1);
        }
        else if(viewId==R.id.warrior_star_img_star2)
        {
            onChangeStarSrc(2);
        }
        else if(viewId==R.id.warrior_star_img_star3)
        {
            onChangeStarSrc(3);
        }
        else if(viewId==R.id.warrior_star_img_star4)
        {
            onChangeStarSrc(4);
        }
        else if(viewId==R.id.warrior_star_img_star5)
        {
            onChangeStarSrc(5);
        }
        else if(viewId==R.id.warrior_star_text_ok)
        {
            // With no star chosen, the overlay stays open and no event is sent.
            if(m_SelectIndex==0)
            {
                popSystemTips(R.string.warrior_starEvaluation_tips_title,R.string.warrior_starEvaluation_tips_content);
                return;
            }

            // Example: three stars in optimization mode give the thank-you dialog, otherwise the
            // review flow; either way state 3 is logged and the overlay hides.
            if(m_SelectIndex<=4)
            {
                if(m_OptimizationMode)
                {
                    popSystemTips(R.string.warrior_starEvaluation_thanks_title,R.string.warrior_starEvaluation_thanks_content);
                }
                else
                {
                    showGoogleReviewPanel();
                }
            }
            else
            {
                showGoogleReviewPanel();
            }

            sendEvent(m_SelectIndex);

            hide();
        }
        else if(viewId==R.id.warrior_star_text_cancel)
        {
            // Cancel is logged with state 99, outside the 0 to 5 score range.
            sendEvent(99);
            hide();
        }
    }

    //点击星星时候的反应 indexNum为点击了第几个星星
    private void onChangeStarSrc(int indexNum)
    {
        // Example: indexNum 3 turns slots 0 to 2 yellow and 3 to 4 grey; 0 makes all grey.
        m_SelectIndex = indexNum;
        for(int i=0;i<m_StarList.length;i++)
        {
            //小于这个数字的星星切换为黄色
            if(i<indexNum)
            {
                m_StarList[i].setImageResource(R.drawable.warrior_star_yellow);
            }
            else
            {
                m_StarList[i].setImageResource(R.drawable.warrior_star_grey);
            }
        }
    }

    //显示系统提示panel
    private void popSystemTips(int titleId,int contentId)
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(m_BindAct);
        // A null listener on the positive button just closes the dialog.
        dialogBuilder.setPositiveButton(R.string.warrior_starEvaluation_ok,null);

        TextView customTitle = new TextView(m_BindAct);
        customTitle.setText(titleId);
        customTitle.setGravity(Gravity.CENTER);
        // Padding is in pixels, while setTextSize takes sp.
        customTitle.setPadding(0,25,0,0);
        customTitle.setTextSize(20);

        dialogBuilder.setCustomTitle(customTitle);

        TextView customContent = new TextView(m_BindAct);
        customContent.setText(contentId);
        customContent.setGravity(Gravity.CENTER);
        customContent.setPadding(0,25,0,0);

        dialogBuilder.setView(customContent);

        dialogBuilder.show();
    }

    //显示google的五星评价panel
    private void showGoogleReviewPanel()
    {
        //请求评价面板信息
        ReviewManager manager = ReviewManagerFactory.create(m_BindAct);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        // The request completes asynchronously; only on success is the review flow launched with
        // the returned ReviewInfo, using whatever activity m_BindAct holds at that moment.
        request.addOnCompleteListener(task -> {
            //判断返回信息是否正常
            if (task.isSuccessful()) {
                //拿到评价面板信息后启动评价流程
                Log.e("WarriorStarEvaluation","evaluation sucess1");
                ReviewInfo reviewInfo = task.getResult();

                Task<Void> flow = manager.launchReviewFlow(m_BindAct, reviewInfo);
                flow.addOnCompleteListener(task2 -> {
                    Log.e("WarriorStarEvaluation","evaluation sucess2");
                });
            } else {
                Log.e("WarriorStarEvaluation","evaluation failed");
                @com.google.android.play.core.review.model.ReviewErrorCode
                int reviewErrorCode = ((ReviewException) task.getException()).getErrorCode();
            }
        });
    }

    //发送评价thinking事件
    private void sendEvent(int stateCode)
    {
        Map<String,Object> dataMap = new HashMap<String,Object>();
        // The state code is sent as a string, so 99 is sent as the text 99.
        dataMap.put("state",String.valueOf(stateCode));

        //发送事件
        WarriorAnalytics.getInstance().event("star_evaluation",dataMap);
    }
}
