/*
 * Binds media items to grid or list rows in a RecyclerView, picking the row layout from the layout
 * manager's span count. Each bind looks up the item's metadata in MusicLibrary, loads its image
 * with Picasso, splits its title into a name and a second label, and reads and toggles its
 * favourite flag in SQLiteHelper. It also shows an equalizer whose look depends on whether the
 * media controller's current item matches the row. A text filter swaps the list being shown, and
 * both getItemCount and onBindViewHolder index that filtered list.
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

/**
 * Adapter for a RecyclerView to show the full list of media items.
 */
public class AdapterNews extends RecyclerView.Adapter<AdapterNews.ItemViewHolder> implements Filterable {

    /**
     * Adapter-local row states set by getMediaItemState; getStateFromController maps
     * PlaybackStateCompat's own constants onto these.
     */
    private static final int STATE_INVALID = -1;
    private static final int STATE_NONE = 0;
    private static final int STATE_PLAYABLE = 1;
    private static final int STATE_PAUSED = 2;
    private static final int STATE_PLAYING = 3;
    /**
     * Returned by getItemViewType; they choose the inflated layout and which views ItemViewHolder
     * looks up.
     */
    private static final int VIEW_TYPE_GRID = 1;
    private static final int VIEW_TYPE_LIST = 2;

    /**
     * Loaded from assets in the constructor and left null when no activity is given.
     */
    private Typeface tf_medium = null;
    private Typeface tf_normal = null;

    /**
     * Full, unfiltered list; every filter run searches this one.
     */
    private List<MediaBrowserCompat.MediaItem> mItems;
    /**
     * List actually shown; it starts as the same list object as mItems and is replaced by
     * publishResults after each filter run.
     */
    private List<MediaBrowserCompat.MediaItem> mmFilteredItems;
    private GridLayoutManager mLayoutManager;
    private ActivityLandingScreen mainActivity;
    private SQLiteHelper db;
    private ColorStateList sColorStatePlaying;
    /**
     * Fetched once in the constructor, and each bind reads current metadata and playback state
     * through it; while it is null no row counts as the current item.
     */
    private MediaControllerCompat controller;

    /**
     * The caller's list is stored by reference as both the full and the filtered list.
     */
    public AdapterNews(List<MediaBrowserCompat.MediaItem> items, GridLayoutManager layoutManager, ActivityLandingScreen mainActivity) {
        mItems = items;
        mmFilteredItems = items;
        mLayoutManager = layoutManager;
        this.mainActivity = mainActivity;
        if (mainActivity != null) {
            db = new SQLiteHelper(this.mainActivity);
            sColorStatePlaying = ColorStateList.valueOf(this.mainActivity.getResources().getColor(R.color.colorAccent));
            tf_medium = Typeface.createFromAsset(this.mainActivity.getAssets(), "MetaPro-Medi.otf");
            tf_normal = Typeface.createFromAsset(this.mainActivity.getAssets(), "MetaPro-Norm.otf");
            controller = this.mainActivity.getMediaControllerCompat();
        }
    }


    /**
     * Position is ignored, so all rows share one type at a time: a span count of 1 gives list rows
     * and any larger count gives grid rows.
     */
    @Override
    public int getItemViewType(int position) {
        if (mLayoutManager.getSpanCount() == 1) {
            return VIEW_TYPE_LIST;
        } else {
            return VIEW_TYPE_GRID;
        }
    }

    /**
     * The equalizer is hidden before reuse because onBindViewHolder leaves it untouched for
     * STATE_NONE rows.
     */
    @Override
    public void onViewRecycled(final ItemViewHolder holder) {
        super.onViewRecycled(holder);
        holder.img_equalizer.setVisibility(View.GONE);
    }

    /**
     * The view type is passed on so the holder knows whether the layout has a language text view.
     */
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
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
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // Indexes the filtered list, matching getItemCount.
        final MediaBrowserCompat.MediaItem item = mmFilteredItems.get(position);
        String mediaID = item.getDescription().getMediaId();
        // Items with no metadata get no text, image, click or favourite handling, only the
        // equalizer state below.
        MediaMetadataCompat mediaMetadataCompat = MusicLibrary.getMetadata(mediaID);
        if (mediaMetadataCompat != null) {
            final String title = mediaMetadataCompat.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
            String albumArt = mediaMetadataCompat.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI);
            String mediaSource = mediaMetadataCompat.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
            String source = MusicLibrary.getMusicFilename(mediaID);

