/*
 * Drives the signed-in main screen through Host and the JobSupport helpers against the server the
 * Host starts. Users and messages are created on the server, then the tests tap through the side
 * menu into the dialogs list, a thread or a profile's message button. One test moves the main
 * looper's clock on to make the app poll for new messages, counts AudioService starts and runs the
 * sound service itself. mSound is the state shared between sounds() and that test, so sounds()
 * must find an intent before the service is built from it.
 */
package com.beldarix.progress;

import static com.beldarix.progress.FeedJobsTest.find;
import static com.beldarix.progress.FeedJobsTest.highlighted;
import static com.beldarix.progress.FeedJobsTest.list;
import static com.beldarix.progress.FeedJobsTest.menuBadge;
import static com.beldarix.progress.FeedJobsTest.message;
import static com.beldarix.progress.FeedJobsTest.open;
import static com.beldarix.progress.FeedJobsTest.pull;
import static com.beldarix.progress.FeedJobsTest.row;
import static com.beldarix.progress.FeedJobsTest.screen;
import static com.beldarix.progress.FeedJobsTest.textIn;
import static com.beldarix.progress.FeedJobsTest.texts;
import static com.beldarix.progress.FeedJobsTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beldarix.progress.data.AudioPreferences;
import com.beldarix.progress.data.LoginPreferences;
import com.beldarix.progress.network.BeldaRixClient;
import com.beldarix.progress.services.AudioService;
import com.beldarix.progress.ui.activities.LoginActivity;
import com.beldarix.progress.ui.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** Messages, new-message polling and the side menu. */
public class MessagesJobsTest extends JobSupport {

    /**
     * The last AudioService intent that sounds() found; null until sounds() sees one.
     */
    private Intent mSound;

    /** A dialog per partner, refresh, a thread read and a message sent. */
    @Test
    public void dialogsThreadsAndSending() {
        User olga = newUser("Olga");
        User ivan = newUser("Ivan");
        User me = newUser("Max");
        // The first partner's row ends with the user's own reply and is not highlighted. The
        // second partner's row ends with a message to the user and is highlighted.
        message(olga, me, "Hi Max");
        message(me, olga, "Hello Olga");
        message(ivan, me, "Are you there?");
        MainActivity main = signIn(me);
        openSection(main, R.id.menu_messages);
        assertTrue(host.waitFor(() -> find(list(main), ivan.name) != null));
        assertEquals("Are you there?", textIn(row(list(main), ivan.name), R.id.dialog_message));
        assertTrue(highlighted(row(list(main), ivan.name)));
        assertEquals("Hello Olga", textIn(row(list(main), olga.name), R.id.dialog_message));
        assertFalse(highlighted(row(list(main), olga.name)));

        open(list(main), olga.name);
        assertTrue(host.waitFor(() -> find(list(main), "Hello Olga") != null));
        assertEquals(olga.name.toUpperCase(), textIn(screen(main), R.id.dialog_title));
        // Incoming messages show the left avatar and the user's own messages show the right one.
        assertTrue(row(list(main), "Hi Max").findViewById(R.id.message_avatar_left).isShown());
        assertTrue(row(list(main), "Hello Olga").findViewById(R.id.message_avatar_right).isShown());
        // The send button is disabled before anything has been typed.
        assertFalse(host.top().findViewById(R.id.dialog_send).isEnabled());
        // the dialogs list below has rows with the same id
        ((TextView) screen(main).findViewById(R.id.dialog_message)).setText("How are you?");
        tap(R.id.dialog_send);
        assertTrue(host.waitFor(() -> find(list(main), "How are you?") != null));
        assertTrue(row(list(main), "How are you?").findViewById(R.id.message_avatar_right).isShown());
        ListView thread = list(main);
        // The sent message is in the second-to-last child of the thread list, not the last one.
        assertTrue(texts(thread.getChildAt(thread.getChildCount() - 2)).contains("How are you?"));
        // After sending, the button is disabled again.
        assertFalse(host.top().findViewById(R.id.dialog_send).isEnabled());

        tap(R.id.dialog_back_button);
        assertTrue(host.waitFor(() -> find(list(main), "How are you?") != null));
        // Back in the dialogs list, the partner's row now shows the message just sent.
        assertEquals("How are you?", textIn(row(list(main), olga.name), R.id.dialog_message));
        User petr = newUser("Petr");
        message(petr, me, "New here");
        // A pull on the dialogs list reloads them from the server, which brings in the partner
        // added after the list was loaded.
        pull(list(main));
        assertTrue(host.waitFor(() -> find(list(main), petr.name) != null));
    }

