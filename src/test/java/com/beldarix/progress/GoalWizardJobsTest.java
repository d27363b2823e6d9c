/*
 * Drives the new-goal wizard and the edit form end to end. Tests seed goals and uploads through
 * the server API helpers, work the UI by taps, text and dialog picks, then read the goal back from
 * the server to check what was sent. The wizard's three pages are child fragments of the fragment
 * in default_frame_container: current() finds that host and step() finds a page among its children
 * by class. Because of this, each page's view is looked up again after navigating or recreating.
 * record() is attached before an action so it catches every progress message that action writes.
 */
package com.beldarix.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.beldarix.progress.ui.activities.MainActivity;
import com.beldarix.progress.ui.fragments.EditGoalFragment;
import com.beldarix.progress.ui.fragments.GoalItemFragment;
import com.beldarix.progress.ui.fragments.wizard.MainWizardFragment;
import com.beldarix.progress.ui.fragments.wizard.StepOneFragment;
import com.beldarix.progress.ui.fragments.wizard.StepThreeFragment;
import com.beldarix.progress.ui.fragments.wizard.StepTwoFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The new goal wizard, and editing an own goal. */
public class GoalWizardJobsTest extends JobSupport {

    @Test
    public void createGoalFromMenu() {
        User user = newUser("Creator");
        MainActivity main = signIn(user);
        main.toggle();
        host.settle();
        // The extra icon on the My goals menu item starts the wizard.
        tap(main.findViewById(R.id.menu_my_goals).findViewById(R.id.menu_item_extra));

        View one = step(StepOneFragment.class).getView();
        set(one, R.id.new_goal_name, "Run a marathon");
        set(one, R.id.new_goal_description, "42 km in spring");
        tap(one.findViewById(R.id.new_goal_add_photo));
        // One photo from the camera (0) and one from the gallery (1) gives two photos in the
        // container.
        pick(0);
        tap(one.findViewById(R.id.new_goal_add_photo));
        pick(1);
        assertEquals(2, ((ViewGroup) one.findViewById(R.id.new_goal_photos_container)).getChildCount());
        tap(one.findViewById(R.id.new_goal_next));
        // a swipe back to step one, then Next again: the steps bar still marks step two
        ((ViewPager) host.top().findViewById(R.id.new_goal_pager)).setCurrentItem(0);
        tap(one.findViewById(R.id.new_goal_next));
        // Lets the pager finish moving before the steps bar's marker is checked.
        host.run(1000);
        assertTrue(host.top().findViewById(R.id.step_two).findViewById(R.id.selected).isShown());

        View two = step(StepTwoFragment.class).getView();
        ViewGroup stages = (ViewGroup) two.findViewById(R.id.btn_container);
        // Five stages are entered, including one with no name. The fifth, "Swim", is deleted
        // below, leaving Run 10 km, Buy shoes, the nameless one, and Run 21 km.
        String[][] entered = {{"Run 10 km", "flat"}, {"Buy shoes", "good ones"}, {"", "no name"},
                {"Run 21 km", ""}, {"Swim", ""}};
        for (String[] stage : entered) {
            tap(two.findViewById(R.id.new_goal_add_stage));
            View row = stages.getChildAt(stages.getChildCount() - 1);
            set(row, R.id.stage_item_name, stage[0]);
            set(row, R.id.stage_item_description, stage[1]);
        }
        tap(stages.getChildAt(4).findViewById(R.id.stage_item_delete));
        // "Buy shoes" is dragged by its handle and dropped on the first stage
        View dragged = stages.getChildAt(1);
        assertTrue(dragged.findViewById(R.id.stage_item_drag).performLongClick());
        // Dropping "Buy shoes" on the first row moves it to the top: Buy shoes, Run 10 km,
        // nameless, Run 21 km. The fourth row is therefore numbered "4 STAGE".
        stages.getChildAt(0).findViewById(R.id.stage_item_name).dispatchDragEvent(DragEvent.obtain(
                DragEvent.ACTION_DROP, 0, 0, 0, 0, 0, dragged, null, null, null, null, true));
        assertEquals("Buy shoes", get(stages.getChildAt(0), R.id.stage_item_name));
        assertEquals("4 STAGE", get(stages.getChildAt(3), R.id.stage_item_number));
        tap(two.findViewById(R.id.new_goal_next));

        View three = step(StepThreeFragment.class).getView();
        Spinner category = (Spinner) three.findViewById(R.id.new_goal_category);
        // The categories load asynchronously; nine entries means they have arrived.
        assertTrue(host.waitFor(() -> category.getCount() == 9));
        // Position 1 is sent as category 2, shown afterwards as SPORT.
        category.setSelection(1);
        set(three, R.id.new_goal_labels, " run, ,health ");
        ((Spinner) three.findViewById(R.id.new_goal_privacy)).setSelection(1);
        // back to step one and forward again: each step keeps what the user gave
        tap(three.findViewById(R.id.new_goal_prev));
        tap(step(StepTwoFragment.class).getView().findViewById(R.id.new_goal_prev));
        one = step(StepOneFragment.class).getView();
        assertEquals(2, ((ViewGroup) one.findViewById(R.id.new_goal_photos_container)).getChildCount());
        tap(one.findViewById(R.id.new_goal_next));
        tap(step(StepTwoFragment.class).getView().findViewById(R.id.new_goal_next));
        three = step(StepThreeFragment.class).getView();
        assertEquals(1, ((Spinner) three.findViewById(R.id.new_goal_category)).getSelectedItemPosition());
        // Attached just before Create, so the list holds only the messages produced by creation.
        List<String> progress = record((TextView) three.findViewById(R.id.new_goal_progress_message));
        three.findViewById(R.id.new_goal_create).performClick();
        assertTrue(host.waitFor(() -> current() instanceof GoalItemFragment
                && text(R.id.goals_header).equals("Run a marathon")));
        // One message per photo upload, in order, then one for creating the goal.
        assertEquals(List.of("Uploading photo 1 of 2", "Uploading photo 2 of 2",
                "Creating the goal…"), progress);
        host.settle();
        assertTrue(host.top().findViewById(R.id.goals_settings_button).isShown());
        assertEquals("SPORT", text(R.id.goals_category));

        JsonObject goal = onlyGoal(user);
        assertEquals("Run a marathon", goal.get("name").getAsString());
        // the wizard ends the description with a line break
        assertEquals("42 km in spring\n", goal.get("descr").getAsString());
        assertEquals(2, goal.get("category").getAsInt());
        assertEquals("friends", goal.get("privacy").getAsString());
        // " run, ,health " is sent as two tags: each label is trimmed and the empty one is
        // dropped.
        assertEquals("[run, health]", names(goal.getAsJsonArray("tags"), "name"));
        // The nameless stage is not sent, so three steps remain in dragged order; their
        // descriptions line up as good ones, flat and an empty one.
        assertEquals("[Buy shoes, Run 10 km, Run 21 km]", names(goal.getAsJsonArray("steps"), "name"));
        assertEquals("[good ones, flat, ]", names(goal.getAsJsonArray("steps"), "descr"));
        assertEquals("[40, 40]", names(goal.getAsJsonArray("images"), "width"));
    }

