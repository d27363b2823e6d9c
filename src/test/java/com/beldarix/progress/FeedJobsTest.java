/*
 * End-to-end tests of the feed. They cover the news tab with others' goals and posts, pull to
 * refresh and paging, the answers tab with its unread counts, and the answer screen with votes and
 * comments. They also cover empty lists, refused requests and site news. Data is seeded on the
 * server with goal, post and api, and rows are found with find, which scrolls through the list as
 * a user would. The static helpers at the end are shared with MessagesJobsTest and treat the top
 * screen as the last child of the main container.
 */
package com.beldarix.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.beldarix.progress.model.Feed;
import com.beldarix.progress.ui.activities.MainActivity;
import com.beldarix.progress.ui.views.RefreshableListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The feed's news and answers tabs and the answer screen. */
public class FeedJobsTest extends JobSupport {

    /** Others' goals and posts, newest first; a tap opens the goal or the answer. */
    @Test
    public void newsShowsOthersActivityAndTapsOpenIt() {
        User olga = newUser("Olga");
        User me = newUser("Max");
        long goal = goal(olga, "Run a marathon");
        // The last argument 0 makes a top-level post; later tests pass a post id to reply to that
        // post.
        post(olga, goal, "First 10 km done", 0);
        MainActivity main = signIn(me);
        assertTrue(host.waitFor(() -> find(list(main), "First 10 km done") != null));
        View postRow = row(list(main), "First 10 km done");
        assertEquals("New post in a goal", textIn(postRow, R.id.feed_type));
        assertEquals("Run a marathon", textIn(postRow, R.id.feed_header));
        // The goal also shows as its own New goal row, headed by the goal's name.
        assertEquals("Run a marathon", textIn(row(list(main), "New goal"), R.id.feed_header));

        open(list(main), "New goal");
        assertTrue(host.waitFor(() -> screen(main).findViewById(R.id.goals_header) != null
                && "Run a marathon".equals(textIn(screen(main), R.id.goals_header))));
        main.onBackPressed();
        host.settle();
        open(list(main), "First 10 km done");
        assertEquals("First 10 km done", textIn(screen(main), R.id.answer_body));
    }

    /** Pulling down brings new activity; the end of a full page of 20 loads the next, a
     *  tab switch between pages too. */
    @Test
    public void pullRefreshesAndTheEndOfAPageLoadsTheNext() {
        User olga = newUser("Olga");
        User me = newUser("Max");
        // These 44 goals plus the fresh one added later make 45, paged by 20 and newest first.
        for (int i = 1; i <= 44; i++) {
            goal(olga, "Page goal " + i);
        }
        MainActivity main = signIn(me);
        ListView list = list(main);
        // The adapter count includes the refresh header, hence the minus one.
        assertTrue(host.waitFor(() -> list.getAdapter().getCount() - 1 == 20));

        // the refresh header is out of sight until a pull shows it with its spinner
        View header = list.findViewById(R.id.refreshable_list_header);
        // Hidden by its negative top padding, the header is 0 pixels high.
        assertEquals(0, header.getHeight());
        goal(olga, "Fresh goal");
        // The pull takes the finger 400 pixels, which is a halved pull of 200 and past the
        // threshold.
        pull(list);
        // Lays the list out now, so the header's new padding shows in its height before the
        // refresh finishes.
        layoutNow(list);
        assertTrue(header.getHeight() > 0);
        assertTrue(header.findViewById(R.id.refreshable_list_progress).isShown());
        // Child 1 is the first row under the header.
        assertTrue(host.waitFor(() -> texts(list.getChildAt(1)).contains("Fresh goal")));
        host.settle();
        // The refresh replaces the first page and does not add to it, so there are still 20 items.
        assertEquals(20, list.getAdapter().getCount() - 1);
        assertEquals(0, header.getHeight());

        // the end of the list asks for the next page; the list is back at its top when it comes
        list.setSelection(list.getCount() - 1);
        layoutNow(list);
        list.setSelection(0);
        layoutNow(list);
        assertTrue(host.waitFor(() -> list.getAdapter().getCount() - 1 == 40));
        host.settle();
        assertEquals(40, list.getAdapter().getCount() - 1);
        // Position 40 is the 40th item past the header. Page one is Fresh goal and 44 down to 26,
        // and page two is 25 down to 6, so it is Page goal 6.
        assertEquals("Page goal 6", ((Feed) list.getItemAtPosition(40)).header);

        tap(R.id.feed_answers);
        // After switching tabs away and back, reaching the end must still load a third page.
        tap(R.id.feed_news);
        ListView news = list(main);
        news.setSelection(news.getCount() - 1);
        host.settle();
        assertTrue(host.waitFor(() -> news.getAdapter().getCount() - 1 > 40));
        // The newline that texts adds after each text makes this match Page goal 1 only, not Page
        // goal 10 to 19.
        assertTrue(find(news, "Page goal 1\n") != null);
    }

