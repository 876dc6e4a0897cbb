/*
 * Lists news audio items in a grid, fetched again from two RSS feeds on every resume. Half a
 * second after resume, once the host ActivityLandingScreen reports its children loaded, an
 * AsyncTask asks MusicLibrary to clear its news entries. On a background thread it downloads and
 * parses both feeds with Jsoup, keeps the Marathi and Hindi items, reshapes their titles and adds
 * each one to MusicLibrary with metadata and its audio link. Back on the main thread it copies
 * MusicLibrary's items into newsList, switches between the grid and the empty-state view, and then
 * refreshes or creates the AdapterNews. The adapter and list are dropped on detach.
 */
package com.mellelio.marathi.ui;

import android.content.Context;
import android.os.AsyncTask;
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
import com.mellelio.marathi.service.contentcatalogs.MusicLibrary;
import com.mellelio.marathi.utils.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FragmentNews extends Fragment {
    private Context context;

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private RelativeLayout rl_noItemsToPlaye;
    private GridLayoutManager gridLayoutManager;
    private AdapterNews itemAdapter;
    /**
     * Shared by reference with AdapterNews and refilled in place after each fetch.
     */
    private List<MediaBrowserCompat.MediaItem> newsList = new ArrayList<>();
    private final Handler handler = new Handler();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the same layout as FragmentStation, so it depends on the progressBar,
        // rl_noItemsToPlaye and recyclerView ids defined there.
        View view = inflater.inflate(R.layout.fragment_stations, container, false);

        int spanCount = ((ActivityLandingScreen)getActivity()).getPrefStore().getIntegerData("span_count_news", 1);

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

        rl_noItemsToPlaye.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();

        handler.postDelayed(() -> {
            // The screen marker is set on every delayed run. The fetch, however, starts only when
            // the host says its children are loaded; otherwise the progress bar shown in
            // onViewCreated stays visible.
            Constants.currentScreen = Constants.CurrentScreen.NEWS;

            if(((ActivityLandingScreen)context).isChildredLoaded()){
                getNewsRadios();
            }
        }, 500);
    }

    /**
     * A fetch still waiting to start is dropped; the next resume posts it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        itemAdapter = null;
        newsList.clear();
    }

    private void getNewsRadios() {
        new AsyncTask<String, String, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the main thread before the fetch starts. It hides the grid and the empty
                // view, shows progress, and asks MusicLibrary to clear its news entries before new
                // ones are added.
                rl_noItemsToPlaye.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);

                MusicLibrary.clearNews();
            }

            @Override
            protected String doInBackground(String... params) {

                try {
                    //============================================================================
                    //Get latest news from AIR( All Indian Radio) and display in PlayList
                    String newsAirUrl = "http://newsonair.nic.in/Regional_Audio_rss.aspx";
                    // Blocking network call, which is possible here because doInBackground runs
                    // off the main thread. An IOException from either feed ends the whole method,
                    // so a failure on this first feed also skips the second one.
                    Document doc1 = Jsoup.connect(newsAirUrl).get();
                    Elements eleItemList = doc1.select("item");

                    String title = "";
                    String linkTxt = "";
                    String newsTag = "";

                    if (eleItemList != null && eleItemList.size() > 0) {

                        for (Element element : eleItemList) {

                            title = element.select("title").text();
                            newsTag = element.select("author").text();
                            linkTxt = element.select("enclosure").first().attr("url");

                            // Only items whose author text contains Marathi or Hindi are kept. The
                            // match is case-sensitive, so an author of "marathi" is skipped.
                            if (newsTag.contains("Marathi") || newsTag.contains("Hindi")) {
                                String titleNew = "";
                                // A title of four or more '-'-separated parts loses part 1:
                                // "A-B-C-D" becomes "AIR A-C, D". A shorter one is kept as it is.
                                String[] titleExecByAIR = title.split("-");
                                // Parts after the fourth are dropped too: "A-B-C-D-E" gives "AIR
                                // A-C, D". Because String.split drops trailing empty strings,
                                // "A-B-C-" counts as three parts and keeps its title unchanged.
                                titleNew = titleExecByAIR.length < 4 ? title : "AIR " + titleExecByAIR[0] + "-" + titleExecByAIR[2] + ", " + titleExecByAIR[3];

                                String logoRes = "air_marathi.png";
                                // "air_marathi.png" split at the dot gives "air_marathi", so the
                                // icon URI points at the drawable of that name inside this app's
                                // package.
                                String[] airIconNames = logoRes.split("\\.");
                                String resName = airIconNames[0];
                                String imgLogo = "android.resource://" + context.getPackageName() + "/drawable/" + resName;

                                // The ID is the hash of the reshaped title, so two items with the
                                // same reshaped title get the same ID.
                                String mediaID = String.valueOf(titleNew.hashCode());

                                // Album, artist and genre all carry the app's language string, and
                                // both icon keys point at the same drawable. Only the ID and the
                                // title differ between items.
                                MediaMetadataCompat metadata =
                                        new MediaMetadataCompat.Builder()
                                                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaID)
                                                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, context.getString(R.string.language))
                                                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, context.getString(R.string.language))
                                                .putString(MediaMetadataCompat.METADATA_KEY_GENRE, context.getString(R.string.language))
                                                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, imgLogo)
                                                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, imgLogo)
                                                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, titleNew)
                                                .build();

                                // The enclosure's url attribute is passed along as the playable
                                // link for this item.
                                MusicLibrary.addNewsMediaItems(mediaID, metadata, imgLogo, linkTxt);
                            }
                        }
                    }



                    //============================================================================
                    //Get on air news from AIR (All India Radio ) and display in playList
                    String newsNSDUrl = "http://newsonair.nic.in/NSD_Audio_rss.aspx";
                    Document doc = Jsoup.connect(newsNSDUrl).get();
                    Elements eleItemListNSD = doc.select("item");

                    String titleNSD = "";
                    String hrefURL = "";
                    String newsType = "";

                    if (eleItemListNSD != null && eleItemListNSD.size() > 0) {

                        for (Element element : eleItemListNSD) {


                            titleNSD = element.select("title").text();
                            newsType = element.select("author").text();
                            hrefURL = element.select("enclosure").first().attr("url");

                            if (newsType.contains("Marathi") || newsType.contains("Hindi")) {
                                String titleNewNSD = "";
                                // This feed reshapes titles by part count. "A-B-C-D" becomes "AIR
                                // National-B to C, D", dropping the first part, and "A-B" becomes
                                // "AIR A-B". Any other count, such as three or five parts, keeps
                                // the title as it is.
                                String[] titleExecByNSD = titleNSD.split("-");
                                if (titleExecByNSD.length == 4) {
                                    titleNewNSD = "AIR National-" + titleExecByNSD[1] + " to " + titleExecByNSD[2] + ", " + titleExecByNSD[3];
                                } else if (titleExecByNSD.length == 2) {
                                    titleExecByNSD[0] = "AIR ".concat(titleExecByNSD[0]);
                                    titleNewNSD = titleExecByNSD[0] + "-" + titleExecByNSD[1];
                                } else {
                                    titleNewNSD = titleNSD;
                                }


                                // The same drawable is used for both feeds, built the same way as
                                // above.
                                String logoRes = "air_marathi.png";
                                String[] airIconName = logoRes.split("\\.");
                                String resName = airIconName[0];
                                String imgLogo = "android.resource://" + context.getPackageName() + "/drawable/" + resName;

                                String mediaID = String.valueOf(titleNewNSD.hashCode());

                                MediaMetadataCompat metadata =
                                        new MediaMetadataCompat.Builder()
                                                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaID)
                                                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, context.getString(R.string.language))
                                                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, context.getString(R.string.language))
                                                .putString(MediaMetadataCompat.METADATA_KEY_GENRE, context.getString(R.string.language))
                                                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, imgLogo)
                                                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, imgLogo)
                                                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, titleNewNSD)
                                                .build();

                                MusicLibrary.addNewsMediaItems(mediaID, metadata, imgLogo, hrefURL);

                            }
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The result is unused, because onPostExecute reads MusicLibrary instead.
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                // Runs first so that the visibility choices below override the progress state that
                // clearList sets.
                clearList();

                List<MediaBrowserCompat.MediaItem> itemList = MusicLibrary.getMediaItems();
                // A null result is handled like an empty one: the grid is hidden, the empty view
                // is shown and newsList stays empty.
                if (itemList != null) {
                    if (itemList.size() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        rl_noItemsToPlaye.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                        rl_noItemsToPlaye.setVisibility(View.GONE);
                    }

                    newsList.addAll(itemList);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    rl_noItemsToPlaye.setVisibility(View.VISIBLE);
                }
                // Progress is hidden in every case, including when a feed failed and nothing was
                // added.
                progressBar.setVisibility(View.GONE);

                // A view made again while the fragment stayed attached has no adapter yet.
                if(itemAdapter != null && recyclerView.getAdapter() == itemAdapter){
                    Log.e("ADAPTER", "notify NEWS");
                    itemAdapter.notifyDataSetChanged();
                } else {
                    Log.e("ADAPTER", "setAdapter NEWS");
                    setAdapter();
                }
            }

        }.execute();
    }

    /**
     * Notifies using the old size before emptying the list; with 8 items, positions 0 to 7 are
     * reported removed and changed. It does nothing until an adapter exists, and the second call
     * goes through this fragment's own null-checked wrapper.
     */
    private void clearList(){
        if(itemAdapter != null){
            itemAdapter.notifyItemRangeRemoved(0, this.newsList.size());
            notifyItemRangeChanged(0, this.newsList.size());

            this.newsList.clear();
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void setAdapter() {
        // newsList is passed by reference, so later addAll calls reach the adapter once
        // notifyDataSetChanged is called.
        itemAdapter = new AdapterNews(newsList, gridLayoutManager, (ActivityLandingScreen)getActivity());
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

    void notifyItemRangeChanged( int positionStart,  int itemCount) {
        if (itemAdapter != null)
            itemAdapter.notifyItemRangeChanged(positionStart, itemCount);
    }

    void notifyDataChanged() {
        if (itemAdapter != null)
            itemAdapter.notifyDataSetChanged();
    }

    /**
     * Requires an adapter, and itemAdapter is null until the first fetch completes.
     */
    int getItemCount() {
        return itemAdapter.getItemCount();
    }

    int getSpanCount() {
        return gridLayoutManager.getSpanCount();
    }

    void setSpanCount(int spanCount) {
        gridLayoutManager.setSpanCount(spanCount);
    }

    /**
     * Returns null before the first fetch completes and after onDetach.
     */
    public AdapterNews getItemAdapter() {
        return itemAdapter;
    }

}
