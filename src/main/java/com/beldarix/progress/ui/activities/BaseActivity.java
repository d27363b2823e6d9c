/*
 * Hosts a MenuFragment in a sliding side menu behind each screen's content and sizes that menu
 * from the screen width. While started, the activity is registered on the shared event bus and
 * with EasyTracker, so bus handlers in subclasses only receive events between onStart and onStop.
 * The menu's sliding-enabled flag survives re-creation through the saved state. The Home button
 * either defers to the fragment back stack or toggles the menu.
 */
package com.beldarix.progress.ui.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.beldarix.progress.R;
import com.beldarix.progress.app.BusProvider;
import com.beldarix.progress.ui.fragments.MenuFragment;
import com.beldarix.progress.utils.FragmentUtils;

public class BaseActivity extends SlidingFragmentActivity {
    /**
     * Bundle key under which onSaveInstanceState stores whether the sliding menu can be dragged
     * open.
     */
    public static final String IS_SLIDING_ENABLED = "is_sliding_enabled";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The behind view supplies the sliding_menu_frame container that the menu fragment is
        // committed into below.
        setBehindContentView(R.layout.layout_slidingmenu_frame);
        customizeSlidingMenu();

        // On first creation the menu fragment is added once. On re-creation the fragment manager
        // restores it, so only the sliding flag is reapplied; without this, a screen that had
        // disabled sliding would get it back.
        if (savedInstanceState == null) {
            commitFragment(R.id.sliding_menu_frame, new MenuFragment(), false);
        } else {
            getSlidingMenu().setSlidingEnabled(savedInstanceState.getBoolean(IS_SLIDING_ENABLED));
        }
    }

    private void customizeSlidingMenu() {
        SlidingMenu sm = getSlidingMenu();
        sm.setShadowWidthRes(R.dimen.sliding_menu_shadow_width);
        sm.setShadowDrawable(R.drawable.sp_sliding_menu_shadow);
        sm.setBehindOffset(getBehindOffsetWidth());
        sm.setFadeDegree(0.35f);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
    }

    @SuppressWarnings("deprecation")
    protected int getBehindOffsetWidth() {
        // The offset is the screen width minus the menu width. For example, a 720 px screen with a
        // 600 px menu gives 120, so the open menu spans sliding_menu_width pixels.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenWidth = displaymetrics.widthPixels;
        int menuWidth = getResources().getDimensionPixelSize(R.dimen.sliding_menu_width);
        return screenWidth - menuWidth;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Below API 11 an empty item is added, so the menu always has at least one entry. Those
        // platforms lack MenuItem.setShowAsAction, hence MenuItemCompat.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "").setVisible(true),
                    MenuItemCompat.SHOW_AS_ACTION_NEVER);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // With fragments on the back stack, Home is left to the superclass. With none, it
                // opens or closes the sliding menu and counts as handled.
                int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
                if(backStackEntryCount > 0) {
                    result = super.onOptionsItemSelected(item);
                } else {
                    toggle();
                    result = true;
                }
                break;
            default:result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Register to event bus
        BusProvider.getInstance().register(this);
        EasyTracker.getInstance(this).activityStart(this); //start Google Analytics
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregister from event bus
        BusProvider.getInstance().unregister(this);
        EasyTracker.getInstance(this).activityStop(this); //stop Google Analytics
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(IS_SLIDING_ENABLED, getSlidingMenu().isSlidingEnabled());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed without further handling
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Returning true consumes the key, so the hardware menu key never opens the options
            // menu.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void commitFragment(int containerId, Fragment fragment, boolean addToBackStack) {
        FragmentUtils.commitFragment(getSupportFragmentManager(), containerId, fragment, addToBackStack);
    }

    public void selectMenuItem(int menuId) {
        // The lookup expects the menu fragment to be tagged with its simple class name; if no such
        // fragment is found, nothing happens.
        MenuFragment menuFragment = (MenuFragment) getSupportFragmentManager().findFragmentByTag(MenuFragment.class.getSimpleName());
        if(menuFragment != null) {
            menuFragment.changeSelectedMenuItem(menuFragment.getView().findViewById(menuId));
        }
    }

    public Fragment getFragmentByTag(Class fragmentClass) {
        return FragmentUtils.getFragmentByTag(getSupportFragmentManager(), fragmentClass);
    }

    public void showAlert(String message, boolean isError) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Only errors get a title. A null message falls back to unknown_error, and the OK button
        // has no listener, so it only dismisses the dialog.
        if(isError) {
            builder.setTitle(R.string.error);
        }
        builder.setMessage(message == null ? getString(R.string.unknown_error): message);
        builder.setPositiveButton(android.R.string.ok, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void startNextScreen(Class<?> nextScreen) {
        Intent intent = new Intent(this, nextScreen);
        startActivity(intent);
        // Finishing removes this activity, so Back from the next screen does not return here.
        finish();
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
