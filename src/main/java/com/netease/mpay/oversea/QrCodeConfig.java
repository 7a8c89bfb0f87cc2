/*
 * Reads the QR login settings from JSON: with a null object or missing keys, the login stays
 * disabled with no domains, and isSupported reports only the enable flag.
 */
package com.netease.mpay.oversea;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class QrCodeConfig implements QrSupportInfo {
    public boolean enabled;
    public final ArrayList<String> domains = new ArrayList<String>();

    public static QrCodeConfig fromJson(JSONObject json) {
        QrCodeConfig config = new QrCodeConfig();
        if (json != null) {
            config.enabled = json.optBoolean("enable", false);
            JSONArray domains = json.optJSONArray("domains");
            // The null check in the loop condition makes a missing domains array add nothing.
            for (int i = 0; domains != null && i < domains.length(); i++) {
                config.domains.add(domains.optString(i));
            }
        }
        return config;
    }

    @Override
    public boolean isSupported() {
        return enabled;
    }
}
