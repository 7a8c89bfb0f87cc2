// Stand-in for Google Play Games Services v2 (com.google.android.gms:play-services-games-v2, not served by any registry):
// the friends list needs the player's consent first (never raised here: no friends list is shared).
package com.google.android.gms.games;

import android.app.PendingIntent;

/**
 * A plain Exception here; in Play Games it is a ResolvableApiException.
 */
public class FriendsResolutionRequiredException extends Exception {
    private final PendingIntent resolution;

    public FriendsResolutionRequiredException(PendingIntent resolution) {
        this.resolution = resolution;
    }

    public PendingIntent getResolution() {
        return resolution;
    }
}