    /** A thread with someone not written to yet shows its empty message. */
    @Test
    public void emptyThreadShowsItsMessage() {
        User olga = newUser("Olga");
        User petr = newUser("Petr");
        // A post by a third user on someone else's goal gives the feed a row. Tapping that row's
        // name opens the poster's profile.
        post(petr, goal(olga, "Climb Elbrus"), "Take me with you", 0);
        MainActivity main = signIn(newUser("Max"));
        assertTrue(host.waitFor(() -> find(list(main), petr.name) != null));
        tap(row(list(main), petr.name).findViewById(R.id.feed_username));
        assertTrue(host.waitFor(() -> screen(main).findViewById(R.id.profile_messages) != null
                && screen(main).findViewById(R.id.profile_messages).isShown()));
        tap(screen(main).findViewById(R.id.profile_messages));
        // The empty message shows and the progress view is hidden, so loading has finished with no
        // messages.
        assertTrue(host.waitFor(() -> screen(main).findViewById(R.id.dialog_empty_message).isShown()));
        assertFalse(screen(main).findViewById(R.id.dialog_empty_progress).isShown());
        type(R.id.dialog_message, "Hello Petr");
        tap(R.id.dialog_send);
        assertTrue(host.waitFor(() -> find(list(main), "Hello Petr") != null));
        // Once a message exists, the empty message is hidden.
        assertFalse(screen(main).findViewById(R.id.dialog_empty_message).isShown());
    }

    /** Messages opened again show the kept dialogs, and keep them after a thread is read. */
    @Test
    public void keptDialogsSurviveReadingAThread() {
        User olga = newUser("Olga");
        User me = newUser("Max");
        message(olga, me, "Hi Max");
        MainActivity main = signIn(me);
        openSection(main, R.id.menu_messages);
        assertTrue(host.waitFor(() -> find(list(main), olga.name) != null));
        assertTrue(highlighted(row(list(main), olga.name)));
        open(list(main), olga.name);
        assertTrue(host.waitFor(() -> find(list(main), "Hi Max") != null));
        // settle lets the thread's pending work finish before back is tapped.
        host.settle();
        tap(R.id.dialog_back_button);
        openSection(main, R.id.menu_feed);
        openSection(main, R.id.menu_messages);
        // There is no waitFor here: the dialogs kept from the first visit must be shown as soon as
        // Messages opens again.
        assertTrue(find(list(main), "Hi Max") != null);
        open(list(main), olga.name);
        assertTrue(host.waitFor(() -> find(list(main), "Hi Max") != null));
        host.settle();
        tap(R.id.dialog_back_button);
        assertTrue(host.waitFor(() -> find(list(main), "Hi Max") != null));
        // After the thread has been read, its row is no longer highlighted.
        assertFalse(highlighted(row(list(main), "Hi Max")));
    }

    /** Polling badges the menu, sounds once when the count grows, reloads the lists. */
    @Test
    public void newMessagesAreBadgedSoundedAndReloaded() {
        User olga = newUser("Olga");
        User me = newUser("Max");
        MainActivity main = signIn(me);
        openSection(main, R.id.menu_messages);
        // With no messages, the empty view shows. sounds() then drains any service starts from
        // signing in, so later counts begin at zero.
        assertTrue(host.waitFor(() -> screen(main).findViewById(R.id.empty_message).isShown()));
        sounds();

        message(olga, me, "Ping");
        // Ten seconds of the app's clock let the polling timer fire.
        host.run(10000);
        assertTrue(host.waitFor(() -> "1".equals(menuBadge(main, R.id.menu_messages))));
        // The count rose from 0 to 1, which gives exactly one sound start.
        assertEquals(1, sounds());
        // ShadowMediaPlayer needs media info for a data source before it will play. This provider
        // gives a blank one for every source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // The service is built from the intent the app sent and given start id 1.
        AudioService service = Robolectric.buildService(AudioService.class, mSound).create().startCommand(0, 1).get();
        MediaPlayer player = ReflectionHelpers.getField(service, "mMediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertTrue(host.waitFor(() -> find(list(main), "Ping") != null));
        host.run(10000);
        // Another poll with an unchanged count starts no sound.
        assertEquals(0, sounds());
        message(olga, me, "Ping 2");
        host.run(10000);
        assertTrue(host.waitFor(() -> "2".equals(menuBadge(main, R.id.menu_messages))));
        // The count grew from 1 to 2, which gives one more sound.
        assertEquals(1, sounds());
        // the second sound takes the first one's place, asks for no restart with no intent, and
        // the service ends once it has played
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(mSound, 0, 2));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        shadowOf((MediaPlayer) ReflectionHelpers.getField(service, "mMediaPlayer")).invokeCompletionListener();
        // The stop uses start id 2, the one from the second start command.
        assertEquals(2, shadowOf(service).getStopSelfId());

        open(list(main), olga.name);
        // Opening the thread clears the badge to an empty string.
        assertTrue(host.waitFor(() -> "".equals(menuBadge(main, R.id.menu_messages))));
        assertTrue(find(list(main), "Ping 2") != null);
        message(olga, me, "Ping 3");
        host.run(10000);
        assertTrue(host.waitFor(() -> find(list(main), "Ping 3") != null));
        // With the thread open, a new message is loaded into it and still sounds once.
        assertEquals(1, sounds());

        // With sound turned off in AudioPreferences, polling still reloads the thread but starts
        // no sound.
        AudioPreferences.get(host.app).saveSoundEnabled(false);
        message(olga, me, "Ping 4");
        host.run(10000);
        assertTrue(host.waitFor(() -> find(list(main), "Ping 4") != null));
        assertEquals(0, sounds());

        // an answer that is no count, here the server's refusal, goes to the failure path
        boolean[] failed = {false};
        // The one-element array lets the anonymous callback write to a local variable. waitFor's
        // looper idling gives the answer time to arrive.
        BeldaRixClient.getInstance().getCountNewMessages(me.id, "stale", new Callback<Integer>() {
            @Override
            public void success(Integer count, Response response) {
            }

            @Override
            public void failure(RetrofitError error) {
                failed[0] = true;
            }
        });
        assertTrue(host.waitFor(() -> failed[0]));
    }

