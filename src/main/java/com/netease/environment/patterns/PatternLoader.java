/*
 * Parses a rule-set JSON into compiled regex maps held in static fields, then lets each thread
 * choose which rules its next review uses. load compiles the nickname map and every word group
 * before replacing the settings and shared maps, so a JSON or regex error thrown partway leaves
 * the previous rules in place. selectNickname or selectWords stores a choice in a thread-local,
 * and getPatternMap returns that choice, or an empty map if the thread made none. clear resets the
 * settings and rules to their defaults.
 */
package com.netease.environment.patterns;

import android.content.Context;

import com.netease.environment.regex.Pattern;
import com.netease.environment.settings.SettingsStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

// The rule set (decrypted JSON):
// {"version":"..","mask":"*","normalize":true,"force":false,
//  "nickname":{"key":"regex",..},
//  "words":[{"channels":["world",..],"max_level":30,"patterns":{"key":"regex",..}},..]}
// a words group without "channels" serves every channel, one without "max_level" every level
public class PatternLoader {
    /**
     * Per thread, so concurrent reviews on different threads can hold different selections.
     */
    private static final ThreadLocal<Map<String, Pattern>> sSelected = new ThreadLocal<>();
    private static volatile Map<String, Pattern> sNickname = Collections.emptyMap();
    private static volatile List<WordGroup> sWords = Collections.emptyList();
    private static volatile String sVersion = "";

    /**
     * A null channels set means any channel; maxLevel is Integer.MAX_VALUE when the group sets
     * none.
     */
    private static class WordGroup {
        Set<String> channels;
        int maxLevel;
        Map<String, Pattern> patterns;
    }

    public static void load(String json) throws JSONException {
        JSONObject rules = new JSONObject(json);
        Map<String, Pattern> nickname = compile(rules.optJSONObject("nickname"));
        List<WordGroup> words = new ArrayList<>();
        JSONArray groups = rules.optJSONArray("words");
        for (int i = 0; groups != null && i < groups.length(); i++) {
            JSONObject group = groups.getJSONObject(i);
            WordGroup wordGroup = new WordGroup();
            JSONArray channels = group.optJSONArray("channels");
            if (channels != null) {
                wordGroup.channels = new HashSet<>();
                for (int j = 0; j < channels.length(); j++) {
                    wordGroup.channels.add(channels.getString(j));
                }
            }
            wordGroup.maxLevel = group.optInt("max_level", Integer.MAX_VALUE);
            wordGroup.patterns = compile(group.optJSONObject("patterns"));
            words.add(wordGroup);
        }
        SettingsStore.set(rules.optBoolean("normalize", true), rules.optBoolean("force", false), rules.optString("mask", "*"));
        sNickname = nickname;
        sWords = words;
        sVersion = rules.optString("version", "");
    }

    public static void clear() {
        SettingsStore.set(true, false, "*");
        sNickname = Collections.emptyMap();
        sWords = Collections.emptyList();
        sVersion = "";
    }

    public static String getVersion() {
        return sVersion;
    }

    // picks the rules the next getPatternMap on this thread hands out
    public static void selectNickname() {
        sSelected.set(sNickname);
    }

    public static void selectWords(int level, String channel) {
        Map<String, Pattern> selected = new LinkedHashMap<>();
        for (WordGroup group : sWords) {
            // Example: a group with max_level 30 is included for level 30 and skipped for level
            // 31. Groups merge in file order, and a key repeated in a later group replaces the
            // earlier regex but keeps its first position.
            if ((group.channels == null || group.channels.contains(channel)) && level <= group.maxLevel) {
                selected.putAll(group.patterns);
            }
        }
        sSelected.set(selected);
    }

    public static Map<String, Pattern> getPatternMap(Context context) {
        Map<String, Pattern> selected = sSelected.get();
        return selected == null ? Collections.<String, Pattern>emptyMap() : selected;
    }

    /**
     * Keeps the JSON key order in a LinkedHashMap. A null object yields an empty map, and an
     * invalid regex throws from Pattern.compile.
     */
    private static Map<String, Pattern> compile(JSONObject patterns) throws JSONException {
        Map<String, Pattern> map = new LinkedHashMap<>();
        if (patterns != null) {
            Iterator<String> keys = patterns.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, Pattern.compile(patterns.getString(key)));
            }
        }
        return map;
    }
}
