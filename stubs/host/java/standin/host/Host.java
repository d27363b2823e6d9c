/*
 * Stand-in for the Android system around the app, on Robolectric: it plays the parts that
 * Robolectric leaves out. It starts the stand-in web API server on this machine and points the
 * app's server setting at it, creates CommunicationService and answers the screens' bindService
 * with its binder, starts the activities that the app starts (covering, finishing and resuming
 * them as Android does, results included), makes the screen on top anew from its saved state as a
 * turn of the phone does, plays the phone's camera and gallery apps, and runs the main looper
 * while the app's network threads work. The start command and the tests run the app through it.
 */
package standin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldarix.progress.data.DataContext;
import com.beldarix.progress.services.CommunicationService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import standin.server.StandInServer;

public class Host {

    private static StandInServer sServer;

    public final Application app = RuntimeEnvironment.getApplication();
    private final CommunicationService mService;
    /** The activities that exist, the last one on top. */
    private final List<Screen> mScreens = new ArrayList<>();

    private static class Screen {
        ActivityController<? extends Activity> controller;
        Activity caller;
        Intent forResult;
        boolean stopped;
    }

    /** Whether the next camera or gallery is backed out of. */
    private static boolean sCancelPicker;

    /**
     * The phone's camera (ACTION_IMAGE_CAPTURE: a picture written to the EXTRA_OUTPUT file) and
     * gallery (ACTION_PICK: the file Uri of a picture in the phone's pictures folder). The
     * pictures are small solid rectangles made here, a colour for each app.
     */
    public static class Picker extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            boolean camera = MediaStore.ACTION_IMAGE_CAPTURE.equals(getIntent().getAction());
            if (sCancelPicker) {
                sCancelPicker = false;
                setResult(RESULT_CANCELED);
            } else {
                File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                File file = camera
                        ? new File(((Uri) getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())
                        : new File(pictures, "IMG_" + System.nanoTime() + ".png");
                // The picture is always a 40 by 30 rectangle of one colour, unlike what a real
                // camera or gallery returns.
                BufferedImage picture = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
                Graphics2D paint = picture.createGraphics();
                paint.setColor(camera ? Color.ORANGE : Color.CYAN);
                paint.fillRect(0, 0, 40, 30);
                try {
                    pictures.mkdirs();
                    ImageIO.write(picture, camera ? "jpg" : "png", file);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                setResult(RESULT_OK, camera ? null : new Intent().setData(Uri.fromFile(file)));
            }
            finish();
        }
    }

    /** The next camera or gallery is backed out of, as a user pressing back there. */
    public void cancelNextPicker() {
        sCancelPicker = true;
    }

    /** The stand-in server, started once for this process; the app's setting points at it. */
    public static synchronized String serverRoot() {
        if (sServer == null) {
            try {
                sServer = StandInServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("progress.api.root", sServer.getRoot());
        }
        return sServer.getRoot();
    }

    public Host() {
        serverRoot();
        sCancelPicker = false;
        DataContext.getInstance().reset();
        mService = Robolectric.setupService(CommunicationService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CommunicationService.class),
                mService.onBind(new Intent(app, CommunicationService.class)));
    }

    /** Starts an activity as the launcher does and lets it settle. */
    public <T extends Activity> T launch(Class<T> activityClass) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, activityClass);
        start(intent, null, false);
        T activity = activityClass.cast(top());
        settle();
        return activity;
    }

    /** The activity on top. */
    public Activity top() {
        return mScreens.isEmpty() ? null : mScreens.get(mScreens.size() - 1).controller.get();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, Activity caller, boolean forResult) {
        // Any intent without a component opens Picker here, whereas Android resolves an implicit
        // intent through the installed apps' intent filters.
        Class<? extends Activity> activityClass;
        try {
            // an intent with no component is the camera's or the gallery's
            activityClass = intent.getComponent() == null ? Picker.class
                    : (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Screen covered = mScreens.isEmpty() ? null : mScreens.get(mScreens.size() - 1);
        // The covered screen is always paused and stopped here, whereas Android only pauses an
        // activity that stays partly visible under a translucent or dialog-themed one.
        if (covered != null && !covered.stopped && !covered.controller.get().isFinishing()) {
            covered.controller.pause().stop();
            covered.stopped = true;
        }
        Screen screen = new Screen();
        screen.caller = caller;
        screen.forResult = forResult ? intent : null;
        mScreens.add(screen);
        screen.controller = Robolectric.buildActivity(activityClass,
                new Intent(intent).setClass(app, activityClass)).setup();
    }

    /** Plays the activity manager: starts what the app started and ends what it finished. */
    private void follow() {
        boolean changed = true;
        while (changed) {
            changed = false;
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                Activity caller = top();
                ShadowActivity.IntentForResult forResult =
                        caller == null ? null : shadowOf(caller).getNextStartedActivityForResult();
                start(next, caller, forResult != null && forResult.intent.filterEquals(next));
                changed = true;
            }
            for (int i = mScreens.size() - 1; i >= 0; i--) {
                Screen screen = mScreens.get(i);
                Activity activity = screen.controller.get();
                if (!activity.isFinishing()) {
                    continue;
                }
                boolean wasTop = i == mScreens.size() - 1;
                if (!screen.stopped) {
                    screen.controller.pause().stop();
                }
                screen.controller.destroy();
                mScreens.remove(i);
                if (screen.forResult != null && !screen.caller.isFinishing()) {
                    shadowOf(screen.caller).receiveResult(screen.forResult,
                            shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                }
                Screen below = mScreens.isEmpty() ? null : mScreens.get(mScreens.size() - 1);
                if (wasTop && below != null && below.stopped) {
                    below.controller.restart().resume();
                    below.stopped = false;
                }
                changed = true;
                break;
            }
        }
    }

    /** The activity on top made anew from its saved state, as when the screen turns. */
    public void recreate() {
        mScreens.get(mScreens.size() - 1).controller.recreate();
        settle();
    }

    /** Runs the main looper until cond holds, serving network answers as they come; 10 s at most. */
    public boolean waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            follow();
            if (cond.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            pause(10);
        }
    }

    /** Runs the main looper until nothing has been posted to it for a short while. */
    public void settle() {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 10000;
        while (System.currentTimeMillis() < end) {
            follow();
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 300) {
                break;
            }
            pause(10);
        }
        follow();
    }

    /** Moves the app's clock on (timers, polling), then settles. */
    public void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Ends every activity and the service, as the system does when the app's process goes. */
    public void close() {
        // Every activity and the service go through onDestroy here, whereas Android does not
        // promise onDestroy when it kills a process.
        for (int i = mScreens.size() - 1; i >= 0; i--) {
            Screen screen = mScreens.get(i);
            if (!screen.stopped) {
                screen.controller.pause().stop();
            }
            screen.controller.destroy();
        }
        mScreens.clear();
        mService.onDestroy();
    }

    /** The screen on top and its visible texts, a dialog's included. */
    public String describe() {
        Activity activity = top();
        StringBuilder text = new StringBuilder(activity.getClass().getSimpleName());
        texts(activity.getWindow().getDecorView(), text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            text.append("\n  [dialog]");
            texts(dialog.getWindow().getDecorView(), text);
        }
        return text.toString();
    }

    private static void texts(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), text);
            }
        }
    }
}
