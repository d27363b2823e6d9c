/*
 * Drives the goal screen end to end under Robolectric. Each test seeds users, goals, steps and
 * posts through the server API helpers of JobSupport, signs one user in and opens the goal from
 * the feed or from My goals. It then taps, types and touches on the live screen and checks both
 * the views and what the server returns afterwards. openFromFeed and openFromMyGoals return only
 * once GoalItemFragment is shown with goals_info visible. From then on screen() and view() look
 * views up in whatever fragment currently fills default_frame_container, so a view needed after a
 * navigation is kept in a local first.
 */
package com.beldarix.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.beldarix.progress.model.Feed;
import com.beldarix.progress.model.Goal;
import com.beldarix.progress.ui.activities.MainActivity;
import com.beldarix.progress.ui.fragments.AddTextFragment;
import com.beldarix.progress.ui.fragments.AnswerItemFragment;
import com.beldarix.progress.ui.fragments.GoalItemFragment;
import com.beldarix.progress.ui.fragments.MyGoalsFragment;
import com.beldarix.progress.ui.fragments.profile.ProfileItemFragment;
import com.beldarix.progress.ui.views.SPProgressBar;
import com.beldarix.progress.ui.views.SPRatingPicker;
import com.beldarix.progress.ui.views.ScrollViewExt;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/** The goal screen, and deleting an own goal. */
public class GoalJobsTest extends JobSupport {

    /**
     * The goal has three steps, the first one done, and four posts. The first page of the blog
     * shows three of them. A comment adds a fourth, scrolling to the end loads the remaining post
     * as the fifth, and a second scroll loads nothing more.
     */
    @Test
    public void goalScreenShowsDetailsStepsAndPagedBlog() {
        User owner = newUser("Owner");
        User viewer = newUser("Viewer");
        long goalId = startedGoal(owner, "Run a marathon", "Buy shoes", "Run 10 km", "Run 42 km");
        for (int i = 1; i <= 4; i++) {
            post(owner, goalId, "Week " + i, 0);
        }
        // Two separate fans act here, one subscribing and one voting plus, which gives the
        // "Subscribe (1)" label and a rating of 1 checked below.
        api(newUser("Fan"), "goal/addSubscription", "goal_id", "" + goalId);
        api(newUser("Fan"), "rating/add", "Rating[obj_type]", "goal", "Rating[obj_id]", "" + goalId,
                "Rating[rating_type]", "+");
        signIn(viewer);
        openFromFeed(goalId);

        // startedGoal sends category 2, which the screen shows as SPORT.
        assertEquals("SPORT", text(R.id.goals_category));
        assertEquals("Run a marathon", text(R.id.goals_header));
        assertEquals(owner.name, text(R.id.goals_username));
        assertEquals("About Run a marathon", text(R.id.goals_body));
        assertEquals("Subscribe (1)", text(R.id.goals_subscribe));
        assertEquals(1, ((SPRatingPicker) view(R.id.goals_rating)).getRating());
        SPProgressBar progress = (SPProgressBar) view(R.id.goals_prosress);
        // One of three steps is done, so the bar shows 1/3 of 100, truncated to 33.
        assertEquals(33, progress.getProgress());
        // At a width of 300 the three steps split the bar into thirds, so the dividing lines start
        // at x = 100, 200 and 300.
        assertEquals(List.of(100f, 200f, 300f), marks(progress, 300));
        // The expected text comes from the server's "added" field, run through the same formatting
        // the screen applies.
        assertEquals(date(serverGoal(viewer, goalId).get("added").getAsString()), text(R.id.goals_date));

        ViewGroup steps = (ViewGroup) view(R.id.goals_steps_container);
        assertEquals(3, steps.getChildCount());
        // startedGoal completes only the first step, so only that header carries the
        // strike-through flag.
        assertTrue(struck(steps.getChildAt(0)));
        assertFalse(struck(steps.getChildAt(1)));

        ViewGroup posts = (ViewGroup) view(R.id.goals_posts);
        assertEquals(3, posts.getChildCount());
        // a comment on the goal joins the shown posts; the blog's next page still follows
        tap(R.id.goals_comment_goal);
        type(R.id.input_message, "Go!");
        tap(R.id.input_text_send);
        // The comment is sent and then shown asynchronously, so the count is polled rather than
        // read at once.
        assertTrue(host.waitFor(() -> posts.getChildCount() == 4));
        // After the comment there are four children; the scroll pages in the last post, Week 4, as
        // child index 4.
        scrollToEnd();
        assertEquals(5, posts.getChildCount());
        assertEquals("Week 4", ((TextView) posts.getChildAt(4).findViewById(R.id.answer_body)).getText().toString());
        // A second scroll to the end finds no further page, so the count stays at 5.
        scrollToEnd();
        assertEquals(5, posts.getChildCount());

        tap(R.id.goals_username);
        assertTrue(screen() instanceof ProfileItemFragment);
    }

