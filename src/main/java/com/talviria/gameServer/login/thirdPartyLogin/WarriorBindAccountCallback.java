package com.talviria.gameServer.login.thirdPartyLogin;

/**
 * Result of a bind; onFailed gets the step that failed and its error code.
 */
public interface WarriorBindAccountCallback<T> {
	void onSuccess(T result);
	void onFailed(int step, String code);
}
