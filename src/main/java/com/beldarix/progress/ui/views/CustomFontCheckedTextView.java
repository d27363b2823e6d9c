/*
 * CheckedTextView that applies the shared custom font through TypefaceUtils.loadTypeface in each
 * of its three constructors. None of them checks isInEditMode, so the call also runs in editor
 * previews.
 */
package com.beldarix.progress.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import com.beldarix.progress.utils.TypefaceUtils;

public class CustomFontCheckedTextView extends CheckedTextView {

    public CustomFontCheckedTextView(Context context) {
        super(context);
        // The base constructor runs first, so the view exists before the typeface is applied to
        // it.
        TypefaceUtils.loadTypeface(this);
    }

    public CustomFontCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypefaceUtils.loadTypeface(this);
    }

    public CustomFontCheckedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypefaceUtils.loadTypeface(this);
    }
}
