/*
 * Fills the shared profile layout from a Profile, a LevelInfo and a goal list, for the fragments
 * that show it. updateProfile writes the avatar, experience, level, name, age, city and level
 * progress into fixed views. updateGoals rebuilds the goal container with one row per Goal, built
 * by formGoalView and initProgress. Tapping a row posts a ShowGoalItemEvent on the bus, so the
 * navigation itself happens elsewhere. Both methods look views up with findViewById, so the
 * fragment's view must already exist.
 */
package com.beldarix.progress.ui.fragments.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldarix.progress.R;
import com.beldarix.progress.app.BusProvider;
import com.beldarix.progress.app.events.navigation.ShowGoalItemEvent;
import com.beldarix.progress.classes.CircleTransform;
import com.beldarix.progress.data.DataContext;
import com.beldarix.progress.data.LevelInfo;
import com.beldarix.progress.model.Goal;
import com.beldarix.progress.model.Profile;
import com.beldarix.progress.network.BeldaRixClient;
import com.beldarix.progress.ui.fragments.BaseFragment;
import com.beldarix.progress.ui.views.SPProgress;
import com.beldarix.progress.ui.views.SPProgressBar;
import com.beldarix.progress.utils.DateUtils;
import com.beldarix.progress.utils.HtmlUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public abstract class BaseProfileFragment extends BaseFragment {

    /**
     * Does nothing unless both arguments are non-null. The level and the progress are both derived
     * from profile.experience through levelInfo.
     */
    protected void updateProfile(Profile profile, LevelInfo levelInfo) {
        if(profile != null && levelInfo != null)
        {
            Picasso.with(getActivity()).load(BeldaRixClient.imageUrl("http://goals-site.example/" + profile.avatar_url)).transform(new CircleTransform()).into((ImageView) findViewById(R.id.profile_avatar));
            ((TextView) findViewById(R.id.profile_exp)).setText(String.valueOf(profile.experience));
            ((TextView) findViewById(R.id.profile_lvl)).setText(String.format("%02d", levelInfo.getLevel(profile.experience)));
            ((TextView) findViewById(R.id.profile_username)).setText(profile.username);
            ((TextView) findViewById(R.id.profile_age)).setText(profile.age);
            ((TextView) findViewById(R.id.profile_city)).setText(profile.city);

            ((SPProgress) findViewById(R.id.profile_progress)).setProgress(levelInfo.getProgress(profile.experience));
        }
    }

    /**
     * A null list returns early, so the goal rows already shown stay in place. An empty list
     * clears them.
     */
    protected void updateGoals(List<Goal> userGoals)
    {
        if(userGoals != null)
        {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup container = (ViewGroup) findViewById(R.id.profile_goals_container);

            // Each call rebuilds the list from scratch, so repeated updates don't stack duplicate
            // rows.
            container.removeAllViews();
            for(Goal g : userGoals)
                container.addView(formGoalView(inflater, g));
        }
    }

    private View formGoalView(LayoutInflater inflater, final Goal goal) {
        // Inflated without a parent; updateGoals attaches the row to the container afterwards.
        View v = inflater.inflate(R.layout.profile_goal_item, null);
        initProgress(goal, v);
        ((TextView) v.findViewById(R.id.goal_category)).setText(goal.category_name.toUpperCase());
        ((TextView) v.findViewById(R.id.goal_header)).setText(HtmlUtils.getTrimmedHtml(goal.name));
        ((TextView) v.findViewById(R.id.goal_date)).setText(DateUtils.getHumanReadableDate(goal.order_date));
        ((TextView) v.findViewById(R.id.goal_count_comments)).setText(String.valueOf(goal.count_comments));
        ((TextView) v.findViewById(R.id.goal_count_stars)).setText(String.valueOf(goal.count_subscriptions));

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is true when the goal's user_id equals the id in DataContext's user
                // info, meaning the tapped goal is that user's own.
                BusProvider.getInstance().post(new ShowGoalItemEvent(goal.id, goal.user_id == DataContext.getInstance().getUserInfo().id));
            }
        });

        return v;
    }

    private void initProgress(Goal goal, View goalView) {
        SPProgressBar progressBar = (SPProgressBar) goalView.findViewById(R.id.goal_progress);
        // Offset the id by the goal id so each progress bar in the list gets its own id
        progressBar.setId(progressBar.getId() + (int)goal.id);
        progressBar.setSteps(goal.steps);
        // progress arrives as a string and is rounded to the nearest integer, so "42.6" becomes
        // 43. A non-numeric string throws NumberFormatException.
        progressBar.setProgress(Math.round(Float.parseFloat(goal.progress)));
    }
}
