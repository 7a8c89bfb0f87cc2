/*
 * Masks matched text by running every pattern from PatternLoader over formatContent, flagging the
 * chars each match covers, and replacing the code points of sourceContent at the same positions
 * with the mask string from SettingsStore. The two strings are aligned by code point position, so
 * replaceWords stops early when their code point counts differ. Thread interruption is polled
 * before and during matching and ends the call with a time-out result. Every path returns a string
 * from ResultBuilder, and buildCheckedResult picks between a masked result and a pass result by
 * comparing its output with the source.
 */
package com.netease.environment.replacewords;

import android.content.Context;

import com.netease.environment.chinese.DebugLog;
import com.netease.environment.chinese.ResultBuilder;
import com.netease.environment.chinese.TextNormalizer;
import com.netease.environment.patterns.PatternLoader;
import com.netease.environment.regex.Matcher;
import com.netease.environment.regex.Pattern;
import com.netease.environment.settings.ExceptionLogger;
import com.netease.environment.settings.SettingsStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RegexWordReplacer {
    private static final String LOG_TAG = "OooO0OO";

    public static String replaceWords(Context context, String sourceContent, String formatContent) {
        // the length check uses the normalized text, the masking below uses the original source
        String normalizedContent = sourceContent;
        if (SettingsStore.isUnEnabled()) {
            normalizedContent = TextNormalizer.normalize(sourceContent);
        }
        // Code points, not chars, are counted, so a letter followed by one supplementary character
        // counts 2 even though length() is 3.
        int sourceLength = Character.codePointCount(normalizedContent, 0, normalizedContent.length());
        int formatLength = Character.codePointCount(formatContent, 0, formatContent.length());
        if (sourceLength != formatLength) {
            DebugLog.logFast(LOG_TAG, "source length:" + sourceLength + " format length:" + formatLength);
            // On a mismatch no pattern runs; the result carries the bare mask string and an empty
            // pattern list.
            return ResultBuilder.build(206, SettingsStore.getMaskString(), new ArrayList<>(), "R_1");
        } else {
            try {
                DebugLog.logFast(LOG_TAG, "replace words fast mode");
                // Thread.interrupted clears the interrupt flag, so each check consumes the
                // interrupt it reports.
                if (Thread.interrupted()) {
                    return ResultBuilder.build(100, "time out", "-1", "R_6");
                } else {
                    Map<String, Pattern> patterns = PatternLoader.getPatternMap(context);
                    int formatCharLength = formatContent.length();
                    // One flag per char of formatContent; flags from all patterns accumulate, so
                    // overlapping matches merge into one hit run.
                    boolean[] hitPoint = new boolean[formatCharLength];
                    List<String> usedPatterns = new ArrayList<>();
                    Iterator iterator = patterns.entrySet().iterator();

                    while (iterator.hasNext()) {
                        // key is reset for each entry, so the error log names the failing pattern,
                        // or shows an empty key if next() itself threw.
                        String key = "";

                        try {
                            Map.Entry<String, Pattern> patternEntry = (Map.Entry<String, Pattern>) iterator.next();
                            key = patternEntry.getKey();
                            Pattern pattern = patternEntry.getValue();
                            boolean matched = false;
                            // The default mode walks matches one at a time with find(), while
                            // force mode asks the pattern for the full list of matches up front.
                            if (!SettingsStore.isForceMode()) {
                                Matcher jdkMatcher = pattern.matcher(formatContent);

                                while (jdkMatcher.find()) {
                                    matched = true;
                                    int start = jdkMatcher.start();
                                    int end = jdkMatcher.end();
                                    String result = jdkMatcher.group();
                                    DebugLog.logFast(LOG_TAG, "jdk the regex " + key + " matches " + result + " at " + start + " to " + end);
                                    // An empty match or offsets outside formatContent mark
                                    // nothing, yet the pattern still counts as matched because
                                    // matched was already set.
                                    if (start >= 0 && end > start && formatCharLength >= end) {
                                        for (int i = start; i < end; ++i) {
                                            hitPoint[i] = true;
                                        }
                                    }

                                    // Polled after every match, so a long match loop can end as
                                    // soon as the thread is interrupted.
                                    if (Thread.interrupted()) {
                                        return ResultBuilder.build(100, "time out", "-1", "R_2");
                                    }
                                }
                            } else {
                                // all matches are collected at once in this mode
                                List<Matcher> pcreMatchers = pattern.matchers(formatContent);
                                // A null or empty list leaves matched false, so the key is not
                                // reported.
                                if (pcreMatchers != null && pcreMatchers.size() > 0) {
                                    matched = true;
                                    Iterator pcreIterator = pcreMatchers.iterator();

                                    while (pcreIterator.hasNext()) {
                                        Matcher pcreMatcher = (Matcher) pcreIterator.next();
                                        int start = pcreMatcher.start();
                                        int end = pcreMatcher.end();
                                        String result = pcreMatcher.group();
                                        DebugLog.logFast(LOG_TAG, "pcre the regex " + key + " matches " + result + " at " + start + " to " + end);
                                        if (start >= 0 && end > start && formatCharLength >= end) {
                                            for (int i = start; i < end; ++i) {
                                                hitPoint[i] = true;
                                            }
                                        }

                                        if (Thread.interrupted()) {
                                            return ResultBuilder.build(100, "time out", "-1", "R_2");
                                        }
                                    }
                                }
                            }

                            if (matched) {
                                usedPatterns.add(key);
                            }
                        } catch (Exception inner) {
                            // A failing pattern is logged and skipped, the remaining patterns
                            // still run, and any hits it marked before failing are kept.
                            DebugLog.logError(LOG_TAG, "exception when run in replace words, pattern key: " + key + " content: " + formatContent + " and exception:" + inner);
                        }
                    }

                    // formatLength is the code point count of formatContent and becomes the loop
                    // bound in buildCheckedResult.
                    return buildCheckedResult(formatContent, sourceContent, hitPoint, formatLength, usedPatterns);
                }
            } catch (Exception e) {
                // Failures outside the per-pattern handler, including loading the pattern map, are
                // logged and turned into an error result.
                ExceptionLogger.logException(e, "fast");
                DebugLog.logError(LOG_TAG, "exception when run in replace words fast mode，exception:" + e.toString());
                return ResultBuilder.build(e, "R_5");
            }
        }
    }

    // Replaces each run of hit code points in the source with a single mask string
    private static String buildCheckedResult(String formatContent, String sourceContent, boolean[] hitPoint, int formatLength, List<String> usedPatterns) {
        StringBuilder actualResult = new StringBuilder();
        // One entry per code point position: entry k is set when the format code point at position
        // k starts at a flagged char.
        boolean[] FINAL_CHECKED_POINT_ARRAY = new boolean[formatLength];
        char[] SOURCE_CONTENT_ARRAY = sourceContent.toCharArray();
        int FORMAT_CURSOR = 0;
        int SOURCE_CURSOR = 0;
        boolean lastCursorMasked = false;

        // Each step advances both cursors by one code point, each by that code point's own char
        // count, so format and source may use different char widths at the same position.
        for (int FORMAT_INDEX_CURSOR = 0; FORMAT_INDEX_CURSOR < formatLength; ++FORMAT_INDEX_CURSOR) {
            int currentCodePoint = Character.codePointAt(formatContent, FORMAT_CURSOR);
            int beforeCodePointCharCount = Character.charCount(currentCodePoint);

            if (hitPoint[FORMAT_CURSOR] && (currentCodePoint == Character.codePointAt(formatContent, FORMAT_CURSOR))) {
                FINAL_CHECKED_POINT_ARRAY[FORMAT_INDEX_CURSOR] = true;
            }

            FORMAT_CURSOR += beforeCodePointCharCount;
            int sourceCurrentCodePoint = Character.codePointAt(sourceContent, SOURCE_CURSOR);
            int sourceCharCount = Character.charCount(sourceCurrentCodePoint);

            if (FINAL_CHECKED_POINT_ARRAY[FORMAT_INDEX_CURSOR]) {
                // Consecutive masked positions share one mask string, e.g. hits on positions 1 and
                // 2 of "abcd" produce a, then the mask once, then d.
                if (!lastCursorMasked) {
                    actualResult.append(SettingsStore.getMaskString());
                }
            } else {
                // Unmasked positions copy chars from the source, not from formatContent.
                actualResult.append(String.valueOf(Arrays.copyOfRange(SOURCE_CONTENT_ARRAY, SOURCE_CURSOR, SOURCE_CURSOR + sourceCharCount)));
            }

            SOURCE_CURSOR += sourceCharCount;
            lastCursorMasked = FINAL_CHECKED_POINT_ARRAY[FORMAT_INDEX_CURSOR];
        }

        String actual = actualResult.toString();
        // If the output equals the source a pass result is returned; otherwise the masked text
        // goes out with the keys of every pattern that matched.
        if (!sourceContent.equals(actual)) {
            return ResultBuilder.build(206, actual, usedPatterns, "R_3");
        } else {
            return ResultBuilder.build(200, "pass", "-1", "R_4");
        }
    }
}
