/*
 * Hosts the landing screen: a four-tab pager (favourites, stations, AIR, news), a mini player bar
 * and a toolbar menu, all driven through a media browser connection to MusicService. Fragment taps
 * arrive at onClick. It rebuilds the session queue from MusicLibrary when the tab being played
 * from changes, then plays the clicked id at its list position. Controller callbacks for playback
 * state and metadata update the play/pause trigger, progress bar, title and artwork, and refresh
 * the visible fragment. The static Constants.currentScreen and Constants.playingScreen record the
 * visible tab and the tab the queue came from, and the menu, layout switcher and queue logic all
 * read them.
 */
package com.mellelio.marathi.ui;

import android.Manifest;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.mellelio.marathi.R;
import com.mellelio.marathi.adapters.ViewPagerAdapter;
import com.mellelio.marathi.client.MediaBrowserHelper;
import com.mellelio.marathi.database.SQLiteHelper;
import com.mellelio.marathi.service.MusicService;
import com.mellelio.marathi.service.contentcatalogs.MusicLibrary;
import com.mellelio.marathi.utils.Constants;
import com.mellelio.marathi.utils.PrefStore;
import com.squareup.picasso.Picasso;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * Activity that owns the tab fragments and the media browser helper; fragments call back into
 * onClick, getPrefStore and getMediaControllerCompat.
 */
public class ActivityLandingScreen extends ActionBarCastActivity {

    private FragmentFavourite fragmentFavouriteList;
    private FragmentStation fragmentStationList;
    private FragmentAirRadios fragmentAirRadios;
    private FragmentNews fragmentNews;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ViewPagerAdapter adapter;
    private PrefStore prefStore;
    private TextView textView;
    /**
     * Set to true in onChildrenLoaded and not reset anywhere in this class; read through
     * isChildredLoaded().
     */
    private boolean isChildredLoaded;
    /**
     * Set to true in onConnected once the browser has bound to MusicService; read through
     * isConnected().
     */
    private boolean isConnected;
    private MediaBrowserHelper mMediaBrowserHelper;
    /**
     * Extras of a play-from-search intent, held until the service connects, then used once and
     * cleared in onConnected.
     */
    private Bundle mVoiceSearchParams;
    /**
     * Loading dialog shown while the queue is rebuilt; each showkDialog call replaces it, and
     * dismissDialog closes the latest one.
     */
    private AlertDialog popDialog;
    private ImageView img_fm_icon_bottom;
    private ImageView trigger;
    private CardView subPlayer;
    private ProgressBar progressBar;
    /**
     * Mirrors the last playback state seen; it decides whether the trigger pauses or plays, and
     * whether the mini player may open the full screen player.
     */
    private boolean mIsPlaying;

    /**
     * Written on the UI thread and read by the recording thread's loop; clearing it ends the copy
     * after the read in progress returns.
     */
    private boolean mStartRecording = false;

    private String fileName;
    /**
     * Streams are held as fields so the finally block in downloadAudioIncrement can close
     * whichever of them was opened.
     */
    private InputStream inputStream = null;
    private FileOutputStream fileOutputStream = null;

    private FrameLayout adContainerView;
    private AdView adView;

    /**
     * Request code that onRequestPermissionsResult matches to decide whether a denial should close
     * the activity.
     */
    public static final int AUDIO_PERMISSION_REQUEST_CODE = 102;

    public static final String[] RECORD_AUDIO_PERMS = {
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * Used in onConnected to count saved favourites when choosing the first page.
     */
    private SQLiteHelper sqLiteHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing_screen);

        // init() must run before the tab setup below, because it binds tabLayout and viewPager;
        // calling addTab first would hit null fields.
        initializeToolbar();
        setVisibility(true);
        init();

