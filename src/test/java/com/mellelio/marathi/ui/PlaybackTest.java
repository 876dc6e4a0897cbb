package com.mellelio.marathi.ui;

import android.app.SearchManager;
import android.content.Intent;
import android.media.audiofx.Visualizer;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellelio.marathi.R;
import com.mellelio.marathi.database.SQLiteHelper;
import com.mellelio.marathi.host.Host;
import com.mellelio.marathi.standins.StandIns;
import com.mellelio.marathi.utils.PrefStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /**
     * Gives the resource id that the view's current drawable was created from, read through
     * Robolectric's shadow, so it can be compared with R.drawable.ic_play or ic_pause.
     */
    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * The cast fails if the id does not belong to a TextView.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Boots the host and launches the app to its landing screen, with no stream requested yet. */
    private static ActivityController<ActivityLandingScreen> launch() {
        Host.boot();
        ActivityController<ActivityLandingScreen> controller = Host.launch();
        // Clearing after the launch drops whatever the app fetched while starting, so a later
        // contains() proves a request made by the test's own actions.
        StandIns.REQUESTS.clear();
        return controller;
    }

    /** Taps the station at this place of the Stations tab; returns the mini player's button. */
    private static ImageView tap(ActivityLandingScreen landing, int index) {
        // Page 1 is the Stations tab.
        RecyclerView list = Host.page(landing, 1).findViewById(R.id.recyclerView);
        // getChildAt(index) returns null until the list has laid out at least index + 1 rows, so
        // wait for them first.
        Host.waitFor("stations", () -> list.getChildCount() > index);
        list.getChildAt(index).performClick();
        return landing.findViewById(R.id.playTrigger);
    }

    @Test
    public void tappingAStationPlaysItAndTheMiniPlayerPausesAndResumes() {
        ActivityLandingScreen landing = launch().get();

        ImageView trigger = tap(landing, 1);
        // Read from the activity's field so the test gets the landing screen's own spinner rather
        // than the first view findViewById matches.
        View progress = ReflectionHelpers.getField(landing, "progressBar"); // the Stations page has one too
        // The spinner must show while the stream connects, then be gone once the pause icon
        // appears.
        Host.waitFor("buffering", () -> progress.getVisibility() == View.VISIBLE);
        Host.waitFor("playing", () -> icon(trigger) == R.drawable.ic_pause);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals("Pune Lok Geet", text(landing, R.id.name));
        assertTrue(StandIns.REQUESTS.contains("/stream/pune.wav"));

        // The same button toggles: one click pauses, the next resumes.
        trigger.performClick();
        Host.waitFor("paused", () -> icon(trigger) == R.drawable.ic_play);
        trigger.performClick();
        Host.waitFor("playing again", () -> icon(trigger) == R.drawable.ic_pause);
    }

    @Test
    public void anUnreachableStreamShowsTheErrorAndThePlayIcon() {
        ActivityLandingScreen landing = launch().get();
        // Set before the tap so the first stream request already gets a 503.
        StandIns.streamDown.set(true);
        try {
            ImageView trigger = tap(landing, 0);
            // Only the toast text shows the failure, so wait for it before checking that the
            // button fell back to play.
            Host.waitFor("the error", () -> "Unable to Reach Streaming server".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(R.drawable.ic_play, icon(trigger));
        } finally {
            StandIns.streamDown.set(false);
        }
    }

    @Test
    public void theFullScreenShowsTheStationAndMovesThroughTheTabsStations() {
        ActivityLandingScreen landing = launch().get();
        // Station 1 is Pune Lok Geet, as the title check below confirms.
        Host.play(landing, 1);
        landing.findViewById(R.id.sub_player).performClick();
        ActivityFullscreen full = Host.follow(ActivityFullscreen.class).get();

        Host.waitFor("the title", () -> text(full, R.id.tv_fmName).equals("Pune Lok Geet"));
        assertEquals("Marathi", text(full, R.id.tv_language));
        ImageView playPause = full.findViewById(R.id.img_playPause);
        Host.waitFor("the pause icon", () -> icon(playPause) == R.drawable.ic_pause);
        // The visualizer follows the player's audio session, which the service keeps in the prefs.
        assertEquals(1, PrefStore.with(full).getIntegerData("sessionId", 0));
        // The view's visualizer is read by reflection and must be running.
        Visualizer visualizer = ReflectionHelpers.getField(full.findViewById(R.id.visualizer), "visualizer");
        assertTrue(visualizer.getEnabled());

        // The walk shows the list order: from Pune (1), next gives Nashik (2), previous twice
        // gives Mumbai (0), and previous from 0 wraps to Nagpur, the last.
        full.findViewById(R.id.img_skipToNext).performClick();
        Host.waitFor("the next station", () -> text(full, R.id.tv_fmName).equals("Nashik Bhakti Radio"));
        full.findViewById(R.id.img_skipToPrevious).performClick();
        full.findViewById(R.id.img_skipToPrevious).performClick();
        Host.waitFor("the first station", () -> text(full, R.id.tv_fmName).equals("Mumbai Marathi FM"));
        full.findViewById(R.id.img_skipToPrevious).performClick();
        Host.waitFor("the last station", () -> text(full, R.id.tv_fmName).equals("Nagpur Marathi Hits"));
        // Moving to a station also starts its stream, not only its title.
        Host.waitFor("its stream", () -> StandIns.REQUESTS.contains("/stream/nagpur.wav"));

        // Next wraps to the first station, whose stream can't be reached: the play button comes back.
        StandIns.streamDown.set(true);
        try {
            // From Nagpur, next wraps to index 0, Mumbai, and its stream answers 503.
            full.findViewById(R.id.img_skipToNext).performClick();
            Host.waitFor("the error", () -> "Unable to Reach Streaming server".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            StandIns.streamDown.set(false);
        }
        // The title still moves to the failed station, and the play button is shown again.
        assertEquals("Mumbai Marathi FM", text(full, R.id.tv_fmName));
        assertEquals(View.VISIBLE, playPause.getVisibility());
        assertEquals(R.drawable.ic_play, icon(playPause));
        // streamDown is cleared by now, so this retry reaches the stream and plays.
        playPause.performClick();
        Host.waitFor("playing again", () -> icon(playPause) == R.drawable.ic_pause);

        // Paused (here from the landing screen) while the next station still buffers, the play
        // button comes back in place of the spinner.
        StandIns.streamStalled.set(true);
        try {
            full.findViewById(R.id.img_skipToNext).performClick();
            View progress = full.findViewById(R.id.progressBar);
            Host.waitFor("buffering", () -> progress.getVisibility() == View.VISIBLE);
            // The pause comes through the media controller, not the full screen's button.
            landing.getMediaControllerCompat().getTransportControls().pause();
            Host.waitFor("paused", () -> icon(playPause) == R.drawable.ic_play);
            assertEquals(View.VISIBLE, playPause.getVisibility());
            assertEquals(View.GONE, progress.getVisibility());
        } finally {
            // Clearing it also lets the waiting handler thread answer and carry on.
            StandIns.streamStalled.set(false);
        }
    }

    @Test
    public void aVoiceSearchReachingTheStoppedScreenPlaysTheNamedStation() {
        // The controller is kept so the test can drive the activity's lifecycle itself.
        ActivityController<ActivityLandingScreen> controller = launch();
        ActivityLandingScreen landing = controller.get();
        // With a favourite saved the screen reconnects on Favourites; the search goes on to the stations.
        new SQLiteHelper(landing).addFavoriteFm("Pune Lok Geet", "ic_default", "http://localhost/stream/pune.wav", 1);
        // The activity is paused and stopped so that the intent reaches a stopped screen.
        controller.pause().stop();

        // The query "nashik" is a lowercase part of the station name, and the test expects it to
        // select Nashik Bhakti Radio.
        controller.newIntent(new Intent(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH)
                .putExtra(SearchManager.QUERY, "nashik"));
        // Restarting and resuming brings the screen back with the new intent delivered.
        controller.restart().resume();

        ImageView trigger = landing.findViewById(R.id.playTrigger);
        Host.waitFor("playing", () -> icon(trigger) == R.drawable.ic_pause);
        assertEquals("Nashik Bhakti Radio", text(landing, R.id.name));
        assertTrue(StandIns.REQUESTS.contains("/stream/nashik.wav"));
    }
}
