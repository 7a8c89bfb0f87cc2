/*
 * Exposes ApiRequest3's step type under ApiClient, passing the context and game id straight
 * through.
 */
package com.netease.mpay.oversea;

import android.content.Context;

public class ApiClient {
    public static class ApiStep extends ApiRequest3.ApiStep {
        public ApiStep(Context context, String gameId) {
            super(context, gameId);
        }
    }
}
