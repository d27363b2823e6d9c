/*
 * Base class for the Robolectric job tests: it prepares data on the server over HTTP and drives
 * the app's screens the way a user would. The static helpers sign users up, create goals, posts
 * and uploads, and read goals back through form POSTs built by api. api(User, ...) sends the
 * credentials saved by newUser, so each user must come from newUser before any call made as that
 * user. The instance helpers act on host.top(), the activity in front, and most of them call
 * host.settle() after acting. Each test gets its own Host, which closeHost closes when the test
 * ends.
 */
package com.beldarix.progress;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldarix.progress.data.LoginPreferences;
import com.beldarix.progress.ui.activities.BaseActivity;
import com.beldarix.progress.ui.activities.MainActivity;
import com.beldarix.progress.ui.activities.SplashActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import standin.host.Host;

/** What the job tests share: the host, users seeded on the stand-in server, a user's actions. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobSupport {

    private static int sUsers;

    /**
     * JUnit makes a new instance for each test method, so every test has a fresh Host.
     */
    protected final Host host = new Host();

    @After
    public void closeHost() {
        host.close();
    }

    /** A user on the stand-in server. */
    public static class User {
        public String name;
        public String email;
        /**
         * Every seeded user has this password, and signIn and the login tests type it as it is.
         */
        public String password = "secret1";
        /**
         * id and hash come from the signup answer, and api(User, ...) sends them as my_id and
         * password_hash.
         */
        public long id;
        public String hash;
    }

    /** Signs a new user up on the server, as another phone would. */
    protected static User newUser(String name) {
        User user = new User();
        user.name = name + (++sUsers);
        user.email = user.name.toLowerCase() + "@mail.example";
        // The answer must be a JSON object with user_id and password_hash; if a member is missing,
        // Gson's get returns null and the getAs call fails.
        JsonObject answer = api("user/signup", "User[username]", user.name,
                "User[email]", user.email, "User[password]", user.password).getAsJsonObject();
        user.id = answer.get("user_id").getAsLong();
        user.hash = answer.get("password_hash").getAsString();
        return user;
    }

    /** The user's saved login, then the app launched: auto-login opens the main screen. */
    protected MainActivity signIn(User user) {
        // The preferences are saved before the launch so that the splash screen finds them and
        // takes the auto-login path.
        LoginPreferences preferences = LoginPreferences.get(host.app);
        preferences.mail = user.email;
        preferences.password = user.password;
        preferences.autologin = true;
        preferences.save();
        host.launch(SplashActivity.class);
        // The result of waitFor is asserted, so a launch that never reaches the main screen fails
        // here rather than at the cast.
        assertTrue(host.waitFor(() -> host.top() instanceof MainActivity));
        host.settle();
        return (MainActivity) host.top();
    }

    /** A call of the stand-in server's API as the user, parameters as name, value pairs. */
    protected static JsonElement api(User user, String path, String... params) {
        // The caller's pairs come first and the credentials are appended, so ("id","7") becomes
        // ("id","7","my_id",id,"password_hash",hash).
        String[] all = new String[params.length + 4];
        System.arraycopy(params, 0, all, 0, params.length);
        all[params.length] = "my_id";
        all[params.length + 1] = String.valueOf(user.id);
        all[params.length + 2] = "password_hash";
        all[params.length + 3] = user.hash;
        return api(path, all);
    }

    /** A form POST to the stand-in server's API, parameters as name, value pairs. */
    protected static JsonElement api(String path, String... params) {
        try {
            StringBuilder body = new StringBuilder();
            // The loop reads pairs, two entries at a time, and an odd count makes params[i + 1] go
            // out of bounds. For example, ("a","b c","d","e") gives "a=b+c&d=e": no & before the
            // first pair, and URLEncoder writes a space as +. A repeated name is sent twice.
            for (int i = 0; i < params.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(URLEncoder.encode(params[i], "UTF-8"))
                        .append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection)
                    new URL(Host.serverRoot() + "/api/" + path).openConnection();
            // Writing to the output stream turns the request into a POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // For an HTTP status of 400 or more, getInputStream throws IOException, so a server
            // error ends up at the catch.
            try (InputStream in = connection.getInputStream()) {
                // The answer is parsed whatever its shape, and each caller picks the object or
                // array it expects.
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            // Wrapped in an unchecked exception so that the helpers and tests need no throws
            // clause; the test fails with the I/O cause attached.
            throw new IllegalStateException(e);
        }
    }

    /** A new public goal of the user's in category 3, more form fields as name, value pairs (a
     *  field given again replaces the earlier value); its id. */
    protected static long goal(User user, String name, String... more) {
        // The four base pairs take entries 0 to 7, and more follows them. goal(u, "Run",
        // "Goal[privacy]", "owner") gives 10 entries, and api then adds the credentials for 14.
        String[] params = new String[8 + more.length];
        String[] base = {"Goal[name]", name, "Goal[descr]", "About " + name,
                "Goal[category]", "3", "Goal[privacy]", "all"};
        System.arraycopy(base, 0, params, 0, 8);
        System.arraycopy(more, 0, params, 8, more.length);
        return api(user, "goal/createGoal", params).getAsJsonObject().get("goal_id").getAsLong();
    }

    /** The goal as the server gives it to the user. */
    protected static JsonObject serverGoal(User user, long goal) {
        // The goal's fields sit under the answer's "goal" member, which is what is returned.
        return api(user, "goal/getGoal", "id", "" + goal).getAsJsonObject().getAsJsonObject("goal");
    }

    /** The goal's first step marked done, as its owner does in the edit form; the rest kept. */
    protected static void completeFirstStep(User owner, long goal) {
        // The goal must have at least one step, so that first names a step id.
        JsonObject fields = serverGoal(owner, goal);
        String order = "";
        String first = null;
        for (JsonElement step : fields.getAsJsonArray("steps")) {
            String id = step.getAsJsonObject().get("id").getAsString();
            first = first == null ? id : first;
            // All steps go into the order in the server's order, each one prefixed with "old-".
            // Steps 5 and 9 give "old-5|old-9" with first = "5".
            order += (order.isEmpty() ? "old-" : "|old-") + id;
        }
        // The name, description, category and privacy are sent back as the server returned them,
        // so the edit keeps them. Only the first step's status is set.
        api(owner, "goal/editGoal", "id", "" + goal, "Goal[name]", fields.get("name").getAsString(),
                "Goal[descr]", fields.get("descr").getAsString(),
                "Goal[category]", fields.get("category").getAsString(),
                "Goal[privacy]", fields.get("privacy").getAsString(), "edit_steps", "1",
                "Goal[steps_order]", order, "Goal[steps_status][" + first + "]", "completed");
    }

    /** A post of the author's in the goal's blog, or with a parent post an answer to it; its id. */
    protected static long post(User author, long goal, String text, long parent) {
        // Blog[parent_post_id] is always sent, whatever value the caller gives.
        return api(author, "blog/addPost", "Blog[msg]", text, "Blog[obj_id]", String.valueOf(goal),
                "Blog[parent_post_id]", String.valueOf(parent))
                .getAsJsonObject().get("post_id").getAsLong();
    }

    /** A picture uploaded by the user as the app uploads it (multipart image/upload); its id. */
    protected static String upload(User user, String filename, byte[] picture) throws IOException {
        // The credentials go in the query string because the body is taken by the multipart part.
        HttpURLConnection connection = (HttpURLConnection) new URL(Host.serverRoot()
                + "/api/image/upload?my_id=" + user.id + "&password_hash=" + user.hash)
                .openConnection();
        connection.setDoOutput(true);
        // The boundary "xx" frames the body: "--xx" opens the single part and "--xx--" closes it.
        // The picture bytes must not contain "\r\n--xx".
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=xx");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("--xx\r\nContent-Disposition: form-data; name=\"XUploadForm[file]\"; "
                    + "filename=\"" + filename + "\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(picture);
            out.write("\r\n--xx--\r\n".getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            // The answer is a JSON array, and the id of its first element is returned.
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonArray().get(0).getAsJsonObject().get("id").getAsString();
        }
    }

    /** A 40 x 30 PNG. */
    protected static byte[] picture() throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A new BufferedImage has all-zero pixels, so the PNG is a plain black image.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        return png.toByteArray();
    }

    /** The side menu opened, then a tap on the item. */
    protected void menu(int item) {
        ((BaseActivity) host.top()).toggle();
        // The item is looked up and must be shown, because tap asserts it, so the toggle has to
        // have opened the menu by then.
        tap(item);
    }

    /** The view with the id on the screen on top: the last fragment added to the content frame. */
    protected View shown(int id) {
        // Searching the last child of the frame first picks the front fragment's view when a
        // covered fragment has the same id. Without a frame, or when that child has no view with
        // the id, the whole activity is searched. A frame with no children makes getChildAt return
        // null.
        ViewGroup frame = host.top().findViewById(R.id.default_frame_container);
        View found = frame == null ? null
                : frame.getChildAt(frame.getChildCount() - 1).findViewById(id);
        return found != null ? found : host.top().findViewById(id);
    }

    /** A tap, then the app runs until it settles. */
    protected void tap(View view) {
        // isShown needs the view and all its ancestors to be visible, so a tap on a hidden view
        // fails here instead of clicking silently.
        assertTrue("not shown: " + view, view.isShown());
        view.performClick();
        host.settle();
    }

    /**
     * The id is looked up over the whole top activity, not through shown, so with duplicate ids
     * the first match in the view tree is used.
     */
    protected void tap(int id) {
        tap(host.top().findViewById(id));
    }

    /**
     * setText still calls any TextWatcher on the view, so listeners that enable buttons see the
     * change, without any key events.
     */
    protected void type(int id, String text) {
        ((TextView) host.top().findViewById(id)).setText(text);
    }

    protected String text(int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }
}
