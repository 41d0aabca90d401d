// Stand-in for Google Sign-In's screen (not served): answers at once with an account made from the
// request (the caller's package and the options), then finishes.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInActivity extends Activity {
    static final String EXTRA_CALLER = "signin.caller";
    static final String EXTRA_REQUEST_EMAIL = "signin.requestEmail";
    static final String EXTRA_ACCOUNT_ID = "signin.accountId";
    static final String EXTRA_ACCOUNT_EMAIL = "signin.accountEmail";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String caller = request.getStringExtra(EXTRA_CALLER);
        String id = String.format("1%020d", Math.abs((long) String.valueOf(caller).hashCode()));
        Intent answer = new Intent();
        answer.putExtra(EXTRA_ACCOUNT_ID, id);
        if (request.getBooleanExtra(EXTRA_REQUEST_EMAIL, false)) {
            answer.putExtra(EXTRA_ACCOUNT_EMAIL, "player" + id.substring(12) + "@example.com");
        }
        setResult(RESULT_OK, answer);
        finish();
    }
}
