// Stand-in for Google Play Games Services v2 (com.google.android.gms:play-services-games-v2, not served by any registry):
// nothing to set up without Google Play services.
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    /**
     * Empty here; Play Games needs this call before its other calls.
     */
    public static void initialize(Context context) {
    }
}
