/*
 * Hosts one guest screen chosen by the int extra under ARGUMENT, with the sliding menu off. It
 * keeps CommunicationService bound from onStart to onStop. The fragment is added only on a fresh
 * start, so after recreation the restored one stays.
 */
package com.beldarix.progress.ui.activities;

import android.os.Bundle;

import com.beldarix.progress.R;
import com.beldarix.progress.services.BindHelper;
import com.beldarix.progress.services.CommunicationService;
import com.beldarix.progress.ui.fragments.AboutFragment;
import com.beldarix.progress.ui.fragments.GoalsFragment;

/**
 * Guest screens opened from LoginMainFragment: the int extra "argument" is 1 for the about pages
 * and 2 for the goals catalogue. Their back buttons finish this activity.
 */
public class NotLoggedActivity extends BaseActivity {

    /**
     * Key of the int extra that picks the fragment.
     */
    private static final String ARGUMENT = "argument";

    /**
     * Kept bound while started, since GoalsFragment requests its lists over the bus.
     */
    private BindHelper mBindHelper = new BindHelper();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSlidingMenu().setSlidingEnabled(false);
        setContentView(R.layout.layout_default_frame);
        // Registered once in onCreate. onStart and onStop only bind and release.
        mBindHelper.keep(CommunicationService.class);

        // A recreated activity keeps its restored fragment instead of adding another one.
        if (savedInstanceState == null) {
            // A missing or unknown value (the default is 0) adds no fragment and leaves the frame
            // empty.
            switch (getIntent().getIntExtra(ARGUMENT, 0)) {
                case 1:
                    commitFragment(R.id.default_frame_container, new AboutFragment(), false);
                    break;
                case 2:
                    commitFragment(R.id.default_frame_container, new GoalsFragment(), false);
                    break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mBindHelper.onBind(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mBindHelper.onUnbind(this);
    }
}
