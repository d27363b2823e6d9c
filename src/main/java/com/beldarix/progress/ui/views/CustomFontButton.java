/*
 * Button whose constructors apply a custom font through TypefaceUtils.loadTypeface after the base
 * Button is built. The call is skipped when the view is rendered in a layout editor preview.
 */
package com.beldarix.progress.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.beldarix.progress.utils.TypefaceUtils;

public class CustomFontButton extends Button {

    public CustomFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // isInEditMode is true only in design-time previews, so the typeface loading runs only on
        // a real device or emulator.
        if (!isInEditMode()) {
            TypefaceUtils.loadTypeface(this);
        }
    }

    public CustomFontButton(Context context) {
        super(context);
        if (!isInEditMode()) {
            TypefaceUtils.loadTypeface(this);
        }
    }

    public CustomFontButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            TypefaceUtils.loadTypeface(this);
        }
    }
}
