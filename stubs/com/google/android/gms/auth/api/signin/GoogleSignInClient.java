// Stand-in for Google Sign-In: GoogleSignInClient (the code only keeps it; sign-in runs through a web page).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInClient {

    GoogleSignInClient() {
    }
}
