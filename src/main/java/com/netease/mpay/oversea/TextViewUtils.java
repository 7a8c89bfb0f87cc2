/*
 * Collects static helpers for TextViews and strings. They shrink text to fit a box, color text
 * segments and add links to them, check locale and characters, append query parameters to URLs and
 * compute an MD5 hex digest. fitTextSizeInBox does the sizing work: the fixed-size wrappers read a
 * width and height from dimension resources and call it in single-line mode, and fitTextSize calls
 * it in multi-line mode. appendQueryParams uses parseQueryParams to avoid adding keys the URL
 * already has, and md5Hex uses toHex to format the digest.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.content.res.Resources;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.widget.TextView;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class TextViewUtils {

    public static void fitTextSize(String text, TextView tv, float viewWidth, float viewHeight) {
        fitTextSizeInBox(text, tv, viewWidth, viewHeight, false);
    }

    public static void fitTextSizeToRegion(String text, TextView tv) {
        Resources res = tv.getContext().getResources();
        float horizontalSpace = res.getDimensionPixelOffset(R.dimen.netease_mpay_oversea__view_region_width_90);
        float verticalSpace = res.getDimensionPixelOffset(R.dimen.netease_mpay_oversea__text_view_height_42);
        fitTextSizeInBox(text, tv, horizontalSpace, verticalSpace, true);
    }

    public static void fitChannelTextSize(String text, TextView tv) {
        Resources res = tv.getContext().getResources();
        float horizontalSpace = res.getDimensionPixelOffset(R.dimen.netease_mpay_oversea__channel_text_view_size_78);
        float verticalSpace = res.getDimensionPixelOffset(R.dimen.netease_mpay_oversea__channel_btn_size_35);
        fitTextSizeInBox(text, tv, horizontalSpace, verticalSpace, true);
    }

    /**
     * Shrinks the text in steps of 2 px until it fits or reaches about half its original size,
     * then sets the result in pixels. For an original 40 px size, the steps are 38, 36, ... down
     * to 20; the scale is then 0.5 and the loop stops. Empty text, a null view or a non-positive
     * width leave the view unchanged.
     */
    public static void fitTextSizeInBox(String text, TextView tv, final float viewWidth, float viewHeight, boolean isSingleLine) {
        if (TextUtils.isEmpty(text) || tv == null)
            return;
        if (viewWidth <= 0)
            return;
        // 原始大小
        final float oriTextSize = tv.getTextSize();
        float curTextSize = oriTextSize;
        // 当前大小与原始大小之比
        float scale = 1f;
        // 计算字体的宽度
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(curTextSize);
        float textWidthCalculate = curTextSize;
        // This first layout wraps at viewWidth. Its line count decides the early return in both
        // modes.
        StaticLayout staticLayout = new StaticLayout(text, textPaint, (int) viewWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);
        int linCount = staticLayout.getLineCount();
        OverseaLog.debug("line count:" + linCount);
        if (isSingleLine) {
            // 计算字体的宽度
            TextPaint textViewTextPaint = tv.getPaint();
            // The first width comes from the view's own paint. Later widths in the loop come from
            // a fresh TextPaint that has only the size set.
            textWidthCalculate = textViewTextPaint.measureText(text);
            if (linCount == 1 && textWidthCalculate < viewWidth) {
                return;
            }
            // 长度大于TextView的长度，需要根据TextView的宽度调整textSize大小（两边留15的边距）
            while (textWidthCalculate > (viewWidth - 30) && scale > 0.5f) {
                curTextSize -= 2;
                scale = curTextSize / oriTextSize;
                textPaint.setTextSize(curTextSize);
                textWidthCalculate = textPaint.measureText(text);
                OverseaLog.debug("textWith:" + textWidthCalculate);
            }
            OverseaLog.debug("autoTextSize before:[" + text + "], text width :" + textWidthCalculate + ", text Length :" + text.length() + ", viewWidth=" + viewWidth + ", textSize:" + textViewTextPaint.getTextSize() + ",minSize:" + curTextSize);
        } else {
            // Multi-line mode checks height instead of width. Text that fits on one line and is
            // shorter than viewHeight keeps its size.
            if (linCount == 1 && staticLayout.getHeight() < viewHeight) {
                return;
            }
            // 高度超出时逐步缩小字体
            while (staticLayout.getHeight() >= viewHeight && scale > 0.5f) {
                curTextSize -= 2;
                textPaint.setTextSize(curTextSize);
                // The layout is rebuilt at each new size, because height depends on how the text
                // wraps.
                staticLayout = new StaticLayout(text, textPaint, (int) viewWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 1.0F, false);
                scale = curTextSize / oriTextSize;
            }
        }
        OverseaLog.debug("textSize:" + curTextSize);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, curTextSize);
    }

    public static void fitTextSizeToWidget(String text, TextView tv) {
        Resources res = tv.getContext().getResources();
        float horizontalSpace = res.getDimensionPixelOffset(R.dimen.netease_mpay_oversea__text_view_width_102);
        float verticalSpace = res.getDimensionPixelOffset(R.dimen.netease_mpay_oversea__text_view_height_32);
        fitTextSizeInBox(text, tv, horizontalSpace, verticalSpace, true);
    }

    /**
     * Colors the first occurrence of each colorTexts[i] with colors[i]. The two arrays must be
     * non-null and of equal length, and the text non-empty; otherwise it throws.
     */
    public static SpannableString buildColoredText(String text, int[] colors, String[] colorTexts) throws Exception {
        if (TextUtils.isEmpty(text)
                || colorTexts == null
                || colors == null
                || colors.length != colorTexts.length) {
            throw new Exception("error!");
        }
        SpannableString ss = new SpannableString(text);
        for (int position = 0; position < colorTexts.length; position++) {
            String colorText = colorTexts[position];
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(colors[position]);
            int start = text.indexOf(colorText);
            // 设置字体颜色
            ss.setSpan(colorSpan, start, start + colorText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return ss;
    }

    /**
     * 与 buildColoredText 相似, 只是加上下划线和点击事件
     */
    public static SpannableString buildLinkedText(String text, int[] colors, String[] colorTexts, ClickableSpan[] clickableSpans) throws Exception {
        if (TextUtils.isEmpty(text)
                || colorTexts == null
                || colors == null
                || colors.length != colorTexts.length) {
            throw new Exception("error!");
        }
        SpannableString ss = new SpannableString(text);
        for (int position = 0; position < colorTexts.length; position++) {
            String colorText = colorTexts[position];
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(colors[position]);
            int start = text.indexOf(colorText);
            int end = start + colorText.length();

            // clickableSpans is indexed like colorTexts. The array may be null, and null entries
            // skip the click handler while still adding the underline and color.
            if (clickableSpans != null) {
                ClickableSpan clickableSpan = clickableSpans[position];
                if (clickableSpan != null) {
                    ss.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
            ss.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            ss.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return ss;
    }

    public static boolean isChineseLocale() {
        GameLanguage lang = SdkContext.getSettings().language;
        // True only for ZH_CN, ZH_HK and ZH_TW.
        return GameLanguage.ZH_CN == lang || GameLanguage.ZH_HK == lang || GameLanguage.ZH_TW == lang;
    }

    public static boolean isAsciiOnly(String str) {
        // Any character outside space (0x20) through tilde (0x7E) counts as a match, so tabs,
        // newlines and non-ASCII characters make this return false.
        String regex = "[^ -~]";
        return !Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE)
                .matcher(str)
                .find();
    }

    public static String withQueryParams(String url, HashMap<String, String> params) {
        return appendQueryParams(url, params);
    }

    private static String toHex(byte[] bytes) {
        final char[] HEX_ARRAY = "0123456789abcdef".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask stops sign extension, so byte -1 becomes 0xFF and prints as "ff", and 0x0A
            // prints as "0a": high nibble first, lowercase.
            int v = bytes[i] & 0xFF;
            hexChars[i * 2] = HEX_ARRAY[v >>> 4];
            hexChars[i * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Appends each non-empty key and value, URL-encoded as UTF-8, unless the key is already in the
     * URL's query. The existing query is left as it is. For example, "/p?x=1" with {x:2, y:3}
     * gives "/p?x=1&y=3". The order of added parameters follows HashMap iteration.
     */
    private static String appendQueryParams(String url, HashMap<String, String> params) {
        if (TextUtils.isEmpty(url) || params == null || params.isEmpty())
            return url;
        HashMap<String, String> inParams = parseQueryParams(url);
        StringBuilder urlB = new StringBuilder(url);
        Set<Map.Entry<String, String>> entrySet = params.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (TextUtils.isEmpty(value))
                continue;
            if (TextUtils.isEmpty(key))
                continue;
            if (inParams.containsKey(key))
                continue;
            try {
                // The first added parameter gets "?" only when the URL has none yet; every later
                // one gets "&".
                if (urlB.toString().contains("?")) {
                    urlB.append("&");
                } else {
                    urlB.append("?");
                }
                urlB.append(URLEncoder.encode(key, "utf-8"));
                urlB.append("=");
                urlB.append(URLEncoder.encode(value, "utf-8"));
            } catch (Exception e) {
            }
        }
        url = urlB.toString();
        return url;
    }

    /**
     * Splits everything after the first '?' on '&'. A pair without '=' maps to "", a repeated key
     * keeps its last value, and keys are stored as written, not decoded.
     */
    private static HashMap<String, String> parseQueryParams(String url) {
        HashMap<String, String> params = new HashMap<>();
        int start = url.indexOf('?');
        if (start == -1)
            return params;
        String query = url.substring(start + 1);
        String[] pairs = query.split("&");
        for (int i = 0; i < pairs.length; i++) {
            int separator = pairs[i].indexOf("=");
            if (separator == -1) {
                params.put(pairs[i], "");
                continue;
            }
            params.put(pairs[i].substring(0, separator), pairs[i].substring(separator + 1));
        }
        return params;

    }

    public static String md5Hex(String value) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Hashes the string's bytes in the platform default charset and returns 32 lowercase
            // hex characters. Any exception, including one from a null value, gives "".
            md.update(value.getBytes());
            return toHex(md.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void fitTextSizeInContext(Context context, String text, TextView tv) {
        Resources res = context.getResources();
        float horizontalSpace = res.getDimensionPixelOffset(R.dimen.netease_mpay_oversea__channel_text_view_size_89);
        float verticalSpace = res.getDimensionPixelOffset(R.dimen.netease_mpay_oversea__text_view_height_42);
        fitTextSizeInBox(text, tv, horizontalSpace, verticalSpace, true);
    }
}
