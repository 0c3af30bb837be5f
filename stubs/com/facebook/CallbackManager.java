// Stand-in for the Facebook SDK (com.facebook), a sign-in service that cannot run here: there is no
// Facebook app or network, so a login ends in an error through the registered callback.
package com.facebook;

import android.content.Intent;

/** Hands activity results of a login on to the registered callback. */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // No login activity is ever started here, so no result is ours.
                    return false;
                }
            };
        }
    }
}
