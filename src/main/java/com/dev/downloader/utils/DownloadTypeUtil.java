/*
 * Maps download URLs and type names to DownloadType values and answers per-file questions that
 * decide which download steps apply. The should and has helpers read flags on DownFile or
 * BaseModel, so their answers follow whatever type those objects were built with.
 */
package com.dev.downloader.utils;

import android.text.TextUtils;

import com.dev.downloader.constant.DownloadType;
import com.dev.downloader.model.BaseModel;
import com.dev.downloader.model.DownFile;

public class DownloadTypeUtil {
    public static boolean isValidBaseType(DownloadType bt) {
        // Only Other, List and Patch count as valid base types; URL-derived types such as Update
        // do not.
        return (DownloadType.Other == bt) || (DownloadType.List == bt) || (DownloadType.Patch == bt);
    }

    public static DownloadType parseType(String targeturl) {
        // Patch is kept for any non-empty URL that lacks a recognised host marker or dot label.
        DownloadType type = DownloadType.Patch;

        if (TextUtils.isEmpty(targeturl)) {
            type = DownloadType.Other;
        } else if ((targeturl.contains(".netease.") || targeturl.contains(".easebar.") || targeturl.contains(".nieapps."))) {
            String[] sa = targeturl.split("\\.");
            if (sa.length > 2) {
                String s1 = sa[1];
                if (TextUtils.equals("update", s1)) {
                    type = DownloadType.Update;
                } else if (TextUtils.equals("gdl", s1)) {
                    type = DownloadType.Gdl;
                } else if (TextUtils.equals("gph", s1)) {
                    type = DownloadType.Gph;
                } else if (TextUtils.equals("gsf", s1)) {
                    type = DownloadType.Gph;
                }
            }
        }

        return type;
    }

    public static DownloadType parseFromString(String type) {
        if (TextUtils.isEmpty(type)) {
            return DownloadType.None;
        }
        // Matching ignores case. Names other than these three, including Update, Gdl and Gph,
        // return None.
        if (Untitles.equalsIgnoreCase(type, DownloadType.Patch.name())) {
            return DownloadType.Patch;
        }
        if (Untitles.equalsIgnoreCase(type, DownloadType.List.name())) {
            return DownloadType.List;
        }
        if (Untitles.equalsIgnoreCase(type, DownloadType.Other.name())) {
            return DownloadType.Other;
        }
        return DownloadType.None;
    }

    public static boolean shouldUseHostConfig(DownFile downFile) {
        return !downFile.isOtherType();
    }

    public static boolean hasRetryMode(DownFile downFile) {
        return !downFile.isOtherType();
    }

    public static boolean shouldDoConfig(BaseModel base) {
        return !base.isOtherType();
    }

    public static boolean shouldDoHead(DownFile downFile) {
        // HEAD requests apply only to Patch files whose URL lacks "@filepack" and that are not
        // List sub-files.
        return (downFile.isPatchType() && !downFile.targeturl.contains("@filepack") && !downFile.isListSubType());
    }

    public static boolean shouldFirstLast(DownFile downFile) {
        return (!downFile.isListType() && downFile.isFirstLastType());
    }

    public static boolean shouldContinueFromBreakPoint(DownFile downFile) {
        // Resuming needs a non-List file, a base outside RAM mode and dlParted() being true.
        return (!downFile.isListType() && !downFile.base.rammode && downFile.dlParted());
    }
}
