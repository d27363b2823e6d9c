/*
 * Hosts a two-page pager: page 0 is a LoginFragment built from the stored login and password, page
 * 1 a RegistrationFragment. The start page and credentials come from the arguments, or from the
 * saved state after recreation. The pages live in the child fragment manager, so activity results
 * are routed by hand to the child matching the visible page. setPageNumber lets outside code
 * switch pages with animation.
 */
package com.beldarix.progress.ui.fragments.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldarix.progress.R;

public class LoginPagerFragment extends Fragment {

    /**
     * Must match the branches of getItem, where position 0 is login and any other position is
     * registration.
     */
    private static final int NUM_PAGES = 2;
    private static final String PAGE_KEY = "page";
    private static final String LOGIN_KEY = "login";
    private static final String PASSWORD_KEY = "password";

    /**
     * Read by the adapter when it builds page 0, as that page's default input values.
     */
    private String mLogin = "";
    private String mPassword = "";
    private int mPage = 0;

    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;

    public static LoginPagerFragment newInstance(String login, String password, int currentPage) {
        LoginPagerFragment lpf = new LoginPagerFragment();
        Bundle bundle = new Bundle();
        bundle.putString(LOGIN_KEY, login);
        bundle.putString(PASSWORD_KEY, password);
        bundle.putInt(PAGE_KEY, currentPage);
        lpf.setArguments(bundle);
        return lpf;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPager = (ViewPager) view.findViewById(R.id.pager);
        mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        // initFromArguments needs mPager assigned and its adapter attached, since it ends by
        // selecting the page.
        initFromArguments(savedInstanceState == null ? getArguments() : savedInstanceState);
    }

    private void initFromArguments(Bundle bundle) {
        if (bundle != null) {
            mLogin = bundle.getString(LOGIN_KEY);
            mPassword = bundle.getString(PASSWORD_KEY);
            // A bundle without the page key falls back to page 0.
            mPage = bundle.getInt(PAGE_KEY, 0);
        }
        // No animation, so the chosen page shows directly; e.g. newInstance(login, password, 1)
        // opens on registration.
        mPager.setCurrentItem(mPage, false);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the child matching the visible page receives the result: page 0 goes to a
        // LoginFragment, page 1 to a RegistrationFragment, and every other fragment is skipped.
        int selectedPage = mPager.getCurrentItem();
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            // The fragment list can hold null entries, which are skipped.
            if (fragment != null) {
                if (selectedPage == 0 && fragment instanceof LoginFragment) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                } else if (selectedPage == 1 && fragment instanceof RegistrationFragment) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    public void setPageNumber(int page) {
        // Animated, unlike the initial selection in initFromArguments.
        mPager.setCurrentItem(page, true);
    }

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                // Page 0 gets the login and password held by this fragment as its input defaults.
                return LoginFragment.newInstance(mLogin, mPassword);
            } else {
                return new RegistrationFragment();
            }
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }
}
