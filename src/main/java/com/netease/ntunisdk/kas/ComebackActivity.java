/*
 * Closes itself right after creation, so the notification tap that opens it leaves no screen
 * behind.
 */
package com.netease.ntunisdk.kas;

import android.app.Activity;
import android.os.Bundle;

public class ComebackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
