// Stand-in for Google Play Games Services v2 (com.google.android.gms:play-services-games-v2, not served by any registry):
// the players of a friends list.
package com.google.android.gms.games;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlayerBuffer implements Iterable<Player> {
    final List<Player> players = new ArrayList<Player>();

    public Iterator<Player> iterator() {
        return players.iterator();
    }
}
