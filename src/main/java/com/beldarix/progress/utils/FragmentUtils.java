/*
 * Wraps support-library fragment transactions. Fragments are added, never replaced, into a
 * container and tagged with their class's simple name. They can optionally go onto one shared
 * back-stack name, be found again by that tag, or be cleared from the back stack all at once. Two
 * instances of one class get the same tag, so getFragmentByTag cannot tell them apart.
 */
package com.beldarix.progress.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.beldarix.progress.R;

public class FragmentUtils {

    public static final String BACK_STACK = "back_stack";

    public static void commitFragment(FragmentManager fragmentManager, int containerId, Fragment fragment, boolean backable) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The simple-name tag is what getFragmentByTag relies on.
        transaction.add(containerId, fragment, fragment.getClass().getSimpleName());

        if (backable) {
            transaction.addToBackStack(BACK_STACK);
        }

        transaction.commit();
    }

    public static void commitUpDownFragment(FragmentManager fragmentManager, int containerId, Fragment fragment, boolean backable) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The arguments are enter, exit, pop enter and pop exit, so adding slides up and popping
        // slides down. They must be set before add to apply to it.
        transaction.setCustomAnimations(R.anim.slide_in_up,
                R.anim.slide_in_up,
                R.anim.slide_out_dowm,
                R.anim.slide_out_dowm);

        transaction.add(containerId, fragment, fragment.getClass().getSimpleName());

        if (backable) {
            transaction.addToBackStack(BACK_STACK);
        }

        transaction.commit();
    }

    public static Fragment getFragmentByTag(FragmentManager fragmentManager, Class fragmentClazz) {
        return fragmentManager.findFragmentByTag(fragmentClazz.getSimpleName());
    }

    public static void popEntireBackStack(FragmentManager fragmentManager) {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the back stack, not just
        // those named BACK_STACK.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
