// Stand-in for Google Play Games Services v2 (com.google.android.gms:play-services-games-v2, not served by any registry):
// achievements are kept by Play Games, which is not on this device: updates go nowhere, no screen to show.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {
    public Task<Intent> getAchievementsIntent() {
        // Always a failed task here; Play Games returns the achievements screen's Intent.
        return Tasks.forException(PlayGames.noPlayGamesApp());
    }

    public void increment(String id, int numSteps) {
    }

    public void unlock(String id) {
    }
}
