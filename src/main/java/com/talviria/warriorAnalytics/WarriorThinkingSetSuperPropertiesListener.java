package com.talviria.warriorAnalytics;

import org.json.JSONObject;

/**
 * Asked for the game's common properties each time an event is sent.
 */
public interface WarriorThinkingSetSuperPropertiesListener {
    JSONObject getGameInfo();
}
