/*
 * Login result handed to the game, holding the server user id, server uuid and login time exactly
 * as given; there are no setters.
 */
package com.talviria.gameServer.login.bridge;

public class WarriorLoginUnifyResult {

	public WarriorLoginUnifyResult(String serverUserId, String serverUuid, String loginTime) {
		m_ServerUserId = serverUserId;
		m_ServerUuid = serverUuid;
		m_LoginTime = loginTime;
	}

	public String getServerUserId() {
		return m_ServerUserId;
	}
	public String getServerUuid() {
		return m_ServerUuid;
	}
	public String getLoginTime() {
		return m_LoginTime;
	}

	private String m_ServerUserId;
	private String m_ServerUuid;
	private String m_LoginTime;
}
