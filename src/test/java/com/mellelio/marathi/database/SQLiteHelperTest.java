/*
 * Robolectric tests of SQLiteHelper's favourites table in the test application's database. One
 * test checks adding, looking up, counting and deleting by title. The other checks that reading
 * all favourites while the favourites screen is current fills MusicLibrary's catalogue. That
 * catalogue is keyed by the title's hashCode, kept in insertion order, and holds the latest stream
 * URL and art. That test changes shared static state and restores it in a finally block.
 */
package com.mellelio.marathi.database;

import android.support.v4.media.MediaMetadataCompat;

import com.mellelio.marathi.service.contentcatalogs.MusicLibrary;
import com.mellelio.marathi.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SQLiteHelperTest {

    private final SQLiteHelper db = new SQLiteHelper(RuntimeEnvironment.getApplication());

    @Test
    public void favouritesAreAddedCheckedAndDeletedByTitle() {
        db.addFavoriteFm("Pune", "pune.png", "http://localhost/stream/pune.wav", 1);
        db.addFavoriteFm("Nashik", "nashik.png", "http://localhost/stream/nashik.wav", 1);

        assertEquals("1", db.checkWhetherFavoriteAdded("Pune"));
        assertNull(db.checkWhetherFavoriteAdded("Mumbai"));
        assertEquals(2, db.getFavoriteFmCount());
        // deleteFavorite returns the rows removed: 1 the first time, and 0 once the title is
        // already gone.
        assertEquals(1, db.deleteFavorite("Pune"));
        assertEquals(0, db.deleteFavorite("Pune"));
        assertNull(db.checkWhetherFavoriteAdded("Pune"));
        assertEquals(1, db.getFavoriteFmCount());
        db.deleteAllFavorite();
        assertEquals(0, db.getFavoriteFmCount());
    }

    @Test
    public void theFavouritesCatalogHoldsTheTableInOrderWithTheLatestStreamAndArt() {
        Constants.currentScreen = Constants.CurrentScreen.FAVOURITES;
        try {
            db.addFavoriteFm("Pune", "https://art/1.png", "http://localhost/stream/old.wav", 1);
            db.addFavoriteFm("Nashik", "android.resource://com.mellelio.marathi/drawable/air_marathi", "http://localhost/stream/nashik.wav", 1);
            // Replaces both Pune's stream URL and its art, so the checks below expect pune.wav and
            // 2.png rather than the values added above.
            db.updateStreamingUrl("Pune", "http://localhost/stream/pune.wav", "https://art/2.png");
            // Read twice: the size check of 2 shows that a second read does not add the same
            // stations again.
            db.getAllFavoriteFms();
            db.getAllFavoriteFms();

            // Media ids are the string form of the title's hashCode.
            String pune = String.valueOf("Pune".hashCode());
            assertEquals(2, MusicLibrary.getMediaItems().size());
            assertEquals(pune, MusicLibrary.getMediaItems().get(0).getMediaId());
            assertEquals(String.valueOf("Nashik".hashCode()), MusicLibrary.getMediaItems().get(1).getMediaId());
            assertEquals("http://localhost/stream/pune.wav", MusicLibrary.getMusicFilename(pune));
            MediaMetadataCompat metadata = MusicLibrary.getMetadata(pune);
            assertEquals("Pune", metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
            assertEquals("https://art/2.png", metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI));
        } finally {
            MusicLibrary.clearFavourite();
            Constants.currentScreen = Constants.CurrentScreen.NONE;
        }
    }
}
