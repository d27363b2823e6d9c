/*
 * Shows another user's profile, identified by a user id passed through newInstance. It uses the
 * same layout as the user's own profile, but with the menu and add buttons hidden and a back
 * button shown. This profile and its goals are not kept in DataContext. updateViews either redraws
 * the cached mProfile and mGoals or posts a ProfileEvents.In request, and onProfileSuccess caches
 * the matching reply and fills the views. The friends button toggles friendship through
 * FriendsEvents, and its label follows mProfile's friend flag.
 */
package com.beldarix.progress.ui.fragments.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldarix.progress.R;
import com.beldarix.progress.app.BusProvider;
import com.beldarix.progress.app.events.communication.FriendsEvents;
import com.beldarix.progress.app.events.communication.ProfileEvents;
import com.beldarix.progress.app.events.navigation.PopBackStackEvent;
import com.beldarix.progress.app.events.navigation.ShowDialogItemEvent;
import com.beldarix.progress.app.events.navigation.ShowNewGoalWizardEvent;
import com.beldarix.progress.data.DataContext;
import com.beldarix.progress.model.Dialog;
import com.beldarix.progress.model.Goal;
import com.beldarix.progress.model.Profile;
import com.squareup.otto.Subscribe;

import java.util.List;

public class ProfileItemFragment extends BaseProfileFragment implements View.OnClickListener {

    private final static String USER_ID_KEY = "user_id";
    /**
     * Stays -1 when no id was supplied in either the arguments or the saved state.
     */
    private long mUserId = -1;
    private Profile mProfile;
    private List<Goal> mGoals;

    public static ProfileItemFragment newInstance(long userId) {
        ProfileItemFragment fragment = new ProfileItemFragment();
        Bundle args = new Bundle();
        args.putLong(USER_ID_KEY, userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the arguments; onSaveInstanceState writes the same
        // key.
        initFromArguments(savedInstanceState == null ? getArguments() : savedInstanceState);
    }

    private void initFromArguments(Bundle bundle) {
        if(bundle != null)
            mUserId = bundle.getLong(USER_ID_KEY, -1);
    }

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
        findViewById(R.id.profile_info).setVisibility(View.GONE);
        findViewById(R.id.profile_loading).setVisibility(View.VISIBLE);
        findViewById(R.id.profile_menu_button).setVisibility(View.GONE);
        findViewById(R.id.profile_add_button).setVisibility(View.GONE);
        findViewById(R.id.profile_back_button).setVisibility(View.VISIBLE);
        findViewById(R.id.profile_back_button).setOnClickListener(this);
        findViewById(R.id.profile_friends).setOnClickListener(this);
        findViewById(R.id.profile_messages).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateViews();
    }

    protected void updateViews() {
        DataContext dataCtx = DataContext.getInstance();

        // The cached fields outlive a destroyed view, so returning to this fragment redraws
        // without a new request. They are not written in onSaveInstanceState, so after recreation
        // from saved state both are null and the profile is requested again.
        if(mProfile != null && mGoals != null)
        {
            // initViews put the new view in its loading state
            findViewById(R.id.profile_info).setVisibility(View.VISIBLE);
            findViewById(R.id.profile_loading).setVisibility(View.GONE);
            updateProfile(mProfile, dataCtx.getLevelInfo());
            updateGoals(mGoals);
            updateFriendsLabel();
        }
        else
        {
            BusProvider.getInstance().post(new ProfileEvents.In(mUserId));
        }
    }

    private void updateFriendsLabel()
    {
        TextView friendsButton = (TextView) findViewById(R.id.profile_friends);
        friendsButton.setText(mProfile.isFriend() ? getString(R.string.profile_remove_from_friends) : getString(R.string.profile_add_to_friends));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the id is saved; onCreate reads it back from this bundle.
        outState.putLong(USER_ID_KEY, mUserId);
    }

    @Subscribe
    public void onProfileSuccess(ProfileEvents.Out.Success event)
    {
        // Replies carrying a different userId are ignored. Showing the info also clears the
        // loading state that initViews set.
        if(event.userId == mUserId)
        {
            findViewById(R.id.profile_info).setVisibility(View.VISIBLE);
            findViewById(R.id.profile_loading).setVisibility(View.GONE);

            DataContext dataCtx = DataContext.getInstance();
            mProfile = event.profile;
            mGoals = event.goals;
            updateProfile(mProfile, dataCtx.getLevelInfo());
            updateGoals(mGoals);
            updateFriendsLabel();
        }
    }

    @Subscribe
    public void onProfileError(ProfileEvents.Out.Error event)
    {
        // Any profile error closes this screen by popping the back stack.
        BusProvider.getInstance().post(new PopBackStackEvent(false));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.profile_back_button:
                BusProvider.getInstance().post(new PopBackStackEvent(false));
                break;
            case R.id.profile_add_button:
                BusProvider.getInstance().post(new ShowNewGoalWizardEvent());
                break;
            case R.id.profile_messages:
                BusProvider.getInstance().post(new ShowDialogItemEvent(formFakeDialog()));
                break;
            case R.id.profile_friends:
                // This reads mProfile, so it needs a loaded profile. The event carries REMOVE when
                // the users are already friends and ADD otherwise.
                BusProvider.getInstance().post(new FriendsEvents.In(mProfile.isFriend() ? FriendsEvents.Type.REMOVE : FriendsEvents.Type.ADD, mProfile.id));
                break;
        }
    }

    /**
     * Builds a Dialog holding only the other user's id and username, to pass to
     * ShowDialogItemEvent. Its other fields keep their defaults.
     */
    private Dialog formFakeDialog() {
        Dialog dialog = new Dialog();
        dialog.user_id = mProfile.id;
        dialog.username = mProfile.username;
        return dialog;
    }

    @Subscribe
    public void onFriendshipChanged(FriendsEvents.Out.Success event)
    {
        // Only the event type is used: ADD sets the friend flag, any other type clears it, and
        // then the button label is refreshed to match.
        if(event.type == FriendsEvents.Type.ADD)
            mProfile.setFriend(true);
        else
            mProfile.setFriend(false);
        updateFriendsLabel();
    }
}
