/*
 * Builds TextViews whose listed substrings act as coloured links, and copies text to the
 * clipboard. render turns alternating text/listener arguments into LinkSegments through
 * parseSegments. It marks the first occurrence of each segment's text with a ColoredLinkSpan that
 * forwards to its listener, then installs LinkMovementMethod so touches reach the spans.
 */
package com.netease.ntunisdk.core.others;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.netease.ntunisdk.core.logs.LoggingCore;

import java.util.ArrayList;

public class ClickableTextViewUtils {

    /**
     * The link style shared by every span: a fixed opaque colour with no underline, applied on top
     * of the default link drawing state.
     */
    static abstract class ColoredLinkSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint textpaint) {
            super.updateDrawState(textpaint);
            textpaint.setColor(Color.argb(255, 0, 204, 102));
            textpaint.setUnderlineText(false);
        }
    }

    static final class LinkSegment {
        public String text;
        public View.OnClickListener listener;

        public LinkSegment(String text, View.OnClickListener listener) {
            this.text = text;
            this.listener = listener;
        }
    }

    /**
     * Reads the arguments as (String, OnClickListener) pairs. Fewer than two items give an empty
     * list, and the first pair with a wrong type stops parsing while keeping the pairs before it.
     * For example, ("a", l1, 5, l2) gives one segment.
     */
    private static ArrayList<LinkSegment> parseSegments(Object... args) {
        ArrayList<LinkSegment> segs = new ArrayList<LinkSegment>();
        if (args == null || args.length < 2) {
            return segs;
        }
        for (int i = 0; i < args.length; i+=2) {
            if (!(args[i] instanceof String)) return segs;
            if (!(args[i + 1] instanceof View.OnClickListener)) return segs;
            segs.add(new LinkSegment((String) args[i], (View.OnClickListener) args[i + 1]));
        }
        return segs;
    }

    /**
     * 复制一段文字
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public static boolean copy(final Context context, final String text) {
        int sdk = Build.VERSION.SDK_INT;
        Object clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE);
        // API 11 added the content ClipboardManager with ClipData; older releases only have the
        // text-based one. Both branches return true.
        if (sdk >= 11) {
            android.content.ClipboardManager clip = (android.content.ClipboardManager) clipboard;
            ClipData cd = ClipData.newPlainText(null, text);
            clip.setPrimaryClip(cd);
        } else {
            android.text.ClipboardManager clip = (android.text.ClipboardManager) clipboard;
            clip.setText(text);
        }
        return true;
    }


    /**
     * 渲染TextView
     * @param segments 使用形如 String text,OnCLickListener 这样的序列来表示分段，每个分段都是text中的一个文字段，
     *                 onClick用于处理点击事件
     */
    public static void render(TextView textView, final String text, Object... segments) {

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);

        for (int i = 0; i < 1; i++) {
            try {
                ArrayList<LinkSegment> segments1 = parseSegments(segments);

                for (final LinkSegment segment : segments1) {
                    String t = segment.text;
                    final View.OnClickListener listener = segment.listener;
                    // indexOf finds only the first match. A segment missing from the text gives
                    // start -1, so setSpan throws IndexOutOfBoundsException. The catch below then
                    // skips the remaining segments but keeps the spans already set.
                    int start = text.indexOf(t);
                    int end = start + t.length();
                    spannableStringBuilder.setSpan(new ColoredLinkSpan() {
                        @Override
                        public void onClick(View view) {
                            listener.onClick(view);
                        }
                    }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } catch (IndexOutOfBoundsException e) {
                LoggingCore.logStacktrace(e);
            }
        }
        textView.setText(spannableStringBuilder,TextView.BufferType.SPANNABLE);
        // Without this movement method the TextView would not pass touches to the ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }


}
