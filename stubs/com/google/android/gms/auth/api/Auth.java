// Stand-in for play-services-auth's entry class (com.google.android.gms:play-services-auth, not served by any
// registry). Nothing calls it: mpay's LoginChannelChecker looks it up to know Google sign-in is in the app, and here
// Google sign-in is GoogleCredentialApi (androidx.credentials + googleid, which the registry serves).
package com.google.android.gms.auth.api;

public final class Auth {
    private Auth() {
    }
}