    /**
     * Two uploaded pictures and three stages are seeded, plus one post. The form edits text, swaps
     * a photo, adds "Cool down", drops "Stretch" and marks the first stage done. It also changes
     * category and privacy, and the server then holds exactly those changes.
     */
    @Test
    public void editOwnGoal() throws IOException {
        User user = newUser("Editor");
        String first = upload(user, "p.png", picture()), second = upload(user, "p.png", picture());
        long goalId = seedGoal(user, first, second);
        long dayOne = post(user, goalId, "Day one", 0);
        openEditForm(user);
        // The reply arrives after the form is open, and the reloaded goal screen still counts it.
        post(newUser("Fan"), goalId, "Looks fun", dayOne);
        assertEquals("Swim", text(R.id.edit_goal_name));
        assertEquals("In the sea", text(R.id.edit_goal_description));
        assertEquals("sea, summer", text(R.id.edit_goal_labels));
        // Seeded category 1 is shown as Health; privacy was never sent, and it shows as Everyone.
        assertEquals("Health", selected(R.id.edit_goal_category));
        assertEquals("Everyone", selected(R.id.edit_goal_privacy));
        ViewGroup photos = (ViewGroup) host.top().findViewById(R.id.edit_goal_photos_container);
        assertEquals(2, photos.getChildCount());
        ViewGroup stages = (ViewGroup) host.top().findViewById(R.id.edit_goal_stage_container);
        assertEquals("Stretch", get(stages.getChildAt(2), R.id.stage_item_name));

        type(R.id.edit_goal_name, "Swim across");
        type(R.id.edit_goal_description, "The bay");
        tap(photos.getChildAt(0).findViewById(R.id.photo_item_delete));
        tap(R.id.edit_goal_add_photo);
        pick(1);
        tap(R.id.edit_goal_add_stage);
        set(stages.getChildAt(3), R.id.stage_item_name, "Cool down");
        tap(stages.getChildAt(2).findViewById(R.id.stage_item_delete));
        // A tap on the first stage's title marks it done, which the goal screen shows as struck
        // through and the server as completed.
        tap(stages.getChildAt(0).findViewById(R.id.stage_item_title_container));
        ((Spinner) host.top().findViewById(R.id.edit_goal_category)).setSelection(1);
        ((Spinner) host.top().findViewById(R.id.edit_goal_privacy)).setSelection(2);
        type(R.id.edit_goal_labels, "bay, open water");
        tap(R.id.edit_goal_save);
        assertTrue(host.waitFor(() -> current() instanceof GoalItemFragment
                && text(R.id.goals_header).equals("Swim across")));
        host.settle();

        assertEquals("The bay", text(R.id.goals_body));
        assertEquals("SPORT", text(R.id.goals_category));
        ViewGroup steps = (ViewGroup) host.top().findViewById(R.id.goals_steps_container);
        TextView warmUp = (TextView) steps.getChildAt(0).findViewById(R.id.step_header);
        assertTrue((warmUp.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("Cool down", get(steps.getChildAt(2), R.id.step_header));
        // the reload shows the blog afresh: the post once, with the answer given meanwhile
        ViewGroup posts = (ViewGroup) host.top().findViewById(R.id.goals_posts);
        assertEquals(1, posts.getChildCount());
        assertEquals("Comment (1)", get(posts.getChildAt(0), R.id.answer_count_comments));

        JsonObject goal = serverGoal(user, goalId);
        assertEquals("The bay", goal.get("descr").getAsString());
        assertEquals(2, goal.get("category").getAsInt());
        assertEquals("i", goal.get("privacy").getAsString());
        assertEquals("[bay, open water]", names(goal.getAsJsonArray("tags"), "name"));
        assertEquals("[Warm up, Swim 1 km, Cool down]", names(goal.getAsJsonArray("steps"), "name"));
        assertEquals("[completed, active, active]", names(goal.getAsJsonArray("steps"), "status"));
        // the first photo is gone, the second stays, the new one is added
        String images = names(goal.getAsJsonArray("images"), "id");
        // The regex requires the kept second upload first, then one new numeric id, and the first
        // upload must be absent.
        assertTrue(images, images.matches("\\[" + second + ", \\d+]") && !images.contains(first));
    }

    /** Wizard from the profile: Next needs both texts; cancelled or removed photos aren't sent;
     *  a name the server refuses keeps the wizard, with the server's message. */
    @Test
    public void wizardRules() {
        User user = newUser("Planner");
        MainActivity main = signIn(user);
        main.toggle();
        host.settle();
        tap(R.id.menu_profile);
        tap(R.id.profile_add_button);
        // the screen turned: step one is restored and still takes photos
        host.recreate();

        View one = step(StepOneFragment.class).getView();
        View next = one.findViewById(R.id.new_goal_next);
        // Next stays disabled while the description is empty, even with a name made only of
        // spaces.
        assertFalse(next.isEnabled());
        set(one, R.id.new_goal_name, "   ");
        assertFalse(next.isEnabled());
        set(one, R.id.new_goal_description, "Every day");
        // With both fields non-empty Next is enabled, although the name is only spaces; the server
        // refuses that name later.
        assertTrue(next.isEnabled());

        ViewGroup photos = (ViewGroup) one.findViewById(R.id.new_goal_photos_container);
        tap(one.findViewById(R.id.new_goal_add_photo));
        // A cancelled pick adds no photo.
        pickCancelled();
        assertEquals(0, photos.getChildCount());
        tap(one.findViewById(R.id.new_goal_add_photo));
        pick(1);
        tap(photos.getChildAt(0).findViewById(R.id.photo_item_delete));
        assertEquals(0, photos.getChildCount());
        tap(next);
        tap(step(StepTwoFragment.class).getView().findViewById(R.id.new_goal_next));

        View three = step(StepThreeFragment.class).getView();
        View progress = three.findViewById(R.id.new_goal_progress);
        List<String> messages = record((TextView) three.findViewById(R.id.new_goal_progress_message));
        tap(three.findViewById(R.id.new_goal_create));
        // After the refusal the progress view is GONE. With no photos, the only message shown was
        // the creation one.
        assertTrue(host.waitFor(() -> progress.getVisibility() == View.GONE));
        assertEquals(List.of("Creating the goal…"), messages);
        assertEquals("Name cannot be blank.", ShadowToast.getTextOfLatestToast());
        assertTrue(current() instanceof MainWizardFragment);
        // The refused create leaves the wizard open and creates no goal on the server.
        assertEquals(0, profileGoals(user).size());

        tap(three.findViewById(R.id.new_goal_prev));
        tap(step(StepTwoFragment.class).getView().findViewById(R.id.new_goal_prev));
        one = step(StepOneFragment.class).getView();
        set(one, R.id.new_goal_name, "Read");
        tap(one.findViewById(R.id.new_goal_next));
        tap(step(StepTwoFragment.class).getView().findViewById(R.id.new_goal_next));
        tap(step(StepThreeFragment.class).getView().findViewById(R.id.new_goal_create));
        assertTrue(host.waitFor(() -> current() instanceof GoalItemFragment));
        JsonObject goal = onlyGoal(user);
        assertEquals("Read", goal.get("name").getAsString());
        // The privacy never changed, so the default is sent as "all"; no stages and no photos are
        // sent.
        assertEquals("all", goal.get("privacy").getAsString());
        assertEquals(0, goal.getAsJsonArray("steps").size());
        assertEquals(0, goal.getAsJsonArray("images").size());
    }

    /** Edit: save is off while name or description is empty; a photo removed in a form left
     *  unsaved stays; a photo removed with none added goes alone; a done stage can be undone; a
     *  refused edit keeps the form, with the server's message. */
    @Test
    public void editRules() throws IOException {
        User user = newUser("Fixer");
        String first = upload(user, "p.png", picture()), second = upload(user, "p.png", picture());
        long goalId = seedGoal(user, first, second);
        // The id of the seeded first step, needed to address it in the raw edit request.
        String step = serverGoal(user, goalId).getAsJsonArray("steps").get(0).getAsJsonObject()
                .get("id").getAsString();
        // Only this step is sent, in the order list and marked completed, so the goal has one
        // completed step "Warm up" before the form opens.
        api(user, "goal/editGoal", "id", "" + goalId, "Goal[name]", "Swim", "Goal[descr]", "Sea",
                "Goal[category]", "1", "edit_steps", "1", "Goal[steps_order]", "old-" + step,
                "Goal[steps][old][" + step + "]", "Warm up", "Goal[steps_status][" + step + "]",
                "completed");
        openEditForm(user);
        View save = host.top().findViewById(R.id.edit_goal_save);
        type(R.id.edit_goal_name, "");
        assertFalse(save.isEnabled());
        type(R.id.edit_goal_name, "Swim");
        type(R.id.edit_goal_description, "");
        assertFalse(save.isEnabled());
        type(R.id.edit_goal_description, "Sea");
        assertTrue(save.isEnabled());

        ViewGroup photos = (ViewGroup) host.top().findViewById(R.id.edit_goal_photos_container);
        // The photo removal is discarded by going back without saving; reopening the form shows
        // both photos again.
        tap(photos.getChildAt(1).findViewById(R.id.photo_item_delete));
        tap(R.id.edit_goal_back_button);
        assertTrue(current() instanceof GoalItemFragment);
        tap(R.id.goals_settings_button);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        host.settle();
        photos = (ViewGroup) host.top().findViewById(R.id.edit_goal_photos_container);
        assertEquals(2, photos.getChildCount());
        tap(photos.getChildAt(0).findViewById(R.id.photo_item_delete));
        ViewGroup stages = (ViewGroup) host.top().findViewById(R.id.edit_goal_stage_container);
        View done = stages.getChildAt(0).findViewById(R.id.stage_item_check);
        assertTrue(((CheckBox) done).isChecked());
        // The step is checked because it is completed, and tapping its title unchecks it, so it is
        // saved as active.
        tap(stages.getChildAt(0).findViewById(R.id.stage_item_title_container));

        // Two spaces keep save enabled; the server refuses the name, the progress view hides, and
        // the form stays open.
        type(R.id.edit_goal_name, "  ");
        View progress = host.top().findViewById(R.id.edit_goal_progress);
        tap(R.id.edit_goal_save);
        assertTrue(host.waitFor(() -> progress.getVisibility() == View.GONE));
        assertEquals("Name cannot be blank.", ShadowToast.getTextOfLatestToast());
        assertTrue(current() instanceof EditGoalFragment);

        type(R.id.edit_goal_name, "Swim far");
        tap(R.id.edit_goal_save);
        assertTrue(host.waitFor(() -> current() instanceof GoalItemFragment
                && text(R.id.goals_header).equals("Swim far")));
        JsonObject goal = serverGoal(user, goalId);
        // Only the first photo's removal was saved, and no photo was added, so just the second
        // upload remains.
        assertEquals("[" + second + "]", names(goal.getAsJsonArray("images"), "id"));
        assertEquals("[active]", names(goal.getAsJsonArray("steps"), "status"));
    }

    // ---- the user's steps

    private Fragment current() {
        return ((FragmentActivity) host.top()).getSupportFragmentManager()
                .findFragmentById(R.id.default_frame_container);
    }

    private <T extends Fragment> T step(Class<T> cls) {
        // Searches the host fragment's children by class; an AssertionError naming the class is
        // thrown if no page of that class exists yet.
        for (Fragment fragment : current().getChildFragmentManager().getFragments()) {
            if (cls.isInstance(fragment)) {
                return cls.cast(fragment);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    private static void set(View parent, int id, String text) {
        ((TextView) parent.findViewById(id)).setText(text);
    }

    private static String get(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The text of the spinner's selected item, via toString.
     */
    private String selected(int spinnerId) {
        return ((Spinner) host.top().findViewById(spinnerId)).getSelectedItem().toString();
    }

    /** Every text the view is given from now on. */
    private static List<String> record(TextView view) {
        // The list is live: it keeps growing after return, with the full text after each change.
        List<String> texts = new ArrayList<>();
        view.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                texts.add(s.toString());
            }
        });
        return texts;
    }

    /** Picks Camera (0) or Gallery (1) in the photo dialog; the phone's app gives a picture. */
    private void pick(int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        host.settle();
    }

    /** Picks Gallery in the photo dialog, then backs out of it. */
    private void pickCancelled() {
        // Arms the host to cancel the next picker before the Gallery choice is made.
        host.cancelNextPicker();
        pick(1);
    }

    /** Signs in, opens the only goal from My goals, then settings → edit. */
    private void openEditForm(User user) {
        MainActivity main = signIn(user);
        main.toggle();
        host.settle();
        tap(R.id.menu_my_goals);
        ListView list = (ListView) current().getView().findViewById(android.R.id.list);
        // Opens row 0 of My goals and waits for a header of "Swim", so it suits only goals made by
        // seedGoal.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(host.waitFor(() -> current() instanceof GoalItemFragment
                && text(R.id.goals_header).equals("Swim")));
        tap(R.id.goals_settings_button);
        // Item 0 of the settings dialog opens the edit form.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        host.settle();
        assertTrue(current() instanceof EditGoalFragment);
    }

    // ---- the server's side

    private static long seedGoal(User user, String... images) {
        // The images go as one "|"-joined string of upload ids. Category 1 is shown as Health, and
        // the three steps are sent in order.
        return goal(user, "Swim", "Goal[descr]", "In the sea", "Goal[category]", "1",
                "Goal[tags][0]", "sea", "Goal[tags][1]", "summer",
                "Goal[images]", String.join("|", images),
                "Goal[steps][new][0]", "Warm up", "Goal[steps][new][1]", "Swim 1 km",
                "Goal[steps][new][2]", "Stretch");
    }

    private static JsonArray profileGoals(User user) {
        return api(user, "user/getProfile", "id", "" + user.id).getAsJsonObject()
                .getAsJsonArray("goals");
    }

    /**
     * Fails unless the profile lists exactly one goal, then reads that goal's full data from the
     * server.
     */
    private static JsonObject onlyGoal(User user) {
        JsonArray goals = profileGoals(user);
        assertEquals(1, goals.size());
        return serverGoal(user, goals.get(0).getAsJsonObject().get("id").getAsLong());
    }

    /**
     * Joins one field of every object with List.toString, so the values a, b give "[a, b]" and an
     * empty array gives "[]".
     */
    private static String names(JsonArray items, String field) {
        List<String> values = new ArrayList<>();
        for (JsonElement item : items) {
            values.add(item.getAsJsonObject().get(field).getAsString());
        }
        return values.toString();
    }
}
