package com.talviria.gameServer.login.thirdPartyLogin;

/**
 * The Facebook user id of a successful Facebook sign-in.
 */
public class WarriorFBLoginResult {

	private String m_UserId;

	public WarriorFBLoginResult(String userId) {
		m_UserId = userId;
	}

	public String getUserId() {
		return m_UserId;
	}
}
