// Stand-in for Google Sign-In: GoogleSignIn. A sign-in result Intent carries the extras "id" and "idToken";
// any other Intent (or none) is a failed sign-in (ApiException 12501, cancelled).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Unlike Google Sign-In, the account comes from the Intent extras "id" and "idToken", and a
 * failure not of the asked type throws IllegalStateException, not RuntimeExecutionException.
 */
public class GoogleSignIn {

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        final GoogleSignInAccount account = data == null || data.getStringExtra("id") == null ? null
                : new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("idToken"));
        return new Task<GoogleSignInAccount>() {
            @Override
            public <X extends Throwable> GoogleSignInAccount getResult(Class<X> exceptionType) throws X {
                if (account == null) {
                    ApiException failure = new ApiException(12501, "sign-in cancelled");
                    if (exceptionType.isInstance(failure)) {
                        throw exceptionType.cast(failure);
                    }
                    throw new IllegalStateException(failure);
                }
                return account;
            }
        };
    }
}