    /**
     * A plus vote on the goal sticks at 1, and repeating it changes nothing locally or on the
     * server and raises no toast. A minus vote on a post shows -1 and hides both vote buttons. The
     * subscribe button toggles its label and count.
     */
    @Test
    public void votingAndSubscribing() {
        User owner = newUser("Owner");
        User viewer = newUser("Viewer");
        long goalId = startedGoal(owner, "Learn Go", "Read a book");
        post(owner, goalId, "Chapter one read", 0);
        signIn(viewer);
        openFromFeed(goalId);

        SPRatingPicker rating = (SPRatingPicker) view(R.id.goals_rating);
        // Side 1 touches the left half of the picker, which votes plus.
        touch(rating, 1);
        assertTrue(host.waitFor(() -> rating.getRating() == 1));
        // The same vote again: the rating stays at 1, no toast appears, and the server still
        // counts 1.
        touch(rating, 1);
        host.settle();
        assertEquals(1, rating.getRating());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(1, serverGoal(viewer, goalId).get("rating").getAsInt());

        View postView = ((ViewGroup) view(R.id.goals_posts)).getChildAt(0);
        tap(postView.findViewById(R.id.answer_minus));
        assertTrue(host.waitFor(() -> "-1".equals(((TextView) postView.findViewById(R.id.answer_rating)).getText().toString())));
        // After a vote on a post, both of its vote buttons become INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, postView.findViewById(R.id.answer_plus).getVisibility());
        assertEquals(View.INVISIBLE, postView.findViewById(R.id.answer_minus).getVisibility());

        tap(R.id.goals_subscribe);
        assertTrue(host.waitFor(() -> text(R.id.goals_subscribe).equals("Unsubscribe (1)")));
        assertEquals(1, serverGoal(viewer, goalId).get("subscription").getAsInt());
        tap(R.id.goals_subscribe);
        assertTrue(host.waitFor(() -> text(R.id.goals_subscribe).equals("Subscribe (0)")));
        assertEquals(0, serverGoal(viewer, goalId).get("count_subscriptions").getAsInt());
    }

    /**
     * A comment on the goal goes through AddTextFragment and comes back as a second entry in the
     * blog. A reply to the first post raises that post's comment count, both on screen and on the
     * server. Tapping the post opens AnswerItemFragment with the reply in it.
     */
    @Test
    public void commentReplyAndOpenPost() {
        User owner = newUser("Owner");
        User viewer = newUser("Viewer");
        long goalId = startedGoal(owner, "Paint a wall", "Buy paint");
        post(owner, goalId, "Paint bought", 0);
        signIn(viewer);
        openFromFeed(goalId);
        ViewGroup posts = (ViewGroup) view(R.id.goals_posts);

        tap(R.id.goals_comment_goal);
        assertTrue(screen() instanceof AddTextFragment);
        type(R.id.input_message, "Which colour?");
        tap(R.id.input_text_send);
        assertTrue(host.waitFor(() -> screen() instanceof GoalItemFragment));
        assertEquals(2, posts.getChildCount());
        assertEquals("Which colour?", ((TextView) posts.getChildAt(1).findViewById(R.id.answer_body)).getText().toString());

        View first = posts.getChildAt(0);
        // A tap on the comments area of a post opens the text input for a reply to that post.
        tap(first.findViewById(R.id.answer_comments_container));
        type(R.id.input_message, "Nice");
        tap(R.id.input_text_send);
        assertTrue(host.waitFor(() -> screen() instanceof GoalItemFragment));
        assertEquals("Comment (1)", ((TextView) first.findViewById(R.id.answer_count_comments)).getText().toString());
        JsonArray blog = api(viewer, "goal/getGoal", "id", "" + goalId).getAsJsonObject().getAsJsonArray("blog");
        assertEquals(2, blog.size());
        assertEquals(1, blog.get(0).getAsJsonObject().get("count_comments").getAsInt());

        tap(first);
        assertTrue(screen() instanceof AnswerItemFragment);
        assertTrue(host.waitFor(() -> host.describe().contains("Nice")));
    }

