/*
 * Main screen with one content container whose fragment is swapped in response to events posted on
 * the shared bus. Each @Subscribe method maps one event type to a fragment: top-level menu picks
 * empty the back stack, and detail screens are pushed onto it. While started, the activity keeps
 * CommunicationService bound through BindHelper. On resume it sends the user to SplashActivity
 * when the shared DataContext holds no data. Logout clears stored login state and moves to
 * LoginActivity.
 */
package com.beldarix.progress.ui.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.beldarix.progress.R;
import com.beldarix.progress.app.events.communication.ErrorEvent;
import com.beldarix.progress.app.events.navigation.FragmentMenuItemSelectedEvent;
import com.beldarix.progress.app.events.navigation.PopBackStackEvent;
import com.beldarix.progress.app.events.navigation.ShowAnswerItemEvent;
import com.beldarix.progress.app.events.navigation.ShowDialogItemEvent;
import com.beldarix.progress.app.events.navigation.ShowDialogsEvent;
import com.beldarix.progress.app.events.navigation.ShowEditGoalEvent;
import com.beldarix.progress.app.events.navigation.ShowFeedItemEvent;
import com.beldarix.progress.app.events.navigation.ShowGoalItemEvent;
import com.beldarix.progress.app.events.navigation.ShowInputTextEvent;
import com.beldarix.progress.app.events.navigation.ShowNewGoalWizardEvent;
import com.beldarix.progress.app.events.navigation.ShowProfileItemEvent;
import com.beldarix.progress.data.DataContext;
import com.beldarix.progress.data.LoginPreferences;
import com.beldarix.progress.data.LoginSocialPreferences;
import com.beldarix.progress.services.BindHelper;
import com.beldarix.progress.services.CommunicationService;
import com.beldarix.progress.ui.fragments.AboutFragment;
import com.beldarix.progress.ui.fragments.AddTextFragment;
import com.beldarix.progress.ui.fragments.AnswerItemFragment;
import com.beldarix.progress.ui.fragments.DialogItemFragment;
import com.beldarix.progress.ui.fragments.DialogsFragment;
import com.beldarix.progress.ui.fragments.EditGoalFragment;
import com.beldarix.progress.ui.fragments.FeedItemFragment;
import com.beldarix.progress.ui.fragments.FeedsFragment;
import com.beldarix.progress.ui.fragments.GoalItemFragment;
import com.beldarix.progress.ui.fragments.GoalsFragment;
import com.beldarix.progress.ui.fragments.MyGoalsFragment;
import com.beldarix.progress.ui.fragments.profile.ProfileFragment;
import com.beldarix.progress.ui.fragments.profile.ProfileItemFragment;
import com.beldarix.progress.ui.fragments.wizard.MainWizardFragment;
import com.beldarix.progress.utils.FragmentUtils;
import com.squareup.otto.Subscribe;

public class MainActivity extends BaseActivity {

