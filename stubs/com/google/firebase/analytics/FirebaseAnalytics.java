// Stand-in for Google's FirebaseAnalytics (firebase-analytics is not served), with the two members SdkFirebase
// calls. There is no analytics service: an event is checked as Firebase checks it and then goes nowhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics sInstance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    /** Event names are 1..40 characters: letters, digits and '_', starting with a letter. */
    public void logEvent(String name, Bundle params) {
        if (name == null || !name.matches("[A-Za-z][A-Za-z0-9_]{0,39}")) {
            Log.w("FA", "invalid event name, dropped: " + name);
        }
    }
}
