/*
 * Receives a game-server login outcome: identifiers and login time, or failure code.
 */
package com.talviria.gameServer.login;

public interface WarriorGameServerLoginCallback {
    void onSuccess(String userId, String uuid, String loginTime);
    void onFailed(String code);
}
