/*
 * Robolectric test that follows favourites through the landing screen. Hearting stations on tab 1
 * fills tab 0, a drag reorders it and a heart tap removes a row. The list must survive a tab
 * change and a new boot. It also checks that a drag made while Constants.currentScreen is AIR
 * keeps the stored count. The full-screen heart must store nothing before the station's metadata
 * arrives and, once it has, toggle the station in SQLiteHelper's store. drag sends a down event, a
 * long press on the handle, ten move steps and an up through the RecyclerView's touch dispatch.
 */
package com.mellelio.marathi.ui;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.mellelio.marathi.R;
import com.mellelio.marathi.database.SQLiteHelper;
import com.mellelio.marathi.host.Host;
import com.mellelio.marathi.standins.StandIns;
import com.mellelio.marathi.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a position with no bound holder, so this
        // throws unless the row is laid out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> names(RecyclerView list) {
        // Lets pending layout finish, then reads every adapter item through its bound row.
        Host.idle(100);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(list, i).findViewById(R.id.tv_fmName)).getText().toString());
        }
        return names;
    }

    private static RecyclerView openFavourites(ActivityLandingScreen landing) {
        Host.select(landing, 0);
        return Host.page(landing, 0).findViewById(R.id.recyclerView);
    }

    /** Long-presses the row's drag handle and moves the finger down past the target row, as a user drags. */
    private static void drag(RecyclerView list, int from, int to) {
        View start = row(list, from);
        float x = start.getWidth() / 2f;
        float y = start.getTop() + start.getHeight() / 2f;
        // The start row's centre plus the distance between the two rows' tops plus a quarter row:
        // rows 100 high at tops 0 and 100 give y 50 and endY 175.
        float endY = y + row(list, to).getTop() - start.getTop() + start.getHeight() / 4f;
        long t = SystemClock.uptimeMillis();
        // The down event comes first, so the later moves belong to the same gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        start.findViewById(R.id.img_dragDrop).performLongClick();
        for (int i = 1; i <= 10; i++) {
            // Ten evenly spaced steps 20 ms apart, each followed by an idle so the move is
            // processed before the next.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + (endY - y) * i / 10, 0));
            Host.idle(20);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, endY, 0));
        // A longer idle so the drop and any store update settle before rows are read.
        Host.idle(500);
    }

    @Test
    public void heartsFillTheFavouritesTabInOrderAndItRemovesReordersAndPlays() {
        Host.boot();
        ActivityLandingScreen landing = Host.launch().get();
        openFavourites(landing);
        assertEquals(View.VISIBLE, Host.page(landing, 0).findViewById(R.id.rl_noItemsToPlaye).getVisibility());

        Host.select(landing, 1);
        RecyclerView stations = Host.page(landing, 1).findViewById(R.id.recyclerView);
        // Rows are hearted out of their list order; the expected favourites below pin the order
        // the tab keeps.
        for (int i : new int[]{0, 2, 1}) {
            row(stations, i).findViewById(R.id.img_favourite).performClick();
        }
        RecyclerView favourites = openFavourites(landing);
        assertEquals(View.GONE, Host.page(landing, 0).findViewById(R.id.rl_noItemsToPlaye).getVisibility());
        assertEquals(Arrays.asList("Mumbai Marathi FM", "Nashik Bhakti Radio", "Pune Lok Geet"), names(favourites));

        drag(favourites, 0, 1);
        assertEquals(Arrays.asList("Nashik Bhakti Radio", "Mumbai Marathi FM", "Pune Lok Geet"), names(favourites));
        // After the drag row 1 is Mumbai Marathi FM; un-hearting it removes it from the list at
        // once.
        row(favourites, 1).findViewById(R.id.img_favourite).performClick();
        assertEquals(Arrays.asList("Nashik Bhakti Radio", "Pune Lok Geet"), names(favourites));

        // The News tab doesn't keep Favourites' view; back on Favourites the rows show again.
        ((TabLayout) landing.findViewById(R.id.tabs)).getTabAt(3).select();
        // Runs the landing screen's frames for 600 ms so the page switch completes.
        Host.frames(landing, 600);
        RecyclerView back = openFavourites(landing);
        assertEquals(Arrays.asList("Nashik Bhakti Radio", "Pune Lok Geet"), names(back));
        // A drag while the catalogue reads another tab's items, as the AIR tab's late load can
        // leave it, keeps the stored favourites.
        Constants.currentScreen = Constants.CurrentScreen.AIR;
        drag(back, 0, 1);
        // A new helper on the same context reads the stored rows, not the adapter.
        assertEquals(2, new SQLiteHelper(landing).getFavoriteFmCount());

        // A new boot and launch, so the two favourites and their order must come from storage.
        Host.boot();
        landing = Host.launch().get();
        RecyclerView again = Host.page(landing, 0).findViewById(R.id.recyclerView);
        Host.waitFor("the favourites", () -> again.getChildCount() == 2);
        assertEquals(Arrays.asList("Nashik Bhakti Radio", "Pune Lok Geet"), names(again));
        ImageView art = row(again, 0).findViewById(R.id.img_fm_icon);
        // Art is matched by the drawable resource it was created from, which Robolectric's shadow
        // records.
        Host.waitFor("the art", () -> shadowOf(art.getDrawable()).getCreatedFromResId() == R.drawable.air_marathi);

        // The full screen's heart, tapped before the session has sent the station, stores nothing.
        ActivityFullscreen early = Robolectric.buildActivity(ActivityFullscreen.class).create().get();
        early.findViewById(R.id.img_favourite).performClick();
        assertEquals(2, new SQLiteHelper(early).getFavoriteFmCount());

        StandIns.REQUESTS.clear();
        row(again, 1).performClick();
        // Requests were cleared just before the click, so only this click's stream path counts.
        Host.waitFor("the stream", () -> StandIns.REQUESTS.contains("/stream/pune.wav"));
        ImageView trigger = landing.findViewById(R.id.playTrigger);
        // The play button's pause icon marks that playback has started.
        Host.waitFor("playing", () -> shadowOf(trigger.getDrawable()).getCreatedFromResId() == R.drawable.ic_pause);
        landing.findViewById(R.id.sub_player).performClick();
        ActivityFullscreen full = Host.follow(ActivityFullscreen.class).get();
        // Heart taps need the metadata, as the early tap above showed.
        Host.waitFor("the station", () -> full.getMetadata() != null);
        full.findViewById(R.id.img_favourite).performClick();
        // The station was already a favourite, so the first tap removes it (null) and the second
        // adds it back ("1").
        assertNull(new SQLiteHelper(full).checkWhetherFavoriteAdded("Pune Lok Geet"));
        full.findViewById(R.id.img_favourite).performClick();
        assertEquals("1", new SQLiteHelper(full).checkWhetherFavoriteAdded("Pune Lok Geet"));
    }
}
