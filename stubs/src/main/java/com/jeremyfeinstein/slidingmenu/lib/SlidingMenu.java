/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu), which
 * is not served by Maven Central. A small working replacement with only the members the app calls:
 * a content pane and, over it, a menu pane that is shown only while the menu is open.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity's root view: the content pane with the menu pane over it. Sliding is replaced by
 * showing and hiding the menu pane; the look settings (shadow, offset, fade, touch mode) are only
 * kept.
 */
public class SlidingMenu extends FrameLayout {
    public static final int TOUCHMODE_FULLSCREEN = 1;

    private final FrameLayout mContent;
    private final FrameLayout mMenu;
    private final List<View> mIgnoredViews = new ArrayList<>();
    private boolean mSlidingEnabled = true;
    private int mShadowWidthRes;
    private int mShadowDrawableRes;
    private int mBehindOffset;
    private float mFadeDegree;
    private int mTouchModeAbove = TOUCHMODE_FULLSCREEN;

    public SlidingMenu(Context context) {
        super(context);
        mContent = new FrameLayout(context);
        mMenu = new FrameLayout(context);
        // The menu starts shut.
        mMenu.setVisibility(View.GONE);
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The pane that holds the activity's content view.
     */
    public FrameLayout getContentPane() {
        // The library has no pane getters; it takes views through setContent and setMenu instead.
        return mContent;
    }

    /**
     * The pane that holds the behind (menu) view.
     */
    public FrameLayout getMenuPane() {
        return mMenu;
    }

    /**
     * Opens the menu when it is shut and sliding is enabled; closes it when it is open.
     */
    public void toggle() {
        if (isMenuShowing()) {
            mMenu.setVisibility(View.GONE);
        } else if (mSlidingEnabled) {
            mMenu.setVisibility(View.VISIBLE);
        }
    }

    public boolean isMenuShowing() {
        return mMenu.getVisibility() == View.VISIBLE;
    }

    /**
     * Disabling also shuts an open menu, so it stays shut until sliding is enabled again.
     */
    public void setSlidingEnabled(boolean enabled) {
        mSlidingEnabled = enabled;
        if (!enabled) {
            mMenu.setVisibility(View.GONE);
        }
    }

    public boolean isSlidingEnabled() {
        return mSlidingEnabled;
    }

    public void addIgnoredView(View view) {
        // The library skips ignored views when deciding whether a touch starts a drag; this stub
        // has no touch handling, so the list is only kept.
        if (!mIgnoredViews.contains(view)) {
            mIgnoredViews.add(view);
        }
    }

    public void removeIgnoredView(View view) {
        mIgnoredViews.remove(view);
    }

    public void clearIgnoredViews() {
        mIgnoredViews.clear();
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidthRes = resId;
    }

    public void setShadowDrawable(int resId) {
        mShadowDrawableRes = resId;
    }

    public void setBehindOffset(int offset) {
        mBehindOffset = offset;
    }

    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    public void setTouchModeAbove(int mode) {
        mTouchModeAbove = mode;
    }
}
