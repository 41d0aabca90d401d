/*
 * Sends cloud-save and redeem-code requests to UnityActivityDelegate.WarriorSDKAPI as JSON strings
 * holding url, uid and either data or code. Each test checks the reply Unity gets under
 * WarriorSDKAPI, together with the server's saves, redeemCodes and usedRedeemCodes. Requests other
 * than the logged-out case need the login done by start(true). The uid sent with each call comes
 * back in its reply, so two replies can be told apart.
 */
package com.pellavio.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.alibaba.fastjson.JSON;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import gameserver.GameServer;

/** Jobs 15 and 16: cloud save and redeem codes through WarriorSDKAPI, as Unity calls it. */
@RunWith(RobolectricTestRunner.class)
public class CloudSaveRedeemTest {

    /**
     * Starts the app. When login is true it also logs in once and returns the first user id on the
     * server; otherwise it returns null and leaves the app logged out.
     */
    private static String start(boolean login) throws Exception {
        TestApp.start();
        if (!login) {
            return null;
        }
        UnityActivityDelegate.WarriorApiLogin("1");
        TestApp.settle();
        return GameServer.start().users.keySet().iterator().next();
    }

    /** Calls WarriorSDKAPI and returns the envelope of the one reply Unity got. */
    private static JSONObject api(String json) throws Exception {
        // Exactly one new message must arrive. It is read at index before rather than as the last
        // message, so it is the reply to this call.
        int before = TestApp.messages().size();
        UnityActivityDelegate.WarriorSDKAPI(json);
        TestApp.settle();
        List<String> messages = TestApp.messages();
        assertEquals(before + 1, messages.size());
        return new JSONObject(messages.get(before)).getJSONObject("WarriorSDKAPI");
    }

    /**
     * Every reply carries result, uid, data and errorCode as strings. The uid must be "7", the
     * value the calls here send.
     */
    private static void assertReply(String result, String data, String errorCode, JSONObject reply) throws Exception {
        assertEquals(result, reply.getString("result"));
        assertEquals("7", reply.getString("uid"));
        assertEquals(data, reply.getString("data"));
        assertEquals(errorCode, reply.getString("errorCode"));
    }

    @Test
    public void saveIsWrittenReadBackAndDeleted() throws Exception {
        String userId = start(true);
        GameServer server = GameServer.start();

        // A save returns true with empty data and stores the data string unchanged. A read without
        // a data key returns that string, and clear_data removes it. A read after that gives true
        // with empty data, not an error.
        assertReply("true", "", "", api("{\"url\":\"game_data\",\"uid\":\"7\",\"data\":\"{\\\"level\\\":3}\"}"));
        assertEquals("{\"level\":3}", server.saves.get(userId));

        assertReply("true", "{\"level\":3}", "", api("{\"url\":\"game_data\",\"uid\":\"7\"}"));

        assertReply("true", "", "", api("{\"url\":\"clear_data\",\"uid\":\"7\"}"));
        assertFalse(server.saves.containsKey(userId));
        assertReply("true", "", "", api("{\"url\":\"game_data\",\"uid\":\"7\"}"));
    }

    @Test
    public void notLoggedInGives1000() throws Exception {
        start(false);

        // Without a login, both a save and a redeem give false with code 1000, and the server
        // records nothing.
        assertReply("false", "", "1000", api("{\"url\":\"game_data\",\"uid\":\"7\",\"data\":\"x\"}"));
        assertReply("false", "", "1000", api("{\"url\":\"award\",\"uid\":\"7\",\"code\":\"WELCOME100\"}"));
        assertTrue(GameServer.start().saves.isEmpty());
        assertTrue(GameServer.start().usedRedeemCodes.isEmpty());
    }