    /**
     * onCreate records which service to keep, onStart binds it and onStop unbinds it, so the
     * binding lasts only between start and stop.
     */
    private BindHelper mBindHelper = new BindHelper();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_default_frame);
        mBindHelper.keep(CommunicationService.class);
        // FeedsFragment is the first screen only on a fresh start. On re-creation the fragment
        // manager restores whatever was showing.
        if(savedInstanceState == null) {
            commitFragment(R.id.default_frame_container, new FeedsFragment(), false);
        }
    }

    @Override
    protected void onStart() {
        // super.onStart registers this activity on the bus before the service is bound.
        super.onStart();
        mBindHelper.onBind(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is checked on every resume. Finishing after starting the splash screen means Back
        // cannot return to this screen with no data.
        if(DataContext.getInstance().isEmpty()) {
            Intent showSplash = new Intent(this, SplashActivity.class);
            startActivity(showSplash);
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mBindHelper.onUnbind(this);
    }

    @Subscribe
    public void onFragmentMenuItemSelected(FragmentMenuItemSelectedEvent event) {
        // Each pick flips the sliding menu, empties the back stack so the chosen screen has no
        // detail pages beneath it, and clears the menu's ignored views. When isChanged is false,
        // the screen already shown stays.
        toggle();
        FragmentUtils.popEntireBackStack(this.getSupportFragmentManager());
        getSlidingMenu().clearIgnoredViews();
        if(event.isChanged) {
            switch(event.item.id) {
                case R.id.menu_my_goals:
                    // Top-level screens are committed without a back stack entry, so BaseActivity
                    // makes Home toggle the menu on them. Ids matching no case change nothing
                    // further.
                    commitFragment(R.id.default_frame_container, new MyGoalsFragment(), false);
                    break;
                case R.id.menu_goals:
                    commitFragment(R.id.default_frame_container, new GoalsFragment(), false);
                    break;
                case R.id.menu_feed:
                    commitFragment(R.id.default_frame_container, new FeedsFragment(), false);
                    break;
                case R.id.menu_profile:
                    commitFragment(R.id.default_frame_container, new ProfileFragment(), false);
                    break;
                case R.id.menu_messages:
                    commitFragment(R.id.default_frame_container, new DialogsFragment(), false);
                    break;
                case R.id.menu_about:
                    commitFragment(R.id.default_frame_container, new AboutFragment(), false);
                    break;
                case R.id.menu_logout:
                    logout();
                    break;
            }
        }
    }

    private void logout() {
        // Autologin is switched off, social login data is reset and DataContext is cleared before
        // startNextScreen opens LoginActivity and finishes this activity.
        LoginPreferences loginPreferences = LoginPreferences.get(this);
        loginPreferences.autologin = false;
        loginPreferences.save();

        LoginSocialPreferences loginSocialPreferences = LoginSocialPreferences.get(this);
        loginSocialPreferences.reset();

        DataContext.getInstance().reset();

        startNextScreen(LoginActivity.class);
    }

    @Subscribe
    public void onError(ErrorEvent event) {
        showToast(event.reason);
    }

    @Subscribe
    public void onShowFeedItem(ShowFeedItemEvent event) {
        // Detail screens are pushed onto the back stack, so Back or a PopBackStackEvent returns to
        // the screen beneath.
        commitFragment(R.id.default_frame_container, FeedItemFragment.newInstance(event.feed), true);
    }

    /**
     * Otto picks handlers by the posted event's type, so FromPost and FromFeed events each reach
     * their own overload, one built from a post and one from a feed.
     */
    @Subscribe
    public void onShowAnswerItem(ShowAnswerItemEvent.FromPost event) {
        commitFragment(R.id.default_frame_container, AnswerItemFragment.newInstance(event.post), true);
    }

    @Subscribe
    public void onShowAnswerItem(ShowAnswerItemEvent.FromFeed event) {
        commitFragment(R.id.default_frame_container, AnswerItemFragment.newInstance(event.feed), true);
    }

    @Subscribe
    public void onShowGoalItem(ShowGoalItemEvent event) {
        commitFragment(R.id.default_frame_container, GoalItemFragment.newInstance(event.id, event.my), true);
    }

    @Subscribe
    public void popBackStack(PopBackStackEvent event) {
        // popToFirstFragment empties the stack back to the top-level screen; otherwise only the
        // top detail screen is removed.
        if(event.popToFirstFragment) {
            FragmentUtils.popEntireBackStack(this.getSupportFragmentManager());
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Subscribe
    public void onShowNewGoalWizard(ShowNewGoalWizardEvent event) {
        commitFragment(R.id.default_frame_container, new MainWizardFragment(), true);
    }

    @Subscribe
    public void onShowAddText(ShowInputTextEvent event) {
        commitFragment(R.id.default_frame_container, AddTextFragment.newInstance(event.objId, event.postId), true);
    }

    @Subscribe
    public void onShowEditGoal(ShowEditGoalEvent event) {
        commitFragment(R.id.default_frame_container, new EditGoalFragment(), true);
    }

    @Subscribe
    public void onShowDialogItem(ShowDialogItemEvent event) {
        commitFragment(R.id.default_frame_container, DialogItemFragment.newInstance(event.dialog), true);
    }

    @Subscribe
    public void onShowProfileItem(ShowProfileItemEvent event) {
        DataContext dataContext = DataContext.getInstance();
        // A request for the signed-in user's own id is ignored, so no profile item screen is
        // pushed for them.
        if(event.userId != dataContext.getUserInfo().id) {
            commitFragment(R.id.default_frame_container, ProfileItemFragment.newInstance(event.userId), true);
        }
    }

    @Subscribe
    public void onShowDialog(ShowDialogsEvent event) {
        // Unlike the menu_messages pick, this pushes DialogsFragment onto the back stack, so Back
        // returns to the screen that posted the event.
        commitFragment(R.id.default_frame_container, new DialogsFragment(), true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The screen width can differ after a configuration change, so the offset is recomputed to
        // keep the menu at sliding_menu_width.
        getSlidingMenu().setBehindOffset(getBehindOffsetWidth());
    }
}
