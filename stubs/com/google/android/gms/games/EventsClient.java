// Stand-in for Google Play Games Services v2 (com.google.android.gms:play-services-games-v2, not served by any registry):
// events are kept by Play Games, which is not on this device: increments go nowhere.
package com.google.android.gms.games;

public class EventsClient {
    /**
     * Dropped here; Play Games records the increment.
     */
    public void increment(String eventId, int incrementAmount) {
    }
}