    @Test
    public void saveRefusedByServerGivesItsCode() throws Exception {
        start(true);
        // The server forgets the session: the token the app sends is no longer known.
        GameServer.start().reset();

        // After reset the session token is unknown. The reply passes the server's HTTP status 401
        // through as errorCode.
        assertReply("false", "", "401", api("{\"url\":\"game_data\",\"uid\":\"7\",\"data\":\"x\"}"));
        assertTrue(GameServer.start().saves.isEmpty());
    }

    @Test
    public void redeemCodeGivesItsAwardAndIsUsedUp() throws Exception {
        String userId = start(true);
        GameServer server = GameServer.start();

        JSONObject reply = api("{\"url\":\"award\",\"uid\":\"7\",\"code\":\"GOLDRUSH\"}");

        assertEquals("true", reply.getString("result"));
        assertEquals("", reply.getString("errorCode"));
        // The data field is the award list as JSON. Both sides are re-serialized with fastjson, so
        // only content is compared, not formatting.
        assertEquals(JSON.toJSONString(server.redeemCodes.get("GOLDRUSH")), JSON.parseArray(reply.getString("data")).toJSONString());
        assertTrue(server.usedRedeemCodes.get("GOLDRUSH").contains(userId));
    }

    @Test
    public void usedOrUnknownRedeemCodeGivesServerCode() throws Exception {
        start(true);
        api("{\"url\":\"award\",\"uid\":\"7\",\"code\":\"WELCOME100\"}");

        // A code this user has already used gives USED_CODE, and an unknown code gives
        // UNKNOWN_CODE. An unknown code is never marked as used.
        assertReply("false", "", GameServer.USED_CODE, api("{\"url\":\"award\",\"uid\":\"7\",\"code\":\"WELCOME100\"}"));
        assertReply("false", "", GameServer.UNKNOWN_CODE, api("{\"url\":\"award\",\"uid\":\"7\",\"code\":\"NOSUCHCODE\"}"));
        assertFalse(GameServer.start().usedRedeemCodes.containsKey("NOSUCHCODE"));
    }

    /** A repeated tap: the second redeem starts before the first ends, and each caller gets its own answer. */
    @Test
    public void redeemTappedTwiceAnswersEachCall() throws Exception {
        start(true);
        int before = TestApp.messages().size();

        UnityActivityDelegate.WarriorSDKAPI("{\"url\":\"award\",\"uid\":\"7\",\"code\":\"GOLDRUSH\"}");
        UnityActivityDelegate.WarriorSDKAPI("{\"url\":\"award\",\"uid\":\"8\",\"code\":\"GOLDRUSH\"}");
        TestApp.settle();

        List<String> messages = TestApp.messages();
        assertEquals(before + 2, messages.size());
        JSONObject first = new JSONObject(messages.get(before)).getJSONObject("WarriorSDKAPI");
        JSONObject second = new JSONObject(messages.get(before + 1)).getJSONObject("WarriorSDKAPI");
        assertEquals("7 true", first.getString("uid") + " " + first.getString("result"));
        // Replies come in call order. Both calls come from the same logged-in user, so the first
        // (uid 7) gets the award, and the second (uid 8) is told the code is used.
        assertEquals("8 false " + GameServer.USED_CODE, second.getString("uid") + " " + second.getString("result") + " " + second.getString("errorCode"));
    }

    @Test
    public void jsonWithoutUrlOrUidIsSkipped() throws Exception {
        start(true);
        int before = TestApp.messages().size();

        // Each request lacks either url or uid. None gets a reply, and none reaches the server.
        UnityActivityDelegate.WarriorSDKAPI("{\"uid\":\"7\",\"data\":\"x\"}");
        UnityActivityDelegate.WarriorSDKAPI("{\"url\":\"game_data\",\"data\":\"x\"}");
        UnityActivityDelegate.WarriorSDKAPI("{\"url\":\"award\",\"code\":\"WELCOME100\"}");
        TestApp.settle();

        assertEquals(before, TestApp.messages().size());
        assertTrue(GameServer.start().saves.isEmpty());
        assertTrue(GameServer.start().usedRedeemCodes.isEmpty());
    }
}
