/*
 * Shows the signed-in user's own profile in the shared profile layout, filled from DataContext
 * once the activity exists. The menu, add, friends and messages buttons all go through one
 * onClick, which either toggles the menu or posts navigation events on the bus. A bus subscription
 * refreshes the goal list when the user's goals change.
 */
package com.beldarix.progress.ui.fragments.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldarix.progress.R;
import com.beldarix.progress.app.BusProvider;
import com.beldarix.progress.app.events.data.UserGoalsChangedEvent;
import com.beldarix.progress.app.events.navigation.ShowDialogsEvent;
import com.beldarix.progress.app.events.navigation.ShowNewGoalWizardEvent;
import com.beldarix.progress.data.DataContext;
import com.squareup.otto.Subscribe;

public class ProfileFragment extends BaseProfileFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    private void initViews() {
        // Listeners are attached to each new view, because onViewCreated runs again whenever the
        // view is recreated.
        findViewById(R.id.profile_menu_button).setOnClickListener(this);
        findViewById(R.id.profile_add_button).setOnClickListener(this);
        findViewById(R.id.profile_friends).setOnClickListener(this);
        findViewById(R.id.profile_messages).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Profile and goals are filled from DataContext into the new view, on a fresh start and
        // on recreation alike.
        DataContext dataCtx = DataContext.getInstance();

        updateProfile(dataCtx.getProfile(), dataCtx.getLevelInfo());
        updateGoals(DataContext.getInstance().getUserGoals());
    }

    @Override
    public void onClick(View v) {
        // Each id here is one of the four views given this listener in initViews. The friends case
        // only shows a notice instead of navigating.
        switch (v.getId())
        {
            case R.id.profile_menu_button:
                toggle();
                break;
            case R.id.profile_add_button:
                BusProvider.getInstance().post(new ShowNewGoalWizardEvent());
                break;
            case R.id.profile_messages:
                BusProvider.getInstance().post(new ShowDialogsEvent());
                break;
            case R.id.profile_friends:
                showAlert(getString(R.string.in_new_version), false);
                break;
        }
    }

    /**
     * The goals are re-read from DataContext instead of being taken from the event, so the list
     * shows whatever DataContext holds at that moment.
     */
    @Subscribe
    public void onUserGoalsChanged(UserGoalsChangedEvent event)
    {
        updateGoals(DataContext.getInstance().getUserGoals());
    }
}
