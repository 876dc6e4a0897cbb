package com.mellelio.marathi.host;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import android.view.View;
import android.widget.ImageView;

import androidx.media.MediaBrowserServiceCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import com.mellelio.marathi.R;
import com.mellelio.marathi.adapters.ViewPagerAdapter;

import com.mellelio.marathi.service.MusicService;
import com.mellelio.marathi.service.contentcatalogs.MusicLibrary;
import com.mellelio.marathi.standins.StandIns;
import com.mellelio.marathi.ui.ActivityLandingScreen;
import com.mellelio.marathi.ui.ActivitySplashScreen;
import com.squareup.picasso.PicassoProvider;
import com.mellelio.marathi.utils.Constants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run, in place of a phone: stand-in servers, the bound media service and
 * waiting on the app's threads.
 */
public final class Host {
    public static MusicService service;

    private Host() {
    }

    /** Starts the stand-ins, clears the app's static state and binds MusicService. */
    public static MusicService boot() {
        StandIns.start();
        if (Boolean.getBoolean("host.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        // Retrofit posts its callbacks to the main thread only on a "Dalvik" VM, as on a phone.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        HostMediaController.controllers.clear();
        Constants.currentScreen = Constants.CurrentScreen.NONE;
        Constants.playingScreen = Constants.PlayingScreen.NONE;
        Constants.airStationList.clear();
        MusicLibrary.setShoutcasts(null);
        ReflectionHelpers.callStaticMethod(MusicLibrary.class, "clearStations");
        MusicLibrary.clearPlayingQueues();
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric installs no content provider of the manifest, as a phone does.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Intent bind = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE);
        service = Robolectric.buildService(MusicService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), service.onBind(bind));
        return service;
    }

    /** Hands the bound service the intent the app has just started it with, as the system would. */
    public static void deliverStartedService() {
        // Robolectric lists bound services' intents with the started ones: the latest is the app's.
        List<Intent> started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
        service.onStartCommand(started.get(started.size() - 1), 0, 1);
    }

    /** Runs the main looper, and lets the app's other threads work, until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            idle(10);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Launches the app from its splash screen and follows it to the landing screen. */
    public static ActivityController<ActivityLandingScreen> launch() {
        Robolectric.buildActivity(ActivitySplashScreen.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        Intent[] next = new Intent[1];
        waitFor("the landing screen", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        ActivityController<ActivityLandingScreen> landing = Robolectric.buildActivity(ActivityLandingScreen.class, next[0]).setup();
        waitFor("the catalogue", () -> landing.get().isChildredLoaded());
        idle(600);
        return landing;
    }

    /** Taps the landing screen's tab and waits past the page's delayed (500 ms) load. */
    public static void select(ActivityLandingScreen landing, int tab) {
        ((TabLayout) landing.findViewById(R.id.tabs)).getTabAt(tab).select();
        idle(600);
    }

    /** Draws the activity's window frame by frame for this long, as the screen would: page scrolls run and end there. */
    public static void frames(Activity activity, long millis) {
        View window = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (long t = 0; t < millis; t += 16) {
            window.draw(canvas);
            idle(16);
        }
    }

    /** The view of the landing screen's page at this tab index. */
    public static View page(ActivityLandingScreen landing, int index) {
        ViewPager pager = landing.findViewById(R.id.viewpager);
        return ((ViewPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /** Taps the station at this place of the Stations tab and waits until the mini player plays. */
    public static void play(ActivityLandingScreen landing, int index) {
        RecyclerView list = page(landing, 1).findViewById(R.id.recyclerView);
        waitFor("stations", () -> list.getChildCount() > index);
        list.getChildAt(index).performClick();
        ImageView trigger = landing.findViewById(R.id.playTrigger);
        waitFor("playing", () -> shadowOf(trigger.getDrawable()).getCreatedFromResId() == R.drawable.ic_pause);
    }

    /** Starts the activity the app last asked for, as the system would. */
    public static <T extends Activity> ActivityController<T> follow(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("the app did not start " + type.getSimpleName() + ": " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup();
    }
}
