/*
 * A TextView whose three constructors each apply the typeface through TypefaceUtils.loadTypeface.
 * The font is therefore set however the view is built: from code, or from XML with or without a
 * default style.
 */
package com.beldarix.progress.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.beldarix.progress.utils.TypefaceUtils;

/**
 * TextView that applies the app typeface from TypefaceUtils in every constructor.
 */
public class CustomFontTextView extends TextView {

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Skipped when the layout editor renders the view, where isInEditMode() is true.
        if (!isInEditMode()) {
            TypefaceUtils.loadTypeface(this);
        }
    }

    public CustomFontTextView(Context context) {
        super(context);
        if (!isInEditMode()) {
            TypefaceUtils.loadTypeface(this);
        }
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            TypefaceUtils.loadTypeface(this);
        }
    }
}
