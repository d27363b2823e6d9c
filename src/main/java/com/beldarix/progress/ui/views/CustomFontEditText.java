/*
 * EditText that applies the shared custom font through TypefaceUtils.loadTypeface after
 * construction. The call is skipped during layout editor previews.
 */
package com.beldarix.progress.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.beldarix.progress.utils.TypefaceUtils;

public class CustomFontEditText extends EditText {

    public CustomFontEditText(Context context) {
        super(context);
        // Skipped in design-time previews, where isInEditMode is true, so only running apps load
        // the typeface.
        if (!isInEditMode()) {
            TypefaceUtils.loadTypeface(this);
        }
    }

    public CustomFontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            TypefaceUtils.loadTypeface(this);
        }
    }

    public CustomFontEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            TypefaceUtils.loadTypeface(this);
        }
    }
}
