/*
 * Masks sensitive words. Each configured pattern runs over formatStr, the matched character ranges
 * are marked, and those positions in the source are rewritten, with each contiguous marked run
 * collapsing into one replacement string. Results are JSON strings: 206 with the new text and hit
 * keys when anything changed, 200 "pass" otherwise, 100 for bad input or interruption, and an
 * exception payload on failure. Indices are shared between the two strings, so formatStr must
 * match the source's length.
 */
package com.netease.environment.action;

import android.content.Context;

import com.netease.environment.config.LogConfig;
import com.netease.environment.config.SdkData;
import com.netease.environment.model.RegexGetter;
import com.netease.environment.utils.JsonUtils;
import com.netease.environment.utils.LogUtils;
import com.netease.environment.utils.UnicodeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * replace 敏感词过滤
 */

public class ReplaceAction {
    private final static String TAG = "ReplaceAction";

    public static String ReplaceWordsFast(Context context, String sourceStr, String formatStr) {
        String str = sourceStr;
        //1.是否归一化
        if (SdkData.getNormalize()) {
            str = UnicodeUtils.normalize(str);
        }

        //判断是否合法
        if (str.length() != formatStr.length()) {
            LogUtils.info(TAG, "source length:" + str.length() + " format length:" + formatStr.length());
            return JsonUtils.getResultJsonString(100, "param illegal", "-1", "R_1");
        }

        //实现快速切词后一一匹配的功能
        try {
            LogUtils.info(TAG, "replace words fast mode");

            //判断该线程是否中断
            if (Thread.interrupted()) {
                return JsonUtils.getResultJsonString(100, "time out", "-1", "R_6");
            }

            //匹配pattern
            Map<String, Pattern> patternMap = RegexGetter.getReplacePatternMap(context);
            int length = formatStr.length();
            // A slot becomes 1 when any match covers it, so overlapping matches from different
            // patterns merge into one run.
            int[] flag = new int[length];
            List<String> wordHit = new ArrayList<>();

            //遍历匹配
            for (Map.Entry<String, Pattern> entry : patternMap.entrySet()) {
                String key = entry.getKey();
                Pattern pattern = entry.getValue();
                Matcher matcher = pattern.matcher(formatStr);

                boolean isMatch = false;
                //使用资格模式和输入内容进行匹配
                while (matcher.find()) {
                    int startIndex = matcher.start();
                    int endIndex = matcher.end();
                    String group = matcher.group();
                    LogUtils.info(TAG, "the regex " + key + " matches " + group + " at " + startIndex + " to " + endIndex);
                    // Skips empty or out-of-range matches when marking, but an empty match still
                    // sets isMatch and so counts as a hit.
                    if ((startIndex >= 0) && (endIndex > startIndex) && (length >= endIndex)) {
                        for (int i = startIndex; i < endIndex; i++) {
                            flag[i] = 1;
                        }
                    }

                    //判断该线程是否中断
                    if (Thread.interrupted()) {
                        return JsonUtils.getResultJsonString(100, "time out", "-1", "R_2");
                    }

                    isMatch = true;
                }
                // Each pattern key is recorded once, however many matches it had.
                if (isMatch) {
                    wordHit.add(key);
                }
            }

            StringBuilder newStr = new StringBuilder();
            // lastFlag holds the previous slot's flag; for "abXYc" with flags 0,0,1,1,0 the output
            // is "ab", one replacement, then "c", because slot 3 is skipped after slot 2.
            int lastFlag = 0;
            for (int i = 0; i < length; i++) {
                if (flag[i] == 0) {
                    newStr.append(str.charAt(i));
                } else if (flag[i] == 1) {
                    if (lastFlag == flag[i]) {
                        continue;
                    }
                    newStr.append(SdkData.getReplaceData());
                }
                lastFlag = flag[i];
            }
            String newFSource = newStr.toString();
            // 替换成功
            if (!str.equals(newFSource)) {
                return JsonUtils.getResultJsonString(206, newFSource, wordHit, "R_3");
            }
            return JsonUtils.getResultJsonString(200, "pass", "-1", "R_4");
        } catch (Exception e) {
            LogConfig.saveExceptionLog(e, "fast");
            LogUtils.error(TAG, "exception when run in replace words fast mode");
            LogUtils.info(TAG, e.toString());
            return JsonUtils.getExceptionJsonString(e, "R_5");
        }
    }
}