    /**
     * Two goals exist. The later one, "Drop me", is at position 0 of My goals and is the one
     * opened. Cancelling the delete question keeps it on screen and on the server. Confirming it
     * returns to My goals with one entry left, and the server then answers "Goal not found.".
     */
    @Test
    public void deleteOwnGoal() {
        User owner = newUser("Owner");
        startedGoal(owner, "Keep me", "One");
        long goalId = startedGoal(owner, "Drop me", "One");
        signIn(owner);
        ListView list = openFromMyGoals(0);
        assertEquals(2, list.getCount());
        assertEquals("Drop me", text(R.id.goals_header));

        remove(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(screen() instanceof GoalItemFragment);
        assertTrue(api(owner, "goal/getGoal", "id", "" + goalId).getAsJsonObject().has("goal"));

        remove(AlertDialog.BUTTON_POSITIVE);
        assertTrue(host.waitFor(() -> list.getCount() == 1));
        assertTrue(screen() instanceof MyGoalsFragment);
        assertEquals("Keep me", ((Goal) list.getItemAtPosition(0)).name);
        assertEquals("Goal not found.", api(owner, "goal/getGoal", "id", "" + goalId)
                .getAsJsonObject().get("msg").getAsString());
    }

    /** Opened from the feed, an own goal offers no settings, and no votes on it or its posts. */
    @Test
    public void ownGoalFromFeedOffersNoSettingsNorVotes() {
        User owner = newUser("Owner");
        long goalId = startedGoal(owner, "Swim a mile", "Pool pass");
        post(owner, goalId, "Pass bought", 0);
        post(newUser("Fan"), goalId, "Go on", 0);
        signIn(owner);
        openFromFeed(goalId);

        // Opened from the feed, the settings button is GONE even though the viewer owns the goal.
        assertEquals(View.GONE, view(R.id.goals_settings_button).getVisibility());
        SPRatingPicker rating = (SPRatingPicker) view(R.id.goals_rating);
        // A touch on the owner's own rating does nothing: the rating stays 0 and no toast appears.
        touch(rating, 1);
        host.settle();
        assertEquals(0, rating.getRating());
        assertNull(ShadowToast.getTextOfLatestToast());
        ViewGroup posts = (ViewGroup) view(R.id.goals_posts);
        // The owner's post shows answer_type and no plus button; the fan's post is the reverse.
        assertEquals(View.INVISIBLE, posts.getChildAt(0).findViewById(R.id.answer_plus).getVisibility());
        assertEquals(View.VISIBLE, posts.getChildAt(0).findViewById(R.id.answer_type).getVisibility());
        assertEquals(View.VISIBLE, posts.getChildAt(1).findViewById(R.id.answer_plus).getVisibility());
        assertEquals(View.GONE, posts.getChildAt(1).findViewById(R.id.answer_type).getVisibility());

        tap(R.id.goals_comment_goal);
        type(R.id.input_message, "Second lap");
        tap(R.id.input_text_send);
        assertTrue(host.waitFor(() -> posts.getChildCount() == 3));
        // The owner's new comment on their own goal is stored with type "post" and shows
        // answer_type like the other owner post.
        assertEquals(View.VISIBLE, posts.getChildAt(2).findViewById(R.id.answer_type).getVisibility());
        assertEquals("post", api(owner, "goal/getGoal", "id", "" + goalId).getAsJsonObject()
                .getAsJsonArray("blog").get(2).getAsJsonObject().get("type").getAsString());
    }

    /** What the server refuses shows its message and leaves the screen as it was. */
    @Test
    public void refusalsLeaveTheScreenAsItWas() {
        User owner = newUser("Owner");
        User viewer = newUser("Viewer");
        long goalId = startedGoal(owner, "Read ten books", "First book");
        signIn(viewer);
        openFromFeed(goalId);
        // meanwhile, on the viewer's other phone
        api(viewer, "rating/add", "Rating[obj_type]", "goal", "Rating[obj_id]", "" + goalId,
                "Rating[rating_type]", "+");
        api(viewer, "goal/addSubscription", "goal_id", "" + goalId);

        SPRatingPicker rating = (SPRatingPicker) view(R.id.goals_rating);
        // The server already holds the viewer's plus vote, so this minus vote is refused with a
        // toast and the picker stays at 0.
        touch(rating, -1);
        assertTrue(host.waitFor(() -> "You have already voted.".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, rating.getRating());
        tap(R.id.goals_subscribe);
        assertTrue(host.waitFor(() -> "You are already subscribed to this goal."
                .equals(ShadowToast.getTextOfLatestToast())));
        // The refused subscription leaves the label and its count unchanged.
        assertEquals("Subscribe (0)", text(R.id.goals_subscribe));

        tap(R.id.goals_comment_goal);
        // Send starts disabled. Two spaces enable it, so the blank check happens only on the
        // server.
        assertFalse(view(R.id.input_text_send).isEnabled());
        type(R.id.input_message, "  ");
        tap(R.id.input_text_send);
        assertTrue(host.waitFor(() -> "Message cannot be blank.".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(screen() instanceof AddTextFragment);
        // After the refusal the input screen stays open and send is enabled again.
        assertTrue(view(R.id.input_text_send).isEnabled());
    }

    /**
     * The goal is deleted through the API while its screen is open. The confirmed delete then
     * shows the server's message as a toast and the goal screen stays.
     */
    @Test
    public void deletingAGoalGoneElsewhereShowsWhy() {
        User owner = newUser("Owner");
        long goalId = startedGoal(owner, "Gone soon", "One");
        signIn(owner);
        openFromMyGoals(0);
        api(owner, "goal/deleteGoal", "id", "" + goalId);

        remove(AlertDialog.BUTTON_POSITIVE);
        assertTrue(host.waitFor(() -> "Goal not found.".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(screen() instanceof GoalItemFragment);
    }

    // ---- helpers

    /** A public goal of the owner's in Sport with the steps, its first step done. */
    private static long startedGoal(User owner, String name, String... steps) {
        // The form is a flat list of name, value pairs; each step gets its own index under
        // Goal[steps][new].
        List<String> form = new ArrayList<>(List.of("Goal[category]", "2"));
        for (int i = 0; i < steps.length; i++) {
            form.add("Goal[steps][new][" + i + "]");
            form.add(steps[i]);
        }
        // Any steps are created before the first one is completed, so completeFirstStep always
        // finds a first step to mark done.
        long id = goal(owner, name, form.toArray(new String[0]));
        completeFirstStep(owner, id);
        return id;
    }

    /** My goals from the menu, then a tap on a goal; the list of my goals. */
    private ListView openFromMyGoals(int position) {
        ((MainActivity) host.top()).toggle();
        host.settle();
        tap(R.id.menu_my_goals);
        ListView list = (ListView) view(android.R.id.list);
        // getChildAt counts visible rows, so it matches the list position only while the list is
        // scrolled to the top.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        assertTrue(host.waitFor(() -> screen() instanceof GoalItemFragment
                && view(R.id.goals_info).isShown()));
        return list;
    }

    /** Settings, remove, then the given button of the question. */
    private void remove(int button) {
        tap(R.id.goals_settings_button);
        // Item 1 of the settings dialog is Remove; the next dialog is the confirmation question.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        host.settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        host.settle();
    }

    /**
     * Waits for the feed to list the goal, then taps its entry and waits for the goal screen to
     * show its details.
     */
    private void openFromFeed(long goalId) {
        ListView list = host.top().findViewById(android.R.id.list);
        // feedPosition starts at 1, so a match is never at 0, and -1 means the entry is not listed
        // yet.
        assertTrue(host.waitFor(() -> feedPosition(list, goalId) > 0));
        int position = feedPosition(list, goalId);
        // A null row view is passed; the click goes by position and item id.
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        assertTrue(host.waitFor(() -> screen() instanceof GoalItemFragment
                && view(R.id.goals_info).isShown()));
    }

    /**
     * Matches only Feed items of type "goal" with the given id, and returns -1 when the list has
     * none.
     */
    private static int feedPosition(ListView list, long goalId) {
        for (int i = 1; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Feed && ((Feed) item).id == goalId && "goal".equals(((Feed) item).type)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The fragment that currently fills the main frame; it changes with every navigation.
     */
    private Fragment screen() {
        return ((MainActivity) host.top()).getSupportFragmentManager()
                .findFragmentById(R.id.default_frame_container);
    }

    private View view(int id) {
        return screen().getView().findViewById(id);
    }

    private static boolean struck(View step) {
        TextView header = step.findViewById(R.id.step_header);
        // The strike-through flag is tested as a single bit, so other paint flags don't matter.
        return (header.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0;
    }

    /** The x of each line the bar draws over its steps, at the given width. */
    private static List<Float> marks(SPProgressBar bar, int width) {
        List<Float> marks = new ArrayList<>();
        bar.layout(0, 0, width, 10);
        bar.draw(new Canvas(Bitmap.createBitmap(width, 10, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                marks.add(startX);
            }
        });
        return marks;
    }

    /** A server date as the goal screen shows it. */
    private static String date(String added) {
        try {
            SimpleDateFormat server = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            server.setTimeZone(TimeZone.getTimeZone("UTC"));
            return new SimpleDateFormat("dd MMM yyyy").format(server.parse(added)).toLowerCase();
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A scroll to the end of the goal screen, once it has laid out what it shows. */
    private void scrollToEnd() {
        // The first run lets the posts lay out so the content bottom is final; the second gives
        // the screen time to act on reaching the end.
        host.run(100);
        ScrollViewExt scroll = (ScrollViewExt) view(R.id.goals_scroll);
        scroll.scrollTo(0, scroll.getChildAt(0).getBottom());
        host.run(100);
    }

    /** A touch on the picker's left (1) or right (-1) half. */
    private void touch(View view, int side) {
        long now = SystemClock.uptimeMillis();
        // For a width of 200, side 1 touches x = 50 and side -1 touches x = 150, both at half the
        // height.
        float x = side > 0 ? view.getWidth() / 4f : view.getWidth() * 3 / 4f;
        // DOWN and UP share the same time and spot, so together they form a tap with no movement.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0));
    }
}
