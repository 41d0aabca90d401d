/*
 * Full-screen player for a rewarded video ad that grants the reward by time watched, not by the
 * video completing. It plays the packaged raw resource chosen by WarriorRewardedAdData. Once the
 * first seek finishes, a CountDownTimer starts for the remaining length, and when it finishes
 * WarriorRewardedAd is told to give the reward. Pausing the activity or pressing the audio-close
 * button cancels the timer, and resuming restarts it with the time left, so m_VideoDuration,
 * m_PosOfVideoWhenPaused and m_CountDownTimer are the shared state. Playback errors report a
 * failure, and closing reports a close, both through WarriorRewardedAd.
 */
package com.talviria.advertisement;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.talviria.R;

public class WarriorMediaActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "WarriorMediaActivity";
    private static WarriorMediaActivity m_Inst;
    /**
     * Non-null from the first completed seek until the reward fires; onResume and the audio-open
     * button restart it only while it exists.
     */
    private CountDownTimer m_CountDownTimer;

    private VideoView m_VideoView;
    private MediaPlayer m_MediaPlayer;
    /**
     * Total length in milliseconds, read in onPrepared and used to work out how much time is still
     * to watch.
     */
    private int m_VideoDuration = 0;
    private boolean m_IsPlaying = false;
    /**
     * Playback position in milliseconds at the last pause; the seek after prepare resumes from
     * here.
     */
    private int m_PosOfVideoWhenPaused = 0;
    /**
     * Set when the close button has already sent the close callback, so onDestroy does not send it
     * again.
     */
    private boolean m_IsClickClose = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.warrior_reward_ad_activity);
        m_PosOfVideoWhenPaused = 0;
        m_Inst = this;
        m_IsClickClose = false;
        m_IsPlaying = false;
        bindComponent();
    }

    private void bindComponent(){
        m_VideoView = findViewById(R.id.warrior_reward_ad_show);
        WarriorRewardedAdData.RewardedAdInfo adInfo = WarriorRewardedAdData.getInstance().getCurrentAdInfo();
        // Turns the ad's raw resource id in this package into a URI the VideoView can open.
        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + adInfo.rawId);
        m_VideoView.setVideoURI(uri);


        MediaController mediaController = new MediaController(this);
        // The controller is hidden, so the viewer gets no seek bar or playback controls.
        mediaController.setVisibility(View.INVISIBLE);
        m_VideoView.setMediaController(mediaController);
        // On prepare it starts playback, records the duration, keeps the player for volume
        // control, then seeks to the saved position; the countdown begins only when that seek
        // completes. For example, a 30000 ms video saved at 12000 ms gives an 18000 ms countdown.
        m_VideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                Toast.makeText(WarriorMediaActivity.this, "onPrepared", Toast.LENGTH_SHORT).show();
                mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mediaPlayer) {
                        m_VideoView.resume();
                        WarriorMediaActivity.this.initCountDown(m_VideoDuration - m_PosOfVideoWhenPaused);
                    }
                });
                m_VideoView.start();
                m_VideoDuration = m_VideoView.getDuration();
                Log.e(TAG,"时长:" + mediaPlayer.getDuration());
                Log.e(TAG,"pos:" + m_PosOfVideoWhenPaused);
                m_MediaPlayer = mediaPlayer;
                m_VideoView.seekTo(m_PosOfVideoWhenPaused);
                // Removing this listener means a later prepare does not repeat this setup.
                m_VideoView.setOnPreparedListener(null);
            }
        });
        // Any playback error reports a failure and closes the activity; its onDestroy then also
        // sends a close callback, because the close button was not used.
        m_VideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                WarriorRewardedAd.getInstance().adFailedCallback("播放失败");
                WarriorMediaActivity.this.finish();
                return false;
            }
        });

        m_VideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {

            }
        });

    }

    /**
     * Starts a countdown of time milliseconds that ticks every 100 ms but acts only on finish; any
     * earlier timer is cancelled first, so only one countdown runs at a time.
     */
    private void initCountDown(int time){
        if (m_CountDownTimer != null){
            m_CountDownTimer.cancel();
        }
        m_CountDownTimer = new CountDownTimer(time,100) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                Log.e(TAG,"tick finish");
                // No countdown is left to restart, so the reward is given once.
                m_CountDownTimer = null;
                WarriorRewardedAd.getInstance().adRewardCallback();
            }
        };
        m_CountDownTimer.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (m_VideoView != null){
            m_VideoView.start();
            // The countdown that onPause cancelled goes on with the time left at the pause.
            if (m_CountDownTimer != null){
                initCountDown(m_VideoDuration - m_PosOfVideoWhenPaused);
            }
        }
        Toast.makeText(this, "onResume", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (m_VideoView != null){
            // The saved position lets onResume restart the countdown with the time left, and
            // cancelling the timer keeps paused time from counting toward the reward.
            m_PosOfVideoWhenPaused = m_VideoView.getCurrentPosition();
            Log.e(TAG,"pause , pos : " + m_PosOfVideoWhenPaused);
            if (m_VideoView.canPause()){
                Toast.makeText(this, "onPause", Toast.LENGTH_LONG).show();
                m_VideoView.pause();
            }
            // the timer only exists once the first seek has completed
            if (m_CountDownTimer != null){
                m_CountDownTimer.cancel();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exit other than the close button, such as a playback error or the system finishing
        // the activity, still sends one close callback.
        if (!m_IsClickClose){
            WarriorRewardedAd.getInstance().adCloseCallback();
        }
        Log.e(TAG,"onDestroy");
        Toast.makeText(this, "onDestroy", Toast.LENGTH_LONG).show();
        // Stops playback, drops the listeners and releases the player so no callback reaches the
        // destroyed activity.
        if(m_VideoView != null){
            m_VideoView.stopPlayback();
            m_VideoView.setOnCompletionListener(null);
            m_VideoView.setOnPreparedListener(null);
            m_VideoView.setOnErrorListener(null);
            m_VideoView.suspend();
            m_VideoView = null;
        }
    }

    @Override
    public void onClick(View view) {
        // The flag is set before finish so onDestroy skips its own close callback.
        if (view.getId() == R.id.btn_close){
            m_IsClickClose = true;
            WarriorRewardedAd.getInstance().adCloseCallback();
            finish();
        }else if(view.getId() == R.id.btn_audio_close){
            // The audio-close button pauses playback as well as muting it, and stops the countdown.
            m_VideoView.pause();
            if (m_CountDownTimer != null){
                m_CountDownTimer.cancel();
            }
            if (m_MediaPlayer != null){
                m_MediaPlayer.setVolume(0f,0f);
            }
        }else if(view.getId() == R.id.btn_audio_open){
            // Restarts playback, then the countdown from the current position; for example, 30000
            // ms total at 20000 ms leaves 10000 ms. If the reward has already fired the timer is
            // null and none is restarted.
            m_VideoView.start();
            if (m_CountDownTimer != null){
                initCountDown(m_VideoDuration - m_VideoView.getCurrentPosition());
            }

            if (m_MediaPlayer != null){
                m_MediaPlayer.setVolume(1f,1f);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Toast.makeText(this, "onStop", Toast.LENGTH_LONG).show();
        Log.e(TAG,"enter Stop");
    }

    /**
     * Left empty so the back key cannot leave the ad; only the close button or an error ends it.
     */
    @Override
    public void onBackPressed() {
    }
}
