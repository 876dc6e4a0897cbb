package com.mellelio.marathi.utils;

import android.support.v4.media.MediaBrowserCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide state shared by the screens: the visible tab, the tab the playing queue was built from,
 * and the AIR stations kept between visits to the AIR tab.
 */
public class Constants {

    public enum CurrentScreen {NONE, FAVOURITES, STATIONS, AIR, NEWS}

    public enum PlayingScreen {NONE, FAVOURITES, STATIONS, AIR, NEWS}

    public static CurrentScreen currentScreen = CurrentScreen.NONE;
    public static PlayingScreen playingScreen = PlayingScreen.NONE;

    public static final List<MediaBrowserCompat.MediaItem> airStationList = new ArrayList<>();
}
