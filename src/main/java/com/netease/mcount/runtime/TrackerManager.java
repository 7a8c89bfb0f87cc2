/*
 * Keeps a process-wide registry that links activities to ITrackerHelper objects, keyed by each
 * activity's hashCode. getTracker prefers the activity itself when it implements ITrackerHelper
 * and falls back to the registry. addTracker and removeTracker add and drop entries and log each
 * change.
 */
package com.netease.mcount.runtime;

import android.app.Activity;
import android.content.Context;

import com.netease.mcount.listener.ITrackerHelper;
import com.netease.mcount.util.CommonUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TrackerManager {

    private static volatile TrackerManager instance = null;

    public static TrackerManager getInstance() {
        if (instance == null) {
            synchronized (TrackerManager.class) {
                if (instance == null) {
                    instance = new TrackerManager();
                }
            }
        }
        return instance;
    }

    /**
     * Keyed by hashCode, so the map holds no Activity as a key.
     */
    private final Map<Integer, ITrackerHelper> helpers = new ConcurrentHashMap<Integer, ITrackerHelper>();

    private TrackerManager() {

    }

    public ITrackerHelper getTracker(Context activity) {
        // Any Context that isn't an Activity, or an activity that is finishing, yields null.
        if (!(activity instanceof Activity)) return null;
        if (((Activity) activity).isFinishing()) return null;

        ITrackerHelper helper = null;
        if (activity instanceof ITrackerHelper) {
            helper = (ITrackerHelper) activity;
        } else {
            helper = helpers.get(activity.hashCode());
        }

        return helper;
    }

    public void removeTracker(Activity activity) {
        if (activity != null) {
            Integer hashCode = activity.hashCode();
            String action = "ITrackerManager: removed: ";
            if (helpers.remove(hashCode) == null) {
                action = "ITrackerManager: not existed: ";
            }
            CommonUtil.logMessage(action + activity.getClass().getSimpleName() + " " + hashCode);
        }
    }

    public void addTracker(Activity activity, ITrackerHelper helper) {
        if (activity != null && !activity.isFinishing() && helper != null) {
            Integer hashCode = activity.hashCode();
            String action = "ITrackerManager: new: ";
            // put below replaces an existing entry either way; this check only picks the log text.
            if (helpers.containsKey(hashCode)) {
                action = "ITrackerManager: updated: ";
            }
            CommonUtil.logMessage(action + activity.getClass().getSimpleName() + " " + hashCode);

            helpers.put(hashCode, helper);
        }
    }

}
