/*
 * Shows media browser items in a RecyclerView as either one-column list rows or multi-column grid
 * cells, chosen from the layout manager's current span count. Each bind looks up the item's
 * metadata in MusicLibrary and loads its artwork with Picasso. It also shows and toggles a
 * favourite flag stored through SQLiteHelper, and marks the item the activity's media controller
 * holds as current with an equalizer icon. A Filter narrows the shown items by a case-insensitive
 * title match: mItems keeps the full list, while positions and counts refer to mmFilteredItems.
 */
package com.mellelio.marathi.adapters;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellelio.marathi.R;
import com.mellelio.marathi.database.SQLiteHelper;
import com.mellelio.marathi.service.contentcatalogs.MusicLibrary;
import com.mellelio.marathi.ui.ActivityLandingScreen;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class AdapterSongs extends RecyclerView.Adapter<AdapterSongs.ItemViewHolder> implements Filterable {

    /**
     * Favourites store; created only when an activity is passed to the constructor.
     */
    private SQLiteHelper db;
    /**
     * Its span count decides the view type of every position, so changing the span count and
     * rebinding switches all rows between list and grid layouts.
     */
    private GridLayoutManager mLayoutManager;
    /**
     * Full, unfiltered list; the filter always searches this one.
     */
    private List<MediaBrowserCompat.MediaItem> mItems;
    /**
     * List that is actually shown; it starts as the same list object as mItems and is replaced by
     * publishResults.
     */
    private List<MediaBrowserCompat.MediaItem> mmFilteredItems;
    /**
     * Accent-colour tint used for list-row and paused equalizer icons.
     */
    private ColorStateList sColorStatePlaying;
    private static final int STATE_INVALID = -1;

    /**
     * Indicates this item is not playable or its playback failed
     */
    private static final int STATE_NONE = 0;

    /**
     * Indicates this item is playable but not the current one
     */
    private static final int STATE_PLAYABLE = 1;

    /**
     * Indicates this item is (varyingly) paused, stopped or
     * awaiting playback
     */
    private static final int STATE_PAUSED = 2;

    /**
     * Indicates this item is currently playing
     */
    private static final int STATE_PLAYING = 3;

    /**
     * Span count 1 maps to VIEW_TYPE_LIST; any other span count maps to VIEW_TYPE_GRID.
     */
    private static final int VIEW_TYPE_LIST = 2;
    private static final int VIEW_TYPE_GRID = 1;
    private ActivityLandingScreen mainActivity;
    /**
     * Assigned only in the constructor; when it is null, isMediaItemPlaying is false for every
     * item, so no row is marked as current.
     */
    private MediaControllerCompat controller;
    /**
     * Loaded once from assets and applied by ItemViewHolder: medium for names, normal for the
     * list-only language line.
     */
    private Typeface tf_medium, tf_normal;

    public AdapterSongs( List<MediaBrowserCompat.MediaItem> mItems, GridLayoutManager mLayoutManager,
                         ActivityLandingScreen mainActivity) {

        // Both lists start as the same reference, so until a filter runs the adapter shows exactly
        // the passed list.
        this.mItems                     = mItems;
        this.mmFilteredItems            = mItems;
        this.mLayoutManager             = mLayoutManager;
        this.mainActivity               = mainActivity;

        // Without an activity, db, the tint, the typefaces and the controller all stay null.
        if (this.mainActivity != null) {
            this.db = new SQLiteHelper(this.mainActivity);
            sColorStatePlaying              = ColorStateList.valueOf(this.mainActivity.getResources().getColor(R.color.colorAccent));
            tf_medium = Typeface.createFromAsset(this.mainActivity.getAssets(),  "MetaPro-Medi.otf");
            tf_normal = Typeface.createFromAsset(this.mainActivity.getAssets(),  "MetaPro-Norm.otf");
            controller                      = this.mainActivity.getMediaControllerCompat();
        }
    }

    /**
     * The result depends only on the span count, never on the position; for example, span count 3
     * gives VIEW_TYPE_GRID for every row.
     */
    @Override
    public int getItemViewType(int position) {

        int  spanCount = mLayoutManager.getSpanCount();
        if (spanCount == 1){
            return VIEW_TYPE_LIST;
        } else {
            return VIEW_TYPE_GRID;
        }
    }
    /**
     * A reused holder may still show the equalizer from the row it had before; binding shows it
     * again only for a playing or paused item.
     */
    @Override
    public void onViewRecycled(@NonNull ItemViewHolder holder) {

        //INFO: hide the equalizer on recycled views
        super.onViewRecycled(holder);
        holder.img_equalizer.setVisibility(View.GONE);

    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == VIEW_TYPE_LIST) {

            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_list, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_grid, parent, false);
        }
        return new ItemViewHolder(view, viewType);
    }


    @Override
    public void onBindViewHolder(@NonNull final ItemViewHolder holder, final int position) {
        // The position indexes the filtered list, not mItems.
        final MediaBrowserCompat.MediaItem item = mmFilteredItems.get(position);
        String mediaId = item.getDescription().getMediaId();
        MediaMetadataCompat mm = MusicLibrary.getMetadata(mediaId);

        // When the library has no metadata, only the playback-state part below runs, so text,
        // artwork and listeners keep what the recycled holder last had.
        if (mm != null) {
            final String fm_name = mm.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
            String language = mm.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
            final String albumArt = mm.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI);
            // The music filename from the library is what gets stored as the favourite's streaming
            // URL.
            final String currentFmStreamingUrl = MusicLibrary.getMusicFilename(mediaId);

            // The placeholder stays until the image loads; on success the image fades in over 500
            // ms, and on error the placeholder remains.
            Picasso.get()
                    .load(albumArt)
                    .placeholder(R.drawable.ic_launcher)
                    .into(holder.img_fm_icon, new Callback() {
                        @Override
                        public void onSuccess() {
                            AlphaAnimation animation1 = new AlphaAnimation(0f, 1.0f);
                            animation1.setDuration(500);
                            holder.img_fm_icon.startAnimation(animation1);
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });


            holder.tv_fmName.setText(fm_name);
            // Only list holders have a language view; in grid holders tv_language is null.
            if(getItemViewType(position) == VIEW_TYPE_LIST) {
                holder.tv_language.setText(language);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the item captured at bind time rather than the position, so the click
                    // reports the item this row was bound to.
                    String mediaId = item.getMediaId();
                    mainActivity.onClick(mediaId);

                }

            });

            // Reset first so a recycled holder does not keep a filled heart if the lookup below
            // throws.
            holder.img_favourite.setImageResource(R.drawable.ic_favorite_unselected);
            try {

                // Favourites are keyed by name and the flag comes back as a numeric string: null
                // or "0" means not a favourite, "1" means favourite, and any other number leaves
                // the reset icon. Parse and database errors are caught and printed.
                String favorite = db.checkWhetherFavoriteAdded(fm_name);

                if (favorite == null || Integer.parseInt(favorite) == 0) {
                    holder.img_favourite.setImageResource(R.drawable.ic_favorite_unselected);
                } else if (Integer.parseInt(favorite) == 1) {
                    holder.img_favourite.setImageResource(R.drawable.ic_favorite_selected1);
                    // Each bind of a favourite writes the current streaming URL and artwork back
                    // to its stored row.
                    db.updateStreamingUrl(fm_name, currentFmStreamingUrl, albumArt); //INFO: <- to update latest version of fm
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            holder.img_favourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Re-reads the stored flag on every click instead of trusting the icon, so the
                    // toggle follows the database.
                    String fetchDetails = db.checkWhetherFavoriteAdded(fm_name);

                    // Not stored or "0": add it with flag 1 and play the bounce animation;
                    // otherwise delete it and show the empty heart.
                    if (fetchDetails == null || Integer.parseInt(fetchDetails) == 0) {

                        //add to favorite DB
                        db.addFavoriteFm(fm_name, albumArt, currentFmStreamingUrl, 1);

                        //animation to be shown here
                        Animation myAnim = AnimationUtils.loadAnimation(mainActivity, R.anim.bounce);
                        // Amplitude 0.2 and frequency 20 give a quickly damped wobble; see
                        // MyBounceInterpolator.
                        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
                        myAnim.setInterpolator(interpolator);
                        holder.img_favourite.startAnimation(myAnim);

                        //add favorite color
                        holder.img_favourite.setImageResource(R.drawable.ic_favorite_selected1);

                    } else {

                        //delete from favorite DB
                        db.deleteFavorite(fm_name);
                        holder.img_favourite.setImageResource(R.drawable.ic_favorite_unselected);
                    }
                }
            });
        }


        // Runs even when metadata was missing, so the equalizer state is always refreshed.
        int playBackState = getMediaItemState(item.isPlayable(), mediaId);

        if (playBackState == STATE_PLAYING) {
            // The grid branch tints the icon with a fixed colour and leaves the text colour alone;
            // the list branch uses the accent tint and also colours the name and language.
            if (getItemViewType(position) == VIEW_TYPE_GRID) {

                ColorStateList notColorPlaying = ColorStateList.valueOf(Color.parseColor("#FF9800"));
                // A fresh drawable is fetched on each bind so each row runs its own frame
                // animation; the cast expects the resource to be an AnimationDrawable.
                AnimationDrawable frameAnimation = (AnimationDrawable) ContextCompat.getDrawable(mainActivity, R.drawable.ic_equalizer_white_36dp);
                if(frameAnimation != null) {
                    DrawableCompat.setTintList(frameAnimation, notColorPlaying);
                    frameAnimation.start();
                }
                holder.img_equalizer.setImageDrawable(frameAnimation);
                holder.img_equalizer.setVisibility(View.VISIBLE);
                holder.rl_equalizer.setVisibility(View.VISIBLE);

            }
            else {
                AnimationDrawable frameAnimation = (AnimationDrawable) ContextCompat.getDrawable(mainActivity, R.drawable.ic_equalizer_white_36dp);
                if(frameAnimation != null) {
                    DrawableCompat.setTintList(frameAnimation, sColorStatePlaying);
                    frameAnimation.start();
                }
                holder.img_equalizer.setImageDrawable(frameAnimation);
                holder.img_equalizer.setVisibility(View.VISIBLE);
                holder.rl_equalizer.setVisibility(View.VISIBLE);
                holder.tv_fmName.setTextColor(Color.parseColor("#E14B76"));
                holder.tv_language.setTextColor(Color.parseColor("#E14B76"));
            }
        }  else if (playBackState == STATE_PAUSED) {
                // Paused, stopped or buffering shows the still icon with the accent tint and no
                // animation.
                Drawable drawable = ContextCompat.getDrawable(mainActivity, R.drawable.ic_equalizer1_white_36dp);
                if (drawable != null) {
                    DrawableCompat.setTintList(drawable, sColorStatePlaying);
                }

                holder.img_equalizer.setImageDrawable(drawable);
                holder.img_equalizer.setVisibility(View.VISIBLE);
                holder.rl_equalizer.setVisibility(View.VISIBLE);

        } else if(playBackState == STATE_PLAYABLE){

            // Restores the text colours that the list's playing branch changed; STATE_NONE leaves
            // the row untouched.
            holder.img_equalizer.setVisibility(View.GONE);
            holder.tv_fmName.setTextColor(Color.parseColor("#FFFFFF"));
            // the grid layout has no language view
            if (holder.tv_language != null) {
                holder.tv_language.setTextColor(Color.parseColor("#FF858080"));
            }

        }
    }
    /**
     * Not playable gives STATE_NONE, playable but not current gives STATE_PLAYABLE, and the
     * current item maps from the controller. For example, the current item while the controller is
     * buffering gives STATE_PAUSED.
     */
    private int getMediaItemState( boolean isPlayable, String mediaId) {

        int state = STATE_NONE;

        if (isPlayable) {
            state = STATE_PLAYABLE;
            if (isMediaItemPlaying( mediaId)) {
                state = getStateFromController();
            }
        }

        return state;
    }

    /**
     * "Playing" here means the item is the controller's current item, whether or not playback is
     * running; the media ids are compared ignoring case.
     */
    private boolean isMediaItemPlaying( String mediaId) {
        boolean isPlaying = false;

        MediaControllerCompat controller = this.controller;
        if (controller != null && controller.getMetadata() != null) {
            String currentPlayingMediaId = controller.getMetadata().getDescription().getMediaId();
            if (currentPlayingMediaId != null) {
                isPlaying = currentPlayingMediaId.equalsIgnoreCase(mediaId);
            }
        }

        return isPlaying;

    }

    /**
     * Only called after isMediaItemPlaying returned true, which requires a non-null controller. A
     * missing state or an error gives STATE_NONE, playing gives STATE_PLAYING, and every other
     * state gives STATE_PAUSED.
     */
    private int getStateFromController() {
        PlaybackStateCompat pbState =  controller.getPlaybackState();
        if (pbState == null ||
                pbState.getState() == PlaybackStateCompat.STATE_ERROR) {
            return STATE_NONE;
        } else if (pbState.getState() == PlaybackStateCompat.STATE_PLAYING) {
            return STATE_PLAYING;
        } else {
            return STATE_PAUSED;
        }
    }


    @Override
    public int getItemCount() {
        // Counts the filtered list, matching the positions onBindViewHolder receives.
        return mmFilteredItems.size();
    }

    @Override
    public Filter getFilter() {
        // A new Filter object is created on each call.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Filter runs this on a worker thread, so it only reads mItems and builds a new
                // list.
                String charString = charSequence.toString();
                // Only publishResults hands the result to the adapter, on the main thread.
                List<MediaBrowserCompat.MediaItem> result;
                if (charString.isEmpty()) {
                    // An empty query returns the full list itself, not a copy.
                    result = mItems;
                } else {
                    ArrayList<MediaBrowserCompat.MediaItem> filteredList = new ArrayList<>();
                    for (MediaBrowserCompat.MediaItem row : mItems) {

                        // name match condition
                        CharSequence title = row.getDescription().getTitle();
                        // Substring match on the lower-cased title; for example, query "Ra"
                        // matches the title "Mirage". A null title becomes "", which matches no
                        // non-empty query.
                        if ((title != null ? title.toString() : "").toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swaps the shown list and redraws every row, since positions may all have moved.
                mmFilteredItems = (ArrayList<MediaBrowserCompat.MediaItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Grid layouts skip the language lookup, leaving tv_language null for them.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView img_fm_icon, img_equalizer, img_favourite;
        TextView tv_fmName, tv_language;
        RelativeLayout rl_equalizer;

        ItemViewHolder(View itemView, int viewType) {
            super(itemView);

            if(viewType == VIEW_TYPE_LIST) {
                img_fm_icon     = itemView.findViewById(R.id.img_fm_icon);
                img_equalizer   = itemView.findViewById(R.id.img_equalizer);
                img_favourite   = itemView.findViewById(R.id.img_favourite);
                tv_fmName       = itemView.findViewById(R.id.tv_fmName);
                tv_language     = itemView.findViewById(R.id.tv_language);
                rl_equalizer    = itemView.findViewById(R.id.rl_equalizer);
                tv_language.setTypeface(tf_normal);

            } else {
                img_fm_icon     = itemView.findViewById(R.id.img_fm_icon);
                img_equalizer   = itemView.findViewById(R.id.img_equalizer);
                img_favourite   = itemView.findViewById(R.id.img_favourite);
                tv_fmName       = itemView.findViewById(R.id.tv_fmName);
                rl_equalizer    = itemView.findViewById(R.id.rl_equalizer);
            }
            tv_fmName.setTypeface(tf_medium);
            // Selected state is set so the name can scroll as a marquee if its layout enables one.
            tv_fmName.setSelected(true);

        }
    }

    /**
     * Damped cosine, 1 - e^(-t/a)·cos(f·t): it starts at 0 and settles toward 1. With a = 0.2 and
     * f = 20, at t = 1 it gives 1 - 0.0067·0.408 ≈ 0.997.
     */
    private static class MyBounceInterpolator implements Interpolator {
        /**
         * These defaults are always overwritten by the constructor.
         */
        private double mAmplitude = 1;
        private double mFrequency = 10;

        MyBounceInterpolator(double amplitude, double frequency) {
            mAmplitude = amplitude;
            mFrequency = frequency;
        }

        public float getInterpolation(float time) {
            return (float) (-1 * Math.pow(Math.E, -time / mAmplitude) *
                    Math.cos(mFrequency * time) + 1);
        }
    }
}
