/*
 * Copies text to the system clipboard, through ClipData on SDK 11 and later and through the older
 * text ClipboardManager before that; either path returns true.
 */
package com.netease.mpay.oversea;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;

public class ClipboardUtil {
    public static boolean copyText(Context context, String text) {
        if(Build.VERSION.SDK_INT >= 11) {
            return copyToClipboard(context, text);
        }
        ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(text);
        return true;
    }

    private static boolean copyToClipboard(Context context, String text) {
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip gets a null label and carries the text as plain text.
        ClipData clip = ClipData.newPlainText(null, text);
        clipboard.setPrimaryClip(clip);
        return true;
    }
}
