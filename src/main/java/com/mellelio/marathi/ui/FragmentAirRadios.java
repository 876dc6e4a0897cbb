/*
 * Shows a grid of live radio stations and fills it from a network station list, caching the result
 * for later visits. onCreateView builds the grid, and onResume waits half a second, marks the AIR
 * screen current and calls getNewsRadios once the activity reports its children loaded. The
 * station list is fetched only when the shared Constants.airStationList is empty. Marathi stations
 * go into MusicLibrary, and MusicLibrary's media items are copied into that shared list, which the
 * adapter displays. The public notify and span methods let the hosting activity refresh rows or
 * change columns once onCreateView has run.
 */
package com.mellelio.marathi.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellelio.marathi.R;
import com.mellelio.marathi.adapters.AdapterNews;
import com.mellelio.marathi.interfaces.RequestInterface;
import com.mellelio.marathi.pojo.Air;
import com.mellelio.marathi.pojo.FMList;
import com.mellelio.marathi.service.contentcatalogs.MusicLibrary;
import com.mellelio.marathi.utils.Constants;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static android.support.v4.media.MediaMetadataCompat.METADATA_KEY_ALBUM;
import static android.support.v4.media.MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI;
import static android.support.v4.media.MediaMetadataCompat.METADATA_KEY_ARTIST;
import static android.support.v4.media.MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI;
import static android.support.v4.media.MediaMetadataCompat.METADATA_KEY_GENRE;
import static android.support.v4.media.MediaMetadataCompat.METADATA_KEY_MEDIA_ID;
import static android.support.v4.media.MediaMetadataCompat.METADATA_KEY_TITLE;

/**
 * Reads its column count from the activity's preference store, and shares its station data through
 * static state in Constants and MusicLibrary.
 */