            /**
             * Picasso Lib for Loading radio image from Server
             */
            Picasso.get()
                    .load(albumArt)
                    .placeholder(R.drawable.ic_launcher)
                    .into(holder.img_fm_icon, new Callback() {
                        @Override
                        public void onSuccess() {
                            // The 500 ms fade-in runs only after a successful load; the error
                            // callback does nothing.
                            AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                            fadeIn.setDuration(500);
                            holder.img_fm_icon.startAnimation(fadeIn);
                        }

                        @Override
                        public void onError(Exception e) {
                        }
                    });

            // String.split treats this as a regular expression, and a lone dash matches itself.
            // "Name-Label" gives ["Name", "Label"]. "A-B-C" shows only "A" and "B". A title with
            // no dash leaves one element, so the artist field is shown instead.
            String labelStr = "-";
            String[] temp = title.split(labelStr);
            if (temp.length > 1) {
                String sFmName = temp[0];
                String sLanguage = temp[1];
                holder.tv_fmName.setText(sFmName);
                // Only list holders have tv_language; in grid holders it is null, hence the
                // view-type check.
                if (getItemViewType(position) == VIEW_TYPE_LIST) {
                    holder.tv_language.setText(sLanguage);
                }
            } else {
                holder.tv_fmName.setText(temp[0]);
                if (getItemViewType(position) == VIEW_TYPE_LIST) {
                    holder.tv_language.setText(mediaSource);
                }
            }


