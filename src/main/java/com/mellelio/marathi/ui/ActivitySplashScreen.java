/*
 * Runs at launch: it initialises the Mobile Ads SDK, resets the stored audio session id to 0,
 * clears the shared station list and applies asset fonts. It then connects a MediaBrowserHelper to
 * MusicService. When the first children load through that connection, the landing screen opens and
 * the splash finishes. On connect, any pending voice-search bundle is forwarded once with
 * playFromSearch.
 */
package com.mellelio.marathi.ui;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;
import com.mellelio.marathi.R;
import com.mellelio.marathi.client.MediaBrowserHelper;
import com.mellelio.marathi.service.MusicService;
import com.mellelio.marathi.utils.Constants;
import com.mellelio.marathi.utils.PrefStore;

import java.util.List;

public class ActivitySplashScreen extends AppCompatActivity {
    private MediaBrowserHelper mMediaBrowserHelper;
    private Bundle mVoiceSearchParams;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        MobileAds.initialize(this);
        int valueId = 0;
        // The id is reset so the fullscreen visualizer does not bind to an id from an earlier run.
        PrefStore.with(this).setIntegerData("sessionId", valueId);
        Constants.airStationList.clear();
        Typeface myCustomFont_display = Typeface.createFromAsset(getAssets(), "aller_display.ttf");
        Typeface myCustomFont_bold = Typeface.createFromAsset(getAssets(), "aller_bd.ttf");
        TextView tv_mainTittel = findViewById(R.id.tv_quotes);
        TextView tv_subTittel = findViewById(R.id.tv_subquotes);
        tv_mainTittel.setTypeface(myCustomFont_display);
        tv_subTittel.setTypeface(myCustomFont_bold);
        mMediaBrowserHelper = new MediaBrowserConnection(this);
    }

    /***
     * Connect the MediaBrowser on activity start
     */
    @Override
    public void onStart() {
        super.onStart();
        mMediaBrowserHelper.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mMediaBrowserHelper.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /***
     * MediaBrowser Connection callback
     */
    private class MediaBrowserConnection extends MediaBrowserHelper {
        private MediaBrowserConnection(Context context) {
            super(context, MusicService.class);
        }

        @Override
        protected void onConnected(MediaControllerCompat mediaController) {
            super.onConnected(mediaController);
            Log.e("META_DATA ","onConnected()");
            // The bundle is cleared after use so a reconnect does not replay the search.
            if (mVoiceSearchParams != null) {
                String query = mVoiceSearchParams.getString(SearchManager.QUERY);
                MediaControllerCompat.getMediaController(ActivitySplashScreen.this).getTransportControls().playFromSearch(query, mVoiceSearchParams);
                mVoiceSearchParams = null;
            }
        }

        @Override
        protected void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
            super.onChildrenLoaded(parentId, children);
            // Navigation waits for the catalog to load, so the landing screen opens with children
            // already fetched.
            navigateToNextScreen();
        }
    }

    /***
     * navigate to next activity
     */
    private void navigateToNextScreen() {
        // The start and finish are posted to the UI thread, whatever thread delivers the callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ActivitySplashScreen.this, ActivityLandingScreen.class);
                startActivity(intent);
                ActivitySplashScreen.this.finish();
            }
        });
    }
}
