/*
 * Shows the user's favourite items in a grid whose column count comes from a stored preference,
 * with rows that can be dragged to reorder. Half a second after each resume, if the hosting
 * ActivityLandingScreen reports a connection, the fragment runs the SQLite favourites lookup and
 * copies the items MusicLibrary returns into favouriteList. It then either refreshes the adapter
 * already on the RecyclerView or builds a new one. A pending load is cancelled on pause, and the
 * adapter, helper and list are dropped on detach.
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
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.mellelio.marathi.R;
import com.mellelio.marathi.adapters.AdapterFavourite;
import com.mellelio.marathi.database.SQLiteHelper;
import com.mellelio.marathi.dragRecyclerView.ItemMoveCallback;
import com.mellelio.marathi.dragRecyclerView.StartDragListener;
import com.mellelio.marathi.service.contentcatalogs.MusicLibrary;
import com.mellelio.marathi.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class FragmentFavourite extends Fragment implements StartDragListener {

    private Context context;
    private RecyclerView recyclerView;
    private RelativeLayout rl_noItemsToPlaye;
    private GridLayoutManager gridLayoutManager;
    private AdapterFavourite mAdapter;
    private ItemTouchHelper touchHelper;
    private SQLiteHelper sqLiteHelper;
    /**
     * Handed to AdapterFavourite by reference. It is changed in place and the adapter is notified
     * afterwards, so the adapter always draws from this same list object.
     */
    private List<MediaBrowserCompat.MediaItem> favouriteList = new ArrayList<>();
    /**
     * Created together with the fragment, so delayed work runs on that thread's looper. Keeping
     * one instance lets onPause remove whatever is still pending.
     */
    private final Handler handler = new Handler();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favourite, container, false);

        Log.e("ACTIVITY ", "onCreateView FragmentFavourite");

        // Defaults to one column when nothing was saved under this key.
        int spanCount = ((ActivityLandingScreen)getActivity()).getPrefStore().getIntegerData("span_count_favourites", 1);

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

        sqLiteHelper = new SQLiteHelper(context);
        rl_noItemsToPlaye.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // While the host reports no connection, nothing is loaded and the current-screen
                // marker is left as it was. The next resume tries again.
                if(((ActivityLandingScreen) context).isConnected()){
                    Constants.currentScreen = Constants.CurrentScreen.FAVOURITES;

                    clearList();

                    // Exceptions from the database step are only printed, so the list below is
                    // still read and shown when the lookup fails.
                    try {
                        if(sqLiteHelper == null){
                            sqLiteHelper = new SQLiteHelper(context);
                        }
                        sqLiteHelper.getAllFavoriteFms();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    List<MediaBrowserCompat.MediaItem> list = MusicLibrary.getMediaItems();
                    // The empty-state view follows the library's count here, and setAdapter
                    // repeats the same check for a newly built adapter.
                    if (list.size() == 0) {
                        rl_noItemsToPlaye.setVisibility(View.VISIBLE);
                    } else {
                        rl_noItemsToPlaye.setVisibility(View.GONE);
                    }

                    favouriteList.addAll(list);
                    // A view made again while the fragment stayed attached has no adapter yet.
                    if (mAdapter != null && recyclerView.getAdapter() == mAdapter) {
                        mAdapter.notifyDataSetChanged();
                    } else {
                        setAdapter();
                    }
                }
            }
        }, 500);
    }

    /**
     * A load still waiting is dropped; the next resume posts it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mAdapter = null;
        sqLiteHelper = null;
        favouriteList.clear();
    }


    /**
     * Removes by index, so position must be within 0 to size minus 1 or List.remove throws. The
     * whole grid is then redrawn rather than animating a single removal.
     */
    public void notifyItemRemoved(int position) {
        this.favouriteList.remove(position);
        if (this.mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    /**
     * Sizes are read before the list is emptied: with 5 items the adapter is told that positions 0
     * to 4 were removed and changed. Until an adapter exists, the list is left untouched.
     */
    private void clearList(){
        if(mAdapter != null){
            mAdapter.notifyItemRangeRemoved(0, this.favouriteList.size());
            mAdapter.notifyItemRangeChanged(0, this.favouriteList.size());

            this.favouriteList.clear();
        }
    }

    private void setAdapter() {
        // The fragment is passed twice, once as owner and once as the StartDragListener whose
        // requestDrag starts a drag. ItemMoveCallback is built on the same adapter, so moves made
        // by the touch helper reach it.
        mAdapter = new AdapterFavourite(favouriteList, FragmentFavourite.this, gridLayoutManager, (ActivityLandingScreen)getActivity(), FragmentFavourite.this);

        ItemTouchHelper.Callback callback = new ItemMoveCallback(mAdapter);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);

        recyclerView.setAdapter(mAdapter);
        if(favouriteList.size() == 0){
            rl_noItemsToPlaye.setVisibility(View.VISIBLE);
        } else {
            rl_noItemsToPlaye.setVisibility(View.GONE);
        }
    }


    public void notifyItemChanged(int position) {
        if (mAdapter != null)
            mAdapter.notifyItemChanged(position);
    }


    void notifyItemRangeChanged(int positionStart, int itemCount) {
        if (mAdapter != null)
            mAdapter.notifyItemRangeChanged(positionStart, itemCount);
    }

    void notifyDataChanged() {
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    /**
     * Requires setAdapter to have run first, because mAdapter is null before that and again after
     * onDetach.
     */
    int getItemCount() {
        return mAdapter.getItemCount();
    }

    int getSpanCount() {
        return gridLayoutManager.getSpanCount();
    }

    void setSpanCount(int spanCount) {
        gridLayoutManager.setSpanCount(spanCount);
    }

    @Override
    public void requestDrag(RecyclerView.ViewHolder viewHolder) {
        // touchHelper is created only in setAdapter, so a drag can begin only once the adapter is
        // in place.
        touchHelper.startDrag(viewHolder);
    }
}
