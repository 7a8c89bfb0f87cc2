// Stand-in for Google Play Games Services v2 (com.google.android.gms:play-services-games-v2, not served by any registry):
// sign-in answers with the signed-in state; the server auth code is the one given with the player.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    public Task<AuthenticationResult> signIn() {
        return Tasks.forResult(new AuthenticationResult(PlayGames.player != null));
    }

    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        if (PlayGames.player == null || PlayGames.serverAuthCode == null) {
            return Tasks.forException(PlayGames.notSignedIn());
        }
        return Tasks.forResult(PlayGames.serverAuthCode);
    }
}
