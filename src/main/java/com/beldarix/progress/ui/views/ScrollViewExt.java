/*
 * A ScrollView that calls its listener's onBottom from onScrollChanged whenever a scroll leaves
 * the view at or past the bottom of its last child.
 */
package com.beldarix.progress.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that tells its listener when it has been scrolled to the bottom of its child.
 */
public class ScrollViewExt extends ScrollView {

    public interface ScrollViewListener {
        void onBottom();
    }

    private ScrollViewListener mScrollViewListener;

    public ScrollViewExt(Context context) {
        super(context);
    }

    public ScrollViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewExt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        mScrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        View child = getChildAt(getChildCount() - 1);
        if (mScrollViewListener != null && child != null
                && child.getBottom() - (getHeight() + getScrollY()) <= 0) {
            mScrollViewListener.onBottom();
        }
    }
}
