package com.netease.mpay.oversea;

/** Request codes of the screens started for a result. */
public class ResultCodes {
    public final int code;

    private ResultCodes(int code) {
        this.code = code;
    }

    public static ResultCodes fromCode(int code) {
        return new ResultCodes(code);
    }
}
