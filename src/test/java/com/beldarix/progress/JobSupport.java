package com.beldarix.progress;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.beldarix.progress.data.LoginPreferences;
import com.beldarix.progress.ui.activities.MainActivity;
import com.beldarix.progress.ui.activities.SplashActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import standin.host.Host;

/** What the job tests share: the host, users seeded on the stand-in server, a user's actions. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobSupport {

    private static int sUsers;

    protected final Host host = new Host();

    @After
    public void closeHost() {
        host.close();
    }

    /** A user on the stand-in server. */
    public static class User {
        public String name;
        public String email;
        public String password = "secret1";
        public long id;
        public String hash;
    }

    /** Signs a new user up on the server, as another phone would. */
    protected static User newUser(String name) {
        User user = new User();
        user.name = name + (++sUsers);
        user.email = user.name.toLowerCase() + "@mail.example";
        JsonObject answer = api("user/signup", "User[username]", user.name,
                "User[email]", user.email, "User[password]", user.password).getAsJsonObject();
        user.id = answer.get("user_id").getAsLong();
        user.hash = answer.get("password_hash").getAsString();
        return user;
    }

    /** The user's saved login, then the app launched: auto-login opens the main screen. */
    protected MainActivity signIn(User user) {
        LoginPreferences preferences = LoginPreferences.get(host.app);
        preferences.mail = user.email;
        preferences.password = user.password;
        preferences.autologin = true;
        preferences.save();
        host.launch(SplashActivity.class);
        assertTrue(host.waitFor(() -> host.top() instanceof MainActivity));
        host.settle();
        return (MainActivity) host.top();
    }

    /** A call of the stand-in server's API as the user, parameters as name, value pairs. */
    protected static JsonElement api(User user, String path, String... params) {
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
            for (int i = 0; i < params.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(URLEncoder.encode(params[i], "UTF-8"))
                        .append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection)
                    new URL(Host.serverRoot() + "/api/" + path).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A tap, then the app runs until it settles. */
    protected void tap(View view) {
        assertTrue("not shown: " + view, view.isShown());
        view.performClick();
        host.settle();
    }

    protected void tap(int id) {
        tap(host.top().findViewById(id));
    }

    protected void type(int id, String text) {
        ((TextView) host.top().findViewById(id)).setText(text);
    }

    protected String text(int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }
}
