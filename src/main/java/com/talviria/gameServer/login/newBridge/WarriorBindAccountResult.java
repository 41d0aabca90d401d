/*
 * Carries one bind reply from the game server to the bind callback; the six strings are set once
 * in the constructor and only read back through getters.
 */
package com.talviria.gameServer.login.newBridge;

public class WarriorBindAccountResult {

	/**
	 * Note the argument order: loginTime comes fourth, ahead of accountType and accountId, so
	 * callers must pass it in that position.
	 */
	public WarriorBindAccountResult(String serverUserId, String serverUuId, String gameData, String loginTime, String accountType, String accountId) {
		m_ServerUserId = serverUserId;
		m_ServerUuid = serverUuId;
		m_GameData = gameData;
		m_AccountType = accountType;
		m_AccountId = accountId;
		m_LoginTime = loginTime;
	}
	
	
	public String getServerUserId() {
		return m_ServerUserId;
	}
	public String getServerUuId() {
		return m_ServerUuid;
	}
	public String getGameData() {
		return m_GameData;
	}
	public String getAccountType() {
		return m_AccountType;
	}
	public String getAccountId() {
		return m_AccountId;
	}
	/**
	 * Returns the login time given as the fourth constructor argument.
	 */
	public String getLogtinTime() {
		return m_LoginTime;
	}
	
	private String m_ServerUserId;
    private String m_ServerUuid;
    private String m_GameData;
    private String m_AccountType;
    private String m_AccountId;
    private String m_LoginTime;
}
