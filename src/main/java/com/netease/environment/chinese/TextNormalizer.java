/*
 * Text helpers: a UTF-8 round-trip check, and a per-code-point NFKC normalization that never lets
 * one character grow into several.
 */
package com.netease.environment.chinese;

import java.io.UnsupportedEncodingException;
import java.text.Normalizer;
import java.util.Arrays;

public class TextNormalizer {
    private static final String TAG = "OooOO0o";

    /**
     * Unpaired surrogates are replaced during encoding, so such strings fail the round trip and
     * return false; null text throws NullPointerException.
     */
    public static boolean isValidUtf8(String text) {
        try {
            if (text.equals(new String(text.getBytes("UTF-8"), "UTF-8"))) {
                return true;
            }
        } catch (UnsupportedEncodingException e) {
            // treated as not valid
        }
        return false;
    }

    /**
     * Each code point is normalized alone, so sequences spanning several code points, such as a
     * letter plus a combining mark, are not composed. Example: fullwidth A becomes A, but the
     * ligature U+FB01 would become two code points, f and i, so it is kept.
     */
    public static String normalize(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        try {
            char[] chars = text.toCharArray();
            StringBuilder stringBuilder = new StringBuilder();
            int i = 0;
            while (i < chars.length) {
                int end = Character.charCount(Character.codePointAt(chars, i)) + i;
                String codePoint = String.valueOf(Arrays.copyOfRange(chars, i, end));
                String normalized = Normalizer.normalize(codePoint, Normalizer.Form.NFKC);
                // keep the original code point if normalization would expand it
                if (codePoint.codePointCount(0, codePoint.length()) >= normalized.codePointCount(0, normalized.length())) {
                    stringBuilder.append(normalized);
                } else {
                    stringBuilder.append(codePoint);
                }
                i = end;
            }
            return stringBuilder.toString();
        } catch (Exception e) {
            DebugLog.d(TAG, "fail to normalize : " + e.getMessage());
            return text;
        }
    }
}
