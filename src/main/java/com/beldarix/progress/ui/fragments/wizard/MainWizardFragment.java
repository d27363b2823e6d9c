/*
 * Hosts the new-goal wizard: a ViewPager of three step fragments, plus a MasterStepsView step
 * indicator. Steps move between pages by posting ChangeWizardStepEvent. This fragment turns that
 * event into a page change, an indicator update and an onSelected call on the target step. Step
 * one requests images through OnRequestImageListener, so the activity result comes back here and
 * is forwarded to the child fragments. When goal creation succeeds, it closes the wizard and opens
 * the new goal.
 */
package com.beldarix.progress.ui.fragments.wizard;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldarix.progress.R;
import com.beldarix.progress.app.BusProvider;
import com.beldarix.progress.app.events.communication.NewGoalEvents;
import com.beldarix.progress.app.events.navigation.ChangeWizardStepEvent;
import com.beldarix.progress.app.events.navigation.PopBackStackEvent;
import com.beldarix.progress.app.events.navigation.ShowGoalItemEvent;
import com.beldarix.progress.data.GoalWizardContext;
import com.beldarix.progress.ui.fragments.BaseFragment;
import com.beldarix.progress.ui.views.MasterStepsView;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.List;

public class MainWizardFragment extends BaseFragment implements StepOneFragment.OnRequestImageListener {

    private ViewPager mPager;
    private MasterStepsView mSteps;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wizard_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // Clears the shared wizard state each time the view is created, so a new wizard starts
        // empty.
        GoalWizardContext.getInstance().reset();
    }

    // Child fragments don't receive results themselves, so pass them along
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The list can hold null entries, hence the check below. Each non-null child receives
        // every result and must filter by its own request codes.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for(Fragment f : fragments)
        {
            if(f != null)
                f.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void initViews() {
        mPager = (ViewPager) findViewById(R.id.new_goal_pager);
        mPager.setAdapter(new ScreenSlidePagerAdapter(getChildFragmentManager()));
        // all the steps stay, so each keeps what the user gave while moving among them
        mPager.setOffscreenPageLimit(ScreenSlidePagerAdapter.COUNT_STEPS - 1);
        mSteps = (MasterStepsView) findViewById(R.id.new_goal_steps);

        findViewById(R.id.new_goal_menu_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    @Override
    public void onRequestImage(Intent intent, int requestCode) {
        // The activity is started from this parent fragment, so the result arrives in this
        // onActivityResult and is then forwarded to step one.
        startActivityForResult(intent, requestCode);
    }

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        private static final int COUNT_STEPS = 3;

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BaseStepFragment result;

            switch (position)
            {
                case 0:
                    result = new StepOneFragment();
                    ((StepOneFragment)result).setOnRequestImageListener(MainWizardFragment.this);
                    break;
                case 1:
                    // Below Honeycomb the plain StepTwoFragment is used; otherwise
                    // StepTwoDragFragment is used.
                    result = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? new StepTwoFragment() : new StepTwoDragFragment();
                    break;
                case 2:
                // Any position beyond 1 falls through to step three; getCount limits positions to
                // 0..2.
                default:
                    result = new StepThreeFragment();
            }

            return result;
        }

        // A step restored from saved state comes back here without getItem, so step one gets
        // its image listener here too.
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (item instanceof StepOneFragment) {
                ((StepOneFragment) item).setOnRequestImageListener(MainWizardFragment.this);
            }
            return item;
        }

        @Override
        public int getCount() {
            return COUNT_STEPS;
        }
    }

    @Subscribe
    public void onChangeWizardFragment(ChangeWizardStepEvent event)
    {
        // Event steps are 1-based and pager pages are 0-based, so step 2 shows page 1.
        mPager.setCurrentItem(event.step - 1);
        mSteps.setStep(event.step);
        FragmentStatePagerAdapter adapter = ((FragmentStatePagerAdapter) mPager.getAdapter());
        // When the adapter already holds a fragment for that page, instantiateItem returns it, so
        // onSelected reaches the live step instance instead of a new one.
        BaseStepFragment fragment = (BaseStepFragment) adapter.instantiateItem(mPager, event.step - 1);
        if(fragment != null)
            fragment.onSelected();
    }

    @Subscribe
    public void onGoalCreateSuccess(NewGoalEvents.Out.Success event)
    {
        Bus bus = BusProvider.getInstance();
        // The wizard is popped first; then the new goal is opened with its flag set to true.
        bus.post(new PopBackStackEvent(false));
        bus.post(new ShowGoalItemEvent(event.newGoalId, true));
    }
}
