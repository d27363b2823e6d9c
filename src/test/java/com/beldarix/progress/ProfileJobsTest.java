/*
 * Exercises the user's own goal list, own profile and another user's profile through Host and the
 * JobSupport helpers. Users, goals, friendships and sign-ups are made directly through the server
 * API. The helpers here read the shown view for an id and read the goal names off the profile.
 * They also search a view tree for its first progress bar, delete a goal through its settings
 * dialogs and ask the server whether two users are friends.
 */
package com.beldarix.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldarix.progress.model.Goal;
import com.beldarix.progress.ui.activities.BaseActivity;
import com.beldarix.progress.ui.activities.MainActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** My goals, the own profile, other users' profiles. */
public class ProfileJobsTest extends JobSupport {

    private String shownText(int id) {
        return ((TextView) shown(id)).getText().toString();
    }

    /** The goal names of the profile screen on top. */
    private List<String> profileGoals() {
        // Reads goal_header from each child of the container, in layout order.
        ViewGroup goals = (ViewGroup) shown(R.id.profile_goals_container);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < goals.getChildCount(); i++) {
            names.add(((TextView) goals.getChildAt(i).findViewById(R.id.goal_header)).getText().toString());
        }
        return names;
    }

    /**
     * Depth-first search: returns the view itself if it is a ProgressBar, else the first one found
     * among its children in order. Returns null when there is none; a view that is not a group
     * ends the loop at once.
     */
    private static ProgressBar progressBar(View view) {
        if (view instanceof ProgressBar) {
            return (ProgressBar) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ProgressBar found = progressBar(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void myGoalsListOpensOwnGoalAndNewGoal() {
        User me = newUser("Mine");
        goal(me, "Read ten books");
        goal(me, "Swim a mile");
        goal(newUser("Other"), "Not mine");
        signIn(me);
        menu(R.id.menu_my_goals);

        ListView list = (ListView) shown(android.R.id.list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((Goal) list.getItemAtPosition(i)).name);
        }
        // Only the user's own goals are listed, with the one created last first.
        assertEquals(List.of("Swim a mile", "Read ten books"), names);

        // Position 1 opens the second row, which is the goal created first.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        assertTrue(host.waitFor(() -> shown(R.id.goals_info).isShown()));
        assertEquals("Read ten books", shownText(R.id.goals_header));
        assertTrue(shown(R.id.goals_settings_button).isShown());

        ((BaseActivity) host.top()).toggle();
        View menuItem = host.top().findViewById(R.id.menu_my_goals);
        // The extra button on the My goals menu item opens the new-goal pager.
        tap(menuItem.findViewById(R.id.menu_item_extra));
        assertTrue(shown(R.id.new_goal_pager).isShown());
    }

    /** A new user with an age and a city, which the stand-in takes at sign-up only. */
    private static User newUserFrom(String city) {
        User user = newUser("Traveller");
        // The x prefix makes this email differ from the one newUser gave, before the account is
        // signed up.
        user.email = "x" + user.email;
        // Only this sign-up call carries age and city. The new id and password hash are taken from
        // its answer.
        JsonObject answer = api("user/signup", "User[username]", user.name, "User[email]",
                user.email, "User[password]", user.password, "User[age]", "31",
                "User[city]", city).getAsJsonObject();
        user.id = answer.get("user_id").getAsLong();
        user.hash = answer.get("password_hash").getAsString();
        return user;
    }

    @Test
    public void ownProfileShowsUserAndFollowsGoals() {
        User me = newUserFrom("Porto");
        // The tree goal gets two steps. Completing the first one shows up below as 50 on its
        // progress bar.
        long tree = goal(me, "Plant a tree", "Goal[steps][new][0]", "Dig", "Goal[steps][new][1]", "Plant");
        goal(me, "Fly a kite");
        completeFirstStep(me, tree);
        signIn(me);
        // the avatar in the menu opens the profile
        ((BaseActivity) host.top()).toggle();
        tap(host.top().findViewById(R.id.profile_avatar));

        assertEquals(me.name, shownText(R.id.profile_username));
        // Experience, level, age and city are checked exactly as the profile shows them as text.
        assertEquals("25.0", shownText(R.id.profile_exp));
        assertEquals("01", shownText(R.id.profile_lvl));
        assertEquals("31", shownText(R.id.profile_age));
        assertEquals("Porto", shownText(R.id.profile_city));
        // Profile goals are listed with the one created last first.
        assertEquals(List.of("Fly a kite", "Plant a tree"), profileGoals());
        // the screen turned: the profile is filled again
        host.recreate();
        assertEquals(me.name, shownText(R.id.profile_username));
        assertEquals(List.of("Fly a kite", "Plant a tree"), profileGoals());
        ViewGroup rows = (ViewGroup) shown(R.id.profile_goals_container);
        // Row 1 is the tree goal, where one of two steps done gives progress 50.
        assertEquals(50, progressBar(rows.getChildAt(1)).getProgress());

        tap(shown(R.id.profile_friends));
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        assertTrue(host.describe().contains("Coming in a new version"));
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // the own goal opens with its settings; deleting it takes it off the profile, the last
        // one too
        deleteGoal(rows, "Fly a kite");
        assertTrue(host.waitFor(() -> profileGoals().equals(List.of("Plant a tree"))));
        assertTrue(shown(R.id.profile_username).isShown());
        deleteGoal(rows, "Plant a tree");
        assertTrue(host.waitFor(() -> profileGoals().isEmpty()));

        tap(shown(R.id.profile_messages));
        assertTrue(shown(R.id.messages_menu_button).isShown());
        host.top().onBackPressed();
        host.settle();
        tap(shown(R.id.profile_add_button));
        assertTrue(shown(R.id.new_goal_pager).isShown());
    }

    /** The first goal row opened, then deleted from its settings. */
    private void deleteGoal(ViewGroup rows, String name) {
        // This always opens the first row. Callers pass the name that row must have, so goals are
        // deleted in list order.
        tap(rows.getChildAt(0));
        assertTrue(host.waitFor(() -> shown(R.id.goals_info).isShown()));
        assertEquals(name, shownText(R.id.goals_header));
        tap(shown(R.id.goals_settings_button));
        // Item 1 is chosen from the settings dialog. After settle, the positive button of the
        // newest dialog confirms the deletion.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        host.settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private boolean friendsOnServer(User me, User other) {
        // Reads the friendship flag of the profile answer as seen by the first user.
        return api(me, "user/getProfile", "id", String.valueOf(other.id)).getAsJsonObject()
                .get("friendship").getAsBoolean();
    }

    @Test
    public void otherUsersProfileFriendsAndMessage() {
        User me = newUser("Me");
        User other = newUser("Neighbour");
        goal(me, "My own goal");
        goal(other, "Climb a hill");
        // The friendship is made on the server before sign-in, so the profile starts with the
        // remove label.
        api(me, "user/addFriend", "id", String.valueOf(other.id));
        MainActivity main = signIn(me);
        ViewGroup frame = main.findViewById(R.id.default_frame_container);
        ListView feed = (ListView) shown(android.R.id.list);

        // a tap on one's own name opens nothing
        int screens = frame.getChildCount();
        // Feed child 2 carries the user's own name and child 1 the other user's avatar. An
        // unchanged frame child count shows that no screen was added.
        tap(feed.getChildAt(2).findViewById(R.id.feed_username));
        assertEquals(screens, frame.getChildCount());

        tap(feed.getChildAt(1).findViewById(R.id.feed_user_avatar));
        assertTrue(host.waitFor(() -> shown(R.id.profile_info).isShown()));
        assertEquals(other.name, shownText(R.id.profile_username));
        assertEquals(List.of("Climb a hill"), profileGoals());
        // Another user's profile hides the add-goal button.
        assertFalse(shown(R.id.profile_add_button).isShown());

        // the label follows the server's friendship, both ways
        assertEquals("Remove from friends", shownText(R.id.profile_friends));
        tap(shown(R.id.profile_friends));
        assertTrue(host.waitFor(() -> shownText(R.id.profile_friends).equals("Add to friends")));
        assertFalse(friendsOnServer(me, other));
        tap(shown(R.id.profile_friends));
        assertTrue(host.waitFor(() -> shownText(R.id.profile_friends).equals("Remove from friends")));
        assertTrue(friendsOnServer(me, other));

        tap(shown(R.id.profile_messages));
        // The message button opens the thread, titled with the other user's name in capitals.
        assertEquals(other.name.toUpperCase(), shownText(R.id.dialog_title));
    }
}
