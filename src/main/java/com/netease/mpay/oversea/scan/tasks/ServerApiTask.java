/*
 * Base for the scan tasks: subclasses implement performInBackground, and runInBackground wraps its
 * data or its ApiCallException into a DataStructure.StInfo success or failure. The constructor
 * fills a per-instance map from fetch error type to a string resource, which
 * getFetchUrlErrorReason resolves to text in the locale chosen by ScannerUtils.
 */
package com.netease.mpay.oversea.scan.tasks;

import android.app.Activity;

import com.netease.mpay.oversea.scan.R;
import com.netease.mpay.oversea.scan.ScannerUtils;
import com.netease.mpay.oversea.scan.server.BaseApiTask;
import com.netease.mpay.oversea.scan.server.DataStructure;
import com.netease.mpay.oversea.scan.server.ServerApiCallback;
import com.netease.mpay.oversea.scan.server.modules.ApiCallException;
import com.netease.mpay.oversea.scan.server.modules.ApiError;
import com.netease.mpay.oversea.scan.server.modules.ServerApi;
import com.netease.mpay.oversea.scan.tools.Logging;

import java.util.HashMap;

public abstract class ServerApiTask<Data> extends BaseApiTask<Data> {

    /**
     * Keys are error types 1 to 9; only 6 and 8 map to their own messages, the rest share the
     * generic one.
     */
    private HashMap<Integer, Integer> mFetchUrlErrorReason;

    protected ServerApiTask(Activity host, String gameId, ServerApiCallback serverApiCallback) {
        super(host, gameId, serverApiCallback);

        initErrorReason();
    }

    /**
     * Looks up the resource id for a fetch error type; a type with no entry, such as 0 or 12, gets
     * the generic network message instead of null.
     */
    protected Integer getFetchUrlErrorReasonId(int type) {
        Integer result = mFetchUrlErrorReason.get(type);
        if (result == null) {
            result = R.string.netease_mpay_oversea__codescanner_network_err_others;
        }
        return result;
    }

    @Override
    protected String getFetchUrlErrorReason(int type) {
        return ScannerUtils.getStringByLocale(this.mActivity, getFetchUrlErrorReasonId(type));
    }

    @Override
    protected DataStructure.StInfo<Data> runInBackground() {
        try {
            Data data = performInBackground();
            return new DataStructure.StInfo<Data>().success(data);
        } catch (ApiCallException e) {
            // 10001: generic client error, 10002: network error
            int errorCode = 10001;
            // A network exception gets 10002, every other ApiCallException keeps 10001.
            if (e instanceof ApiCallException.ApiNetworkException) {
                errorCode = 10002;
            }
            Logging.log("QA", "errorCode:" + errorCode + ", reason:" + e.getError().reason);
            // The returned error's code is overwritten with this local code, while the exception's
            // own errorCode is passed separately to fail.
            ApiError error = addLocalErrorMessage(e.getError());
            error.code = errorCode;
            return new DataStructure.StInfo<Data>().fail(e.errorCode, error);
        }
    }

    @Override
    protected void initErrorReason() {
        // The null check means a second call keeps the first map instead of rebuilding it.
        synchronized (ServerApi.class) {
            if (mFetchUrlErrorReason != null) {
                return;
            }
            // fetch error types mapped to localized message resources
            mFetchUrlErrorReason = new HashMap<Integer, Integer>();
            mFetchUrlErrorReason.put(4, R.string.netease_mpay_oversea__codescanner_network_err_others);
            mFetchUrlErrorReason.put(5, R.string.netease_mpay_oversea__codescanner_network_err_others);
            mFetchUrlErrorReason.put(2, R.string.netease_mpay_oversea__codescanner_network_err_others);
            mFetchUrlErrorReason.put(3, R.string.netease_mpay_oversea__codescanner_network_err_others);
            mFetchUrlErrorReason.put(1, R.string.netease_mpay_oversea__codescanner_network_err_others);

            mFetchUrlErrorReason.put(6, R.string.netease_mpay_oversea__codescanner_network_err_no_perr_certificate);
            mFetchUrlErrorReason.put(8,
                    R.string.netease_mpay_oversea__codescanner_network_err_no_perr_certificate_date_error);
            mFetchUrlErrorReason.put(7, R.string.netease_mpay_oversea__codescanner_network_err_others);
            mFetchUrlErrorReason.put(9, R.string.netease_mpay_oversea__codescanner_network_err_others);
        }
    }
}
