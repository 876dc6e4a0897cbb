/*
 * Robolectric tests of the landing screen's toolbar menu and related start-up behaviour. They
 * cover search filtering on the Stations tab, the per-tab column switch and its persistence across
 * a new boot, and recording the playing stream to a file. They also cover closing on a refused
 * audio permission and banner ads in the landing and full screens. Menu items are triggered
 * through the Toolbar's Menu with performIdentifierAction. State is read back from views,
 * Robolectric shadows and, for ads, private fields of MobileAds and AdView by reflection.
 */
package com.mellelio.marathi.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.mellelio.marathi.R;
import com.mellelio.marathi.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LandingMenuTest {

    private static Menu menu(ActivityLandingScreen landing) {
        return ((Toolbar) landing.findViewById(R.id.toolbar)).getMenu();
    }

    private static RecyclerView list(ActivityLandingScreen landing, int tab) {
        return Host.page(landing, tab).findViewById(R.id.recyclerView);
    }

    @Test
    public void searchOnTheStationsTabFiltersByTitleAndClearingRestores() {
        Host.boot();
        ActivityLandingScreen landing = Host.launch().get();
        RecyclerView list = list(landing, 1);
        assertTrue(menu(landing).findItem(R.id.search).isVisible());
        SearchView search = (SearchView) menu(landing).findItem(R.id.search).getActionView();

        search.setQuery("marathi", false);
        // The query is set without submitting, so filtering follows the text change alone; two of
        // the five stations match.
        Host.waitFor("filtered", () -> list.getAdapter().getItemCount() == 2);
        search.setQuery("", false);
        Host.waitFor("all stations", () -> list.getAdapter().getItemCount() == 5);

        Host.select(landing, 0);
        assertFalse(menu(landing).findItem(R.id.search).isVisible());
    }

    /** Opens the tab and gives its column count. */
    private static int span(ActivityLandingScreen landing, int tab) {
        Host.select(landing, tab);
        // Selects the tab first, so its page and layout manager exist when read.
        return ((GridLayoutManager) list(landing, tab).getLayoutManager()).getSpanCount();
    }

    @Test
    public void columnSwitchChangesTheTabAndIsKeptPerTabAfterANewStart() {
        Host.boot();
        ActivityLandingScreen landing = Host.launch().get();
        // Tabs 0 and 2 start in one column and are switched to three; tabs 1 and 3 are left alone.
        for (int tab : new int[]{0, 2}) {
            assertEquals(1, span(landing, tab));
            menu(landing).performIdentifierAction(R.id.menu_switch_layout, 0);
            assertEquals(3, ((GridLayoutManager) list(landing, tab).getLayoutManager()).getSpanCount());
            // The menu icon reflects the new state: ic_span_3 after switching to three columns.
            assertEquals(R.drawable.ic_span_3, shadowOf(menu(landing).findItem(R.id.menu_switch_layout).getIcon()).getCreatedFromResId());
        }

        Host.boot();
        ActivityLandingScreen again = Host.launch().get();
        // After the new start the switched tabs come back with three columns and the others with
        // one.
        assertArrayEquals(new int[]{3, 1, 3, 1}, new int[]{span(again, 0), span(again, 1), span(again, 2), span(again, 3)});
    }

    @Test
    public void recordingWritesThePlayingStreamToTheFileUntilStopped() throws Exception {
        Host.boot();
        ActivityLandingScreen landing = Host.launch().get();
        // Deleted first so the size checks see only this run's bytes; deleting a missing file just
        // returns false.
        File file = new File(Environment.getExternalStorageDirectory(), "Arivu.mp3");
        file.delete();
        Host.play(landing, 0);

        menu(landing).performIdentifierAction(R.id.menu_record, 0);
        // Polls until the file passes a size threshold, then the same menu item stops the
        // recording.
        Host.waitFor("recorded bytes", () -> file.length() > 4044);
        menu(landing).performIdentifierAction(R.id.menu_record, 0);
        // Real sleeps, not idle, since the check is that the file stops growing in wall-clock
        // time: the size after 800 ms must equal the size 500 ms later.
        Thread.sleep(800);
        long size = file.length();
        Thread.sleep(500);
        assertEquals(size, file.length());
        // The file must begin with the four ASCII bytes RIFF, the tag that opens a WAV container.
        assertEquals("RIFF", new String(Arrays.copyOf(Files.readAllBytes(file.toPath()), 4), "US-ASCII"));
    }

    @Test
    public void refusingTheAudioPermissionClosesTheLandingScreen() {
        Host.boot();
        ActivityLandingScreen landing = Host.launch().get();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                shadowOf(landing).getLastRequestedPermission().requestedPermissions);

        // Results are delivered by hand, using the request code the activity exposes, instead of
        // through a permission dialog.
        landing.onRequestPermissionsResult(ActivityLandingScreen.AUDIO_PERMISSION_REQUEST_CODE,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(landing.isFinishing());
        landing.onRequestPermissionsResult(ActivityLandingScreen.AUDIO_PERMISSION_REQUEST_CODE,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(landing.isFinishing());
    }

    @Test
    public void adsAreInitialisedAtSplashAndBannersLoadInLandingAndFullScreen() {
        // MobileAds' private flag is cleared first, since static state can remain from an earlier
        // test in the same process; the launch must set it again.
        ReflectionHelpers.setStaticField(MobileAds.class, "initialized", false);
        Host.boot();
        ActivityLandingScreen landing = Host.launch().get();
        assertTrue(ReflectionHelpers.<Boolean>getStaticField(MobileAds.class, "initialized"));
        assertBanner(landing.findViewById(R.id.ad_view_container));

        Host.play(landing, 0);
        landing.findViewById(R.id.sub_player).performClick();
        Host.idle(100);
        ActivityFullscreen full = Host.follow(ActivityFullscreen.class).get();
        Host.idle(100);
        assertBanner(full.findViewById(R.id.ad_view_container));
    }

    /** The banner holds the app's unit, is as wide as the screen (in dp) and was asked to load. */
    private static void assertBanner(ViewGroup container) {
        AdView ad = (AdView) container.getChildAt(0);
        // The unit id is compared with the app's banner string resource.
        assertEquals(container.getContext().getString(R.string.banner), ReflectionHelpers.getField(ad, "adUnitId"));
        Object size = ReflectionHelpers.getField(ad, "adSize");
        // Width in dp equals the configuration's screenWidthDp, so the banner must span the full
        // screen width.
        assertEquals(container.getResources().getConfiguration().screenWidthDp, (int) ReflectionHelpers.<Integer>getField(size, "width"));
        assertTrue(ReflectionHelpers.getField(ad, "request") != null);
    }
}
