/*
 * Shows the station list in a grid whose column count is read from a preference. Half a second
 * after each resume, if the view exists and the host ActivityLandingScreen reports its children
 * loaded, notifyList copies MusicLibrary's items into stationList. It then switches between the
 * grid and the empty-state view and refreshes or creates the AdapterSongs. isLoaded is set in
 * onViewCreated and cleared in onDetach, which keeps a delayed run from touching views of a
 * detached fragment.
 */
package com.mellelio.marathi.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaBrowserCompat;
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
import com.mellelio.marathi.adapters.AdapterSongs;
import com.mellelio.marathi.service.contentcatalogs.MusicLibrary;
import com.mellelio.marathi.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class FragmentStation extends Fragment {

    private Context context;

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private RelativeLayout rl_noItemsToPlaye;
    private GridLayoutManager gridLayoutManager;
    private AdapterSongs itemAdapter;
    private List<MediaBrowserCompat.MediaItem> stationList = new ArrayList<>();
    /**
     * True from onViewCreated until onDetach, and checked by the delayed resume task before it
     * uses any view.
     */
    private boolean isLoaded = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stations, container, false);

        Log.e("ACTIVITY ", "onCreateView FragmentStation");

        int spanCount = ((ActivityLandingScreen)getActivity()).getPrefStore().getIntegerData("span_count_stations", 1);

        progressBar = view.findViewById(R.id.progressBar);
        rl_noItemsToPlaye = view.findViewById(R.id.rl_noItemsToPlaye);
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

        Log.e("ACTIVITY ", "onViewCreated FragmentStation");

        rl_noItemsToPlaye.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        isLoaded = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new Handler is made on each resume, and its task is not removed on pause. The isLoaded
        // check is what stops the task from doing anything after onDetach.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Constants.currentScreen = Constants.CurrentScreen.STATIONS;
                if(isLoaded && ((ActivityLandingScreen)context).isChildredLoaded()){
                    notifyList();
                }
            }
        }, 500);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        itemAdapter = null;
        isLoaded = false;
        stationList.clear();
    }

    /**
     * Needs the views from onCreateView. Each call rebuilds stationList from MusicLibrary and
     * redraws the whole grid rather than comparing old and new items.
     */
    public void notifyList(){
        clearList();

        List<MediaBrowserCompat.MediaItem> list = MusicLibrary.getMediaItems();
        if (list.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            rl_noItemsToPlaye.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            rl_noItemsToPlaye.setVisibility(View.GONE);
        }
        progressBar.setVisibility(View.GONE);

        stationList.addAll(list);

        // A view made again while the fragment stayed attached has no adapter yet.
        if (itemAdapter != null && recyclerView.getAdapter() == itemAdapter) {
            Log.e("ADAPTER", "notify STATION");
            itemAdapter.notifyDataSetChanged();
        } else {
            Log.e("ADAPTER", "setAdapter STATION");
            setAdapter();
        }
    }

    /**
     * Reports the old size before emptying the list; with 12 items, positions 0 to 11 are reported
     * removed and changed. It hides the grid and shows progress, and notifyList then overrides
     * both. Without an adapter it does nothing.
     */
    public void clearList(){
        if(itemAdapter != null){
            itemAdapter.notifyItemRangeRemoved(0, this.stationList.size());
            notifyItemRangeChanged(0, this.stationList.size());

            this.stationList.clear();
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void setAdapter() {
        // stationList is passed by reference, so notifyList's in-place refill reaches the adapter
        // through notifyDataSetChanged.
        itemAdapter = new AdapterSongs(stationList, gridLayoutManager, (ActivityLandingScreen)getActivity());
        recyclerView.setAdapter(itemAdapter);
    }

    public void notifyItemInserted(int position) {
        if (itemAdapter != null)
            itemAdapter.notifyItemInserted(position);
    }

    public void notifyItemChanged(int position) {
        if (itemAdapter != null)
            itemAdapter.notifyItemChanged(position);
    }

    public void notifyItemRangeChanged( int positionStart,  int itemCount) {
        if (itemAdapter != null)
            itemAdapter.notifyItemRangeChanged(positionStart, itemCount);
    }

    public void notifyDataChanged() {
        if (itemAdapter != null)
            itemAdapter.notifyDataSetChanged();
    }

    /**
     * Requires notifyList to have built an adapter first, because itemAdapter is null before that
     * and after onDetach.
     */
    public int getItemCount() {
        return itemAdapter.getItemCount();
    }

    public int getSpanCount() {
        return gridLayoutManager.getSpanCount();
    }

    public void setSpanCount(int spanCount) {
        gridLayoutManager.setSpanCount(spanCount);
    }

    /**
     * Returns null before the first notifyList and after onDetach.
     */
    public AdapterSongs getItemAdapter() {
        return itemAdapter;
    }
}
