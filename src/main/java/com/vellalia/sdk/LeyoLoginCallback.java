package com.vellalia.sdk;

/**
 * On failure userId is "" and statusCode carries the error.
 */
public interface LeyoLoginCallback {
    void onLoginResult(String token, String userId, String uuid, String statusCode);
}
