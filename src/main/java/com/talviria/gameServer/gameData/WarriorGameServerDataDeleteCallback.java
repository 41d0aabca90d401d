/*
 * Result of WarriorGameServerData.deleteGameData: success or an error code.
 */
package com.talviria.gameServer.gameData;

public interface WarriorGameServerDataDeleteCallback {
    void onSuccess();
    void onFailed(String code);
}
