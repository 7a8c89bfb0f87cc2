/*
 * Fetches a project's remote JSON configuration, sending a conditional request when a locally
 * cached copy is intact, and loads the result into a shared ConfigModel3. start reads the cached
 * config text, its MD5 and the matching etag from SpUtil, makes a blocking GET, and passes the
 * response to onResponse. A successful response is parsed, saved back to SpUtil and applied, and a
 * 304 reapplies the cached text. Any other status, and network or parse errors, go to
 * failFallback, which uses the cached text or else the packaged default config.
 */
package com.dev.downloader.task;

import android.text.TextUtils;
import android.util.Base64;

import com.dev.downloader.DownloadClient;
import com.dev.downloader.constant.ConfigConst;
import com.dev.downloader.model.BaseModel;
import com.dev.downloader.model.ConfigModel3;
import com.dev.downloader.utils.HashUtil;
import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.SpUtil;
import com.dev.downloader.utils.Untitles;
import com.netease.ntunisdk.okhttp3.Call;
import com.netease.ntunisdk.okhttp3.Request;
import com.netease.ntunisdk.okhttp3.Response;

import java.io.IOException;

import org.json.JSONObject;

public class ConfigTask3 {
    private static final String TAG = ConfigTask3.class.getSimpleName();
    /**
     * Model filled in place by every path; its oversea field is written in the constructor and
     * again after each load.
     */
    private final ConfigModel3 config;
    private final String projectid;
    private final short oversea;
    private final String configurl;
    private final String url;

    public ConfigTask3(ConfigModel3 config, BaseModel base) {
        this(config, base.projectid, base.oversea, base.configurl, base.env);
    }

    public ConfigTask3(ConfigModel3 config, String projectId, short oversea, String configurl, String env) {
        this.config = config;
        this.projectid = projectId;
        this.oversea = oversea;

        this.config.oversea = oversea;

        this.configurl = configurl;
        this.url = getUrl(env);
    }

    /**
     * An explicit configurl wins; otherwise the template goes through Untitles.getUrl with the
     * oversea flag and the project id is substituted in. A non-empty env is inserted as an extra
     * label, so env "test" turns "update.<domain>" into "update.test.<domain>". A URL without that
     * host part is returned unchanged.
     */
    private String getUrl(String env){
        String tmpUrl = configurl;
        if(TextUtils.isEmpty(tmpUrl)){
            String template = "https://impression.update.netease.com/orbitv3/android/%s.cfg";
            tmpUrl = String.format(Untitles.getUrl(oversea, template), projectid);
        }
        if(!TextUtils.isEmpty(env)){
            String dlDomain = Untitles.getDlDomain(oversea);
            tmpUrl = tmpUrl.replace("update." + dlDomain, "update." + env + "." + dlDomain);
        }
        return tmpUrl;
    }

    public void start() {
        LogUtil.i(TAG,"download config File");
        String oldConfig = null;
        String oldEtag = null;
        String oldEtag64 = null;
        String oldMd5 = null;

        // The cached config is stored Base64-encoded under "<projectid>_config" and is decoded
        // before it is hashed.
        oldConfig = SpUtil.getString(projectid + "_config", null);
        if (!TextUtils.isEmpty(oldConfig)) {
            oldConfig = new String(Base64.decode(oldConfig, Base64.NO_WRAP));
            String md5OfUsingConfig = HashUtil.calculateMd5(oldConfig);
            oldMd5 = SpUtil.getString(projectid + "_config_md5", null);
            //缓存内容与记录的md5一致时，才使用缓存的etag
            if (TextUtils.equals(md5OfUsingConfig,oldMd5)){
                // The etag is stored under the content's MD5, so an etag saved for different text
                // is never paired with this config.
                oldEtag64 = SpUtil.getString(oldMd5 + "_etag", null);
                try{
                    oldEtag = TextUtils.isEmpty(oldEtag64) ? null : new String(Base64.decode(oldEtag64, Base64.NO_WRAP));
                } catch (Exception e){
                    e.printStackTrace();
                    LogUtil.e(TAG,""+e);
                }
            }
        }
        // An etag that fails the header-value check is dropped, so no If-None-Match is sent and
        // the request becomes an unconditional fetch.
        if (oldEtag != null && !Untitles.checkHeaderValue(oldEtag)) {
            LogUtil.e(TAG, "invalid etag: " + oldEtag +", reset it now.");
            oldEtag = null;
        }
        Request.Builder request = new Request.Builder().url(url).get().tag(ConfigTask3.class, this);
        if (oldEtag != null) {
            request.addHeader("If-None-Match", oldEtag);
        }

        Call call = DownloadClient.getClient(null).newCall(request.build());

        try {
            // execute blocks the calling thread until a response arrives. An IOException from it,
            // or from onResponse, falls back to the cached or default config.
            Response response = call.execute();
            LogUtil.i(TAG,"onResponse: "+response);
            // The last argument is the Base64 form of the etag, which onResponse stores unchanged
            // into etagB64 on a 304.
            onResponse(response, oldConfig, oldMd5, oldEtag64);
            response.close();
        } catch (IOException e) {
            LogUtil.e(TAG,""+e);
            failFallback(e.getMessage(), oldConfig);
        }
    }