    /** The answers to the user, new ones counted on the tab and in the menu. */
    @Test
    public void answersAreCountedAndOpeningOneClearsIt() {
        User olga = newUser("Olga");
        User me = newUser("Max");
        long goal = goal(me, "Learn Spanish");
        // Two answers to the user follow: a post on the user's goal and a reply to the user's own
        // post.
        long myPost = post(me, goal, "Lesson one done", 0);
        post(olga, goal, "Great start!", 0);
        post(olga, goal, "Keep going", myPost);
        MainActivity main = signIn(me);
        // Advances the clock by a minute before the counts are checked.
        host.run(60000);
        assertTrue(host.waitFor(() -> "2".equals(shownText(main, R.id.feed_count_answers))));
        assertEquals("2", menuBadge(main, R.id.menu_feed));

        tap(R.id.feed_answers);
        assertTrue(host.waitFor(() -> list(main).getChildCount() > 2));
        assertTrue(highlighted(row(list(main), "Great start!")));
        assertTrue(highlighted(row(list(main), "Keep going")));
        // Opening an answer marks it read: after going back, the tab count and the menu badge drop
        // to 1 and its row loses the highlight.
        open(list(main), "Great start!");
        main.onBackPressed();
        host.settle();
        assertTrue(host.waitFor(() -> "1".equals(shownText(main, R.id.feed_count_answers))));
        assertEquals("1", menuBadge(main, R.id.menu_feed));
        assertFalse(highlighted(row(list(main), "Great start!")));
        assertTrue(highlighted(row(list(main), "Keep going")));

        // a refresh still coming when its tab is left stops there: its answer is for that tab
        pull(list(main));
        main.findViewById(R.id.feed_news).performClick();
        host.settle();
        assertFalse(((RefreshableListView) list(main)).isRefreshing());
    }

