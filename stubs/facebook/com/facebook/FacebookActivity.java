// Stand-in for the Facebook SDK's login screen (not served): answers at once with a user id made
// from the request (the caller's package and the permissions), then finishes.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FacebookActivity extends Activity {
    public static final String EXTRA_CALLER = "facebook.caller";
    public static final String EXTRA_PERMISSIONS = "facebook.permissions";
    public static final String EXTRA_USER_ID = "facebook.userId";
    public static final String EXTRA_TOKEN = "facebook.token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String seed = request.getStringExtra(EXTRA_CALLER) + "|" + request.getStringArrayListExtra(EXTRA_PERMISSIONS);
        String userId = String.valueOf(100000000000000L + Math.abs((long) seed.hashCode()));
        Intent answer = new Intent()
                .putExtra(EXTRA_USER_ID, userId)
                .putExtra(EXTRA_TOKEN, "EAAB" + Integer.toHexString(seed.hashCode()) + Long.toHexString(System.nanoTime()));
        setResult(RESULT_OK, answer);
        finish();
    }
}
