/*
 * Extends the Twitter API client for a given session, adding typed getters for extra endpoint
 * interfaces: friends, followers, users, extended statuses, cards and media upload stages. Each
 * getter passes its interface class to the inherited getService, which builds the request stub
 * bound to this client's session.
 */
package com.netease.ntunisdk;

import com.netease.ntunisdk.services.FollowersService;
import com.netease.ntunisdk.services.FriendsService;
import com.netease.ntunisdk.services.MediaFinalService;
import com.netease.ntunisdk.services.MediaInitService;
import com.netease.ntunisdk.services.MediaStatusService;
import com.netease.ntunisdk.services.StatusesCardServices;
import com.netease.ntunisdk.services.StatusesMediaServices;
import com.netease.ntunisdk.services.StatusesPlusServices;
import com.netease.ntunisdk.services.UsersService;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterSession;

public class UniTwitterApiClient extends TwitterApiClient {
    /**
     * Package-private, so only code in this package can create a client for a session.
     */
    UniTwitterApiClient(TwitterSession session) {
        super(session);
    }

    public FriendsService getFriendsService() {
        return getService(FriendsService.class);
    }

    public FollowersService getFollowersService() {
        return getService(FollowersService.class);
    }

    public UsersService getUsersService() {
        return getService(UsersService.class);
    }

    public StatusesPlusServices getStatusesPlusServices() {
        return getService(StatusesPlusServices.class);
    }

    public StatusesCardServices getStatusesCardServices() {
        return getService(StatusesCardServices.class);
    }

    public MediaInitService getMediaInitService() {
        // Media init, final and status are separate interfaces, each fetched on its own.
        return getService(MediaInitService.class);
    }

    public MediaFinalService getMediaFinalService() {
        return getService(MediaFinalService.class);
    }

    public MediaStatusService getMediaStatusService() {
        return getService(MediaStatusService.class);
    }

    public StatusesMediaServices getStatusesMediaServices() {
        return getService(StatusesMediaServices.class);
    }
}
