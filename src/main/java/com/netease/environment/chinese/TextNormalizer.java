package com.netease.environment.chinese;

import java.io.UnsupportedEncodingException;
import java.text.Normalizer;
import java.util.Arrays;

public class TextNormalizer {
    private static final String TAG = "OooOO0o";

    public static boolean isValidUtf8(String str) {
        try {
            if (str.equals(new String(str.getBytes("UTF-8"), "UTF-8"))) {
                return true;
            }
        } catch (UnsupportedEncodingException e) {
            // treated as not valid
        }
        return false;
    }

    public static String normalize(String str) {
        if (str == null || str.isEmpty()) {
            return str;
        }
        try {
            char[] toCharArray = str.toCharArray();
            StringBuilder stringBuilder = new StringBuilder();
            int i = 0;
            while (i < toCharArray.length) {
                int charCount = Character.charCount(Character.codePointAt(toCharArray, i)) + i;
                String valueOf = String.valueOf(Arrays.copyOfRange(toCharArray, i, charCount));
                String normalize = Normalizer.normalize(valueOf, Normalizer.Form.NFKC);
                // keep the original code point if normalization would expand it
                if (valueOf.codePointCount(0, valueOf.length()) >= normalize.codePointCount(0, normalize.length())) {
                    stringBuilder.append(normalize);
                } else {
                    stringBuilder.append(valueOf);
                }
                i = charCount;
            }
            return stringBuilder.toString();
        } catch (Exception e) {
            DebugLog.d(TAG, "fail to normalize : " + e.getMessage());
            return str;
        }
    }
}
