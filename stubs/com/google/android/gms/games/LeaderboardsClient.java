// Stand-in for Google Play Games Services v2 (com.google.android.gms:play-services-games-v2, not served by any registry):
// leaderboards are kept by Play Games, which is not on this device: scores go nowhere, no screen to show.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {
    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        // Always a failed task here; Play Games returns the leaderboard screen's Intent.
        return Tasks.forException(PlayGames.noPlayGamesApp());
    }

    public void submitScore(String leaderboardId, long score) {
    }
}
