// Stand-in for the Facebook SDK core: CallbackManager. No Facebook login activity is ever started on this host
// (LoginManager.logIn is not there), so no activity result is Facebook's: onActivityResult hands nothing on.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
