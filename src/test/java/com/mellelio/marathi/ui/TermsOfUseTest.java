/*
 * Opens each info item of the landing screen's toolbar menu in turn. It checks that the terms
 * screen shows the item's title and loads the matching bundled HTML asset, that the asset has
 * visible text, and that the home icon closes the screen.
 */
package com.mellelio.marathi.ui;

import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.mellelio.marathi.R;
import com.mellelio.marathi.host.Host;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TermsOfUseTest {

    @Test
    public void eachInfoItemOpensItsTitledPageAndHomeClosesIt() throws Exception {
        Host.boot();
        ActivityLandingScreen landing = Host.launch().get();
        // Each row holds a menu item id, the title expected on the terms screen, and the base name
        // of the HTML asset.
        Object[][] pages = {
                {R.id.menu_app_info, "Application Release Information", "app_info"},
                {R.id.menu_features, "App Features", "features"},
                {R.id.menu_copy_right, "Copy Rights", "copy_right"},
                {R.id.menu_disclaimer, "Disclaimer", "disclaimer"},
                {R.id.menu_source, "Legal Information Of Source Code", "source_legal"},
                {R.id.menu_content, "Legal Information Of Content Used", "content_legal"},
        };
        for (Object[] page : pages) {
            ((Toolbar) landing.findViewById(R.id.toolbar)).getMenu().performIdentifierAction((int) page[0], 0);
            ActivityTermsOfUse terms = Host.follow(ActivityTermsOfUse.class).get();

            assertEquals(page[1], ((TextView) terms.findViewById(R.id.title)).getText().toString());
            String url = shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl();
            assertEquals("file:///android_asset/html/" + page[2] + ".html", url);
            // Removing the asset prefix leaves the path AssetManager opens, such as
            // html/features.html.
            try (InputStream in = terms.getAssets().open(url.substring("file:///android_asset/".length()))) {
                // Jsoup strips the markup, so a page that is only tags fails this check.
                assertFalse(Jsoup.parse(in, "UTF-8", "").body().text().isEmpty());
            }
            terms.findViewById(R.id.img_home).performClick();
            // Home must finish the terms screen before the next item is opened.
            assertTrue(terms.isFinishing());
        }
    }
}