        // Runtime permission requests exist only from Android M; on older versions the manifest
        // grant is enough.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(RECORD_AUDIO_PERMS, AUDIO_PERMISSION_REQUEST_CODE);
            }
        }

        // The helper is only created here; the actual connection is opened in onStart and closed
        // in onStop.
        mMediaBrowserHelper = new MediaBrowserConnection(ActivityLandingScreen.this);
        mMediaBrowserHelper.registerCallback(new MediaBrowserListener());

        // Recordings go to a fixed file at the external storage root; FileOutputStream truncates
        // it, so each new recording replaces the previous one.
        fileName = Environment.getExternalStorageDirectory().getAbsolutePath();
        fileName += "/Arivu.mp3";

        // Tab order 0 to 3 must match the order fragments are added to the adapter and the index
        // mapping in onTabSelected and onConnected.
        tabLayout.addTab(tabLayout.newTab().setText("Favorites").setIcon(R.drawable.ic_favorite_unselected));
        tabLayout.addTab(tabLayout.newTab().setText("Stations").setIcon(R.drawable.ic_radio));
        tabLayout.addTab(tabLayout.newTab().setText("AIR").setIcon(R.drawable.ic_air));
        tabLayout.addTab(tabLayout.newTab().setText("News").setIcon(R.drawable.ic_news));

        tabLayout.getTabAt(0).getIcon().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(1).getIcon().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(2).getIcon().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(3).getIcon().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_IN);

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        tabLayout.setTabTextColors(Color.parseColor("#ffffff"), Color.parseColor("#ffffff"));
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#ffffff"));

        // Pager swipes move the tab indicator here, and tab taps move the pager in the listener
        // below, so the two stay in sync both ways.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        fragmentFavouriteList = new FragmentFavourite();
        fragmentStationList = new FragmentStation();
        fragmentAirRadios = new FragmentAirRadios();
        fragmentNews = new FragmentNews();

        // The order of addFragment calls fixes each fragment's page index.
        adapter.addFragment(fragmentFavouriteList);
        adapter.addFragment(fragmentStationList);
        adapter.addFragment(fragmentAirRadios);
        adapter.addFragment(fragmentNews);

        viewPager.setAdapter(adapter);

        // Rebuilds the menu so search visibility matches the starting value of
        // Constants.currentScreen.
        supportInvalidateOptionsMenu();

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Updates currentScreen before invalidating the menu, so onPrepareOptionsMenu, the
                // search filter and switchLayout all target the newly selected tab.
                viewPager.setCurrentItem(tab.getPosition());
                switch (tab.getPosition()) {
                    case 0:
                        Constants.currentScreen = Constants.CurrentScreen.FAVOURITES;
                        break;

                    case 1:
                        Constants.currentScreen = Constants.CurrentScreen.STATIONS;
                        break;

                    case 2:
                        Constants.currentScreen = Constants.CurrentScreen.AIR;
                        break;

                    case 3:
                        Constants.currentScreen = Constants.CurrentScreen.NEWS;
                        break;
                }
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        adContainerView = findViewById(R.id.ad_view_container);

        // Posting defers loadBanner until the container has been laid out, so getAdSize can read a
        // nonzero container width.
        adContainerView.post(new Runnable() {
            @Override
            public void run() {
                loadBanner();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Binds views and wires the mini player clicks; it stores prefStore and sqLiteHelper, which
     * later callbacks rely on.
     */
    private void init() {

        prefStore = PrefStore.with(this);
        sqLiteHelper = new SQLiteHelper(this);

        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        img_fm_icon_bottom = findViewById(R.id.img_fm_icon_bottom);
        trigger = findViewById(R.id.playTrigger);
        textView = findViewById(R.id.name);
        subPlayer = findViewById(R.id.sub_player);
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);

        // The trigger toggles using the cached mIsPlaying, not a fresh query of the controller.
        trigger.setOnClickListener(view -> {
            if (mIsPlaying) {
                mMediaBrowserHelper.getTransportControls().pause();
            } else {
                mMediaBrowserHelper.getTransportControls().play();
            }
        });

        // The mini player opens the full screen player only while something is playing; otherwise
        // it shows a hint toast.
        subPlayer.setOnClickListener(view -> {
            if (mIsPlaying) {
                navigateToNextScreen();
            } else {
                Toast.makeText(this, "Play any Stations to Navigate to Fullscreen Player", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void navigateToNextScreen() {
        // Starts the full screen activity through the UI thread, so the method works whichever
        // thread calls it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ActivityLandingScreen.this, ActivityFullscreen.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Ties the service connection to the activity's visible lifetime, connecting in onStart
        // and disconnecting in onStop.
        mMediaBrowserHelper.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mMediaBrowserHelper.onStop();
    }

    /**
     * Invoked when a Voice Search is performed. Saves the intent that contains the query
     * to start the playback when the service connects.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Checks the action for null first, because intents without an action would otherwise
        // throw on equals.
        if (intent.getAction() != null && intent.getAction().equals(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH)) {
            mVoiceSearchParams = intent.getExtras();
        }
    }

    /**
     * Rebuilds the queue only when the visible tab differs from the tab that filled it. If the
     * queue came from STATIONS and a favourite is tapped, playingScreen becomes FAVOURITES and
     * prepareQueue runs. A second favourite tap then goes straight to playMedia.
     */
    public void onClick(String mediaId) {
        if (Constants.currentScreen == Constants.CurrentScreen.STATIONS && Constants.playingScreen != Constants.PlayingScreen.STATIONS) {
            Constants.playingScreen = Constants.PlayingScreen.STATIONS;
            prepareQueue(mediaId);
        } else if (Constants.currentScreen == Constants.CurrentScreen.FAVOURITES && Constants.playingScreen != Constants.PlayingScreen.FAVOURITES) {
            Constants.playingScreen = Constants.PlayingScreen.FAVOURITES;
            prepareQueue(mediaId);
        } else if (Constants.currentScreen == Constants.CurrentScreen.AIR && Constants.playingScreen != Constants.PlayingScreen.AIR) {
            Constants.playingScreen = Constants.PlayingScreen.AIR;
            prepareQueue(mediaId);
        } else if (Constants.currentScreen == Constants.CurrentScreen.NEWS && Constants.playingScreen != Constants.PlayingScreen.NEWS) {
            Constants.playingScreen = Constants.PlayingScreen.NEWS;
            prepareQueue(mediaId);
        } else {
            playMedia(mediaId);
        }
    }

    /**
     * onPreExecute runs on the UI thread: it shows the loading dialog and empties MusicLibrary's
     * playing queues. doInBackground refills the session queue and the library queue item by item.
     * onPostExecute plays the clicked id and closes the dialog, so positions are looked up only
     * after the queue is complete.
     */
    private void prepareQueue(String mediaId) {
        new AsyncTask<String, String, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showkDialog();
                MusicLibrary.clearPlayingQueues();
            }

            @Override
            protected String doInBackground(String... strings) {
                // Asks the service to drop its current queue before the items are added again, so
                // the old and new lists do not mix.
                mMediaBrowserHelper.getTransportControls().sendCustomAction("CLEAR_ALL", null);
                for (MediaBrowserCompat.MediaItem mediaItem : MusicLibrary.getMediaItems()) {
                    getMediaControllerCompat().addQueueItem(mediaItem.getDescription());
                    String mediaID = mediaItem.getDescription().getMediaId();
                    // Keeps MusicLibrary's playing queue parallel to the session queue, storing
                    // each item's metadata and file name under its media id.
                    MusicLibrary.addPlayingQueueMediaItems(mediaID, MusicLibrary.getMetadata(mediaID),
                            MusicLibrary.getMusicFilename(mediaID));
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                playMedia(mediaId);
                dismissDialog();
            }
        }.execute();
    }

    /**
     * The clicked index travels to the service in the extras under the key "position", next to the
     * media id.
     */
    private void playMedia(String mediaId) {
        int clickedPosition = getClickedPosition(mediaId);

        Bundle bundle = new Bundle();
        bundle.putInt("position", clickedPosition);

        mMediaBrowserHelper.getTransportControls().playFromMediaId(mediaId, bundle);
    }

    /**
     * Linear, case-insensitive search over MusicLibrary.getMediaItems(), returning the first match
     * and skipping items whose id is null. For ids [a, b, c], "B" gives 1. An unknown id gives 0,
     * the same as the first item.
     */
    private int getClickedPosition(String mediaId) {
        int clickedPos = 0;
        List<MediaBrowserCompat.MediaItem> mediaItemList = MusicLibrary.getMediaItems();

        for (int i = 0; i < mediaItemList.size(); i++) {
            MediaBrowserCompat.MediaItem mediaItem = mediaItemList.get(i);
            String id = mediaItem.getDescription().getMediaId();
            if (id != null && id.equalsIgnoreCase(mediaId)) {
                clickedPos = i;
                break;
            }
        }
        return clickedPos;
    }

    /**
     * Any exception from the helper is printed and turned into a null return, so callers such as
     * the record menu handler must check for null.
     */
    public MediaControllerCompat getMediaControllerCompat() {
        MediaControllerCompat mediaControllerCompat = null;
        try {
            mediaControllerCompat = mMediaBrowserHelper.getMediaController();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaControllerCompat;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        try {
            MenuItem searchMenuItem = menu.findItem(R.id.search);
            MenuItem viewSwitchItem = menu.findItem(R.id.menu_switch_layout);

            switch (Constants.currentScreen) {
                case FAVOURITES:
                    searchMenuItem.setVisible(false);
                    break;

                case STATIONS:
                    searchMenuItem.setVisible(true);
                    break;

                case AIR:
                    searchMenuItem.setVisible(false);
                    break;

                case NEWS:
                    searchMenuItem.setVisible(false);
                    break;

                default:
                    break;
            }

            switchIcon(viewSwitchItem);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.sample_chooser_menu, menu);

            MenuItem searchMenuItem = menu.findItem(R.id.search);
            SearchView searchView = (SearchView) searchMenuItem.getActionView();
            search(searchView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_switch_layout) {
            // The span is toggled first, so switchIcon reads and saves the new count and picks the
            // matching icon.
            switchLayout();
            switchIcon(item);
            return true;
        }
        if (item.getItemId() == R.id.menu_record) {
            // Records the playing stream; the next tap stops it.
            MediaControllerCompat controller = getMediaControllerCompat();
            if (mStartRecording) {
                stopRecording();
            } else if (controller != null && controller.getMetadata() != null) {
                // Recording needs a connected controller with metadata; the stream URL is looked
                // up in the playing queue by the current media id.
                startRecording(MusicLibrary.getStreamingUrlFromQueue(controller.getMetadata().getDescription().getMediaId()));
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void search(SearchView searchView) {
        // Submit returns false, leaving it to the search view's default handling. Each text change
        // filters the station adapter, but only on the stations tab and only once the adapter
        // exists.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (Constants.currentScreen == Constants.CurrentScreen.STATIONS && fragmentStationList.getItemAdapter() != null) {
                    fragmentStationList.getItemAdapter().getFilter().filter(newText);
                }
                return true;
            }
        });
    }

    /**
     * Toggles the visible tab's grid between one and three columns; any count other than 1 becomes
     * 1, for example 3 becomes 1 and 1 becomes 3. All items are then rebound so they redraw at the
     * new width.
     */
    public void switchLayout() {
        try {
            switch (Constants.currentScreen) {
                case STATIONS:
                    if (fragmentStationList.getSpanCount() == 1) {
                        fragmentStationList.setSpanCount(3);
                    } else {
                        fragmentStationList.setSpanCount(1);
                    }
                    fragmentStationList.notifyItemRangeChanged(0, fragmentStationList.getItemCount());
                    break;

                case FAVOURITES:
                    if (fragmentFavouriteList.getSpanCount() == 1) {
                        fragmentFavouriteList.setSpanCount(3);
                    } else {
                        fragmentFavouriteList.setSpanCount(1);
                    }
                    fragmentFavouriteList.notifyItemRangeChanged(0, fragmentFavouriteList.getItemCount());
                    break;

                case AIR:
                    if (fragmentAirRadios.getSpanCount() == 1) {
                        fragmentAirRadios.setSpanCount(3);
                    } else {
                        fragmentAirRadios.setSpanCount(1);
                    }
                    fragmentAirRadios.notifyItemRangeChanged(0, fragmentAirRadios.getItemCount());
                    break;

                case NEWS:
                    if (fragmentNews.getSpanCount() == 1) {
                        fragmentNews.setSpanCount(3);
                    } else {
                        fragmentNews.setSpanCount(1);
                    }
                    fragmentNews.notifyItemRangeChanged(0, fragmentNews.getItemCount());
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the current tab's span count and saves it under a per-tab preference key. It shows
     * ic_span_3 for three columns and ic_span_1 for anything else. Because onPrepareOptionsMenu
     * calls it too, the value is saved whenever the menu is prepared.
     */
    public void switchIcon(MenuItem item) {
        try {
            switch (Constants.currentScreen) {
                case FAVOURITES:
                    int favouriteSpanCount = fragmentFavouriteList.getSpanCount();
                    prefStore.setIntegerData("span_count_favourites", favouriteSpanCount);
                    if (favouriteSpanCount == 3) {
                        item.setIcon(getResources().getDrawable(R.drawable.ic_span_3));
                    } else {
                        item.setIcon(getResources().getDrawable(R.drawable.ic_span_1));
                    }
                    break;

                case STATIONS:
                    int stationSpanCount = fragmentStationList.getSpanCount();
                    prefStore.setIntegerData("span_count_stations", stationSpanCount);
                    if (stationSpanCount == 3) {
                        item.setIcon(getResources().getDrawable(R.drawable.ic_span_3));
                    } else {
                        item.setIcon(getResources().getDrawable(R.drawable.ic_span_1));
                    }
                    break;

                case AIR:
                    int airSpanCount = fragmentAirRadios.getSpanCount();
                    prefStore.setIntegerData("span_count_air", airSpanCount);
                    if (airSpanCount == 3) {
                        item.setIcon(getResources().getDrawable(R.drawable.ic_span_3));
                    } else {
                        item.setIcon(getResources().getDrawable(R.drawable.ic_span_1));
                    }
                    break;

                case NEWS:
                    int newsSpanCount = fragmentNews.getSpanCount();
                    prefStore.setIntegerData("span_count_news", newsSpanCount);
                    if (newsSpanCount == 3) {
                        item.setIcon(getResources().getDrawable(R.drawable.ic_span_3));
                    } else {
                        item.setIcon(getResources().getDrawable(R.drawable.ic_span_1));
                    }
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh dialog around the loading layout on each call; dismissDialog relies on this
     * having run first, since popDialog starts null.
     */
    private void showkDialog() {
        popDialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_loading, null);
        popDialog.setView(view);
        popDialog.show();
    }

    private void dismissDialog() {
        popDialog.dismiss();
    }

    public PrefStore getPrefStore() {
        return prefStore;
    }

    public boolean isChildredLoaded() {
        return isChildredLoaded;
    }

    public boolean isConnected() {
        return isConnected;
    }

    /**
     * Helper subclass bound to MusicService that reacts to connection and child loading on the
     * activity's behalf.
     */
    private class MediaBrowserConnection extends MediaBrowserHelper {
        private MediaBrowserConnection(Context context) {
            super(context, MusicService.class);
        }

        @Override
        protected void onConnected(@NonNull MediaControllerCompat mediaController) {
            super.onConnected(mediaController);
            Log.e("META_DATA ", "onConnected()");
            // Flags the connection, runs any pending voice search once, then picks the page from
            // playingScreen: FAVOURITES 0, STATIONS 1, AIR 2, NEWS 3. With nothing played yet
            // (NONE), it opens favourites if any are stored and stations otherwise; a favourite
            // count of 2 gives page 0.
            isConnected = true;
            // If there is a pending voice search command, execute it.
            if (mVoiceSearchParams != null) {
                String query = mVoiceSearchParams.getString(SearchManager.QUERY);
                MediaControllerCompat.getMediaController(
                        ActivityLandingScreen.this).getTransportControls().playFromSearch(query, mVoiceSearchParams);
                mVoiceSearchParams = null;
            }
            try {
                switch (Constants.playingScreen) {
                    case FAVOURITES:
                        viewPager.setCurrentItem(0);
                        break;

                    case STATIONS:
                        viewPager.setCurrentItem(1);
                        break;

                    case AIR:
                        viewPager.setCurrentItem(2);
                        break;

                    case NEWS:
                        viewPager.setCurrentItem(3);
                        break;

                    case NONE:
                        viewPager.setCurrentItem(1);
                        if (sqLiteHelper.getFavoriteFmCount() > 0) {
                            viewPager.setCurrentItem(0);
                        } else {
                            viewPager.setCurrentItem(1);
                        }
                        break;

                    default:
                        break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onChildrenLoaded(@NonNull String parentId, @NonNull List<MediaBrowserCompat.MediaItem> children) {
            super.onChildrenLoaded(parentId, children);
            Log.e("META_DATA", "onChildrenLoaded");
            isChildredLoaded = true;
        }
    }

    /**
     * Controller callback registered in onCreate; it keeps the mini player in step with the
     * session.
     */
    private class MediaBrowserListener extends MediaControllerCompat.Callback {
        @Override
        public void onPlaybackStateChanged(final PlaybackStateCompat playbackState) {
            if (playbackState == null) {
                return;
            }

            // NONE, PAUSED and ERROR all show the play icon and clear mIsPlaying; PLAYING shows
            // pause and sets it. STOPPED closes the activity, removing its task from Lollipop
            // onwards. BUFFERING shows the progress bar, which is hidden again when PLAYING
            // arrives.
            switch (playbackState.getState()) {
                case PlaybackStateCompat.STATE_NONE:
                    trigger.setImageResource(R.drawable.ic_play);
                    mIsPlaying = false;
                    break;

                case PlaybackStateCompat.STATE_PLAYING:
                    progressBar.setVisibility(View.GONE);
                    trigger.setImageResource(R.drawable.ic_pause);
                    mIsPlaying = true;
                    break;

                case PlaybackStateCompat.STATE_PAUSED:
                    trigger.setImageResource(R.drawable.ic_play);
                    mIsPlaying = false;
                    break;

                case PlaybackStateCompat.STATE_STOPPED:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ActivityLandingScreen.this.finishAndRemoveTask();
                    } else {
                        ActivityLandingScreen.this.finish();
                    }
                    break;

                case PlaybackStateCompat.STATE_BUFFERING:
                    progressBar.setVisibility(View.VISIBLE);
                    break;

                case PlaybackStateCompat.STATE_ERROR:
                    trigger.setImageResource(R.drawable.ic_play);
                    mIsPlaying = false;
                    // An error also tells the user the stream could not be reached, besides
                    // resetting the trigger.
                    Toast.makeText(ActivityLandingScreen.this, "Unable to Reach Streaming server", Toast.LENGTH_LONG).show();
                    break;
            }

            // After every state change, the visible tab's fragment is asked to refresh, so its
            // rows can redraw with the new playback state.
            switch (Constants.currentScreen) {
                case FAVOURITES:
                    if (fragmentFavouriteList != null) {
                        fragmentFavouriteList.notifyDataChanged();
                    }
                    break;

                case STATIONS:
                    if (fragmentStationList != null) {
                        fragmentStationList.notifyDataChanged();
                    }
                    break;

                case AIR:
                    if (fragmentFavouriteList != null) {
                        fragmentAirRadios.notifyDataChanged();
                    }
                    break;

                case NEWS:
                    if (fragmentNews != null) {
                        fragmentNews.notifyDataChanged();

                    }
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            if (metadata == null) {
                return;
            }
            // The title and album art URI both come from the session metadata, not from
            // MusicLibrary.
            String title = metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
            String img_url = metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI);

            // News titles are cut at the first '-' and only the first part is shown; "Headlines -
            // Live" shows "Headlines ". A title without a dash splits into one element, the whole
            // title.
            if (Constants.playingScreen == Constants.PlayingScreen.NEWS) {
                String[] arrOfStr = title.split("-");
                if (arrOfStr.length > 1)
                {
                    textView.setText(arrOfStr[0]);
                } else {
                    textView.setText(arrOfStr[0]);
                }
            } else {
                textView.setText(title);
            }

            // Loads the artwork with the launcher icon as placeholder; on success the image fades
            // in over 1000 ms, and load errors are ignored.
            Picasso.get().load(img_url).placeholder(R.drawable.ic_launcher).into(img_fm_icon_bottom, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    AlphaAnimation animation1 = new AlphaAnimation(0.0f, 1.0f);
                    animation1.setDuration(1000);
                    img_fm_icon_bottom.startAnimation(animation1);
                }

                @Override
                public void onError(Exception e) {

                }
            });

            // The mini player becomes visible only once metadata has arrived, so it appears after
            // the first item starts loading.
            subPlayer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
        }

        @Override
        public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
            super.onQueueChanged(queue);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Closes the activity if the audio request was denied or came back with no results, for
        // example when the dialog was cancelled.
        if (requestCode == AUDIO_PERMISSION_REQUEST_CODE &&
                (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            finish();
        }
    }

    /**
     * The flag is set before the thread starts, so the copy loop's first check passes. The copy
     * runs off the main thread because Android forbids network I/O there.
     */
    private void startRecording(final String streamURL) {
        mStartRecording = true;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    downloadAudioIncrement(streamURL);
                } catch (IOException e) {
                    Log.e(getClass().getName(),
                            "Unable to initialize the MediaPlayer for fileUrl=" + streamURL, e);
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Opens the URL and copies it to fileName in 16384-byte chunks. The copy stops when read
     * returns 0 or less at end of stream, or when the flag has been cleared after a write. Read
     * errors are printed, while failures from close propagate to the caller.
     */
    public void downloadAudioIncrement(final String audioURL) throws IOException {
        try {
            URL url = new URL(audioURL);
            inputStream = url.openStream();
            Log.d("RECORD ", "url.openStream()");

            fileOutputStream = new FileOutputStream(fileName);
            Log.d("RECORD ", "FileOutputStream: " + fileName);

            byte[] buffer = new byte[16384];
            int bytesRead = 0;
            Log.e("RECORD ", "Start Time: " + System.currentTimeMillis());
            do {
                int n = inputStream.read(buffer);
                if (n <= 0)
                    break;
                fileOutputStream.write(buffer, 0, n);
                bytesRead += n;
                // Logs the running total in thousands of bytes by integer division; three full
                // reads make 49152 bytes, logged as 49.
                Log.d("RECORD ", "bytesRead=" + bytesRead / 1000);
            } while (validateNotInterrupted());
            Log.e("RECORD ", "End Time: " + System.currentTimeMillis());
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (fileOutputStream != null) fileOutputStream.close();
            if (inputStream != null) inputStream.close();
        }
    }

    /**
     * Loop condition for the copy; it is checked after each chunk is written, so a stop takes
     * effect once the next read returns.
     */
    private boolean validateNotInterrupted() {
        return mStartRecording;
    }

    /**
     * Only clears the flag; the recording thread closes the streams itself when its loop ends.
     */
    private void stopRecording() {
        mStartRecording = false;
    }

    /**
     * Each call replaces whatever the container holds with a new AdView, using the ad unit id from
     * string resources.
     */
    private void loadBanner() {
        // Create a new ad view.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner));
        adContainerView.removeAllViews();
        adContainerView.addView(adView);

        // Determine the screen width (less decorations) to use for the ad width.
        AdSize adSize = getAdSize();

        // Set the ad size on the AdView.
        adView.setAdSize(adSize);

        // Create an ad request to load the ad.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    /**
     * Converts the container width from pixels to dp by dividing by the display density: 1080 px
     * at density 2.75 gives 392 dp. If the container has not been laid out yet, the full screen
     * width is used instead.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

}
