package com.beldarix.progress.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.widget.TextView;

import com.beldarix.progress.app.SPLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility methods and constants for typeface/font handling.
 */
public final class TypefaceUtils {

    /**
     * PT Sans font for custom views inside the application.
     */
    public static final String PT_SANS_BOLD = "fonts/PT-Sans-Bold.ttf";

    public static final String PT_SANS_REGULAR = "fonts/PT-Sans-Regular.ttf";

    public static final String PT_SANS_ITALIC = "fonts/PT-Sans-Italic.ttf";

    public static final String TAG = TypefaceUtils.class.getSimpleName();

    /**
     * Keyed by asset path and never evicted. HashMap is unsynchronized, so use it from one thread.
     */
    private static final Map<String, Typeface> FONTS = new HashMap<String, Typeface>();

    /**
     * Maps each bundled font to the built-in style it stands in for.
     */
    private static final Map<String, Integer> DEFAULT_FONTS = new HashMap<String, Integer>();

    static {
        DEFAULT_FONTS.put(PT_SANS_BOLD, Typeface.BOLD);
        DEFAULT_FONTS.put(PT_SANS_REGULAR, Typeface.NORMAL);
        DEFAULT_FONTS.put(PT_SANS_ITALIC, Typeface.ITALIC);
    }

    private TypefaceUtils() {
    }

    /**
     * Gets a typeface from the assets, caching it by font name.
     *
     * @param context android context resource
     * @param font    font name
     * @return Typeface
     */
    public static Typeface getTypeface(Context context, String font) {
        String interned = font.intern();
        if (!FONTS.containsKey(interned)) {
            // Only a missing key triggers loading, so each asset path is read once per process.
            Typeface face = Typeface.createFromAsset(context.getAssets(), interned);
            FONTS.put(interned, face);
        }
        return FONTS.get(interned);
    }

    /**
     * Load the font from the assets and apply it to the text view. <br/>
     *
     * @param textView - reference to the textView object to apply font
     * @param fontName - Name of the font to be applied to the text view
     */
    public static void loadTypeface(TextView textView, String fontName) {
        // textView may be null
        if (textView != null) {
            // From API 14, the matching built-in style is set first, and the asset font below then
            // replaces it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && DEFAULT_FONTS.containsKey(fontName)) {
                textView.setTypeface(Typeface.defaultFromStyle(DEFAULT_FONTS.get(fontName)));
            }
            Typeface typeface = getTypeface(textView.getContext(), fontName);
            if (typeface == null) {
                SPLog.v(TAG, "Font " + fontName + " not found in assets");
            } else {
                textView.setTypeface(typeface);
            }
        }
    }

    /**
     * textView must be non-null here. BOLD_ITALIC and a null typeface both fall back to regular.
     */
    public static void loadTypeface(TextView textView) {
        String fontType = PT_SANS_REGULAR;
        if (textView.getTypeface() != null) {
            int style = textView.getTypeface().getStyle();
            if (style == Typeface.BOLD) {
                fontType = PT_SANS_BOLD;
            } else if (style == Typeface.ITALIC) {
                fontType = PT_SANS_ITALIC;
            }
        }
        TypefaceUtils.loadTypeface(textView, fontType);
    }
}
