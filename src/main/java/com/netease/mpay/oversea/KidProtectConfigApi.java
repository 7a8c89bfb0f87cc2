/*
 * Fetches the kid-protection config from /api/kid_protect/configs and turns the JSON reply into
 * SessionData. buildParams always sends device_id, and adds token, user_id and scene only when
 * present. parseConfig reads its flags from "config" with defaults, then branches on birth_mode.
 * Mode 2 builds regions from region_list. Mode 3 builds a single region from curr_region_info and
 * age_detail_list. Any other mode reads country_codes, ban_minor_update and minor_mapping from the
 * top-level body. Each branch then applies the use_default_birthday and need_reconfirm flags.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KidProtectConfigApi extends ApiRequest<SessionData> {
    private String deviceId, userId, token;
    private LoginScene scene;

    public KidProtectConfigApi(LoginScene scene, String deviceId, String userId, String token) {
        super(0, "/api/kid_protect/configs");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.scene = scene;
    }

    @Override
    protected SessionData parseConfig(Context ctx, JSONObject jsonBody) throws JSONException {
        JSONObject jsonConfig = jsonBody.optJSONObject("config");
        ArrayList<RegionEntry> regionEntries = new ArrayList<RegionEntry>();

        String privacy_guide_text = null;
        String birthDate = null;
        // Defaults used when "config" is absent: birth_mode 1 then falls through to the
        // country-code branch, and both flags become true.
        int birth_mode = 1, showRegionSelect = 1, banMinorUpdate = 0;
        int use_default_birthday = 1, need_reconfirm = 1;
        if (jsonConfig != null) {
            // org.json optString gives "" for a missing key, so these are null only when "config"
            // itself is absent.
            privacy_guide_text = jsonConfig.optString("privacy_guide_text");

            birthDate = jsonConfig.optString("default_birthday");
            birth_mode = jsonConfig.optInt("birth_mode", 1);
            showRegionSelect = jsonConfig.optInt("show_region_select", 1);
            use_default_birthday = jsonConfig.optInt("use_default_birthday", 1);
            need_reconfirm = jsonConfig.optInt("need_reconfirm", 1);
        }
        // birth_mode can only be 2 or 3 when jsonConfig was present, so jsonConfig is non-null
        // inside these branches.
        if (birth_mode == 2) {
            HashMap<String, RegionInfo> regionMap = new HashMap<>();

            JSONArray regionArray = jsonConfig.optJSONArray("region_list");
            if (regionArray != null) {
                int regionCount = regionArray.length();
                for (int i = 0; i < regionCount; ++i) {
                    JSONObject regionObject = regionArray.optJSONObject(i);
                    if (regionObject == null) {
                        continue;
                    }
                    RegionInfo regionInfo = new RegionInfo();
                    regionInfo.isoCode = regionObject.optString("iso_code", "");
                    regionInfo.name = regionObject.optString("name", "");

                    JSONArray ageStageArray = regionObject.optJSONArray("age_stage_list");
                    // A region joins the map and entry list only inside this block, so a region
                    // without an age_stage_list array is left out.
                    if (ageStageArray != null) {
                        int ageStageCount = ageStageArray.length();
                        for (int j = 0; j < ageStageCount; ++j) {
                            JSONObject ageObject = ageStageArray.optJSONObject(j);
                            if (ageObject == null) {
                                continue;
                            }
                            String key = ageObject.optString("key");
                            // Age entries without a key are skipped; age_type defaults to 1.
                            if (TextUtils.isEmpty(key)) {
                                continue;
                            }
                            String text = ageObject.optString("text");
                            int ageType = ageObject.optInt("age_type", 1);
                            RegionInfo.AgeStageInfo ageStageInfo = new RegionInfo.AgeStageInfo(key, text, ageType);
                            regionInfo.ageStages.add(ageStageInfo);
                        }
                        // With a repeated iso_code the map keeps the last region, while
                        // regionEntries keeps every occurrence.
                        regionMap.put(regionInfo.isoCode, regionInfo);
                        regionEntries.add(new RegionEntry(regionInfo.isoCode, regionInfo.name));
                    }
                }
            }
            // Mode 2 ignores default_birthday and ban_minor_update.
            SessionData sessionData = new SessionData(birth_mode, privacy_guide_text, showRegionSelect == 1, regionEntries, regionMap);
            return sessionData.setUseDefaultBirthday(use_default_birthday == 1).setNeedReconfirm(need_reconfirm == 1);
        } else if (birth_mode == 3) {
            HashMap<String, RegionInfo> regionMap = new HashMap<>();

            // The region is added even without curr_region_info; it then keeps RegionInfo's own
            // defaults.
            RegionInfo regionInfo = new RegionInfo();
            JSONObject currRegionObject = jsonConfig.optJSONObject("curr_region_info");
            if (currRegionObject != null) {
                regionInfo.isoCode = currRegionObject.optString("iso_code", "");
                regionInfo.name = currRegionObject.optString("name", "");
            }

            JSONArray ageDetailArray = jsonConfig.optJSONArray("age_detail_list");
            if (ageDetailArray != null) {
                int ageStageCount = ageDetailArray.length();
                for (int j = 0; j < ageStageCount; ++j) {
                    JSONObject ageObject = ageDetailArray.optJSONObject(j);
                    if(ageObject == null){
                        continue;
                    }
                    String key = ageObject.optString("key");
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }
                    String text = ageObject.optString("text");
                    int ageType = ageObject.optInt("age_type", 1);
                    RegionInfo.AgeStageInfo ageStageInfo = new RegionInfo.AgeStageInfo(key, text, ageType);
                    regionInfo.ageStages.add(ageStageInfo);
                }
            }
            // Mode 3 always yields exactly one entry and one map key.
            regionMap.put(regionInfo.isoCode, regionInfo);
            regionEntries.add(new RegionEntry(regionInfo.isoCode, regionInfo.name));
            SessionData sessionData = new SessionData(birth_mode, privacy_guide_text, showRegionSelect == 1, regionEntries, regionMap);
            return sessionData.setUseDefaultBirthday(use_default_birthday == 1).setNeedReconfirm(need_reconfirm == 1);
        }

        JSONArray jsonCountryCodes = jsonBody.optJSONArray("country_codes");
        if (jsonCountryCodes != null) {
            int countryCodesCount = jsonCountryCodes.length();
            for (int i = 0; i < countryCodesCount; i++) {
                // Each element must itself be an array; anything else throws JSONException out of
                // parseConfig.
                JSONArray jsonCountryCode = jsonCountryCodes.getJSONArray(i);
                if (jsonCountryCode.length() < 2) { // must have at least a code and a name
                    continue;
                }
                RegionEntry entry = new RegionEntry(
                        jsonCountryCode.getString(0), jsonCountryCode.getString(1));
                regionEntries.add(entry);
            }
        }

        // Read from the body, not from "config"; only 1 becomes true.
        banMinorUpdate = jsonBody.optInt("ban_minor_update", 0);

        JSONObject minorMapping = jsonBody.optJSONObject("minor_mapping");
        HashMap<String, Integer> idxMapping = new HashMap<String, Integer>();

        if (minorMapping != null) {
            // Keys map to ints. optInt yields 0 for a non-numeric value, so such a key maps to 0,
            // and empty keys are skipped.
            Iterator<String> it = minorMapping.keys();
            String key = null;
            Integer value = null;
            while (it.hasNext()) {
                key = it.next();
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                value = null;
                try {
                    value = minorMapping.optInt(key);
                } catch (Exception e) {
                }
                if (value == null) {
                    continue;
                }
                idxMapping.put(key, value);
            }
        }
        // Only this branch passes default_birthday and the minor mapping into SessionData.
        SessionData sessionData = new SessionData(regionEntries, idxMapping, privacy_guide_text, birthDate, showRegionSelect == 1, banMinorUpdate == 1);
        return sessionData.setUseDefaultBirthday(use_default_birthday == 1).setNeedReconfirm(need_reconfirm == 1);
    }

    @Override
    protected ArrayList<NameValue> buildParams(Context ctx) {
        ArrayList<NameValue> params = new ArrayList<>();
        params.add(new NameValuePair2("device_id", deviceId));

        if (!TextUtils.isEmpty(token)) {
            params.add(new NameValuePair2("token", token));
        }
        if (!TextUtils.isEmpty(userId)) {
            params.add(new NameValuePair2("user_id", userId));
        }
        if (scene != null) {
            params.add(new NameValuePair2("scene", scene.value));
        }
        return params;
    }
}
