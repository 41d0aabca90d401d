/*
 * Receives the single user id string that QdSdk.FaceBookLogin produces.
 */
package com.vellalia.sdk;

public interface FBLoginResultCallback {
    void onLoginResult(String fcbUserId);
}
