// Stand-in for the Facebook SDK (com.facebook), a sign-in service that cannot run here: there is no
// Facebook app or network, so a login ends in an error through the registered callback.
package com.facebook.login;

import com.facebook.AccessToken;

/** A successful login; logins here end in an error, so none is ever made. */
public class LoginResult {

    public AccessToken getAccessToken() {
        return null;
    }
}
