/*
 * Result of WarriorGameServerData.uploadGameData: success with no data, or an error code.
 */
package com.talviria.gameServer.gameData;

public interface WarriorGameServerDataUploadCallback {
    void onSuccess();
    void onFailed(String code);
}
