/*
 * Drives the account calls Unity makes on UnityActivityDelegate: login, bind with type "3" or "2",
 * the bind-state getters and Facebook login. Each test checks both the user records of the
 * GameServer returned by GameServer.start() and the JSON messages Unity receives. The calls return
 * nothing the tests read, so every call is followed by TestApp.settle() and then a read of
 * TestApp.messages(). The cached user lives in the WarriorLoginPref preferences file, so a repeat
 * login reuses it until that file is cleared.
 */
package com.pellavio.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.pellavio.leyo.MainActivity;
import com.talviria.gameServer.core.WarriorGameServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import gameserver.GameServer;

/** Jobs 10 and 14: login, bind, bind states and the Facebook login, as Unity calls them. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Every test starts the app through this one wrapper. The returned activity is needed only
     * where a test reaches into preferences or into started intents.
     */
    private MainActivity start() {
        return TestApp.start();
    }

    /** The body of the last message Unity got, which must be under key. */
    private static JSONObject last(String key) throws Exception {
        // For example, a message {"WarriorLoginInfo":{...}} read with key WarriorLoginInfo yields
        // the inner object. An empty message list throws IndexOutOfBoundsException, and a missing
        // key throws JSONException.
        List<String> messages = TestApp.messages();
        return new JSONObject(messages.get(messages.size() - 1)).getJSONObject(key);
    }

    /**
     * Performs a type "1" login and returns its WarriorLoginInfo body. settle() must come before
     * last(), or the body read would belong to whatever message came before the reply.
     */
    private static JSONObject login() throws Exception {
        UnityActivityDelegate.WarriorApiLogin("1");
        TestApp.settle();
        return last("WarriorLoginInfo");
    }

    @Test
    public void loginGivesTheServerUserAndKeepsIt() throws Exception {
        start();
        GameServer server = GameServer.start();

        JSONObject first = login();
        // One login creates exactly one server user, tied to the device's ANDROID_ID as checked
        // below.
        assertEquals(1, server.users.size());
        GameServer.User user = server.users.values().iterator().next();
        // The token field sent to Unity is empty even on success. The session token shows only
        // indirectly, when the later save request is accepted under this user.
        assertEquals("", first.getString("warrior_login_token"));
        assertEquals(user.userId, first.getString("warrior_login_user_id"));
        assertEquals(user.uuid, first.getString("warrior_login_uuid"));
        assertEquals(UnityHost.ANDROID_ID, user.deviceId);

        JSONObject second = login();
        // A repeat login on the same device reuses the user: the count stays at 1 and the id is
        // unchanged.
        assertEquals(1, server.users.size());
        assertEquals(user.userId, second.getString("warrior_login_user_id"));

        // The session token of the last login goes with a later game-server request.
        UnityActivityDelegate.WarriorSDKAPI("{\"url\":\"game_data\",\"uid\":\"1\",\"data\":\"lv=2\"}");
        TestApp.settle();
        assertEquals("lv=2", server.saves.get(user.userId));
    }

    /** A second login before the first answer: each call gets one answer. */
    @Test
    public void loginTwiceBeforeTheAnswerAnswersBoth() throws Exception {
        start();
        // Messages from startup are counted first, so only the two login replies are examined.
        int before = TestApp.messages().size();

        UnityActivityDelegate.WarriorApiLogin("1");
        UnityActivityDelegate.WarriorApiLogin("1");
        TestApp.settle();

        List<String> messages = TestApp.messages();
        // Two calls give two replies, neither dropped nor merged, and each carries a user id.
        assertEquals(before + 2, messages.size());
        for (String m : messages.subList(before, before + 2)) {
            assertTrue(m, new JSONObject(m).getJSONObject("WarriorLoginInfo").has("warrior_login_user_id"));
        }
    }

    @Test
    public void refusedLoginGivesErrorCode() throws Exception {
        MainActivity activity = start();
        // The server stand-in answers an unknown path with HTTP 404.
        WarriorGameServer.getInstance().init(activity, "https://" + GameServer.GAME + "/down");

        JSONObject info = login();

        // A refused request gives code 1003 and no user id, and the server records no user.
        assertEquals("1003", info.getString("warrior_login_error_code"));
        assertFalse(info.has("warrior_login_user_id"));
        assertTrue(GameServer.start().users.isEmpty());
    }

    @Test
    public void googleBindGivesUserSaveAndType() throws Exception {
        start();
        GameServer server = GameServer.start();
        String userId = login().getString("warrior_login_user_id");
        UnityActivityDelegate.WarriorSDKAPI("{\"url\":\"game_data\",\"uid\":\"1\",\"data\":\"lv=5\"}");
        TestApp.settle();
        // The flag is false before binding, so the true read further down comes from the bind
        // itself.
        assertFalse(UnityActivityDelegate.isBindGoogle());

        UnityActivityDelegate.WarriorApiBind("3");
        TestApp.settle();

        // The bind reply repeats the login's user id and uuid, carries the lv=5 save written just
        // before, and echoes the bind type "3".
        JSONObject info = last("WarriorBindInfo");
        assertEquals(userId, info.getString("warrior_bind_user_id"));
        assertEquals(server.users.get(userId).uuid, info.getString("warrior_bind_uuid"));
        assertEquals("lv=5", info.getString("warrior_bind_game_data"));
        assertEquals("3", info.getString("warrior_bind_type"));
        assertTrue(server.users.get(userId).googleBind());
        // A Google bind sets only the Google flag, both on the server and in the delegate;
        // Facebook stays unbound.
        assertFalse(server.users.get(userId).facebookBind());
        assertTrue(UnityActivityDelegate.isBindGoogle());
        assertFalse(UnityActivityDelegate.isBindFacebook());
    }

    @Test
    public void facebookBindSetsFacebookState() throws Exception {
        start();
        GameServer server = GameServer.start();
        String userId = login().getString("warrior_login_user_id");
        assertFalse(UnityActivityDelegate.isBindFacebook());

        UnityActivityDelegate.WarriorApiBind("2");
        TestApp.settle();

        JSONObject info = last("WarriorBindInfo");
        assertEquals(userId, info.getString("warrior_bind_user_id"));
        // No save was written in this test, so the game data is present as an empty string rather
        // than missing.
        assertEquals("", info.getString("warrior_bind_game_data"));
        assertEquals("2", info.getString("warrior_bind_type"));
        assertTrue(server.users.get(userId).facebookBind());
        assertTrue(UnityActivityDelegate.isBindFacebook());
        assertFalse(UnityActivityDelegate.isBindGoogle());
    }

    @Test
    public void bindAccountOfAnotherUserRestoresThatUser() throws Exception {
        MainActivity activity = start();
        GameServer server = GameServer.start();
        String first = login().getString("warrior_login_user_id");
        UnityActivityDelegate.WarriorSDKAPI("{\"url\":\"game_data\",\"uid\":\"1\",\"data\":\"lv=9\"}");
        UnityActivityDelegate.WarriorApiBind("3");
        TestApp.settle();

        // Another device: no cached user, so a new one, whose login reply says nothing is bound.
        activity.getSharedPreferences("WarriorLoginPref", Activity.MODE_PRIVATE).edit().clear().commit();
        // Clearing the preferences file makes this login look like a new device, so the server
        // hands out a second, different user id.
        String second = login().getString("warrior_login_user_id");
        assertFalse(first.equals(second));
        assertFalse(UnityActivityDelegate.isBindGoogle());

        // Binding the same Google account from the new user switches back to the first user. The
        // reply gives the first id and its lv=9 save, the next login returns the first id, and the
        // second user stays unbound.
        UnityActivityDelegate.WarriorApiBind("3");
        TestApp.settle();
        JSONObject info = last("WarriorBindInfo");
        assertEquals(first, info.getString("warrior_bind_user_id"));
        assertEquals("lv=9", info.getString("warrior_bind_game_data"));
        assertEquals(first, login().getString("warrior_login_user_id"));
        assertFalse(server.users.get(second).googleBind());
    }

    @Test
    public void bindStatesFollowTheLoginReply() throws Exception {
        start();
        GameServer server = GameServer.start();
        String userId = login().getString("warrior_login_user_id");
        assertFalse(UnityActivityDelegate.isBindGoogle());
        assertFalse(UnityActivityDelegate.isBindFacebook());

        // Bound from another session: the next login reply says so.
        server.users.get(userId).googleId = "100000000000000000042";
        // The flags are read only after this login, whose reply now reports the Google binding set
        // on the server.
        login();

        assertTrue(UnityActivityDelegate.isBindGoogle());
        assertFalse(UnityActivityDelegate.isBindFacebook());
    }

    @Test
    public void cancelledSignInGivesCodeAndStep() throws Exception {
        MainActivity activity = start();
        String userId = login().getString("warrior_login_user_id");

        // Both the Google ("3") and Facebook ("2") sign-in screens are started for a result. A
        // RESULT_CANCELED with no data gives code 1004 at step 1, and neither server flag is set
        // afterwards.
        for (String type : new String[]{"3", "2"}) {
            UnityActivityDelegate.WarriorApiBind(type);
            // The player closes the sign-in screen.
            Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
            shadowOf(activity).receiveResult(signIn, Activity.RESULT_CANCELED, null);
            TestApp.settle();

            JSONObject info = last("WarriorBindInfo");
            assertEquals("1004", info.getString("warrior_bind_error_code"));
            assertEquals("1", info.getString("warrior_bind_error_step"));
        }
        assertFalse(GameServer.start().users.get(userId).googleBind());
        assertFalse(GameServer.start().users.get(userId).facebookBind());
        assertFalse(UnityActivityDelegate.isBindGoogle());
        assertFalse(UnityActivityDelegate.isBindFacebook());
    }

    @Test
    public void bindRefusedByServerGivesStepTwo() throws Exception {
        start();
        login();
        // reset() makes the server forget the session from login(). The bind then fails at step 2
        // with 1003, unlike a cancelled sign-in, which stops at step 1.
        GameServer.start().reset();

        UnityActivityDelegate.WarriorApiBind("3");
        TestApp.settle();

        JSONObject info = last("WarriorBindInfo");
        assertEquals("1003", info.getString("warrior_bind_error_code"));
        assertEquals("2", info.getString("warrior_bind_error_step"));
        assertFalse(UnityActivityDelegate.isBindGoogle());
    }

    @Test
    public void unknownBindTypeGives1001() throws Exception {
        start();
        login();
        int before = TestApp.messages().size();

        // Type "4" is neither Google nor Facebook. It gets exactly one reply, carrying 1001 at
        // step 1.
        UnityActivityDelegate.WarriorApiBind("4");
        TestApp.settle();

        assertEquals(before + 1, TestApp.messages().size());
        JSONObject info = last("WarriorBindInfo");
        assertEquals("1001", info.getString("warrior_bind_error_code"));
        assertEquals("1", info.getString("warrior_bind_error_step"));
    }

    @Test
    public void faceBookLoginGivesFacebookUserId() throws Exception {
        start();

        UnityActivityDelegate.FaceBookLogin();
        TestApp.settle();

        List<String> messages = TestApp.messages();
        String id = new JSONObject(messages.get(messages.size() - 1)).getString("FacebookUserId");
        // The Facebook user id must be at least 15 digits, and it must match the user of the
        // Facebook SDK's current access token.
        assertTrue(id, id.matches("\\d{15,}"));
        assertEquals(id, com.facebook.AccessToken.getCurrentAccessToken().getUserId());
    }
}
