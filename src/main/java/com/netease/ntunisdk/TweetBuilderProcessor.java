/*
 * Rewrites a share intent in place so it targets a Twitter app activity, preferring one whose
 * class name contains "compose". If no Twitter activity resolves, the intent stays implicit with
 * its component cleared.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.LinkedList;
import java.util.List;

public class TweetBuilderProcessor {

    private static final String TWITTER_PACKAGE_NAME = "com.twitter.android";

    static void process(Context context, Intent intent) {
        try {
            // Clearing the component makes the query return every matching activity, not only an
            // explicit target.
            intent.setComponent(null);
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> infoList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            List<ResolveInfo> twitterInfoList = new LinkedList<ResolveInfo>();
            for (ResolveInfo info : infoList) {
                // Prefix match, so a package such as "com.twitter.android.lite" also counts.
                if (info.activityInfo.packageName.startsWith(TWITTER_PACKAGE_NAME)) {
                    twitterInfoList.add(info);
                }
            }
            if (!twitterInfoList.isEmpty()) {
                boolean found = false;
                for (ResolveInfo info : twitterInfoList) {
                    if (!TextUtils.isEmpty(info.activityInfo.name)
                            && info.activityInfo.name.toLowerCase().contains("compose")) {
                        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    // Fallback is the first Twitter match in resolver order. Any exception is only
                    // printed, and the intent may be left with its component cleared.
                    ResolveInfo info = twitterInfoList.get(0);
                    intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