    /** The post with its comments; votes count once; a sent comment joins the list. */
    @Test
    public void answerScreenVotesAndComments() {
        User olga = newUser("Olga");
        User ivan = newUser("Ivan");
        User me = newUser("Max");
        long goal = goal(me, "Learn Spanish");
        long answer = post(olga, goal, "Great start!", 0);
        post(ivan, goal, "Agreed", answer);
        MainActivity main = signIn(me);
        tap(R.id.feed_answers);
        assertTrue(host.waitFor(() -> list(main).getChildCount() > 1));
        // The row already counts the one comment before the screen opens.
        assertEquals("Comments (1)", textIn(row(list(main), "Great start!"), R.id.answer_count_comments));
        open(list(main), "Great start!");
        assertTrue(host.waitFor(() -> texts(list(main)).contains("Agreed")));

        tap(screen(main).findViewById(R.id.answer_plus));
        assertTrue(host.waitFor(() -> "1".equals(textIn(screen(main), R.id.answer_rating))));
        // Both vote buttons hide once a vote is cast, so a post can be voted on only once.
        assertEquals(View.INVISIBLE, screen(main).findViewById(R.id.answer_plus).getVisibility());
        assertEquals(View.INVISIBLE, screen(main).findViewById(R.id.answer_minus).getVisibility());
        tap(row(list(main), "Agreed").findViewById(R.id.comment_minus));
        assertTrue(host.waitFor(() -> "-1".equals(textIn(row(list(main), "Agreed"), R.id.comment_rating))));
        assertFalse(row(list(main), "Agreed").findViewById(R.id.comment_plus).isShown());

        // Send stays disabled while the message field is empty.
        assertFalse(host.top().findViewById(R.id.answer_send).isEnabled());
        type(R.id.answer_message, "Gracias!");
        tap(R.id.answer_send);
        assertTrue(host.waitFor(() -> find(list(main), "Gracias!") != null));
        // A sent comment clears the field, which disables Send again.
        assertEquals("", text(R.id.answer_message));
        assertFalse(host.top().findViewById(R.id.answer_send).isEnabled());
        main.onBackPressed();
        host.settle();
        tap(R.id.feed_news);
        tap(R.id.feed_answers);
        // After leaving and reopening the tab, the row's count includes the comment just sent.
        assertEquals("Comments (2)", textIn(row(list(main), "Great start!"), R.id.answer_count_comments));
        // the vote reached the list and the answer opened again
        assertEquals("1", textIn(row(list(main), "Great start!"), R.id.answer_rating));
        open(list(main), "Great start!");
        assertEquals("1", textIn(screen(main), R.id.answer_rating));

        // the screen turned: the post and its comments are shown again
        host.recreate();
        assertTrue(host.waitFor(() -> find(list(host.top()), "Gracias!") != null));
        assertEquals("1", textIn(screen(host.top()), R.id.answer_rating));
    }

    /** An empty list shows its empty message; a refused request shows its reason (ErrorEvent). */
    @Test
    public void emptyListAndRefusedComment() {
        User olga = newUser("Olga");
        post(olga, goal(olga, "Read 12 books"), "Book one", 0);
        MainActivity main = signIn(newUser("Max"));
        tap(R.id.feed_answers);
        // With no answers, the empty message shows and its spinner is gone.
        assertTrue(host.waitFor(() -> screen(main).findViewById(R.id.empty_message).isShown()));
        assertFalse(screen(main).findViewById(R.id.empty_progress).isShown());

        tap(R.id.feed_news);
        assertTrue(host.waitFor(() -> find(list(main), "Book one") != null));
        open(list(main), "Book one");
        // A message of only spaces is refused by the server, and the reason appears as a toast.
        type(R.id.answer_message, "   ");
        tap(R.id.answer_send);
        assertTrue(host.waitFor(() -> "Message cannot be blank.".equals(ShadowToast.getTextOfLatestToast())));
        host.settle();
        // No placeholder row reading Sending is left after the refusal.
        assertFalse(texts(list(main)).contains("Sending"));
    }

    /** Site news in the feed, from the site itself; a tap opens the feed item. */
    @Test
    public void siteNewsOpensTheFeedItem() {
        // Posted through api without a user.
        api("site/addNews", "News[header]", "Badges are here",
                "News[text]", "<p>Earn <b>badges</b> for your stages.</p>");
        MainActivity main = signIn(newUser("Max"));
        assertTrue(host.waitFor(() -> find(list(main), "Badges are here") != null));
        View row = row(list(main), "Badges are here");
        assertEquals("Site news", textIn(row, R.id.feed_type));
        assertEquals("GoalTracker.example", textIn(row, R.id.feed_username));

        open(list(main), "Badges are here");
        host.settle();
        assertEquals("FeedItemFragment", top(main));
        assertEquals("Badges are here", textIn(screen(main), R.id.feed_header));
        // The HTML is shown as plain text; trim allows for whitespace around the converted text.
        assertEquals("Earn badges for your stages.", textIn(screen(main), R.id.feed_body).trim());
        // the screen turned: the item is shown again
        host.recreate();
        assertEquals("Badges are here", textIn(screen(host.top()), R.id.feed_header));
    }