public class FragmentAirRadios extends Fragment
{
    private GridLayoutManager gridLayoutManager;
    /**
     * Saved in onAttach because the delayed onResume task casts it to ActivityLandingScreen.
     */
    private Context context;
    /**
     * Null until setAdapter runs and set back to null in onDetach, so every notify method checks
     * it first.
     */
    private AdapterNews itemAdapter;
    private RelativeLayout rl_noItemsToPlaye;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_stations, container, false);
        // Column count comes from the "span_count_air" preference and defaults to one column.
        int spanCount = ((ActivityLandingScreen) getActivity()).getPrefStore().getIntegerData("span_count_air", 1);
        progressBar = view.findViewById(R.id.progressBar);
        rl_noItemsToPlaye = view.findViewById(R.id.rl_noItemsToPlaye);
        // Starts hidden so only the progress bar shows until getNewsRadios decides between the
        // grid and the empty message.
        rl_noItemsToPlaye.setVisibility(View.GONE);
        recyclerView = view.findViewById(R.id.recyclerView);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        gridLayoutManager = new GridLayoutManager(getActivity(), spanCount);
        recyclerView.setLayoutManager(gridLayoutManager);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rl_noItemsToPlaye.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void onResume()
    {
        super.onResume();
        // The half-second delay runs on the main thread. If isChildredLoaded is false nothing is
        // fetched, and the progress bar set in onViewCreated stays visible.
        new Handler().postDelayed(() -> {
            Constants.currentScreen = Constants.CurrentScreen.AIR;
            if (((ActivityLandingScreen) context).isChildredLoaded()) {
                getNewsRadios();
            }
        }, 500);
    }

    public void onDetach()
    {
        super.onDetach();
        // Dropping the adapter makes the next getNewsRadios build a fresh one with setAdapter
        // instead of notifying a stale one.
        itemAdapter = null;
    }

    /**
     * Uses the shared list as a cache: if it is non-empty it binds it straight away with no
     * network call; otherwise it fetches, rebuilds MusicLibrary's air stations and fills the list.
     */
    private void getNewsRadios()
    {
        if(Constants.airStationList.size() == 0)
        {
            rl_noItemsToPlaye.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            // Empties MusicLibrary's air stations before the new ones are added, so a refetch does
            // not pile onto the old entries.
            MusicLibrary.clearAirStation();
            final String BASE_URL = "https://prasarbharati.org";
            Retrofit retrofit = new Retrofit.Builder().baseUrl(BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();
            RequestInterface requestInterface = retrofit.create(RequestInterface.class);

            Call<Air> call = requestInterface.getFmList();
            // Retrofit on Android delivers these callbacks on the main thread, so the views are
            // changed here directly.
            call.enqueue(new Callback<Air>()
            {
                @Override
                public void onResponse(Call<Air> call, Response<Air> response)
                {
                    if(response.isSuccessful())
                    {
                        List<FMList> radiolist = response.body().getPayload().getRadiolist();

                        for(int i=0; i<radiolist.size(); i++)
                        {
                            String title = radiolist.get(i).getTitle();
                            String thumbnail = radiolist.get(i).getThumbnail();
                            String link = radiolist.get(i).getLink();
                            String statename = radiolist.get(i).getStatename();
                            String language = radiolist.get(i).getLanguage();

                            // The media id is the title's hash code as text, so two stations with
                            // the same title get the same id.
                            String id = String.valueOf(title.hashCode());
                            // The comparison ignores case, so "MARATHI" also matches. Stations in
                            // any other language are skipped and never reach MusicLibrary.
                            if(language.equalsIgnoreCase("Marathi"))
                            {
                                MediaMetadataCompat metadataCompat = new MediaMetadataCompat.Builder()
                                        .putString(METADATA_KEY_MEDIA_ID, id)
                                        .putString(METADATA_KEY_ALBUM, statename)
                                        .putString(METADATA_KEY_ARTIST, statename)
                                        .putString(METADATA_KEY_GENRE, statename)
                                        .putString(METADATA_KEY_ALBUM_ART_URI, thumbnail)
                                        .putString(METADATA_KEY_DISPLAY_ICON_URI, thumbnail)
                                        .putString(METADATA_KEY_TITLE, title)
                                        .build();
                                MusicLibrary.addAirStationMediaItems(id, metadataCompat, thumbnail, link);
                            }
                        }
                        // Clears the shared list before addAll below so that a refetch does not
                        // duplicate rows. It does nothing when no adapter exists, and in that case
                        // the list is already empty because of the check at the top.
                        clearList();
                        List<MediaBrowserCompat.MediaItem> l = MusicLibrary.getMediaItems();
                        if(l != null)
                        {
                            if(l.size() == 0)
                            {
                                recyclerView.setVisibility(View.GONE);
                                rl_noItemsToPlaye.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                recyclerView.setVisibility(View.VISIBLE);
                                rl_noItemsToPlaye.setVisibility(View.GONE);
                            }
                            // The adapter holds a reference to this same list, so filling it and
                            // then notifying is enough to show the new rows.
                            Constants.airStationList.addAll(l);
                        }
                        else
                        {
                            recyclerView.setVisibility(View.GONE);
                            rl_noItemsToPlaye.setVisibility(View.VISIBLE);
                        }
                        progressBar.setVisibility(View.GONE);
                        // An adapter survives when the fragment was not detached since it was last
                        // set, and then it only needs a refresh.
                        if(itemAdapter != null)
                        {
                            Log.e("ADAPTER", "notify AIR");
                            itemAdapter.notifyDataSetChanged();
                        }
                        else
                        {
                            Log.e("ADAPTER", "setAdapter AIR");
                            setAdapter();
                        }
                    }
                    else
                    {
                        progressBar.setVisibility(View.GONE);
                        rl_noItemsToPlaye.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(Call<Air> call, Throwable t)
                {
                    progressBar.setVisibility(View.GONE);
                    rl_noItemsToPlaye.setVisibility(View.VISIBLE);
                }
            });
        }
        else
        {
            rl_noItemsToPlaye.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            setAdapter();
        }
    }

    /**
     * Notifies removal of the current rows, clears the shared list, and switches back to the
     * loading state until the caller resets the visibility.
     */
    private void clearList()
    {
        if(itemAdapter != null)
        {
            itemAdapter.notifyItemRangeRemoved(0, Constants.airStationList.size());
            notifyItemRangeChanged(0, Constants.airStationList.size());
            Constants.airStationList.clear();
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

    }

    private void setAdapter()
    {
        // The adapter is built over the static airStationList and not a copy, so later changes to
        // that list show up after a notify call.
        itemAdapter = new AdapterNews(Constants.airStationList, gridLayoutManager, (ActivityLandingScreen) getActivity());
        recyclerView.setAdapter(itemAdapter);
    }

    public void notifyItemInserted(int pos)
    {
        if (itemAdapter != null)
        {
            itemAdapter.notifyItemInserted(pos);
        }
    }

    public void notifyItemChanged(int pos)
    {
        if (itemAdapter != null)
        {
            itemAdapter.notifyItemChanged(pos);
        }
    }

    public void notifyItemRangeChanged(int fromPosition, int itemCount)
    {
        if(itemAdapter != null)
        {
            itemAdapter.notifyItemRangeChanged(fromPosition, itemCount);
        }
    }

    void notifyDataChanged()
    {
        if (itemAdapter != null)
        {
            itemAdapter.notifyDataSetChanged();
        }
    }

    int getItemCount()
    {
        // Requires an adapter, unlike the notify methods, which check for null.
        return itemAdapter.getItemCount();
    }

    int getSpanCount()
    {
        return gridLayoutManager.getSpanCount();
    }

    /**
     * Changes the grid's columns at runtime. It does not write the "span_count_air" preference
     * read in onCreateView.
     */
    void setSpanCount(int spanCount)
    {
        gridLayoutManager.setSpanCount(spanCount);
    }

    public AdapterNews getItemAdapter()
    {
        return  itemAdapter;
    }
}
