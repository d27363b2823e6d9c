/*
 * End-to-end tests that drive the app's screens through the host from JobSupport and seed and read
 * a server through api. They cover guest access from the login screen, the goal catalogue tabs and
 * their paging, the about pages and the photo viewer. Expected lists are read back from the server
 * with serverGoals and compared with the names on screen, which shownGoals reads from past the
 * list's header rows. host.waitFor is used wherever data has to arrive from the server first.
 */
package com.beldarix.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldarix.progress.model.Feed;
import com.beldarix.progress.model.Goal;
import com.beldarix.progress.ui.activities.ImagesActivity;
import com.beldarix.progress.ui.activities.LoginActivity;
import com.beldarix.progress.ui.activities.MainActivity;
import com.beldarix.progress.ui.activities.NotLoggedActivity;
import com.beldarix.progress.ui.activities.SplashActivity;
import com.google.gson.JsonElement;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** Guest browsing, the goals catalogue, the about pages, the image viewer. */
public class CatalogueJobsTest extends JobSupport {

    /**
     * Starts after the header rows, so that only goal items are cast to Goal.
     */
    private List<String> shownGoals() {
        ListView list = (ListView) shown(android.R.id.list);
        List<String> names = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            names.add(((Goal) list.getItemAtPosition(i)).name);
        }
        return names;
    }

    /** The names of the server's first page of public goals in the section. */
    private static List<String> serverGoals(String section) {
        List<String> names = new ArrayList<>();
        // These are the server's section names: the ended tab is checked against section
        // completed.
        for (JsonElement goal : api("goal/getGoalsList", "params[section]", section)
                .getAsJsonObject().getAsJsonArray("goals")) {
            names.add(goal.getAsJsonObject().get("name").getAsString());
        }
        return names;
    }

    private void openLoginScreen() {
        // Advances the clock 1600 ms after launch; by then the splash screen must have given way
        // to the login screen.
        host.launch(SplashActivity.class);
        host.run(1600);
        assertTrue(host.top() instanceof LoginActivity);
    }

    @Test
    public void guestReadsAboutPages() {
        openLoginScreen();
        // a press that a scrolling parent takes over leaves no pressed tint
        ImageView about = host.top().findViewById(R.id.about);
        // A DOWN at (5, 5) puts a color filter on the icon as pressed feedback, and the CANCEL
        // must take it off again.
        about.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertNotNull(about.getColorFilter());
        about.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        assertNull(about.getColorFilter());
        tap(R.id.about);
        assertTrue(host.top() instanceof NotLoggedActivity);
        // Guests get a back button and no menu button, unlike the about pages reached from the
        // menu in the next test.
        assertFalse(host.top().findViewById(R.id.about_menu_button).isShown());
        assertEquals("Write down a goal and split it into stages.", text(R.id.about_info));

        ViewGroup points = host.top().findViewById(R.id.about_point_container);
        assertTrue(points.getChildAt(0).isSelected());
        ViewPager pager = host.top().findViewById(R.id.about_images);
        // Dragging left by 60 percent of the width, past half a page, settles on the second page.
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        host.settle();
        assertEquals("Mark stages done and keep a diary of the way.", text(R.id.about_info));
        assertTrue(points.getChildAt(1).isSelected());
        assertFalse(points.getChildAt(0).isSelected());

        // A tap on the third dot jumps the pager to page index 2.
        tap(points.getChildAt(2));
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Friends follow your goals, vote and give advice.", text(R.id.about_info));
        assertTrue(points.getChildAt(2).isSelected());
        assertFalse(points.getChildAt(1).isSelected());

        tap(R.id.about_back_button);
        assertTrue(host.top() instanceof LoginActivity);
    }

    @Test
    public void guestBrowsesGoals() {
        // Seeded before launch, so the first load already holds it; as the newest goal it heads
        // the all list.
        goal(newUser("Owner"), "Run a marathon");
        openLoginScreen();
        tap(R.id.goals);
        assertTrue(host.top() instanceof NotLoggedActivity);
        assertFalse(host.top().findViewById(R.id.goal_menu_button).isShown());
        tap(R.id.goal_all);
        assertTrue(host.waitFor(() -> shownGoals().equals(serverGoals("all"))));
        assertEquals("Run a marathon", shownGoals().get(0));
        tap(R.id.goal_back_button);
        assertTrue(host.top() instanceof LoginActivity);
    }

    @Test
    public void catalogueTabsShowTheirGoalsAndOpenOne() {
        User owner = newUser("Owner");
        long liked = goal(owner, "Learn to sail");
        long done = goal(owner, "Paint the fence", "Goal[steps][new][0]", "Buy paint");
        // Completing the goal's one step is what puts it in the completed section, as asserted
        // below.
        completeFirstStep(owner, done);
        // Three different users each rate the goal with a plus and subscribe to it; as asserted
        // below, this places it in the interesting section.
        for (int i = 0; i < 3; i++) {
            User fan = newUser("Fan");
            api(fan, "rating/add", "Rating[obj_type]", "goal", "Rating[obj_id]",
                    String.valueOf(liked), "Rating[rating_type]", "+");
            api(fan, "goal/addSubscription", "goal_id", String.valueOf(liked));
        }
        signIn(newUser("Reader"));
        menu(R.id.menu_goals);

        // The interesting tab is the one selected when the catalogue opens.
        assertTrue(shown(R.id.goal_interesting).isSelected());
        assertTrue(host.waitFor(() -> shownGoals().equals(serverGoals("interesting"))));
        assertTrue(shownGoals().contains("Learn to sail"));
        assertFalse(shownGoals().contains("Paint the fence"));

        tap(shown(R.id.goal_ended));
        assertTrue(shown(R.id.goal_ended).isSelected());
        assertFalse(shown(R.id.goal_interesting).isSelected());
        assertTrue(host.waitFor(() -> shownGoals().equals(serverGoals("completed"))));
        assertEquals("Paint the fence", shownGoals().get(0));
        assertFalse(shownGoals().contains("Learn to sail"));

        tap(shown(R.id.goal_all));
        assertTrue(host.waitFor(() -> shownGoals().equals(serverGoals("all"))));
        // Newest first: the completed goal was created after the liked one.
        assertEquals(List.of("Paint the fence", "Learn to sail"), shownGoals().subList(0, 2));

        ListView list = (ListView) shown(android.R.id.list);
        // Position 2 is the second goal after the header row at 0, so this opens Learn to sail.
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        assertTrue(host.waitFor(() -> shown(R.id.goals_info).isShown()));
        assertEquals("Learn to sail", ((TextView) shown(R.id.goals_header)).getText().toString());

        // the about pages from the menu: the menu button instead of back
        menu(R.id.menu_about);
        assertTrue(shown(R.id.about_menu_button).isShown());
        assertFalse(shown(R.id.about_back_button).isShown());
        assertEquals("Write down a goal and split it into stages.",
                ((TextView) shown(R.id.about_info)).getText().toString());
    }

    /** The end of a full page loads the next, also after a tab switch: one while a page of the
     *  tab left was still coming, and one back to a tab holding two pages. */
    @Test
    public void endOfFullPageLoadsNextAndSelectedTabDoesNothing() {
        User owner = newUser("Pager");
        // 41 goals make two full pages of 20 and one goal left over; newest first, page one holds
        // Page goal 41 down to 22.
        for (int i = 1; i <= 41; i++) {
            goal(owner, "Page goal " + i);
        }
        signIn(newUser("Reader"));
        menu(R.id.menu_goals);
        tap(shown(R.id.goal_all));
        assertTrue(host.waitFor(() -> shownGoals().size() == 20));
        assertEquals("Page goal 41", shownGoals().get(0));

        ListView list = (ListView) shown(android.R.id.list);
        // Scrolls away from the top, because tapping the tab that is already selected must leave
        // the scroll position as it is.
        list.setSelection(3);
        host.settle();
        int position = list.getFirstVisiblePosition();
        assertTrue(position > 0);
        tap(shown(R.id.goal_all));
        assertEquals(position, list.getFirstVisiblePosition());

        // a page asked for on the interesting tab, which is left before the page comes
        tap(shown(R.id.goal_interesting));
        assertTrue(host.waitFor(() -> shownGoals().size() == 20));
        // Scrolling to the last row of a full page asks for the next page; layoutNow lays the list
        // out at once, so the end is reached before the tab changes.
        list.setSelection(list.getCount() - 1);
        FeedJobsTest.layoutNow(list);
        shown(R.id.goal_all).performClick();
        host.settle();
        list.setSelection(list.getCount() - 1);
        assertTrue(host.waitFor(() -> shownGoals().size() == 40));
        host.settle();
        // Page two starts at index 20 with Page goal 21, since page one held 41 down to 22.
        assertEquals("Page goal 21", shownGoals().get(20));
        // Every goal id appears once, so the page asked for on the interesting tab was not added
        // to this list.
        HashSet<Long> ids = new HashSet<>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            assertTrue(ids.add(((Goal) list.getItemAtPosition(i)).id));
        }

        // back on a tab that holds two pages
        tap(shown(R.id.goal_interesting));
        tap(shown(R.id.goal_all));
        list.setSelection(list.getCount() - 1);
        // More than 40 means the third page, holding Page goal 1, was loaded.
        assertTrue(host.waitFor(() -> shownGoals().size() > 40));
    }

    /** A picture uploaded by the user; its id. */
    private static String upload(User user) throws IOException {
        return upload(user, "a.png", picture());
    }

    /** The viewer's page on screen. */
    private static View shownPage(ViewPager pager) {
        // The page on screen is the child whose left edge matches the pager's scroll offset.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    /** Whether the viewer's page on screen shows its picture from the server, spinner hidden. */
    private static boolean pictureShown(ViewPager pager) {
        View page = shownPage(pager);
        return page != null && loaded(page.findViewById(R.id.image_item))
                && page.findViewById(R.id.image_item_progress).getVisibility() == View.GONE;
    }

    private static boolean loaded(View image) {
        // Only a BitmapDrawable counts as a loaded picture.
        return ((ImageView) image).getDrawable() instanceof BitmapDrawable;
    }

    /** The photo tiles ImagesMaker put into the container. */
    private static ViewGroup photos(View container) {
        return container.findViewById(R.id.image_many_container);
    }

    @Test
    public void imageViewerPagesThroughPhotos() throws IOException {
        User owner = newUser("Painter");
        // Image ids are joined with | into one field: three on the goal and two on its post.
        long id = goal(owner, "Three photos", "Goal[images]",
                upload(owner) + "|" + upload(owner) + "|" + upload(owner));
        api(owner, "blog/addPost", "Blog[msg]", "Day one", "Blog[obj_id]", String.valueOf(id),
                "Blog[images]", upload(owner) + "|" + upload(owner));
        MainActivity main = signIn(newUser("Viewer"));

        // the goal is in the feed with its photos; a tap on the second opens the viewer there
        ListView feed = (ListView) shown(android.R.id.list);
        int position = 0;
        // Walks the feed to the Feed row for this goal; the header row and other items fail the
        // instanceof, type or id checks.
        while (!(feed.getItemAtPosition(position) instanceof Feed)
                || !((Feed) feed.getItemAtPosition(position)).type.equals("goal")
                || ((Feed) feed.getItemAtPosition(position)).obj_id != id) {
            position++;
        }
        feed.setSelection(position);
        host.settle();
        // The child index is the adapter position minus the first visible position.
        View row = feed.getChildAt(position - feed.getFirstVisiblePosition());
        assertEquals(3, photos(row).getChildCount());
        // The second of the three tiles opens the viewer at 2 of 3.
        tap(photos(row).getChildAt(1));
        assertTrue(host.top() instanceof ImagesActivity);
        assertEquals("2 of 3", text(R.id.image_item_title));

        ViewPager pager = host.top().findViewById(R.id.image_item_pager);
        assertTrue(host.waitFor(() -> pictureShown(pager)));
        pager.setCurrentItem(2);
        host.settle();
        assertEquals("3 of 3", text(R.id.image_item_title));
        assertTrue(host.waitFor(() -> pictureShown(pager)));

        View header = host.top().findViewById(R.id.image_item_header);
        View photo = shownPage(pager).findViewById(R.id.image_item);
        // Each tap on the photo toggles the header: first hidden, then shown again.
        tap(photo);
        assertFalse(header.isShown());
        tap(photo);
        assertTrue(header.isShown());
        tap(R.id.image_item_back_button);
        assertTrue(host.top() == main);

        // on the goal screen: its photo opens the viewer at the first, a post's photo at that one
        feed.performItemClick(row, position, 0);
        assertTrue(host.waitFor(() -> shown(R.id.goals_info).isShown()));
        assertTrue(host.waitFor(() -> loaded(shown(R.id.goals_image))));
        tap(shown(R.id.goals_image));
        // The goal's own picture opens the viewer at its first photo.
        assertEquals("1 of 3", text(R.id.image_item_title));
        host.top().onBackPressed();
        host.settle();
        assertTrue(host.top() == main);

        // The first post on the goal screen is the one with two photos, and its second tile opens
        // at 2 of 2.
        ViewGroup post = (ViewGroup) ((ViewGroup) shown(R.id.goals_posts)).getChildAt(0);
        tap(photos(post).getChildAt(1));
        assertEquals("2 of 2", text(R.id.image_item_title));
    }
}