    // ---- helpers shared with MessagesJobsTest

    static void message(User from, User to, String text) {
        // Sends a direct message from one user to another; MessagesJobsTest uses it.
        api(from, "message/sendMsg", "id", String.valueOf(to.id), "Message[message]", text);
    }

    /** The screen on top: the last view in the main screen's container. */
    static View screen(Activity main) {
        // This relies on the newest screen's view being the container's last child.
        ViewGroup container = main.findViewById(R.id.default_frame_container);
        return container.getChildAt(container.getChildCount() - 1);
    }

    static String top(MainActivity main) {
        // Names the fragment in the container by its simple class name, as FeedItemFragment is
        // checked above.
        return main.getSupportFragmentManager()
                .findFragmentById(R.id.default_frame_container).getClass().getSimpleName();
    }

    static ListView list(Activity main) {
        return screen(main).findViewById(android.R.id.list);
    }

    /** The row holding text, scrolled to as a user would. */
    static View row(ListView list, String text) {
        View row = find(list, text);
        // The failure message lists the texts of the rows in view.
        assertTrue("no row " + text + " in" + texts(list), row != null);
        return row;
    }

    static View find(ListView list, String text) {
        // Checks the rows in view, then moves the selection down by one and idles the main looper
        // so the next rows are laid out. Going up to getCount reaches every position. It returns
        // null when no row matched, and leaves the list scrolled to its end.
        for (int position = 0; position <= list.getCount(); position++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(text)) {
                    return list.getChildAt(i);
                }
            }
            list.setSelection(position);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return null;
    }

    /** A tap on the row holding text. */
    static void open(ListView list, String text) {
        View row = row(list, text);
        // This is the adapter position of the row with the header included, as a real tap would
        // report it.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        // Idles the main looper so the click's work is done before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String textIn(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    /** The visible texts in view, one a line. */
    static String texts(View view) {
        StringBuilder text = new StringBuilder();
        // Views that are not VISIBLE are skipped together with all their children, so hidden texts
        // never match.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                // Each TextView's text ends with a newline, which lets callers match whole lines.
                text.append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    text.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return text.toString();
    }

    /** A finger pulls the list down from its top and lets go. */
    static void pull(ListView list) {
        list.setSelection(0);
        long t = SystemClock.uptimeMillis();
        // A DOWN at y 10 and MOVEs every 40 pixels up to 410 give a pull of (410 - 10) / 2 = 200
        // pixels on a RefreshableListView. That passes the 60 dp threshold at densities up to
        // about 3.3.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 50; y <= 410; y += 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 410, 0));
    }

    /** The list laid out at once, before anything else runs. */
    static void layoutNow(ListView list) {
        // Measures exactly at the list's current size and lays it out in its current bounds, so
        // setSelection and padding changes take effect without waiting for the looper.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    /** The text of a view, or "" when it is not shown. */
    static String shownText(Activity main, int id) {
        TextView view = screen(main).findViewById(id);
        // A hidden counter reads as empty, so a waitFor on a number keeps failing while the
        // counter is hidden.
        return view.isShown() ? view.getText().toString() : "";
    }

    /** The red counter of a menu item, or "" when hidden. */
    static String menuBadge(Activity main, int item) {
        ViewGroup extra = main.findViewById(item).findViewById(R.id.menu_item_extra);
        // The badge is the first child of the menu item's menu_item_extra container.
        View badge = extra.getChildAt(0);
        return badge.getVisibility() == View.VISIBLE ? ((TextView) badge).getText().toString() : "";
    }

    /** Whether the row (an answer row: its container) has the unread background. */
    static boolean highlighted(View row) {
        // Answer rows carry their background on answer_container; other rows carry it themselves.
        View view = row.findViewById(R.id.answer_container) != null ? row.findViewById(R.id.answer_container) : row;
        // Unread means a ColorDrawable background whose color is not transparent.
        return view.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) view.getBackground()).getColor() != Color.TRANSPARENT;
    }
}
