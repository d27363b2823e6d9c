/*
 * Stand-in for the SlidingMenu library's SlidingFragmentActivity
 * (com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity), which is not served by Maven
 * Central. Only the members the app calls; the menu is the stand-in SlidingMenu.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * A FragmentActivity whose window root is a SlidingMenu. setContentView fills its content pane and
 * setBehindContentView its menu pane, so views in either pane are found by findViewById.
 */
public class SlidingFragmentActivity extends FragmentActivity {
    private SlidingMenu mSlidingMenu;

    /**
     * The first call installs the menu as the window's content view.
     */
    public SlidingMenu getSlidingMenu() {
        // The menu is built lazily by whichever method runs first, and nothing checks that both
        // panes were filled, unlike the library's activity, which throws in onPostCreate when the
        // behind view is missing.
        if (mSlidingMenu == null) {
            mSlidingMenu = new SlidingMenu(this);
            super.setContentView(mSlidingMenu);
        }
        return mSlidingMenu;
    }

    public void setBehindContentView(int layoutResID) {
        ViewGroup menuPane = getSlidingMenu().getMenuPane();
        menuPane.removeAllViews();
        getLayoutInflater().inflate(layoutResID, menuPane, true);
    }

    @Override
    public void setContentView(int layoutResID) {
        ViewGroup contentPane = getSlidingMenu().getContentPane();
        contentPane.removeAllViews();
        getLayoutInflater().inflate(layoutResID, contentPane, true);
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        ViewGroup contentPane = getSlidingMenu().getContentPane();
        contentPane.removeAllViews();
        contentPane.addView(view, params);
    }

    /**
     * Opens or closes the menu; see SlidingMenu.toggle.
     */
    public void toggle() {
        getSlidingMenu().toggle();
    }
}