    /** The user's name and level progress; each item opens its section and is selected. */
    @Test
    public void sideMenuOpensEachSection() {
        User me = newUser("Max");
        goal(me, "Learn to swim");
        goal(me, "Learn to dive");
        MainActivity main = signIn(me);
        View menu = main.findViewById(R.id.sliding_menu_frame);
        tap(R.id.feed_menu_button);
        assertEquals(me.name, textIn(menu, R.id.profile_name));
        // The menu's level bar is read from its mProgress field; with two goals it must be 40.
        assertEquals(40f, (float) ReflectionHelpers.getField(menu.findViewById(R.id.menu_progress), "mProgress"), 0.01f);
        assertTrue(menu.findViewById(R.id.menu_feed).isSelected());

        // Each pair is a menu item and the simple class name of the fragment it must put on top.
        // Feed comes last, so the loop ends on the section it started from.
        Object[][] items = {{R.id.menu_my_goals, "MyGoalsFragment"}, {R.id.menu_messages, "DialogsFragment"},
                {R.id.menu_goals, "GoalsFragment"}, {R.id.menu_about, "AboutFragment"},
                {R.id.menu_profile, "ProfileFragment"}, {R.id.menu_feed, "FeedsFragment"}};
        int last = R.id.menu_feed;
        for (Object[] item : items) {
            openSection(main, (Integer) item[0]);
            assertEquals(item[1], top(main));
            assertFalse(main.getSlidingMenu().isMenuShowing());
            assertTrue(menu.findViewById((Integer) item[0]).isSelected());
            // last holds the item chosen before, which must lose its selection.
            assertFalse(menu.findViewById(last).isSelected());
            last = (Integer) item[0];
        }

        // Each section choice closed the menu, so toggle opens it again before the avatar is
        // tapped.
        main.toggle();
        tap(menu.findViewById(R.id.profile_avatar));
        assertEquals("ProfileFragment", top(main));
        assertTrue(menu.findViewById(R.id.menu_profile).isSelected());

        openSection(main, R.id.menu_logout);
        assertTrue(host.top() instanceof LoginActivity);
        // Logging out leads to the login screen and turns off the saved auto-login.
        assertFalse(LoginPreferences.get(host.app).autologin);
    }

    /**
     * Opens the side menu only when it is closed, since toggle would close an open one, then taps
     * the item.
     */
    private void openSection(MainActivity main, int item) {
        if (!main.getSlidingMenu().isMenuShowing()) {
            main.toggle();
        }
        tap(main.findViewById(R.id.sliding_menu_frame).findViewById(item));
    }

    /** How many times the message sound was started since the last call; mSound is the last. */
    private int sounds() {
        int count = 0;
        // getNextStartedService takes intents off the queue, so each call counts only starts since
        // the last call. Intents for other services are dropped uncounted.
        for (Intent intent; (intent = shadowOf(host.app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(AudioService.class.getName())) {
                mSound = intent;
                count++;
            }
        }
        return count;
    }

}
