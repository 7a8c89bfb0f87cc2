/*
 * Splits text into plain and tag segments with parseNtSdkTags, then setNtSdkStrings2TextView
 * appends them in order to a SpannableStringBuilder shown in a TextView, putting a clickable
 * colored span on each tag segment. A click goes through dispatch to one OnInnerSpanClickListener
 * method, chosen by the tag's action. The link color is taken from the tag's color attribute, else
 * from the TagStyle, else blue.
 */
package com.netease.mpay.oversea.widget;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Parses {@code <ntsdk href=".." action=".." color="..">text</ntsdk>} tags into clickable spans. */
public class NtSdkTagParser {
    /**
     * The body is non-greedy and uses DOTALL, so a label may span lines and each match ends at the
     * first closing tag after its opening tag.
     */
    private static final Pattern TAG = Pattern.compile("<ntsdk([^>]*)>(.*?)</ntsdk>", Pattern.DOTALL);
    /**
     * Only key="value" pairs in double quotes are read; single-quoted or bare values are skipped.
     */
    private static final Pattern ATTR = Pattern.compile("(\\w+)\\s*=\\s*\"([^\"]*)\"");

    public interface OnInnerSpanClickListener {
        default void onOpenProtocol(String text, String url, String protocolCode) {
        }

        default boolean onOutLinkClicked(String url, String serviceTerms, String protocolCode) {
            return false;
        }

        default void onFFRulesClicked(String ffId) {
        }

        default void onUrsRealnameClicked(String callback) {
        }

        default void onRealnameClicked() {
        }
    }

    public static class RichTextView {
        final TextView textView;
        final OnInnerSpanClickListener listener;

        public RichTextView(TextView textView, OnInnerSpanClickListener listener) {
            this.textView = textView;
            this.listener = listener;
        }
    }

    /** One piece of text; a tag piece carries its attributes. */
    public static class Segment {
        public final String text;
        public final String href;
        public final String action;
        public final String color;
        public final String code;

        Segment(String text, String href, String action, String color, String code) {
            this.text = text;
            this.href = href;
            this.action = action;
            this.color = color;
            this.code = code;
        }

        /**
         * Plain segments have a null action and href. parseNtSdkTags gives every tag an action of
         * at least "", so any tag segment counts as a tag even without attributes.
         */
        boolean isTag() {
            return action != null || href != null;
        }
    }

    /**
     * Example: Read <ntsdk href="u" action="protocol">Terms</ntsdk>. yields "Read ", a tag "Terms"
     * with href u and action protocol, and ".". Null or empty content gives an empty list, and
     * text without tags gives a single plain segment.
     */
    public static List<Segment> parseNtSdkTags(String content) {
        List<Segment> list = new ArrayList<>();
        if (content == null) {
            return list;
        }
        Matcher m = TAG.matcher(content);
        int last = 0;
        while (m.find()) {
            if (m.start() > last) {
                list.add(new Segment(content.substring(last, m.start()), null, null, null, null));
            }
            String href = null, action = null, color = null, code = null;
            Matcher a = ATTR.matcher(m.group(1));
            // Unknown keys are ignored and a repeated key keeps its last value; code and
            // protocol_code both fill code.
            while (a.find()) {
                String key = a.group(1);
                if ("href".equals(key)) href = a.group(2);
                else if ("action".equals(key)) action = a.group(2);
                else if ("color".equals(key)) color = a.group(2);
                else if ("code".equals(key) || "protocol_code".equals(key)) code = a.group(2);
            }
            list.add(new Segment(m.group(2), href, action == null ? "" : action, color, code));
            last = m.end();
        }
        if (last < content.length()) {
            list.add(new Segment(content.substring(last), null, null, null, null));
        }
        return list;
    }

    /**
     * Span ranges come from the builder length before and after each append, so each span covers
     * exactly its segment's text. A null style gives blue links without underline.
     */
    public static void setNtSdkStrings2TextView(List<Segment> segments, TagStyle style, final RichTextView view) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (final Segment s : segments) {
            int start = builder.length();
            builder.append(s.text);
            if (!s.isTag()) {
                continue;
            }
            // Resolved once per segment while building and captured, so updateDrawState reapplies
            // the same value on every draw.
            final int color = parseColor(s.color, style == null ? Color.BLUE : style.linkColor);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The listener is read from view at click time; a null listener makes the
                    // click do nothing.
                    dispatch(s, view.listener);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(color);
                    ds.setUnderlineText(style != null && style.underline);
                }
            }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.textView.setText(builder);
        // Without LinkMovementMethod, the TextView would not deliver touches to the
        // ClickableSpans.
        view.textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Known actions pick their own callback. Any other action, including the "" of a tag without
     * one, goes to onOutLinkClicked with href, the action string and code. Example:
     * action="ffrules" href="12" calls onFFRulesClicked("12").
     */
    static void dispatch(Segment s, OnInnerSpanClickListener l) {
        if (l == null) {
            return;
        }
        if ("protocol".equals(s.action)) {
            l.onOpenProtocol(s.text, s.href, s.code);
        } else if ("ffrules".equals(s.action)) {
            l.onFFRulesClicked(s.href);
        } else if ("ursrealname".equals(s.action)) {
            l.onUrsRealnameClicked(s.href);
        } else if ("realname".equals(s.action)) {
            l.onRealnameClicked();
        } else {
            l.onOutLinkClicked(s.href, s.action, s.code);
        }
    }

    /**
     * A missing # is added, so "ff0000" parses as #ff0000. A null, empty or unparsable value, such
     * as "red" tried as "#red", gives the fallback.
     */
    private static int parseColor(String color, int fallback) {
        if (color == null || color.isEmpty()) {
            return fallback;
        }
        try {
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }
}
