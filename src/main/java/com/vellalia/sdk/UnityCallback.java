package com.vellalia.sdk;

/**
 * Relays a message to Unity: the one-argument form to OnAndroidMessage, the two-argument form
 * to the named method.
 */
public interface UnityCallback {
    void SendMessage(String type);
    void SendMessage(String methodName, String message);
}
