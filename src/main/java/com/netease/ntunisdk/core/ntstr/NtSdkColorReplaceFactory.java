/*
 * Supplies colour-replacement callbacks for the tag parser. Both factory methods ignore their
 * context and return callbacks whose replace2Color yields null for every input.
 */
package com.netease.ntunisdk.core.ntstr;

import android.content.Context;

public class NtSdkColorReplaceFactory {
	public static NtSdkTagParser.OnColorReplacement replace2H21(Context context){
        return new NtSdkTagParser.OnColorReplacement(){
            @Override
            public Integer replace2Color(String color) {
                return null;
            }
        };
	}

    /**
     * Behaves the same as replace2H21; only the method name differs.
     */
    public static NtSdkTagParser.OnColorReplacement replace2H22(Context context){
        return new NtSdkTagParser.OnColorReplacement(){
            @Override
            public Integer replace2Color(String color) {
                return null;
            }
        };
    }
}
