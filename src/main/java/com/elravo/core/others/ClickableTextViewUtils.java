/*
 * Turns pairs of link text and click listener into clickable green spans on a TextView, and copies
 * plain text to the clipboard. render() passes its varargs to parseLinks, which builds LinkSpec
 * pairs. Each pair becomes a span over the first occurrence of its text that forwards clicks to
 * the listener, and LinkMovementMethod is set so taps reach the spans.
 */
package com.elravo.core.others;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.elravo.core.logs.LoggingCore;

import java.util.ArrayList;

public class ClickableTextViewUtils {

    /**
     * Reads params as alternating String and OnClickListener and stops at the first pair of the
     * wrong types, keeping earlier pairs: ("a", l1, 5, l2) yields one LinkSpec. With an odd count
     * such as ("a", l1, "b"), reading the missing partner throws ArrayIndexOutOfBoundsException,
     * which render() catches, so no spans are set.
     */
    private static ArrayList<LinkSpec> parseLinks(Object... params) {
        ArrayList<LinkSpec> result = new ArrayList<>();
        if (params != null && params.length >= 2) {
            for (int i = 0; i < params.length; i = i + 2) {
                Object paramFirst = params[i];
                if (!(paramFirst instanceof String)) {
                    break;
                }
                Object paramSec = params[i + 1];
                if (paramSec instanceof View.OnClickListener) {
                    LinkSpec linkSpec = new LinkSpec((String) params[i], (View.OnClickListener) params[i + 1]);
                    result.add(linkSpec);
                } else {
                    break;
                }
            }
        }
        return result;
    }

    public static boolean copy(Context context, String content) {

        int sdk = Build.VERSION.SDK_INT;
        Object service = context.getSystemService(Context.CLIPBOARD_SERVICE);

        // API 11 and later put an unlabelled plain-text ClipData on the content ClipboardManager;
        // older releases fall back to android.text.ClipboardManager. Both paths return true.
        if (sdk >= 11) {
            ClipboardManager clipboard = (ClipboardManager) service;
            ClipData clip = ClipData.newPlainText(null, content);
            clipboard.setPrimaryClip(clip);
            return true;
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) service;
            clipboard.setText(content);
            return true;
        }
    }

    /**
     * 设置文本可点击，链接样式为绿色
     *
     * @param links 依次成对传入链接文字与其点击监听
     */
    public static void render(TextView widget, String text, Object... links) {

        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
        try {
            ArrayList<LinkSpec> parseLinks = parseLinks(links);
            for (LinkSpec parseLink : parseLinks) {
                // Only the first occurrence is linked. If the text is absent, indexOf gives -1,
                // setSpan throws IndexOutOfBoundsException and the catch below ends the loop:
                // earlier spans stay, later links are skipped.
                int start = text.indexOf(parseLink.text);
                final View.OnClickListener listener = parseLink.listener;
                spannableString
                        .setSpan(new GreenLinkSpan() {
                                     @Override
                                     public void onClick(View widget) {
                                         listener.onClick(widget);
                                     }
                                 }, start, start + parseLink.text.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (IndexOutOfBoundsException e) {
            LoggingCore.logStacktrace(e);
        }
        widget.setText(spannableString, TextView.BufferType.SPANNABLE);
        // Without LinkMovementMethod, the TextView does not deliver taps to ClickableSpan.onClick.
        widget.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Draws link text opaque green (0xFF00CC66) with no underline; subclasses supply onClick.
     */
    static abstract class GreenLinkSpan extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.argb(0xFF, 0x00, 0xCC, 0x66));
            ds.setUnderlineText(false);
        }
    }

    /**
     * One parsed pair of link text and the listener to call when that text is tapped.
     */
    static final class LinkSpec {

        public String text;
        public View.OnClickListener listener;

        public LinkSpec(String text, View.OnClickListener listener) {
            this.text = text;
            this.listener = listener;
        }
    }

}
