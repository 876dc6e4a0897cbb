/*
 * Opens the splash screen and checks that its title and subtitle are both visible, that the title
 * is the app name, that the subtitle is not empty, and that each text uses its own font file.
 */
package com.mellelio.marathi.ui;

import android.widget.TextView;

import com.mellelio.marathi.R;
import com.mellelio.marathi.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void opensWithItsTwoTextsInTheirFonts() {
        Host.boot();
        // setup() runs the activity through create, start and resume, so its views are laid out
        // and shown.
        ActivitySplashScreen splash = Robolectric.buildActivity(ActivitySplashScreen.class).setup().get();
        TextView title = splash.findViewById(R.id.tv_quotes);
        TextView subtitle = splash.findViewById(R.id.tv_subquotes);

        assertTrue(title.isShown() && subtitle.isShown());
        assertEquals(splash.getString(R.string.app_name), title.getText().toString());
        assertTrue(subtitle.getText().length() > 0);
        // The font is identified by the asset file name at the end of the shadow's family name.
        assertTrue(shadowOf(title.getTypeface()).getFontDescription().getFamilyName().endsWith("aller_display.ttf"));
        assertTrue(shadowOf(subtitle.getTypeface()).getFontDescription().getFamilyName().endsWith("aller_bd.ttf"));
    }
}
