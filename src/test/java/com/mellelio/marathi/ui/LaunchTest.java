/*
 * Robolectric tests of start-up. The splash screen must lead to a landing screen with four tabs,
 * with tab 1 showing five stations in one column, and the list must be rebuilt after leaving for
 * News and returning. A failed version request must report the catalogue as unavailable through
 * MusicLibrary's callback. Cached stations must be reused until the stored VERSION preference is
 * changed. StandIns.REQUESTS records the paths requested, and StandIns.cut makes a given path
 * fail.
 */
package com.mellelio.marathi.ui;

import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mellelio.marathi.R;
import com.mellelio.marathi.host.Host;
import com.mellelio.marathi.service.contentcatalogs.MusicLibrary;
import com.mellelio.marathi.standins.StandIns;
import com.mellelio.marathi.utils.PrefStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashLoadsTheCatalogueAndOpensTheStationsTab() {
        Host.boot();
        ActivityLandingScreen landing = Host.launch().get();

        TabLayout tabs = landing.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        // The pager opens on item 1, the Stations page, not on the first tab.
        assertEquals(1, ((ViewPager) landing.findViewById(R.id.viewpager)).getCurrentItem());
        RecyclerView list = Host.page(landing, 1).findViewById(R.id.recyclerView);
        Host.waitFor("stations", () -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(1, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals("Mumbai Marathi FM", ((TextView) list.getChildAt(0).findViewById(R.id.tv_fmName)).getText().toString());

        // The News tab doesn't keep the Stations' view; back on Stations the list shows again.
        tabs.getTabAt(3).select();
        Host.frames(landing, 600);
        Host.select(landing, 1);
        RecyclerView back = Host.page(landing, 1).findViewById(R.id.recyclerView);
        Host.waitFor("the stations again", () -> back.getAdapter() != null && back.getChildCount() > 0);
    }

    @Test
    public void aVersionRequestThatFailsReportsTheCatalogueUnavailable() {
        // Set before booting so the first version request fails; reset in finally for later tests.
        StandIns.cut.set("/catalogue/version.json");
        try {
            // The array box lets the lambda write the status; null means no answer yet, so the
            // wait ends on either true or false.
            Boolean[] ready = {null};
            MusicLibrary.getMediaItems(Host.boot(), status -> ready[0] = status);
            Host.waitFor("the answer", () -> ready[0] != null);
            assertFalse(ready[0]);
        } finally {
            StandIns.cut.set(null);
        }
    }

    @Test
    public void aNewStartUsesTheCachedListUntilTheVersionChanges() {
        Host.boot();
        Host.launch();
        // Cleared after the first start, so the checks below see only the second start's requests.
        StandIns.REQUESTS.clear();

        Host.boot();
        Host.launch();
        // The second start still asks for the version but not for the station list, and the
        // library still holds the five cached stations.
        assertTrue(StandIns.REQUESTS.contains("/catalogue/version.json"));
        assertFalse(StandIns.REQUESTS.contains("/catalogue/stations.json"));
        assertEquals(5, MusicLibrary.getShoutcasts().size());

        // Overwrites the stored VERSION; the third start must then request stations.json again.
        PrefStore.with(RuntimeEnvironment.getApplication()).setIntegerData("VERSION", 0);
        Host.boot();
        Host.launch();
        assertTrue(StandIns.REQUESTS.contains("/catalogue/stations.json"));
    }
}
