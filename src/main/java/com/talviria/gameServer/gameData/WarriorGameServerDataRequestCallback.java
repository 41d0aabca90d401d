/*
 * Reply handler of WarriorGameServerData.post; onSuccess gets the reply's data text.
 */
package com.talviria.gameServer.gameData;

public interface WarriorGameServerDataRequestCallback {
    void onSuccess(String data);
    void onFailed(String code);
}
