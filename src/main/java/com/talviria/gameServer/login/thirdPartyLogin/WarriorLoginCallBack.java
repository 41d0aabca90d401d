/*
 * Result of a login: the typed result, or an error code.
 */
package com.talviria.gameServer.login.thirdPartyLogin;

public interface WarriorLoginCallBack<T> {
	void onSuccess(T result);
	void onFailed(String code);
}
