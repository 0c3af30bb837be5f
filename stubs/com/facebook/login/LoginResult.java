// Stand-in for the Facebook SDK (com.facebook), a sign-in service that cannot run here: there is no
// Facebook app or network, so a login ends in an error through the registered callback.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
