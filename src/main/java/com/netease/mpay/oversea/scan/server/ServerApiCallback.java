/*
 * Receives a request outcome: onSuccess with data, or onFailure with a code and ApiError.
 */
package com.netease.mpay.oversea.scan.server;

import com.netease.mpay.oversea.scan.server.modules.ApiError;

public interface ServerApiCallback<Data> {

    void onSuccess(Data result);

    void onFailure(int code, ApiError error);
}
