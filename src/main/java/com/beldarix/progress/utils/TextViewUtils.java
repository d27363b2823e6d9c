/*
 * Finds a TextView by id under a parent view to set or read its text, compares a view's text with
 * a string resource, and applies a ".ttf" typeface from assets. Each helper casts findViewById's
 * result, so the id must name a TextView inside that parent. A missing id gives null and the call
 * throws.
 */
package com.beldarix.progress.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

public class TextViewUtils {
    public static void setTextViewText(View parentView, int textViewId, int resId) {
        TextView tv = (TextView) parentView.findViewById(textViewId);
        // This int overload treats the value as a string resource id, not as text to show.
        tv.setText(resId);
    }

    public static void setTextViewText(View parentView, int textViewId, String text) {
        TextView tv = (TextView) parentView.findViewById(textViewId);
        tv.setText(text);
    }

    public static void setTextViewText(View parentView, int textViewId, SpannableString text) {
        TextView tv = (TextView) parentView.findViewById(textViewId);
        tv.setText(text);
    }

    public static String getStringFromTextView(View parentView, int textViewId) {
        TextView tv = (TextView) parentView.findViewById(textViewId);
        // toString drops any spans, so only the plain characters are returned.
        return tv.getText().toString();
    }

    public static boolean isTextEqual(Context context, View view, int stringResId) {
        String resString = context.getResources().getString(stringResId);
        // view must itself be a TextView. The match is exact and case-sensitive on plain text.
        String textViewString = ((TextView) view).getText().toString();
        return resString.equals(textViewString);
    }

    /**
     * Set the Typeface loaded from the asset "typeFaceName.ttf"
     * @param tv text view to apply the typeface to
     * @param typeFaceName asset file name without the ".ttf" extension
     */
    public static void setTypeface(TextView tv, String typeFaceName) {
        String font = typeFaceName + ".ttf";
        // Each call loads the asset again, because nothing is cached here.
        Typeface face = Typeface.createFromAsset(tv.getContext().getAssets(), font);
        tv.setTypeface(face);
    }
}
