/*
 * Reads the landing screen's views directly: the tab strip's titles with the selected one in
 * brackets, then the Stations grid's column count and each laid-out row's name. After a fixed
 * two-second wait it lays the window's decor view out again at 1080 by 1920 and draws it into a
 * bitmap.
 */
package com.mellelio.marathi.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.mellelio.marathi.R;
import com.mellelio.marathi.ui.ActivityLandingScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The README's start command (mvn test -Dtest=StartApp): starts the stand-ins, launches the app
 * from its splash screen, follows it to the landing screen, prints what it shows and writes
 * target/landing.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        Host.boot();
        ActivityLandingScreen landing = Host.launch().get();
        // Page 1 is the Stations tab; its rows are read only after at least one is laid out.
        RecyclerView stations = Host.page(landing, 1).findViewById(R.id.recyclerView);
        Host.waitFor("the stations", () -> stations.getChildCount() > 0);

        TabLayout tabs = landing.findViewById(R.id.tabs);
        StringBuilder shown = new StringBuilder("Tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // With tab 1 of four selected the line reads Tabs: t0 [t1] t2 t3, using the real
            // titles.
            shown.append(i == tabs.getSelectedTabPosition() ? " [" : " ").append(tabs.getTabAt(i).getText())
                    .append(i == tabs.getSelectedTabPosition() ? "]" : "");
        }
        shown.append("\nStations (").append(((GridLayoutManager) stations.getLayoutManager()).getSpanCount())
                .append(" column(s)):");
        for (int i = 0; i < stations.getChildCount(); i++) {
            // Only rows the RecyclerView has laid out are listed, not every adapter item.
            shown.append("\n  ").append(((TextView) stations.getChildAt(i).findViewById(R.id.tv_fmName)).getText());
        }
        System.out.println(shown);
        // A wall-clock deadline, not a view condition: the check turns true only after two
        // seconds, so the wait lasts at least that long.
        long artLoaded = System.currentTimeMillis() + 2000;
        Host.waitFor("the stations' art", () -> System.currentTimeMillis() > artLoaded);

        View screen = landing.getWindow().getDecorView();
        // Measures and lays out the view tree at an exact portrait size, whatever the emulated
        // display's size, before drawing.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // The class's NATIVE graphics mode makes this draw real pixels into the bitmap.
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory; if target does not exist the
        // stream constructor throws.
        try (FileOutputStream out = new FileOutputStream("target/landing.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/landing.png");
    }
}
