/*
 * Runs a TokenLoginRequest built from the step's token and a login snapshot, for callers that need
 * only success or failure. The response value is discarded, and the task result is always null.
 * Any ApiException from the executor ends the task with an error.
 */
package com.netease.mpay.oversea;

import android.app.Activity;

public class VoidRequestTask extends ApiRequest3<Void> {

    private final LoginDataSnapshot snapshot;

    public VoidRequestTask(Activity activity, String gameId,
                           LoginDataSnapshot snapshot,
                           RequestCallback<Void> callback) {
        // No user id is passed to the base task; null is given instead.
        super(activity, gameId, null, callback);
        this.snapshot = snapshot;
    }

    @Override
    protected Void doRequest(ApiStep step) throws ApiException {
        RequestExecutor<Void> executor = new RequestExecutor<Void>(activity, gameId, step);
        executor.execute(new TokenLoginRequest(step.getTokenData(), snapshot));
        return null;
    }
}
