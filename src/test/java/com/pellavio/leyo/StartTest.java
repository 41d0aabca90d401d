/*
 * Checks under Robolectric that TestApp.start() leaves the SDK ready to use. The game config must
 * answer a known key and give an empty string for an unknown one. The SDK database must hold both
 * of its tables, and the Adjust config must carry its app token. A rewarded ad must exist and
 * already be loaded for the AppLovin reward unit.
 */
package com.pellavio.leyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pellavio.unity.TestApp;
import com.talviria.core.WarriorGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startRunsTheSdkStart() {
        MainActivity activity = TestApp.start();

        assertEquals("wa1027", WarriorGame.getInstance().getGameConfig("warrior_server_app_id"));
        assertEquals("", WarriorGame.getInstance().getGameConfig("no_such_key"));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("warrior_sdk_db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("select name from sqlite_master where type='table' and name in ('warrior_game_info','warrior_pay_bridge')", null);
        // Exactly 2 rows means both named tables exist. The name filter keeps any other table in
        // the file out of the count.
        assertEquals(2, c.getCount());
        c.close();
        db.close();
        assertEquals("obx5adj7tok2", com.adjust.sdk.Adjust.config.appToken);
        assertNotNull(TestApp.rewardedAd());
        assertTrue(com.applovin.mediation.ads.MaxRewardedAd.getInstance(com.vellalia.sdk.Contants.APPLOVIN_REWARD_ID, activity).isReady());
    }
}
