package com.talviria.socket;

/**
 * Result of one WarriorHttpTools request, delivered on HttpThread. onSuccess gets the body of an
 * HTTP 200 reply, onFailed any other status, onThrow an exception (including one thrown inside
 * onSuccess, so onSuccess and onThrow can both fire for one request).
 */
public interface WarriorHttpCallback {
    void onSuccess(String data);
    void onFailed(int code, String msg);
    void onThrow(String msg);
}
