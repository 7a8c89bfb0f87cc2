/*
 * Holds only a log tag; it defines no methods or behaviour.
 */
package com.netease.inner.pushclient.firebase;

public class MyFirebaseInstanceIDService {
    private static final String TAG = "NGPush_firebase_" + MyFirebaseInstanceIDService.class.getSimpleName();
}
