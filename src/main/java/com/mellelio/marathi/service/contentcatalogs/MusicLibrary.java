/*
 * Keeps the app's radio catalogue in static maps and lists: one set each for favourites, stations,
 * air and news, plus a separate playing-queue set, all keyed by media id. The lookups that depend
 * on the screen pick a set from Constants.currentScreen, so the same id can give different results
 * depending on which screen is current. The station set is loaded by getMediaItems(MusicService,
 * Callbacks). It compares a remote version number with the one stored in PrefStore, then either
 * rebuilds stations from the list cached in preferences or downloads it through getFms, and
 * reports the outcome through Callbacks. Callers fill the other sets through the public add and
 * clear methods, and all of this state is shared across the process.
 */
package com.mellelio.marathi.service.contentcatalogs;

import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;

import com.mellelio.marathi.R;
import com.mellelio.marathi.interfaces.RequestInterface;
import com.mellelio.marathi.pojo.Shoutcast;
import com.mellelio.marathi.pojo.Version;
import com.mellelio.marathi.service.MusicService;
import com.mellelio.marathi.utils.Constants;
import com.mellelio.marathi.utils.PrefStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MusicLibrary {
    /**
     * Preference key under which the last seen remote catalogue version is stored as an int.
     */
    private final static String VERSION = "VERSION";
    /**
     * Raw station list last loaded from the cache or the server. When it is non-empty,
     * getMediaItems reports the catalogue ready without any network call.
     */
    private static List<Shoutcast> mShoutcasts;

    // radio
    private final static HashMap<String, MediaMetadataCompat> stationMediaMetaData = new HashMap<>();
    private final static HashMap<String, String> stationAlbumRes = new HashMap<>();
    private final static HashMap<String, String> stationStreamingUrl = new HashMap<>();
    private static List<MediaBrowserCompat.MediaItem> stationList = new ArrayList<>();

    //favourite
    private final static HashMap<String, MediaMetadataCompat> favouriteMediaMetaData = new HashMap<>();
    private final static HashMap<String, String> favouriteAlbumRes = new HashMap<>();
    private final static HashMap<String, String> favouriteStreamingUrl = new HashMap<>();
    private static List<MediaBrowserCompat.MediaItem> favouriteList = new ArrayList<>();

    //air stations
    private final static HashMap<String, MediaMetadataCompat> airMediaMetaData = new HashMap<>();
    private final static HashMap<String, String> airAlbumRes = new HashMap<>();
    private final static HashMap<String, String> airStreamingUrl = new HashMap<>();
    private static List<MediaBrowserCompat.MediaItem> airList = new ArrayList<>();

    //news stations
    private final static HashMap<String, MediaMetadataCompat> newsMediaMetaData = new HashMap<>();
    private final static HashMap<String, String> newsAlbumRes = new HashMap<>();
    private final static HashMap<String, String> newsStreamingUrl = new HashMap<>();
    private static List<MediaBrowserCompat.MediaItem> newsList = new ArrayList<>();

    //playing queues;
    private final static HashMap<String, MediaMetadataCompat> playingQueueMediaMetaData = new HashMap<>();
    private final static HashMap<String, String> playingQueueStreamingUrl = new HashMap<>();

    public static List<Shoutcast> getShoutcasts() {
        return mShoutcasts;
    }

    public static void setShoutcasts(List<Shoutcast> shoutcasts) {
        mShoutcasts = shoutcasts;
    }

    private static String getAlbumArtUri(String albumArtName) {
        return "android.resource://com.mellelio.marathi/drawable/" + albumArtName;
    }

    /**
     * Fixed id of the browse root.
     */
    public static String getRoot() {
        return "root";
    }

    /**
     * Counts the playing-queue entries, not the entries of the current screen's set.
     */
    public static int getStreamingUrlSize() {
        return playingQueueStreamingUrl.size();
    }

    /**
     * Resolves a media id to its streaming URL in the current screen's set. It returns null when
     * the id is absent there. Any screen other than the four listed, NONE included, also gives
     * null.
     */
    public static String getMusicFilename(String mediaId) {
        String result = null;
        switch (Constants.currentScreen) {
            case FAVOURITES:
                if (favouriteStreamingUrl.containsKey(mediaId)) {
                    result = favouriteStreamingUrl.get(mediaId);
                }
                break;
            case STATIONS: // ShoutCast
                if (stationStreamingUrl.containsKey(mediaId)) {
                    result = stationStreamingUrl.get(mediaId);
                }
                break;
            case AIR:
                if (airStreamingUrl.containsKey(mediaId)) {
                    result = airStreamingUrl.get(mediaId);
                }
                break;
            case NEWS:
                if (newsStreamingUrl.containsKey(mediaId)) {
                    result = newsStreamingUrl.get(mediaId);
                }
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Returns the live static list for the current screen, not a copy, so later add or clear calls
     * change what the caller holds. NONE is served the station list, and any other unlisted screen
     * gives null.
     */
    public static List<MediaBrowserCompat.MediaItem> getMediaItems() {
        List<MediaBrowserCompat.MediaItem> result = null;
        switch (Constants.currentScreen) {
            case FAVOURITES:
                result = favouriteList;
                break;
            case STATIONS:
            case NONE:
                result = stationList;
                break;
            case AIR:
                result = airList;
                break;
            case NEWS:
                result = newsList;
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Same screen switch as getMusicFilename. A missing id, or a screen outside the four cases,
     * yields null.
     */
    public static MediaMetadataCompat getMetadata(String mediaId) {
        MediaMetadataCompat result = null;
        switch (Constants.currentScreen) {
            case FAVOURITES:
                result = favouriteMediaMetaData.get(mediaId);
                break;
            case STATIONS: // ShoutCast
                result = stationMediaMetaData.get(mediaId);
                break;
            case AIR:
                result = airMediaMetaData.get(mediaId);
                break;
            case NEWS:
                result = newsMediaMetaData.get(mediaId);
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Looks only in the playing-queue set, so it works whatever screen is current.
     */
    public static MediaMetadataCompat getMetadataWhenPlaying(String mediaId) {
        return playingQueueMediaMetaData.get(mediaId);
    }

    public static String getStreamingUrlFromQueue(String mediaId) {
        return playingQueueStreamingUrl.containsKey(mediaId) ? playingQueueStreamingUrl.get(mediaId) : null;
    }

    /**
     * Loads the station catalogue asynchronously and always ends with exactly one
     * onMusicCatalogReady call. The outcome is true when stations are in memory, rebuilt from
     * cache, or downloaded, and false when a request fails or returns a non-success status.
     */
    public static void getMediaItems(MusicService musicService, final Callbacks callbacks) {
        List<Shoutcast> mShoutcasts = MusicLibrary.getShoutcasts();
        // Because the list is static, the version check runs only until a non-empty list has been
        // loaded in this process. After that, every call succeeds at once.
        if (mShoutcasts != null && mShoutcasts.size() > 0) {
            callbacks.onMusicCatalogReady(true);
            return;
        }

        // everytime check if new version
        final PrefStore prefStore = PrefStore.with(musicService);
        // A Gson-backed Retrofit client is built on each call. getFms builds its own in the same
        // way.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://firebasestorage.googleapis.com")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        final RequestInterface request = retrofit.create(RequestInterface.class);
        Call<Version> call = request.getVersion();
        call.enqueue(new Callback<Version>() {
            @Override
            public void onResponse(Call<Version> call, Response<Version> response) {
                if (response.isSuccessful()) {
                    Version version = response.body();
                    // A missing body counts as version 0. Against the default saved value of 0,
                    // that takes the "same" branch and uses any cached list.
                    int currentVersion = 0;
                    if (version != null) {
                        currentVersion = version.getVersion();
                    }
                    int savedVersion = prefStore.getIntegerData(VERSION, 0);
                    // Any difference, a lower remote number included, stores the new version and
                    // downloads the station list again. The old cached list is dropped, so a
                    // failed download is tried again on the next start.
                    if (currentVersion != savedVersion) { // different
                        prefStore.setIntegerData(VERSION, currentVersion);
                        prefStore.setFMData(null);
                        getFms(musicService, callbacks);
                    } else { // same
                        // check if fms saved or not
                        List<Shoutcast> data = prefStore.getFMData();
                        if (data != null) { // fetch from local
                            MusicLibrary.setShoutcasts(data);

                            // init
                            MusicLibrary.clearStations();

                            for (int i = 0; i < data.size(); i++) {
                                String title = data.get(i).getFm_name();
                                String icon_name = data.get(i).getIcon_name();
                                String path = data.get(i).getStreaming_url();
                                // The id comes from the title's hash, for example "A" gives "65".
                                // The same title therefore gets the same id whether the list came
                                // from cache or from the server.
                                String unique_id = String.valueOf(title.hashCode());

                                // build
                                if (!icon_name.contains("http:") && !icon_name.contains("https:"))
                                    icon_name = getAlbumArtUri(icon_name.split("\\.")[0]);
                                // Album, artist and genre all carry the same R.string.language
                                // text. The resolved icon is used both as album art and as display
                                // icon.
                                MusicLibrary.addStationMediaItems(unique_id,
                                        new MediaMetadataCompat.Builder()
                                                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, unique_id)
                                                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, musicService.getString(R.string.language))
                                                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, musicService.getString(R.string.language))
                                                .putString(MediaMetadataCompat.METADATA_KEY_GENRE, musicService.getString(R.string.language))
                                                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, icon_name)
                                                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, icon_name)
                                                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                                                .build(), icon_name, path);
                            }
                            // Success is reported only after every cached station has been added.
                            callbacks.onMusicCatalogReady(true);
                        } else { // fetch from server
                            // The version is the same, but nothing is cached, so the list is
                            // downloaded again.
                            prefStore.setIntegerData(VERSION, currentVersion);
                            getFms(musicService, callbacks);
                        }
                    }
                } else {
                    // A non-success status on the version request reports failure without falling
                    // back to any cached list.
                    callbacks.onMusicCatalogReady(false);
                }
            }

            @Override
            public void onFailure(Call<Version> call, Throwable t) {
                // A failed version request reports failure, as an unsuccessful response does.
                callbacks.onMusicCatalogReady(false);
            }
        });
    }

    /**
     * Downloads the station list and rebuilds the station set from it, unless stations are already
     * built, in which case it reports success straight away.
     */
    private static void getFms(MusicService musicService, Callbacks callbacks) {
        final PrefStore prefStore = PrefStore.with(musicService);

        // A non-empty stationList means stations are already in memory, so no request is made.
        if (stationList.size() == 0) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://firebasestorage.googleapis.com")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            RequestInterface request = retrofit.create(RequestInterface.class);

            Call<List<Shoutcast>> call = request.getJson();
            call.enqueue(new Callback<List<Shoutcast>>() {
                @Override
                public void onResponse(Call<List<Shoutcast>> call, Response<List<Shoutcast>> response) {
                    if (response.isSuccessful()) {
                        // Here the body can be null: it is still stored in memory and in
                        // preferences, the loop is skipped, and success is reported with no
                        // stations. A later getMediaItems call then finds no shoutcasts and checks
                        // again.
                        List<Shoutcast> data = response.body();
                        MusicLibrary.setShoutcasts(data);
                        // Persisting the list lets the next start with an unchanged version skip
                        // the download.
                        prefStore.setFMData(data);

                        // init
                        MusicLibrary.clearStations();

                        if(data!=null){
                            for (int i = 0; i < data.size(); i++) {
                                String title = data.get(i).getFm_name();
                                String icon_name = data.get(i).getIcon_name();
                                String path = data.get(i).getStreaming_url();
                                String unique_id = String.valueOf(title.hashCode());

                                // build
                                if (!icon_name.contains("http:") && !icon_name.contains("https:"))
                                    icon_name = getAlbumArtUri(icon_name.split("\\.")[0]);
                                MusicLibrary.addStationMediaItems(unique_id,
                                        new MediaMetadataCompat.Builder()
                                                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, unique_id)
                                                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, musicService.getString(R.string.language))
                                                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, musicService.getString(R.string.language))
                                                .putString(MediaMetadataCompat.METADATA_KEY_GENRE, musicService.getString(R.string.language))
                                                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, icon_name)
                                                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, icon_name)
                                                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                                                .build(), icon_name, path);
                            }
                        }

                        // Reported after the station set is fully rebuilt, so listeners see the
                        // complete list.
                        callbacks.onMusicCatalogReady(true);
                    } else {
                        callbacks.onMusicCatalogReady(false);
                    }
                }

                @Override
                public void onFailure(Call<List<Shoutcast>> call, Throwable t) {
                    // A failed download reports failure and leaves whatever the station set held
                    // after any earlier clear.
                    callbacks.onMusicCatalogReady(false);
                }
            });
        } else {
            callbacks.onMusicCatalogReady(true);
        }
    }

    /**
     * Empties all four favourite containers together, which keeps them in step before callers
     * re-add favourites.
     */
    public static void clearFavourite() {
        favouriteMediaMetaData.clear();
        favouriteAlbumRes.clear();
        favouriteStreamingUrl.clear();
        favouriteList.clear();
    }

    /**
     * Private because only the loaders above rebuild stations.
     */
    private static void clearStations() {
        stationMediaMetaData.clear();
        stationAlbumRes.clear();
        stationStreamingUrl.clear();
        stationList.clear();
    }

    public static void clearAirStation() {
        airMediaMetaData.clear();
        airAlbumRes.clear();
        airStreamingUrl.clear();
        airList.clear();
    }

    public static void clearNews() {
        newsMediaMetaData.clear();
        newsAlbumRes.clear();
        newsStreamingUrl.clear();
        newsList.clear();
    }

    /**
     * Clears the queue metadata and URLs together, so getStreamingUrlSize returns 0 afterwards.
     */
    public static void clearPlayingQueues() {
        playingQueueMediaMetaData.clear();
        playingQueueStreamingUrl.clear();
    }

    /**
     * The maps overwrite the entry for an existing id, but the list always appends. Callers
     * therefore clear the set before re-adding, to avoid duplicate browse items.
     */
    public static void addFavouriteMediaItems(String mediaId, MediaMetadataCompat metadata, String albumArtRes, String streamingUrl) {
        favouriteMediaMetaData.put(mediaId, metadata);
        favouriteAlbumRes.put(mediaId, albumArtRes);
        favouriteStreamingUrl.put(mediaId, streamingUrl);
        favouriteList.add(new MediaBrowserCompat.MediaItem(metadata.getDescription(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
    }

    /**
     * Stores one station in all four station containers, with the item marked playable so the
     * browser can start it directly.
     */
    private static void addStationMediaItems(String mediaId, MediaMetadataCompat metadata, String albumArtRes, String streamingUrl) {
        stationMediaMetaData.put(mediaId, metadata);
        stationAlbumRes.put(mediaId, albumArtRes);
        stationStreamingUrl.put(mediaId, streamingUrl);
        stationList.add(new MediaBrowserCompat.MediaItem(metadata.getDescription(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
    }

    /**
     * Same pattern as the other add methods, for the air set.
     */
    public static void addAirStationMediaItems(String mediaId, MediaMetadataCompat metadata, String albumArtRes, String streamingUrl) {
        airMediaMetaData.put(mediaId, metadata);
        airAlbumRes.put(mediaId, albumArtRes);
        airStreamingUrl.put(mediaId, streamingUrl);
        airList.add(new MediaBrowserCompat.MediaItem(metadata.getDescription(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
    }

    /**
     * Same pattern as the other add methods, for the news set.
     */
    public static void addNewsMediaItems(String mediaId, MediaMetadataCompat metadata, String albumArtRes, String streamingUrl) {
        newsMediaMetaData.put(mediaId, metadata);
        newsAlbumRes.put(mediaId, albumArtRes);
        newsStreamingUrl.put(mediaId, streamingUrl);
        newsList.add(new MediaBrowserCompat.MediaItem(metadata.getDescription(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
    }

    /**
     * No list is kept for the queue. Entries are reachable only by id through
     * getMetadataWhenPlaying and getStreamingUrlFromQueue.
     */
    public static void addPlayingQueueMediaItems(String mediaId, MediaMetadataCompat metadata, String streamingUrl) {
        playingQueueMediaMetaData.put(mediaId, metadata);
        playingQueueStreamingUrl.put(mediaId, streamingUrl);
    }

    /**
     * Receives the outcome of a catalogue load: true once stations are available, false when the
     * version or list request fails or returns a non-success status.
     */
    public interface Callbacks {
        void onMusicCatalogReady(boolean status);
    }
}
