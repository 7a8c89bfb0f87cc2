// Stand-in for Google Play Games Services v2 (com.google.android.gms:play-services-games-v2, not served by any registry):
// the signed-in player; no friends; no Play Games app to show a profile.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    public Task<Player> getCurrentPlayer() {
        if (PlayGames.player == null) {
            return Tasks.forException(PlayGames.notSignedIn());
        }
        return Tasks.forResult(PlayGames.player);
    }

    public Task<AnnotatedData<PlayerBuffer>> loadFriends(int pageSize, boolean forceReload) {
        if (PlayGames.player == null) {
            return Tasks.forException(PlayGames.notSignedIn());
        }
        return Tasks.forResult(new AnnotatedData<PlayerBuffer>(new PlayerBuffer()));
    }

    public Task<Intent> getCompareProfileIntent(String otherPlayerId) {
        return Tasks.forException(PlayGames.noPlayGamesApp());
    }
}
