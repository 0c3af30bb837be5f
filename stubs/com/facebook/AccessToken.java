// Stand-in for the Facebook SDK (com.facebook), a sign-in service that cannot run here: there is no
// Facebook app or network, so a login ends in an error through the registered callback.
package com.facebook;

/** A Facebook access token; none is ever issued here. */
public class AccessToken {
}