    //can be override in inherited class
    public void onResponse(Response response, String oldConfig, String oldMd5, String oldEtag) throws IOException {
        String failReason = null;
        // Stays true unless one of the two success paths completes without an exception.
        boolean failFallback = true;

        LogUtil.i(TAG,"config fetch req headers:"+response.request().headers());
        LogUtil.i(TAG,"config fetch resp headers:"+response.headers());

        if (response.isSuccessful()) {
            try {
                String responseText = response.body().string();
                String etag = response.header("etag");
                // A missing etag is saved as an empty string, so the next start finds no etag and
                // sends no If-None-Match.
                String etag64 = (etag == null
                        ? "" : Base64.encodeToString(etag.getBytes(), Base64.NO_WRAP));

                JSONObject config = new JSONObject(responseText);
                LogUtil.i(TAG,"Remote Config File. Info: " + config);
                this.config.copy(config);
                // The MD5 is taken over the same raw text that is saved to SpUtil, so the MD5
                // check in start matches on the next run.
                this.config.md5 = HashUtil.calculateMd5(responseText);
                this.config.etagB64 = etag64;
                this.config.append();

                // One call writes three entries: the Base64 config text, its MD5, and the Base64
                // etag keyed by "<md5>_etag".
                SpUtil.append(projectid + "_config", Base64.encodeToString(responseText.getBytes(), Base64.NO_WRAP),
                        projectid + "_config_md5", this.config.md5,
                        this.config.md5 + "_etag", etag64);

                response.body().close();

                failFallback = false;
                this.config.useDefault = false;
            } catch (Exception e) {
                failReason = "Parse remote config content exception";
                LogUtil.w(TAG, "Parse remote config content exception : " + e);
            }
        } else if (304 == response.code()) {
            //使用旧的配置文件，旧的md5，旧的etag
            try {
                // Reuses the cached text, MD5 and Base64 etag, so the model matches what SpUtil
                // already holds.
                JSONObject config = new JSONObject(oldConfig);
                this.config.copy(config);
                this.config.md5 = oldMd5;
                this.config.etagB64 = oldEtag;
                this.config.append();
                failFallback = false;
                this.config.useDefault = false;
            } catch (Exception e) {
                failReason = "Parse cached config content exception";
                LogUtil.w(TAG, "Parse cached config content exception : " + e);
            }
        } else {
            failReason = "Request remote config error: " + response.code() + "/" + response.message();
        }

        if (failFallback) {
            failFallback(failReason, oldConfig);
        }else{//配置文件信息读取成功
            // competeHostEntry runs only after a 200 or 304 load succeeds, never after a fallback.
            this.config.competeHostEntry();
        }

        this.config.oversea = this.oversea;
    }

    /**
     * Cached text takes precedence and sets useDefault to false; with no cache, the packaged
     * config from ConfigConst is used and useDefault becomes true. md5, etagB64 and
     * competeHostEntry are left untouched here. A parse error is only printed, so the model keeps
     * its earlier contents apart from useDefault.
     */
    private void failFallback(String failReason, String oldConfig) {
        JSONObject config;

        try {
            if (!TextUtils.isEmpty(oldConfig)) {
                LogUtil.w(TAG, "Local Config File. " + "Error: " + failReason + ", Info: "
                        + oldConfig);
                this.config.useDefault = false;
                config = new JSONObject(oldConfig);
            } else {
                String package_config = ConfigConst.getConfig(projectid, oversea);
                LogUtil.w(TAG, "Default Config File. " + failReason + ", Info: "
                        + package_config);
                this.config.useDefault = true;
                config = new JSONObject(package_config);
            }
            this.config.copy(config);
            this.config.append();
            this.config.oversea = this.oversea;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
