/*
 * Result of QdSdk.WarriorApiGetNotice: the response text and a status code.
 */
package com.vellalia.sdk;

public interface LeyoGetNoticeCallback {
    void onGetNoticeResult(String responseData, String statusCode);
}
