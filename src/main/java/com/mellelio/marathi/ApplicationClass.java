/*
 * Sets up process-wide state. MultiDex is installed as soon as the base context is attached.
 * onCreate then builds the player user agent, runs Extras.init, and opens the default and
 * "Equalizers" preferences. The preferences live in static fields read through the static getters,
 * which return null until onCreate has run. The two factory methods build ExoPlayer data sources
 * from the stored user agent, so they should only be called after onCreate.
 */
package com.mellelio.marathi;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.multidex.MultiDex;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.mellelio.marathi.equalizerUtils.Extras;

public class ApplicationClass extends Application {

    private static SharedPreferences mPreferences;
    private static SharedPreferences eqPref;
    private Context mContext;
    protected String userAgent;
    public static SharedPreferences getmPreferences() {
        return mPreferences;
    }

    public static SharedPreferences getEqPref() {
        return eqPref;
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed before any other work in the process so classes kept in secondary dex files
        // can be loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        userAgent = Util.getUserAgent(this, getString(R.string.app_name));

        mContext = getApplicationContext();

        Extras.init();

        mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        eqPref = mContext.getSharedPreferences("Equalizers", Context.MODE_PRIVATE);

    }


    public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(
                this, bandwidthMeter, buildHttpDataSourceFactory(bandwidthMeter));
    }

    public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
    }
}
