/*
 * Shows the signed-in user's goals from DataContext as a list and keeps that list current. The
 * list is filled when the view is created and rebuilt on every UserGoalsChangedEvent from the Otto
 * bus. A tap on a row opens nothing here: it posts a ShowGoalItemEvent for that goal. The menu
 * button calls the base class's toggle().
 */
package com.beldarix.progress.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.beldarix.progress.R;
import com.beldarix.progress.app.BusProvider;
import com.beldarix.progress.app.events.data.UserGoalsChangedEvent;
import com.beldarix.progress.app.events.navigation.ShowGoalItemEvent;
import com.beldarix.progress.data.DataContext;
import com.beldarix.progress.model.Goal;
import com.beldarix.progress.ui.adapters.GoalAdapter;
import com.squareup.otto.Subscribe;

/**
 * The signed-in user's goals, as held in DataContext. A tap opens the goal as the user's own.
 */
public class MyGoalsFragment extends BaseListFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_goals, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViewById(R.id.my_goals_menu_button).setOnClickListener(this);
        // The list is filled here as well as on change events, so it shows the current goals even
        // if no event comes after the view exists.
        updateList();
    }

    /**
     * DataContext replaces the list when the goals change, so a new adapter is built over it.
     */
    private void updateList() {
        setListAdapter(new GoalAdapter(getActivity(), DataContext.getInstance().getUserGoals()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_goals_menu_button:
                toggle();
                break;
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Goal goal = (Goal) l.getItemAtPosition(position);
        // Only the goal id and the true flag go out on the bus; whatever handles ShowGoalItemEvent
        // opens the screen.
        BusProvider.getInstance().post(new ShowGoalItemEvent(goal.id, true));
    }

    /**
     * Otto delivers this only while the fragment is registered on the bus.
     */
    @Subscribe
    public void onUserGoalsChanged(UserGoalsChangedEvent event) {
        updateList();
    }
}
