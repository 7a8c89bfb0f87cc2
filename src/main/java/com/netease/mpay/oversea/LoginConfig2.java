/*
 * Parses the server login configuration: page mode, the web login entry and the list of QR code
 * domains. fromJson is all-or-nothing. A null JSON gives the defaults (with pageMode true), and
 * any missing required object or array, or an empty domain list, throws inside the try and swaps
 * in a fresh default config.
 */
package com.netease.mpay.oversea;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginConfig2 {
    public boolean enabled = false;
    public boolean pageMode = true;
    public String loginName;
    public String loginUrl;
    public boolean webTokenPersist = false;
    /**
     * Set to the first entry of qrcodeDomains.
     */
    public String qrcodeDomain; //取值qrcodeDomains中的第一个
    public ArrayList<String> qrcodeDomains = new ArrayList<>();

    public static LoginConfig2 fromJson(JSONObject json) {
        LoginConfig2 config = new LoginConfig2();
        if (json != null) {
            try {
                // Only page_mode == 1 gives true. A missing field (0) or any other value sets
                // false, even though the default field value is true.
                config.pageMode = json.optInt("page_mode", 0) == 1;

                JSONObject webLogin = json.getJSONObject("login");
                config.loginName = webLogin.optString("name");
                config.loginUrl = webLogin.optString("url");
                config.webTokenPersist = webLogin.optBoolean("web_token_persist", false);

                JSONObject qrCodeServerList = json.getJSONObject("qrcode_server_list");
                JSONArray domains = qrCodeServerList.getJSONArray("domains");
                for (int i = 0; i < domains.length(); i++) {
                    config.qrcodeDomains.add(domains.getString(i));
                }
                // With an empty "domains" array, get(0) throws and the whole config falls back to
                // the defaults.
                config.qrcodeDomain = config.qrcodeDomains.get(0);
            } catch (Exception e) {
                config = new LoginConfig2();
            }
        }
        return config;
    }
}