            // Playback requests go through the activity, which receives the item's media ID.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String mMediaId = item.getMediaId();
                    mainActivity.onClick(mMediaId);
                }
            });

            // Reset first so a recycled holder does not keep the previous row's icon if the lookup
            // below fails.
            holder.img_favourite.setImageResource(R.drawable.ic_favorite_unselected);
            try {
                //add check whether Radio is already present or not in favorite list
                String flag = db.checkWhetherFavoriteAdded(title);
                // A null or "0" flag means not a favourite and "1" means a favourite; a
                // non-numeric flag throws NumberFormatException, which is caught below and leaves
                // the unselected icon.
                if (flag == null || Integer.parseInt(flag) == 0) {
                    //not added in favorite list
                    holder.img_favourite.setImageResource(R.drawable.ic_favorite_unselected);

                } else if (Integer.parseInt(flag) == 1) {
                    //Already added in favorite list
                    holder.img_favourite.setImageResource(R.drawable.ic_favorite_selected1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            holder.img_favourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Favourites are keyed by title, and the flag is read again at click time, so
                    // the toggle follows the database rather than the icon.
                    String flag = db.checkWhetherFavoriteAdded(title);
                    if (flag == null || Integer.parseInt(flag) == 0) {
                        //not added in favorite list
                        //change icon to selected
                        db.addFavoriteFm(title, albumArt, source, 1);
                        // The database row has already been written with flag 1, the value the
                        // bind-time check treats as added, before the icon animates.
                        final Animation myAnim = AnimationUtils.loadAnimation(mainActivity, R.anim.bounce);

                        // Use bounce interpolator with amplitude 0.2 and frequency 20
                        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
                        // Swaps the animation's timing curve for the damped bounce defined in
                        // MyBounceInterpolator.
                        myAnim.setInterpolator(interpolator);
                        holder.img_favourite.startAnimation(myAnim);
                        holder.img_favourite.setImageResource(R.drawable.ic_favorite_selected1);
                    } else {
                        //Already added in favorite list
                        // remove radio from favorite table
                        db.deleteFavorite(title);
                        //change icon to unselected
                        holder.img_favourite.setImageResource(R.drawable.ic_favorite_unselected);
                    }
                }
            });
        }

        //Equalizer
        final boolean isPlayEnabled = item.isPlayable();
        // STATE_NONE rows change nothing below and rely on onViewRecycled having hidden the
        // equalizer.
        int state = getMediaItemState(isPlayEnabled, mediaID);
        if (state == STATE_PLAYING) {
            // Grid rows only tint and start the equalizer and leave text colours alone, since the
            // grid layout has no language view.
            if (getItemViewType(position) == VIEW_TYPE_GRID) {
                ColorStateList tint = ColorStateList.valueOf(Color.parseColor("#FF9800"));
                // The cast requires this drawable resource to be an AnimationDrawable; start()
                // makes its frames run.
                AnimationDrawable drawable = (AnimationDrawable) ContextCompat.getDrawable(mainActivity, R.drawable.ic_equalizer_white_36dp);
                if (drawable != null) {
                    DrawableCompat.setTintList(drawable, tint);
                    drawable.start();
                }

                holder.img_equalizer.setImageDrawable(drawable);
                holder.img_equalizer.setVisibility(View.VISIBLE);
                holder.rl_equalizer.setVisibility(View.VISIBLE);
            } else {
                // List rows use the accent colour read in the constructor and also recolour both
                // text views to mark the current row.
                AnimationDrawable drawable = (AnimationDrawable) ContextCompat.getDrawable(mainActivity, R.drawable.ic_equalizer_white_36dp);
                if (drawable != null) {
                    DrawableCompat.setTintList(drawable, sColorStatePlaying);
                    drawable.start();
                }

                holder.img_equalizer.setImageDrawable(drawable);
                holder.img_equalizer.setVisibility(View.VISIBLE);
                holder.rl_equalizer.setVisibility(View.VISIBLE);

                holder.tv_fmName.setTextColor(Color.parseColor("#E14B76"));
                holder.tv_language.setTextColor(Color.parseColor("#E14B76"));

            }
        } else if (state == STATE_PAUSED) {
            // Any non-error, non-playing state of the current item shows a static equalizer tinted
            // with the accent colour; text colours are not changed.
            Drawable drawable = ContextCompat.getDrawable(mainActivity, R.drawable.ic_equalizer1_white_36dp);
            if (drawable != null) {
                DrawableCompat.setTintList(drawable, sColorStatePlaying);
            }
            holder.img_equalizer.setImageDrawable(drawable);
            holder.img_equalizer.setVisibility(View.VISIBLE);
            holder.rl_equalizer.setVisibility(View.VISIBLE);
        } else if (state == STATE_PLAYABLE) {
            // A playable row that is not the current item hides the equalizer and sets the default
            // text colours, undoing what the playing branch may have set on a reused holder.
            holder.img_equalizer.setVisibility(View.GONE);
            holder.tv_fmName.setTextColor(Color.parseColor("#ffffff"));
            // the grid layout has no language text
            if (holder.tv_language != null) {
                holder.tv_language.setTextColor(Color.parseColor("#FF858080"));
            }
        }

    }

    /**
     * Non-playable items are STATE_NONE and playable ones STATE_PLAYABLE, unless they match the
     * controller's current item; then the playback state decides. A matching row while the
     * controller reports STATE_PLAYING yields STATE_PLAYING.
     */
    private int getMediaItemState(boolean isPlayable, String mMediaId) {
        int state = STATE_NONE;
        if (isPlayable) {
            state = STATE_PLAYABLE;
            if (isMediaItemPlaying(mMediaId)) {
                state = getStateFromController();
            }
        }
        return state;
    }

    /**
     * Despite the name, this is true for the current item even while paused. It compares media IDs
     * ignoring case and is false with no controller or no metadata.
     */
    private boolean isMediaItemPlaying(String itemMediaId) {
        String currentMusicFilename = null;
        if (controller != null && controller.getMetadata() != null) {
            currentMusicFilename = controller.getMetadata().getDescription().getMediaId();
            return currentMusicFilename != null && currentMusicFilename.equalsIgnoreCase(itemMediaId);
        }
        return false;
    }

    /**
     * Called only after isMediaItemPlaying returned true, so controller is non-null here. A
     * missing state or STATE_ERROR gives STATE_NONE and STATE_PLAYING gives STATE_PLAYING. Every
     * other state, such as paused, buffering or stopped, gives STATE_PAUSED.
     */
    private int getStateFromController() {
        PlaybackStateCompat pbState = controller.getPlaybackState();
        if (pbState == null ||
                pbState.getState() == PlaybackStateCompat.STATE_ERROR) {
            return STATE_NONE;
        } else if (pbState.getState() == PlaybackStateCompat.STATE_PLAYING) {
            return STATE_PLAYING;
        } else {
            return STATE_PAUSED;
        }
    }

    /**
     * Counts the filtered list, so the count changes after each filter run.
     */
    @Override
    public int getItemCount() {
        return mmFilteredItems.size();
    }

    @Override
    public Filter getFilter() {
        // Each call builds a new Filter, and all of them write to the same mmFilteredItems field.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // Only publishResults hands the result to the adapter, on the main thread.
                List<MediaBrowserCompat.MediaItem> result;
                // An empty query returns mItems itself, restoring the full list.
                if (charString.isEmpty()) {
                    result = mItems;
                } else {
                    List<MediaBrowserCompat.MediaItem> filteredList = new ArrayList<>();
                    for (MediaBrowserCompat.MediaItem item : mItems) {
                        // case-insensitive match on the item title
                        CharSequence data = item.getDescription().getTitle();
                        // A missing title counts as an empty name, which matches no non-empty
                        // query.
                        String name = (data != null) ? data.toString() : "";

                        // Both sides are lowercased, so the query "ra" matches the title "FM
                        // Radio".
                        if (name.toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(item);
                        }

                    }
                    result = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The field is replaced and the adapter is notified together, so getItemCount and
                // onBindViewHolder see the new list at once.
                mmFilteredItems = (ArrayList<MediaBrowserCompat.MediaItem>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }


    /**
     * Holds view references for one row; for grid rows tv_language stays null.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView img_fm_icon;
        ImageView img_equalizer;
        ImageView img_favourite;
        TextView tv_fmName;
        TextView tv_language;
        RelativeLayout rl_equalizer;

        ItemViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == VIEW_TYPE_LIST) {
                img_fm_icon = itemView.findViewById(R.id.img_fm_icon);
                img_equalizer = itemView.findViewById(R.id.img_equalizer);
                img_favourite = itemView.findViewById(R.id.img_favourite);
                tv_fmName = itemView.findViewById(R.id.tv_fmName);
                tv_language = itemView.findViewById(R.id.tv_language);
                rl_equalizer = itemView.findViewById(R.id.rl_equalizer);
                // Uses the outer adapter's typeface fields, which the constructor sets before any
                // holder exists.
                tv_language.setTypeface(tf_normal);
                tv_language.setVisibility(View.VISIBLE);
            } else {
                img_fm_icon = itemView.findViewById(R.id.img_fm_icon);
                img_equalizer = itemView.findViewById(R.id.img_equalizer);
                img_favourite = itemView.findViewById(R.id.img_favourite);
                tv_fmName = itemView.findViewById(R.id.tv_fmName);
                rl_equalizer = itemView.findViewById(R.id.rl_equalizer);
            }
            // The favourite icon starts invisible in both layouts; onBindViewHolder sets its image
            // and click handler but not its visibility.
            img_favourite.setVisibility(View.INVISIBLE);

            tv_fmName.setTypeface(tf_medium);
            // The selected state lets a marquee-ellipsized TextView scroll its text.
            tv_fmName.setSelected(true);
        }

    }

    /**
     * Damped cosine curve f(t) = 1 - e^(-t/amplitude) * cos(frequency * t); a smaller amplitude
     * damps faster and a higher frequency adds more swings.
     */
    private static class MyBounceInterpolator implements Interpolator {
        private double mAmplitude = 1;
        private double mFrequency = 10;

        MyBounceInterpolator(double amplitude, double frequency) {
            mAmplitude = amplitude;
            mFrequency = frequency;
        }

        @Override
        public float getInterpolation(float time) {
            // With amplitude 0.2 and frequency 20: at t = 0 this gives 1 - 1 * 1 = 0. At t = 1,
            // e^-5 is about 0.0067 and cos(20) about 0.41, giving about 0.997, so the animation
            // ends almost at its target.
            return (float) (-1 * Math.pow(Math.E, -time / mAmplitude) *
                    Math.cos(mFrequency * time) + 1);
        }
    }
}
