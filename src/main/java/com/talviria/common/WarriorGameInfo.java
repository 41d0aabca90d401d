/*
 * Keeps per-install counters in memory and mirrors each one as an id/value row of the
 * warrior_game_info table in the warrior_sdk_db SQLite database. The counters are total play time,
 * a comma-joined LTV event list, ad revenue totals, an ad count and a first-purchase flag. init
 * must run once before anything else: it starts a 10-second timer, creates the table, and loads
 * saved rows into the fields. Play time grows through calLifeCycleDuration, which adds the wall
 * time since the last record minus any span measured between onPause and onResume. Most writes are
 * queued on SQLiteThread; addAdTotalNum and setFirstPurchaseRecord write on the calling thread.
 */
package com.talviria.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.talviria.core.WarriorGame;
import com.talviria.dbHelper.WarriorSQLiteTools;
import com.talviria.thread.SQLiteThread;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class WarriorGameInfo {
    private static final String TAG = "WarriorGameInfo";
    private String m_Version = "3.0.4";
    private static WarriorGameInfo m_Inst;
    /**
     * Used as the context for opening the database.
     */
    private Activity m_BindActivity;
    private String m_DataTable = "warrior_game_info";
    private String[] m_DbFields = null;
    /**
     * Row ids by position: 0 play time, 1 LTV events, 2 ad revenue, 3 firebase-event revenue, 4 ad
     * count, 5 first purchase. Every read and write indexes this array, so it and m_DbFields must
     * be filled by init first.
     */
    private String[] m_DataKeyList = null;

    private long m_LifeCycleDuration = 0; //游戏生命周期时长 毫秒值
    private long m_LaunchTimeStamp = 0; //游戏启动的时间戳 毫秒值
    /**
     * The point up to which play time has been counted; the next calLifeCycleDuration adds only
     * time after it.
     */
    private long m_LifeCycleLastRecordTimeStamp = 0; //上次记录游戏生命周期的时间戳 毫秒值
    /**
     * Set by onResume, then subtracted and reset to zero by the next calLifeCycleDuration.
     */
    private long m_LifeCyclePauseDuration = 0; //生命周期暂停的时长
    private long m_LifeCyclePauseLastTimeStamp = 0; //生命周期上次暂停的时间戳
    private boolean m_IsPauseLifeCycleTimer = false; //是否暂停生命周期监听
    /**
     * Only stored and returned; it is not written to the database.
     */
    private long m_CreateRoleTimeStamp;

    private String m_LtvEventRecord = ""; //LTV事件记录
    private double m_AdTotalRevenue = 0; //广告总计收益
    private double m_AdTotalFirebaseEventRevenue = 0; //广告通过firebase事件上传总计收益
    private int m_AdTotalNum = 0; //广告总计次数
    /**
     * Holds "0" or "1" and is persisted under the first_purchase row.
     */
    private String m_FirstPurchaseRecord = "0"; //是否有过首次内购
    /**
     * Makes a second init a logged no-op and turns the lifecycle callbacks into no-ops before
     * init.
     */
    private boolean m_IsInited = false;
    private String m_UserTag = "";
    public static WarriorGameInfo getInstance(){
        if(null == m_Inst)
            m_Inst = new WarriorGameInfo();
        return m_Inst;
    }

    /**
     * registerLifeCycleTimeLooper builds its Handler on Looper.myLooper(), so init must run on a
     * thread that has a Looper. The table is created before it is read.
     */
    public void init(Activity activity){
        if(m_IsInited){
            Log.e(TAG, "重复初始化");
            return;
        }
        m_IsInited = true;
        m_BindActivity = activity;
        registerLifeCycleTimeLooper();
        createDataTable();
        launchAndReadDataTable();
    }

    private void createDataTable(){
        createGameInfoDataTable();
    }

    private void createGameInfoDataTable(){
        m_DbFields = new String[] {"id", "value"};
        m_DataKeyList = new String[]{"lifetime_duration", "ltv_event", "ad_total_revenue","fb_ad_revenue", "ad_total_num", "first_purchase"};
        WarriorSQLiteTools.getInstance().openOrCreateDatabase(m_BindActivity,"warrior_sdk_db");

        Map<String, String> map = new HashMap<>();
        // Both columns are varchar, so every counter is stored as text and parsed back on launch.
        map.put(m_DbFields[0], "varchar(30)");
        map.put(m_DbFields[1], "varchar(20)");
        WarriorSQLiteTools.getInstance().createDataTable("warrior_sdk_db", m_DataTable, map);
    }

    private void launchAndReadDataTable(){
        //启动和计时相关
        m_LifeCycleLastRecordTimeStamp = System.currentTimeMillis();
        m_LaunchTimeStamp = System.currentTimeMillis();

        //读取之前数据
        List<Map<String, String>> list = WarriorSQLiteTools.getInstance().queryData("warrior_sdk_db", m_DataTable, m_DbFields, null, null, null, null, null, null);
        // With no list, the defaults stay: zero totals, an empty LTV record and "0" for first
        // purchase.
        if(list == null) return;
        for(int i = 0; i< list.size(); i++){
            Map<String, String> datas = list.get(i);
            // Each row is matched by its id, and unknown ids are skipped. A stored value that
            // fails to parse throws NumberFormatException out of init.
            if(datas.get(m_DbFields[0]).equals(m_DataKeyList[0])){
                m_LifeCycleDuration = Long.valueOf(datas.get(m_DbFields[1]));
                if(WarriorGame.getInstance().getDebugMode()){
                    Log.e(TAG, "读取sql中的时长:" + m_LifeCycleDuration);
                }
            }else if(datas.get(m_DbFields[0]).equals(m_DataKeyList[1])){
                m_LtvEventRecord = datas.get(m_DbFields[1]);
                if(WarriorGame.getInstance().getDebugMode()){
                    Log.e(TAG, "读取sql中的ltv事件记录：" + m_LtvEventRecord);
                }
            }else if(datas.get(m_DbFields[0]).equals(m_DataKeyList[2])){
                m_AdTotalRevenue = Double.parseDouble(datas.get(m_DbFields[1]));
                if(WarriorGame.getInstance().getDebugMode()){
                    Log.e(TAG, "读取sql中的广告累计收益：" + m_AdTotalRevenue);
                }
            }else if(datas.get(m_DbFields[0]).equals(m_DataKeyList[3])){
                m_AdTotalFirebaseEventRevenue = Double.parseDouble(datas.get(m_DbFields[1]));
                if(WarriorGame.getInstance().getDebugMode()){
                    Log.e(TAG, "读取sql中的广告Total事件收益：" + m_AdTotalFirebaseEventRevenue);
                }
            }else if(datas.get(m_DbFields[0]).equals(m_DataKeyList[4])){
                m_AdTotalNum = Integer.parseInt(datas.get(m_DbFields[1]));
                if(WarriorGame.getInstance().getDebugMode()){
                    Log.e(TAG, "读取sql中的广告累积次数：" + m_AdTotalNum);
                }
            }else if(datas.get(m_DbFields[0]).equals(m_DataKeyList[5])){
                m_FirstPurchaseRecord = datas.get(m_DbFields[1]).toString();
                if(WarriorGame.getInstance().getDebugMode()){
                    Log.e(TAG, "读取sql中的首次内购记录：" + m_FirstPurchaseRecord);
                }
            }
        }
    }

    /**
     * The Timer runs on its own thread, so each tick only posts a message; the calculation and the
     * save run on the Looper thread that called init. The first tick comes 1 second after init and
     * then one every 10 seconds.
     */
    private void registerLifeCycleTimeLooper(){
        Handler lifeHandler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                calLifeCycleDuration();
                cacheLifeCycleDuration2Local();
            }
        };

        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // While paused, the tick posts nothing, so no background time is added by the
                // timer.
                if(m_IsPauseLifeCycleTimer) return;
                Message message = new Message();
                message.what = 1;
                lifeHandler.sendMessage(message);
            }
        };
        //延时1000毫秒后，每10秒执行一次任务
        timer.schedule(timerTask, 1000, 10 * 1000);
    }

    /**
     * The queued action reads m_LifeCycleDuration when it runs, so it stores the value current at
     * that moment. replaceData keyed on the row id overwrites the single lifetime_duration row.
     */
    private void cacheLifeCycleDuration2Local(){
        //存储sqlite
        SQLiteThread.getInstance().addHandler(new com.talviria.thread.Handler(){
            @Override
            public void action() {
                Map<String, String> map = new HashMap<>();
                map.put(m_DbFields[0], m_DataKeyList[0]);
                String lifetimeDuration = String.valueOf(m_LifeCycleDuration);
                map.put(m_DbFields[1], lifetimeDuration);
                WarriorSQLiteTools.getInstance().replaceData("warrior_sdk_db", m_DataTable, map);
            }
        });

        if(WarriorGame.getInstance().getDebugMode())
            Log.e(TAG, "存储生命周期时长到本地:" + m_LifeCycleDuration);
    }

    private void calLifeCyclePauseDuration(){
        // Measures from the stamp taken at the end of onPause up to the resume.
        m_LifeCyclePauseDuration = System.currentTimeMillis() - m_LifeCyclePauseLastTimeStamp;
    }

    /**
     * Example: onPause at 100000 ms records up to 100000, onResume at 160000 sets a 60000 ms
     * pause, and a tick at 165000 adds 65000 - 60000 = 5000 ms. The pause span is subtracted only
     * once, then cleared.
     */
    public void calLifeCycleDuration(){
        long currentStamp = System.currentTimeMillis();
        long timeSpan = currentStamp - m_LifeCycleLastRecordTimeStamp;
        if(m_LifeCyclePauseDuration > 0){
            timeSpan -= m_LifeCyclePauseDuration;
            m_LifeCyclePauseDuration = 0;
        }
        m_LifeCycleDuration += timeSpan;
        //刷新上次记录时长的时间戳
        m_LifeCycleLastRecordTimeStamp = currentStamp;
        if(WarriorGame.getInstance().getDebugMode()){
            Log.e(TAG, "当前时长:" + m_LifeCycleDuration);
        }
    }

    public void onResume(){
        if(!m_IsInited) return;
         // Without a prior pause the pause duration stays zero, so a repeated onResume subtracts
         // nothing.
         if(m_IsPauseLifeCycleTimer){
             calLifeCyclePauseDuration();
         }
        m_IsPauseLifeCycleTimer = false;

        if(WarriorGame.getInstance().getDebugMode()){
            Log.e(TAG, "onResume");
        }
    }

    public void onPause(){
        if(!m_IsInited) return;
        // The flag is set first so timer ticks stop. Play time is counted and saved before the
        // pause stamp is taken, so the paused span starts right after the last record.
        m_IsPauseLifeCycleTimer = true;
       if(WarriorGame.getInstance().getDebugMode()){
            Log.e(TAG, "onPause");
       }
       calLifeCycleDuration();
       cacheLifeCycleDuration2Local();

       m_LifeCyclePauseLastTimeStamp = System.currentTimeMillis();
    }

    public void onDestroy(){
        if(!m_IsInited) return;
       // Exceptions are logged and not rethrown.
       try{
           calLifeCycleDuration();
           cacheLifeCycleDuration2Local();
       }catch (Exception ex){
           Log.e(TAG, ex.getMessage());
       }
    }

    //getter methods
    public long getLifetimeDurationWithMinute(){
        // Reading also advances the counter, because calLifeCycleDuration runs first. Integer
        // division truncates: 125000 ms gives 2 minutes, or 125 seconds below.
        calLifeCycleDuration();
        return m_LifeCycleDuration / 1000 / 60;
    }

    public long getLifetimeDurationWithSec(){
        calLifeCycleDuration();
        return m_LifeCycleDuration / 1000;
    }

    public long getLaunchDurationTime(){
        // Counts only this session from init, including paused time, and is not persisted.
        return (System.currentTimeMillis() - m_LaunchTimeStamp) / 1000;
    }

    public String getVersion(){
        return this.m_Version;
    }

    public void setCreateRoleTimeStamp(long createRoleTimeStamp){
        this.m_CreateRoleTimeStamp = createRoleTimeStamp;
    }

    public long getCreateRoleTimeStamp(){
        return this.m_CreateRoleTimeStamp;
    }

    public String getLtvEventRecord(){
        return m_LtvEventRecord;
    }

    public void insertLtvEvent(String event){
        // The first event is stored bare and later ones get a leading comma: "a", then "a,b". A
        // repeated event is appended again.
        if(m_LtvEventRecord.equals("")){
            m_LtvEventRecord += event;
        }else{
            m_LtvEventRecord += ("," + event);
        }
        //存储sqlite
        SQLiteThread.getInstance().addHandler(new com.talviria.thread.Handler(){
            @Override
            public void action() {
                Map<String, String> map = new HashMap<>();
                map.put(m_DbFields[0], m_DataKeyList[1]);
                map.put(m_DbFields[1], String.valueOf(m_LtvEventRecord));
                WarriorSQLiteTools.getInstance().replaceData("warrior_sdk_db", m_DataTable, map);
            }
        });

        if(WarriorGame.getInstance().getDebugMode()){
            Log.e(TAG, "存储LTV事件到本地:" + m_LtvEventRecord);
        }
    }

    public double getAdTotalRevenue(){
        return m_AdTotalRevenue;
    }

    /**
     * The total is kept as a double and saved truncated to six decimals, so 0.0123456789 is stored
     * as "0.012345".
     */
    public void addAdTotalRevenue(double max_ad_rev){
        m_AdTotalRevenue += max_ad_rev;
        //存储sqlite
        SQLiteThread.getInstance().addHandler(new com.talviria.thread.Handler(){
            @Override
            public void action() {
                Map<String, String> map = new HashMap<>();
                map.put(m_DbFields[0], m_DataKeyList[2]);
                // new BigDecimal(double) takes the exact binary value, and RoundingMode.DOWN cuts
                // digits instead of rounding.
                String adRev = new java.math.BigDecimal(m_AdTotalRevenue).setScale(6, RoundingMode.DOWN).toString();
                map.put(m_DbFields[1], adRev);
                WarriorSQLiteTools.getInstance().replaceData("warrior_sdk_db", m_DataTable, map);
            }
        });

        if(WarriorGame.getInstance().getDebugMode()){
            Log.e(TAG, "存储广告累计收益到本地:" + m_AdTotalRevenue);
        }
    }

    public int getAdTotalNum(){
        return m_AdTotalNum;
    }

    public void addAdTotalNum(int num){
        // Unlike the revenue methods, this write happens directly on the calling thread.
        m_AdTotalNum += num;

        //存储sqlite
        Map<String, String> map = new HashMap<>();
        map.put(m_DbFields[0], m_DataKeyList[4]);
        String adNum = String.valueOf(m_AdTotalNum);
        map.put(m_DbFields[1], adNum);
        WarriorSQLiteTools.getInstance().replaceData("warrior_sdk_db", m_DataTable, map);

        if(WarriorGame.getInstance().getDebugMode()){
            Log.e(TAG, "存储广告累计次数到本地:" + m_AdTotalNum);
        }
    }

    public String getFirstPurchaseRecord(){
        return m_FirstPurchaseRecord;
    }

    public void setFirstPurchaseRecord(String firstPurchase){
        // The stored flag is always "1", so once set it stays set across launches.
        m_FirstPurchaseRecord = "1";

        //存储sqlite
        Map<String, String> map = new HashMap<>();
        map.put(m_DbFields[0], m_DataKeyList[5]);
        map.put(m_DbFields[1], m_FirstPurchaseRecord);
        WarriorSQLiteTools.getInstance().replaceData("warrior_sdk_db", m_DataTable, map);

        if(WarriorGame.getInstance().getDebugMode()){
            Log.e(TAG, "存储首次内购记录到本地:" + m_FirstPurchaseRecord);
        }
    }

    public double getAdTotalFirebaseEventRevenue(){
        return m_AdTotalFirebaseEventRevenue;
    }

    public void clearFirebaseTotalRevenue(){
        // Saved through the same truncation, so the row becomes "0.000000".
        m_AdTotalFirebaseEventRevenue= 0;

        //存储sqlite
        SQLiteThread.getInstance().addHandler(new com.talviria.thread.Handler(){
            @Override
            public void action() {
                Map<String, String> map = new HashMap<>();
                map.put(m_DbFields[0], m_DataKeyList[3]);
                String adRev = new BigDecimal(m_AdTotalFirebaseEventRevenue).setScale(6, RoundingMode.DOWN).toString();
                map.put(m_DbFields[1], adRev);
                WarriorSQLiteTools.getInstance().replaceData("warrior_sdk_db", m_DataTable, map);
            }
        });
    }

    public void addFirebaseTotalRevenue(double max_firebase_ad_rev){
        // Same scheme as addAdTotalRevenue, but for the fb_ad_revenue row;
        // clearFirebaseTotalRevenue resets it.
        m_AdTotalFirebaseEventRevenue += max_firebase_ad_rev;
        //存储sqlite
        SQLiteThread.getInstance().addHandler(new com.talviria.thread.Handler(){
            @Override
            public void action() {
                Map<String, String> map = new HashMap<>();
                map.put(m_DbFields[0], m_DataKeyList[3]);
                String adRev = new BigDecimal(m_AdTotalFirebaseEventRevenue).setScale(6, RoundingMode.DOWN).toString();
                map.put(m_DbFields[1], adRev);
                WarriorSQLiteTools.getInstance().replaceData("warrior_sdk_db", m_DataTable, map);
            }
        });

        if(WarriorGame.getInstance().getDebugMode()){
            Log.e(TAG, "存储total事件累计收益到本地:" + m_AdTotalFirebaseEventRevenue);
        }
    }

    public String getUserTag(){
        return this.m_UserTag;
    }

    public void setUserTag(String tag){
        // Kept in memory only and not written to the database.
        this.m_UserTag = tag;
    }

    private void isResetData(){
    }
}
