// Stand-in for Google Play Games Services v2 (com.google.android.gms:play-services-games-v2, not served by any registry):
// the entry to the clients. No one is signed in on this device until setSignedInPlayer is called (by a test).
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGames {
    static Player player;
    static String serverAuthCode;

    public static void setSignedInPlayer(Player signedIn, String authCode) {
        player = signedIn;
        serverAuthCode = authCode;
    }

    public static GamesSignInClient getGamesSignInClient(Context context) {
        return new GamesSignInClient();
    }

    public static PlayersClient getPlayersClient(Context context) {
        return new PlayersClient();
    }

    public static AchievementsClient getAchievementsClient(Context context) {
        return new AchievementsClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Context context) {
        return new LeaderboardsClient();
    }

    public static EventsClient getEventsClient(Context context) {
        return new EventsClient();
    }

    static Exception notSignedIn() {
        return new IllegalStateException("not signed in to Play Games");
    }

    static Exception noPlayGamesApp() {
        return new IllegalStateException("Play Games app not installed");
    }
}
