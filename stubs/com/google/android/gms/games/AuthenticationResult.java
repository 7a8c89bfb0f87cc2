// Stand-in for Google Play Games Services v2 (com.google.android.gms:play-services-games-v2, not served by any registry):
// the result of a sign-in.
package com.google.android.gms.games;

public class AuthenticationResult {
    private final boolean authenticated;

    AuthenticationResult(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }
}
