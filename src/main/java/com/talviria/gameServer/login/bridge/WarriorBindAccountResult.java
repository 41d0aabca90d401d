package com.talviria.gameServer.login.bridge;

/**
 * The bind result of the new bridge, with the WarriorLoginType that was bound.
 */
public class WarriorBindAccountResult extends com.talviria.gameServer.login.newBridge.WarriorBindAccountResult {

	public WarriorBindAccountResult(com.talviria.gameServer.login.newBridge.WarriorBindAccountResult result, int loginType) {
		super(result.getServerUserId(), result.getServerUuId(), result.getGameData(), result.getLogtinTime(), result.getAccountType(), result.getAccountId());
		m_LoginType = loginType;
	}

	public int getLoginType() {
		return m_LoginType;
	}

	private int m_LoginType;
}
