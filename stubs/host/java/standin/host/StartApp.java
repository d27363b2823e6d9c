/*
 * The start command's entry (see README): runs the app in its Robolectric host as a phone would,
 * from the launcher, and prints each screen that shows with its visible texts.
 */
package standin.host;

import com.beldarix.progress.ui.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Host host = new Host();
        System.out.println("Stand-in server: " + Host.serverRoot());
        host.launch(SplashActivity.class);
        String shown = "";
        for (int second = 0; second < 5; second++) {
            String screen = host.describe();
            if (!screen.equals(shown)) {
                System.out.println("\n" + screen);
                shown = screen;
            }
            host.run(1000);
        }
        host.close();
    }
}
