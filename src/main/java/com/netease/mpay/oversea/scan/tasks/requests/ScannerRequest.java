/*
 * Base class for the scanner's HTTP calls. It supplies the parts every request shares: headers
 * with a composed User-agent, common query parameters, and a check that turns a nonzero or
 * unreadable result code into an ApiCallException. Subclasses supply the request data, the URL and
 * the parsing of a successful JSON body. AppInfo caches the host package name and version code
 * once per process for the User-agent.
 */
package com.netease.mpay.oversea.scan.tasks.requests;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.netease.mpay.oversea.scan.Consts;
import com.netease.mpay.oversea.scan.ScannerUtils;
import com.netease.mpay.oversea.scan.server.modules.AlertType;
import com.netease.mpay.oversea.scan.server.modules.ApiCallException;
import com.netease.mpay.oversea.scan.server.modules.ApiError;
import com.netease.mpay.oversea.scan.server.modules.request.Request;
import com.netease.mpay.oversea.scan.server.net.BasicNameValuePair;
import com.netease.mpay.oversea.scan.server.net.FetchUrl;
import com.netease.mpay.oversea.scan.server.net.NameValuePair;
import com.netease.mpay.oversea.scan.tools.Logging;
import com.netease.mpay.oversea.scan.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class ScannerRequest<Response> extends Request<Response> {

    public ScannerRequest(int httpMethod, String apiSuffix) {
        super(httpMethod, apiSuffix);
    }

    @Override
    public HashMap<String, String> createHeaders(Context context) {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("Accept-Language", getLocale());
        try {
            String buildModel = Build.MODEL;
            String sdkInt = String.valueOf(Build.VERSION.SDK_INT);

            String appInfo = AppInfo.getInstance(context).name + "/" + AppInfo.getInstance(context).version;

            String uaExtra = "NetEaseQRScanner" + "/" + "a1.7.1";

            // Models longer than 50 characters are cut to their first 50, which keeps the header
            // bounded.
            String uaSysInfo = "(" + (buildModel.length() > 50 ? buildModel.substring(0, 50) : buildModel) + ";" + sdkInt + ")";

            headers.put("User-agent", appInfo + " " + uaExtra + " " + uaSysInfo);
        } catch (Exception e) {
            headers.put("User-agent", "NetEaseQRScanner/a1.7.1");
        }

        return headers;
    }

    @Override
    public ArrayList<NameValuePair> createQueryDatas(Context context, String token) {
        ArrayList<NameValuePair> datas = new ArrayList<NameValuePair>();
        datas.add(new BasicNameValuePair("cp", "a"));
        datas.add(new BasicNameValuePair("cv", "1.7.1"));
        String timeZone = Utils.getTimeZone();
        if (!TextUtils.isEmpty(timeZone)) {
            datas.add(new BasicNameValuePair("time_zone", timeZone));
        }
        datas.add(new BasicNameValuePair("time_offset", Utils.getTimeOffset()));
        datas.add(new BasicNameValuePair("lang", ScannerUtils.getLanguage()));

        if (!TextUtils.isEmpty(Consts.LOGIN_CHANNEL)) {
            datas.add(new BasicNameValuePair("login_channel", Consts.LOGIN_CHANNEL));
        }

        if (!TextUtils.isEmpty(Consts.APP_CHANNEL)) {
            datas.add(new BasicNameValuePair("app_channel", Consts.APP_CHANNEL));
        }

        if (!TextUtils.isEmpty(Consts.APP_ID)) {
            datas.add(new BasicNameValuePair("app_id", Consts.APP_ID));
        }

        datas.add(new BasicNameValuePair("ci", Consts.UDID));

        return datas;
    }

    @Override
    protected void filterApiError(FetchUrl.FetchUrlResponse response) throws com.netease.mpay.oversea.scan.server.modules.ApiCallException {
        ApiError error = new ApiError();

        try {
            JSONObject result = (JSONObject) new JSONTokener(new String(response.content == null ? new byte[0] : response.content)).nextValue();

            // An alert_type that is absent is passed to AlertType.convert as -1.
            error = new ApiError(Integer.valueOf(getString(result, "code")), optString(result, "msg"), AlertType.convert(optInt(result, "alert_type", -1)), optString(result, "help_url"), optString(result, "verify_url"),null);

            if (error.code == 0) {
                return;
            }
        } catch (ClassCastException e) {
            error.code = 10004;
        } catch (JSONException e) {
            error.code = 10004;
        } catch (NumberFormatException e) {
            error.code = 10004;
        }

        throw new com.netease.mpay.oversea.scan.server.modules.ApiCallException(error);
    }

    /**
     * get basic info of the application
     */
    protected static class AppInfo {
        String name;
        String version;
        String versionName;
        static AppInfo appInfoInstance = null;

        /**
         * Creates the cached instance on the first call only. Later calls return it whatever
         * context they pass, so the package info always comes from the first context used.
         */
        static AppInfo getInstance(Context context) {
            synchronized (context) {
                if (appInfoInstance == null) {
                    appInfoInstance = new AppInfo(context);
                }
            }
            return appInfoInstance;
        }

        /**
         * If the package lookup fails, all three fields become empty strings. The User-agent then
         * starts with "/ " instead of a package and version.
         */
        AppInfo(Context context) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                this.name = packageInfo.packageName;
                this.version = String.valueOf(packageInfo.versionCode);
                this.versionName = String.valueOf(packageInfo.versionName);
            } catch (Exception e) {
                Logging.logStackTrace(e);
                this.name = "";
                this.version = "";
                this.versionName = "";
            }
        }
    }
}
