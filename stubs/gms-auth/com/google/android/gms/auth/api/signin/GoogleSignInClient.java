// Stand-in for Google Sign-In (not served): its sign-in intent opens the stand-in SignInActivity.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(context, SignInActivity.class)
                .putExtra(SignInActivity.EXTRA_CALLER, context.getPackageName())
                .putExtra(SignInActivity.EXTRA_REQUEST_EMAIL, options.requestEmail);
    }

    /**
     * Clears nothing and returns a task already complete, unlike Google Sign-In, which signs the
     * user out first.
     */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
