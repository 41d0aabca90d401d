package com.vellalia.sdk;

/**
 * On success errorStep and statusCode are ""; on failure the first four are "".
 */
public interface LeyoBindCallback {
    void OnBindResult(String gameUserId, String uuid, String gameData, String bindType, String errorStep, String statusCode);
}
