/*
 * Robolectric tests for the AIR (index 2) and News (index 3) tabs of the landing screen. Each test
 * boots and launches the app, selects a tab and waits for its list or its empty panel. It then
 * checks what is shown and, through StandIns.REQUESTS, which paths were requested. The AIR test
 * also clicks a row, leaves and returns to the tab, and switches to three columns. Failure
 * switches in StandIns are static, so each is set before launch and reset in a finally block,
 * keeping a failing assertion from leaving the next test with a broken server.
 */
package com.mellelio.marathi.ui;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellelio.marathi.R;
import com.mellelio.marathi.host.Host;
import com.mellelio.marathi.standins.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+h1000dp") // a tall screen shows every row
public class AirNewsTest {

    /** Launches the app and selects the tab as a user would; returns the tab's page. */
    private static View open(int tab) {
        Host.boot();
        ActivityLandingScreen landing = Host.launch().get();
        Host.select(landing, tab);
        return Host.page(landing, tab);
    }

    /** Opens the tab while its server fails: the spinner stops and the empty panel shows. */
    private static void assertEmptyPanel(int tab) {
        View page = open(tab);
        // The panel shows only after the request has failed, so it is polled; the spinner check
        // then runs once.
        Host.waitFor("the empty panel", () -> page.findViewById(R.id.rl_noItemsToPlaye).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.progressBar).getVisibility());
    }

    /** What the rows show (name-language), once the list has filled. */
    private static List<String> rows(RecyclerView list, int count) {
        // Exact child count: if the screen lays out fewer rows than expected the wait never
        // succeeds.
        Host.waitFor(count + " rows", () -> list.getAdapter() != null && list.getChildCount() == count);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            View row = list.getChildAt(i);
            // A row whose name is X and language is Y reads X-Y, the form of the expected lists
            // below.
            rows.add(((TextView) row.findViewById(R.id.tv_fmName)).getText() + "-" + ((TextView) row.findViewById(R.id.tv_language)).getText());
        }
        return rows;
    }

    @Test
    public void airTabListsTheMarathiStationsPlaysOneAndKeepsTheList() {
        View page = open(2);
        RecyclerView list = page.findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("Marathi Vani Mumbai-Maharashtra", "Marathi Vani Pune-Maharashtra",
                "Marathi Vani Aurangabad-Maharashtra"), rows(list, 3));

        // Position 1 is the Pune row, so its stream path is the one awaited.
        list.getChildAt(1).performClick();
        Host.waitFor("the Pune stream", () -> StandIns.REQUESTS.contains("/stream/vani_pune.wav"));

        ActivityLandingScreen landing = (ActivityLandingScreen) page.getContext();
        RecyclerView.Adapter<?> shown = list.getAdapter();
        // Cleared so the radiolist check below sees only requests made by the tab switch.
        StandIns.REQUESTS.clear();
        Host.select(landing, 1);
        Host.select(landing, 2);
        // the kept list is bound again at once; a new request would hide the list until it answers
        assertNotSame(shown, list.getAdapter());
        assertEquals(3, list.getAdapter().getItemCount());
        assertFalse(StandIns.REQUESTS.contains("/air/radiolist.json"));

        // In three columns every station, the playing one among them, is shown as a grid cell.
        ((Toolbar) landing.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_switch_layout, 0);
        // Gives the relayout started by the menu action time to run before the columns and
        // children are counted.
        Host.idle(100);
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(3, list.getChildCount());
    }

    @Test
    public void airTabShowsItsEmptyPanelWhenItsServerRefusesOrIsUnreachable() {
        // StandIns.down and StandIns.cut are tried in turn; the switch holds the path that should
        // fail, and null turns it off.
        for (AtomicReference<String> failure : Arrays.asList(StandIns.down, StandIns.cut)) {
            failure.set("/air/radiolist.json");
            try {
                assertEmptyPanel(2);
            } finally {
                // Reset in finally so a failed assertion doesn't carry the failure into the next
                // iteration or test.
                failure.set(null);
            }
        }
    }

    @Test
    public void newsTabListsMarathiAndHindiItemsWithRebuiltTitlesAndPlaysOne() {
        RecyclerView list = open(3).findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("AIR Marathi-0710, 17 Dec 2026", "AIR Hindi-0650, 17 Dec 2026", "AIR Marathi-1330, 17 Dec 2026",
                "Marathi Headlines-17 Dec 2026", "AIR National-0800 to 0815, 17 Dec 2026", "AIR Marathi Batmya-17 Dec 2026",
                "AIR Hindi Samachar-17 Dec 2026"), rows(list, 7));

        // Position 4 is the fifth item, so its stream path is news5.wav.
        list.getChildAt(4).performClick();
        Host.waitFor("the news stream", () -> StandIns.REQUESTS.contains("/stream/news5.wav"));
    }

    @Test
    public void newsTabShowsItsEmptyPanelWhenTheFeedsAreDown() {
        // Set before the tab opens so its first load already fails; reset in finally for later
        // tests.
        StandIns.feedsDown.set(true);
        try {
            assertEmptyPanel(3);
        } finally {
            StandIns.feedsDown.set(false);
        }
    }
}
