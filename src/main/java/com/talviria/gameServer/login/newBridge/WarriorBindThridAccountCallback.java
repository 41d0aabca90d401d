/*
 * Result of WarriorLoginBridge.bindThirdAccount: the bind result, or the bridge's error code.
 */
package com.talviria.gameServer.login.newBridge;

public interface WarriorBindThridAccountCallback<T> {
	void onSuccess(T result);
	void onFailed(String code);
}
