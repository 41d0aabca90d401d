// Stand-in for Firebase Cloud Messaging (not served): answers one token per process.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging s_Inst = new FirebaseMessaging();
    private static final String s_Token = "fcm-" + UUID.randomUUID();

    public static FirebaseMessaging getInstance() {
        return s_Inst;
    }

    public Task<String> getToken() {
        return Tasks.forResult(s_Token);
    }
}
