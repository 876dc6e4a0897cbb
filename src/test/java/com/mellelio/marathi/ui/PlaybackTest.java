package com.mellelio.marathi.ui;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellelio.marathi.R;
import com.mellelio.marathi.host.Host;
import com.mellelio.marathi.standins.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tappingAStationPlaysItInTheMiniPlayer() {
        Host.boot();
        ActivityLandingScreen landing = Host.launch().get();
        RecyclerView list = Host.page(landing, 1).findViewById(R.id.recyclerView);
        Host.waitFor("stations", () -> list.getChildCount() > 1);
        StandIns.REQUESTS.clear();

        list.getChildAt(1).performClick();

        ImageView trigger = landing.findViewById(R.id.playTrigger);
        Host.waitFor("playing", () -> icon(trigger) == R.drawable.ic_pause);
        assertEquals("Pune Lok Geet", ((TextView) landing.findViewById(R.id.name)).getText().toString());
        assertTrue(StandIns.REQUESTS.contains("/stream/pune.wav"));
    }
}
