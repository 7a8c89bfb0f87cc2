/*
 * Builds OnColorReplacement callbacks for NtSdkTagParser; both factory methods ignore the Context
 * and return a callback whose replace2Color yields null for every colour string.
 */
package com.elravo.core.ntstr;

import android.content.Context;

public class NtSdkColorReplaceFactory {
    public static NtSdkTagParser.OnColorReplacement replace2H21(Context context) {
        return new NtSdkTagParser.OnColorReplacement() {
            @Override
            public final Integer replace2Color(String colorString) {
                return null;
            }
        };
    }

    public static NtSdkTagParser.OnColorReplacement replace2H22(Context context) {
        return new NtSdkTagParser.OnColorReplacement() {
            @Override
            public final Integer replace2Color(String colorString) {
                return null;
            }
        };
    }

}
