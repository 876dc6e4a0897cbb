/*
 * Keeps favourite radio stations in one SQLite table and feeds them either to callers as Shoutcast
 * lists or into MusicLibrary as media items. Every method shares the db field, reopening it only
 * when it is null or closed. Most methods close it when done, but updateStreamingUrl,
 * checkWhetherFavoriteAdded and getFavouriteCount leave it open, and the next call reuses it.
 */
package com.mellelio.marathi.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.media.MediaMetadataCompat;

import com.mellelio.marathi.R;
import com.mellelio.marathi.pojo.Shoutcast;
import com.mellelio.marathi.service.contentcatalogs.MusicLibrary;

import java.util.ArrayList;
import java.util.List;

/**
 * This class generates sqlite database.
 */

public class SQLiteHelper extends SQLiteOpenHelper {

    private static final String database_NAME = "TamilRadioHD";
    /**
     * Changing this number makes onUpgrade drop and recreate the table, which discards stored
     * favourites.
     */
    private static final int database_VERSION = 1;
    private static final String table_fm_favorite = "favoriteTamilRadio";
    private static final String fm_NAME = "station_name";
    /**
     * Opened lazily by each method. Because most methods close it, nothing can rely on it staying
     * open between calls.
     */
    private SQLiteDatabase db;
    /**
     * Used only by getAllFavoriteFms to read the language string resource.
     */
    private Context context;

    public SQLiteHelper(Context context) {
        super(context, database_NAME, null, database_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order matters: readers fetch by position, with 0 as id, 1 as name, 2 as logo,
        // 3 as the streaming URL and 4 as the favourite flag.
        String Favorite_TABLE = "CREATE TABLE " + table_fm_favorite + " ( " +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "" + fm_NAME + " TEXT, " +
                "station_logo TEXT, " +
                "station_streamingUrl TEXT, "+
                "station_isAddedToFavorite TEXT )";
        db.execSQL(Favorite_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + table_fm_favorite);
        onCreate(db);
    }

    public void addFavoriteFm(String name, String logo, String streamingUrl, int isAddedToFavorite) {
        if (db == null || !db.isOpen()) {
            db = this.getWritableDatabase();
        }
        ContentValues values = new ContentValues();
        values.put(fm_NAME, name);
        values.put("station_logo", logo);
        values.put("station_streamingUrl", streamingUrl);
        // The int flag goes into a TEXT column, so checkWhetherFavoriteAdded reads it back as a
        // string.
        values.put("station_isAddedToFavorite", isAddedToFavorite);
        db.insert(table_fm_favorite, null, values);
        db.close();
    }


    public List<Shoutcast> getAllFavoriteFm() {
        if (db == null || !db.isOpen()) {
            db = this.getWritableDatabase();
        }
        List<Shoutcast> favoriteList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + table_fm_favorite;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                // Index 0 is the autoincrement id and is skipped.
                String name = cursor.getString(1);
                String logo = cursor.getString(2);
                String streamingUrl = cursor.getString(3);
                // An empty logo falls back to the default icon name. The language is fixed for
                // every row.
                if (logo.equalsIgnoreCase("")) {
                    logo = "ic_default.png";
                }
                Shoutcast shoutcast = new Shoutcast();
                shoutcast.setFm_name(name);
                shoutcast.setIcon_name(logo);
                shoutcast.setStreaming_url(streamingUrl);
                shoutcast.setLanguage("Tamil");
                favoriteList.add(shoutcast);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return favoriteList;
    }

    public void getAllFavoriteFms() {
        if (db == null || !db.isOpen()) {
            db = this.getWritableDatabase();
        }
        // Reached only if the writable open did not leave an open connection, so the read-only
        // open is a fallback.
        if (db == null || !db.isOpen()) {
            db = this.getReadableDatabase();
        }
        String selectQuery = "SELECT  * FROM " + table_fm_favorite;
        Cursor cursor = db.rawQuery(selectQuery, null);
        // The favourite list in MusicLibrary is emptied first, so it ends up mirroring the table
        // exactly, and an empty table leaves it empty.
        MusicLibrary.clearFavourite();
        if (cursor.moveToFirst()) {
            do {
                String name = cursor.getString(1);
                String logo = cursor.getString(2);
                String streamingUrl = cursor.getString(3);
                // The media id is the name's hash as text, so two stations with the same name get
                // the same id.
                String id = String.valueOf(name.hashCode());
                // Only the text before the first slash names the drawable resource. For "a/b", the
                // resource URI ends in "a".
                String logoName[] = logo.split("\\/");
                MusicLibrary.addFavouriteMediaItems(id,
                        new MediaMetadataCompat.Builder()
                                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, id)
                                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, context.getString(R.string.language))
                                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, context.getString(R.string.language))
                                .putString(MediaMetadataCompat.METADATA_KEY_GENRE, context.getString(R.string.language))
                                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, logo)
                                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, logo)
                                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, name)
                                .build(),"android.resource://com.mellelio.marathi/drawable/" + logoName[0],streamingUrl);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
    }

    public int getFavoriteFmCount() {
        if (db == null || !db.isOpen()) {
            db = this.getWritableDatabase();
        }
        // Counts by fetching every row and taking the cursor's row count.
        String countQuery = "SELECT  * FROM " + table_fm_favorite;
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    public int deleteFavorite(String station_name) {
        if (db == null || !db.isOpen()) {
            db = this.getWritableDatabase();
        }
        // Matches the name exactly and removes every row with that name. The return value is the
        // number of rows deleted, which is 0 when none match.
        int del = db.delete(table_fm_favorite, fm_NAME + " =? ", new String[]{station_name});
        db.close();
        return del;
    }

    public void updateStreamingUrl(String stationName, String streamingUrl, String logo) {
        if (db == null || !db.isOpen()) {
            db = this.getWritableDatabase();
        }
        ContentValues values = new ContentValues();
        values.put("station_streamingUrl", streamingUrl);
        values.put("station_logo", logo);
        String whereClause = "" + fm_NAME + " = ?";
        String[] whereArgs = {stationName};
        // Updates every row whose name matches and does nothing if none match. It leaves the
        // connection open.
        db.update(table_fm_favorite, values, whereClause, whereArgs);
    }

    public String checkWhetherFavoriteAdded(String stationName) {
        if (db == null || !db.isOpen()) {
            db = this.getWritableDatabase();
        }
        String Query = "SELECT  * FROM " + table_fm_favorite + " WHERE " + fm_NAME + " = ?";
        Cursor cursor = db.rawQuery(Query, new String[]{String.valueOf(stationName)});
        String status = null;
        if (cursor.moveToFirst()) {
            // Returns the stored flag from the first matching row, or null when the station has no
            // row.
            status = cursor.getString(4);
        }
        cursor.close();
        return status;
    }

    public int getFavouriteCount() {
        if (db == null || !db.isOpen()) {
            db = this.getWritableDatabase();
        }
        String[] projection = {"station_isAddedToFavorite"};
        // Gives the same total as getFavoriteFmCount but fetches only the flag column, and it does
        // not close the connection.
        Cursor cursor = db.query(table_fm_favorite, projection, null, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public void deleteAllFavorite() {
        if (db == null || !db.isOpen()) {
            db = this.getWritableDatabase();
        }
        // A null where clause deletes every row.
        db.delete(table_fm_favorite, null, null);
        db.close();
    }

}
