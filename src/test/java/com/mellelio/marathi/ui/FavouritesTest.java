package com.mellelio.marathi.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.mellelio.marathi.R;
import com.mellelio.marathi.adapters.AdapterFavourite;
import com.mellelio.marathi.database.SQLiteHelper;
import com.mellelio.marathi.host.Host;
import com.mellelio.marathi.standins.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_fmName)).getText().toString());
        }
        return names;
    }

    @Test
    public void explore() {
        Host.boot();
        ActivityLandingScreen landing = Host.launch().get();
        TabLayout tabs = landing.findViewById(R.id.tabs);
        System.out.println("tab " + tabs.getSelectedTabPosition());
        RecyclerView stations = Host.page(landing, 1).findViewById(R.id.recyclerView);
        Host.waitFor("stations", () -> stations.getChildCount() > 2);
        for (int i : new int[]{0, 2, 1}) {
            stations.getChildAt(i).findViewById(R.id.img_favourite).performClick();
        }
        System.out.println("count " + new SQLiteHelper(landing).getFavoriteFmCount());
        tabs.getTabAt(0).select();
        Host.idle(600);
        RecyclerView favs = Host.page(landing, 0).findViewById(R.id.recyclerView);
        System.out.println("favs " + names(favs) + " empty " + Host.page(landing, 0).findViewById(R.id.rl_noItemsToPlaye).getVisibility());
        for (int i = 0; i < favs.getChildCount(); i++) {
            ImageView img = favs.getChildAt(i).findViewById(R.id.img_fm_icon);
            System.out.println("art " + img.getDrawable() + " " + shadowOf(img.getDrawable()).getCreatedFromResId());
        }
        favs.getChildAt(2).findViewById(R.id.img_favourite).performClick();
        Host.idle(100);
        System.out.println("after remove " + names(favs) + " db " + new SQLiteHelper(landing).getFavoriteFmCount());
        ((AdapterFavourite) favs.getAdapter()).onRowMoved(1, 0);
        Host.idle(100);
        System.out.println("after move " + names(favs));
        Host.boot();
        landing = Host.launch().get();
        tabs = landing.findViewById(R.id.tabs);
        System.out.println("tab " + tabs.getSelectedTabPosition());
        RecyclerView favs2 = Host.page(landing, 0).findViewById(R.id.recyclerView);
        Host.waitFor("favs", () -> favs2.getChildCount() > 0);
        System.out.println("relaunch " + names(favs2));
        StandIns.REQUESTS.clear();
        favs2.getChildAt(1).performClick();
        Host.waitFor("stream", () -> StandIns.REQUESTS.stream().anyMatch(p -> p.startsWith("/stream/")));
        System.out.println("req " + StandIns.REQUESTS);
    }
}
