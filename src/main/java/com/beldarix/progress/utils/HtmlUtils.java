package com.beldarix.progress.utils;

import android.text.Html;

public class HtmlUtils {

    public static CharSequence getTrimmedHtml(String html) {
        // Html.fromHtml usually ends block elements with newlines, which trim removes.
        CharSequence htmlFromString = Html.fromHtml(html);
        htmlFromString = trim(htmlFromString);

        return htmlFromString;
    }

    /**
     * Returns a CharSequence that is a copy of the given CharSequence with
     * leading and trailing whitespace omitted.
     */
    private static CharSequence trim(CharSequence s) {
        int start = 0;
        int end = s.length();

        while (start < end && Character.isWhitespace(s.charAt(start))) start++;
        while (end > start && Character.isWhitespace(s.charAt(end - 1))) end--;

        // For all-whitespace input, start equals end and the result is empty. A Spanned input
        // keeps its spans in the subSequence.
        return s.subSequence(start, end);
    }
}
