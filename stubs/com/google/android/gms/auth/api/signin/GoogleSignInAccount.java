// Stand-in for play-services-auth's GoogleSignInAccount (not served by any registry): SdkGoogleX only names the type
// in a callback interface; nothing is signed in through it.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
}
