/*
 * Checks how UnityActivityDelegate.Track routes a "prefix,event" name with its JSON parameters.
 * "adjust" becomes an Adjust event with a token and callback parameters, "wa" goes to the fake
 * game server merged with the current common properties, and "reyun,login" becomes the Adjust
 * login event. The other log-only names send nothing, and any other name becomes a Firebase event
 * under the whole name. setUserProperties records reach the server only for valid JSON. Each test
 * starts through TestApp.start and settles before reading the recorders.
 */
package com.pellavio.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.alibaba.fastjson.JSONObject;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    @Test
    public void adjustEventCarriesItsTokenAndParams() {
        TestApp.start();
        // Cleared after start so events from startup are not counted.
        Adjust.events.clear();

        UnityActivityDelegate.Track("adjust,purchase", "{\"price\":\"0.99\",\"sku\":\"gem_1\"}");
        // An adjust name with no known token sends no event.
        UnityActivityDelegate.Track("adjust,no_such_event", "{}");
        TestApp.settle();

        assertEquals(1, Adjust.events.size());
        AdjustEvent event = Adjust.events.get(0);
        assertEquals("tkpur1", event.eventToken);
        assertEquals(Map.of("price", "0.99", "sku", "gem_1"), event.callbackParameters);
    }

    @Test
    public void warriorEventReachesServerWithTheCommonPropertiesOfTheMoment() {
        TestApp.start();

        // The common properties in force when Track is called are merged into the event's
        // properties.
        UnityActivityDelegate.setCommonProperties("{\"chapter\":\"3\",\"server\":\"eu1\"}");
        UnityActivityDelegate.Track("wa,level_up", "{\"level\":5}");
        TestApp.settle();
        // A new set replaces the old one whole.
        UnityActivityDelegate.setCommonProperties("{\"server\":\"eu2\"}");
        UnityActivityDelegate.Track("wa,level_up", "{\"level\":6}");
        TestApp.settle();

        List<JSONObject> sent = serverEvents("level_up");
        assertEquals(2, sent.size());
        assertEquals("3", sent.get(0).getString("chapter"));
        assertEquals("eu1", sent.get(0).getString("server"));
        assertEquals(5, sent.get(0).getIntValue("level"));
        // The second set had no chapter, so none is sent: a set replaces the old properties rather
        // than adding to them.
        assertNull(sent.get(1).get("chapter"));
        assertEquals("eu2", sent.get(1).getString("server"));
        assertEquals(6, sent.get(1).getIntValue("level"));
    }

    @Test
    public void reyunLoginIsTheAdjustLoginEventAndLogOnlyNamesSendNothing() {
        TestApp.start();
        Adjust.events.clear();
        // The Firebase count is taken before the calls; the same count afterwards shows these
        // names logged nothing there.
        int firebase = FirebaseAnalytics.loggedEvents.size();

        // Of these four, only reyun,login sends anything, and only to Adjust.
        UnityActivityDelegate.Track("reyun,register", "");
        UnityActivityDelegate.Track("af,x", "{}");
        UnityActivityDelegate.Track("ltv,ecpm", "{\"lifetime\":\"1\",\"value\":\"0.5\"}");
        UnityActivityDelegate.Track("reyun,login", "");
        TestApp.settle();

        assertEquals(List.of("tklog7"), Adjust.events.stream().map(e -> e.eventToken).collect(Collectors.toList()));
        assertEquals(firebase, FirebaseAnalytics.loggedEvents.size());
        for (String name : new String[]{"register", "x", "ecpm", "login"}) {
            assertTrue(serverEvents(name).isEmpty());
        }
    }

    @Test
    public void otherNamesAreFirebaseEvents() {
        TestApp.start();

        // Firebase Bundles hold the values as strings, so stage 2 is read back as "2".
        UnityActivityDelegate.Track("level_clear", "{\"stage\":2}");
        // "ltv" with any event but "ecpm" falls through with the whole name.
        UnityActivityDelegate.Track("ltv,first", "");
        TestApp.settle();

        assertEquals("2", firebase("level_clear").get(0).getString("stage"));
        // Empty parameters give an empty Bundle.
        assertTrue(firebase("ltv,first").get(0).isEmpty());
    }

    @Test
    public void malformedJsonDropsWaEventsAndSendsOthersEmpty() {
        TestApp.start();
        Adjust.events.clear();

        // Malformed JSON drops a wa event entirely, while adjust and Firebase events are still
        // sent with no parameters.
        UnityActivityDelegate.Track("wa,level_up", "{oops");
        UnityActivityDelegate.Track("adjust,purchase", "{oops");
        UnityActivityDelegate.Track("level_clear", "{oops");
        TestApp.settle();

        assertTrue(serverEvents("level_up").isEmpty());
        assertEquals("tkpur1", Adjust.events.get(0).eventToken);
        assertTrue(Adjust.events.get(0).callbackParameters.isEmpty());
        assertTrue(firebase("level_clear").get(0).isEmpty());
        // A known prefix needs its event name.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> UnityActivityDelegate.Track("adjust", "{}"));
    }

    @Test
    public void userPropertiesReachTheServerAndInvalidJsonSetsNothing() {
        TestApp.start();
        GameServer server = GameServer.start();

        UnityActivityDelegate.setUserProperties("{\"vip\":3}", "set");
        TestApp.settle();
        // The record count after the valid set; the invalid call must leave it unchanged.
        int records = server.userProperties.size();
        UnityActivityDelegate.setUserProperties("{vip:", "set");
        TestApp.settle();

        List<GameServer.Record> set = new ArrayList<>(server.userProperties).stream()
                .filter(r -> r.name.equals("set")).collect(Collectors.toList());
        assertEquals(1, set.size());
        assertEquals(3, set.get(0).properties.getIntValue("vip"));
        assertEquals(records, server.userProperties.size());
    }

    private static List<JSONObject> serverEvents(String name) {
        // Streams a copy of the server's list, so appends made while filtering do not reach the
        // stream.
        return new ArrayList<>(GameServer.start().events).stream()
                .filter(r -> r.name.equals(name)).map(r -> r.properties).collect(Collectors.toList());
    }

    private static List<Bundle> firebase(String name) {
        // Each logged entry pairs the event name (first) with its Bundle (second).
        return new ArrayList<>(FirebaseAnalytics.loggedEvents).stream()
                .filter(e -> e.first.equals(name)).map(e -> e.second).collect(Collectors.toList());
    }
}
