// Stand-in for LINE Games' Trident SDK (com.linecorp.trident, not served by any registry): the Activity its screens extend.
package com.linecorp.trident.android.binding;

import android.app.Activity;

public class TridentActivity extends Activity {
}
