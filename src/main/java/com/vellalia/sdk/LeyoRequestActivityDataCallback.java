/*
 * Result of QdSdk.WarriorApiRequestActivityData: the response text and a status code.
 */
package com.vellalia.sdk;

public interface LeyoRequestActivityDataCallback {
    void onRequestActivityDataCallback(String responseData, String statusCode);
}
