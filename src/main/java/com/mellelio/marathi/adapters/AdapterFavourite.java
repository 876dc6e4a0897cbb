/*
 * Shows favourite tracks in a RecyclerView as either a list or a grid, chosen by the layout
 * manager's span count, and marks the item the media controller is on with an animated or still
 * equalizer icon. Each row looks up its metadata in MusicLibrary by media id, loads its art with
 * Picasso, and reads or removes its favourite flag in SQLiteHelper by title. Taps send the media
 * id to the landing activity's onClick, and long presses start a drag through StartDragListener.
 * ItemMoveCallback reports moves back to onRowMoved, which reorders the list and rewrites the
 * whole favourite table in the new order.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellelio.marathi.R;
import com.mellelio.marathi.database.SQLiteHelper;
import com.mellelio.marathi.dragRecyclerView.ItemMoveCallback;
import com.mellelio.marathi.dragRecyclerView.StartDragListener;
import com.mellelio.marathi.service.contentcatalogs.MusicLibrary;
import com.mellelio.marathi.ui.ActivityLandingScreen;
import com.mellelio.marathi.ui.FragmentFavourite;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

public class AdapterFavourite extends RecyclerView.Adapter<AdapterFavourite.MyViewHolder> implements ItemMoveCallback.ItemTouchHelperContract {
    private static final int VIEW_TYPE_GRID = 1;
    private static final int VIEW_TYPE_LIST = 2;
    /**
     * Row states belong to this adapter and are separate from PlaybackStateCompat values;
     * getStateFromController maps one to the other.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_PLAYABLE = 1;
    private static final int STATE_PAUSED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_INVALID = -1;
    private ColorStateList sColorStatePlaying;
    private final StartDragListener mStartDragListener;
    /**
     * Held by reference, so the reordering done in place by onRowMoved is seen by whoever passed
     * the list in.
     */
    private List<MediaBrowserCompat.MediaItem> data;
    private GridLayoutManager gridLayoutManager;
    private ActivityLandingScreen context;
    private SQLiteHelper db;
    private Typeface tf_medium,tf_normal;
    private MediaControllerCompat controller;
    private FragmentFavourite fragmentFavourite;

    /**
     * Everything that needs the activity is set up only when context is non-null: the database
     * helper, accent tint, both asset typefaces, the media controller and the fragment. Binding
     * and moving rows use these fields later. The controller is captured once, here.
     */
    public AdapterFavourite(List<MediaBrowserCompat.MediaItem> data, StartDragListener startDragListener, GridLayoutManager gridLayoutManager, ActivityLandingScreen context, FragmentFavourite fragmentFavourite) {
        this.mStartDragListener = startDragListener;
        this.data = data;
        this.gridLayoutManager = gridLayoutManager;
        this.context = context;
        if(this.context!=null)
        {
            db = new SQLiteHelper(this.context);
            sColorStatePlaying = ColorStateList.valueOf(context.getResources().getColor(R.color.colorAccent));
            tf_medium = Typeface.createFromAsset(this.context.getAssets(), "MetaPro-Medi.otf");
            tf_normal = Typeface.createFromAsset(this.context.getAssets(), "MetaPro-Norm.otf");
            controller = context.getMediaControllerCompat();
            this.fragmentFavourite = fragmentFavourite;
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == VIEW_TYPE_LIST)
        {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favourite_list, parent, false);
        }else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favourite_grid, parent, false);
        }

        return new MyViewHolder(v,viewType);
    }

    @Override
    public int getItemViewType(int position) {

        // The type depends on the span count, not on the position, so all rows share one type at a
        // time. For example, span count 1 gives list rows with artist text and a drag handle, and
        // any other count gives grid tiles.
        return gridLayoutManager.getSpanCount()==1 ? VIEW_TYPE_LIST: VIEW_TYPE_GRID;
    }

    @Override
    public void onViewRecycled(MyViewHolder holder) {
        super.onViewRecycled(holder);
        // A recycled holder may still show the equalizer from the row it held before. Hiding it
        // here means a rebound row in STATE_NONE, which onBindViewHolder leaves untouched, shows
        // no indicator.
        holder.img_equalizer.setVisibility(View.GONE);

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder,final int position) {
        final MediaBrowserCompat.MediaItem item = data.get(position);
        String mediaId = item.getDescription().getMediaId();
        // When no metadata is found for the id, text, art, taps and the favourite icon are all
        // skipped; only the playback indicator and the icon's long-press drag are set.
        MediaMetadataCompat metadata = MusicLibrary.getMetadata(mediaId);
        if (metadata != null)
        {
            String TITLE = metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
            String ARTIST = metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
            String ALBUM_ART_URI = metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI);

            // The launcher icon shows while the art loads, and a successful load fades the art in
            // over 500 ms.
            Picasso.get()
                    .load(ALBUM_ART_URI)
                    .placeholder(R.drawable.ic_launcher)
                    .into(holder.img_fm_icon, new Callback() {
                        @Override
                        public void onSuccess() {
                            AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
                            fadeInAnimation.setDuration(500);
                            holder.img_fm_icon.startAnimation(fadeInAnimation);
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });

            holder.tv_fmName.setText(TITLE);
            if(getItemViewType(position) == VIEW_TYPE_LIST)
            {
                holder.tv_language.setText(ARTIST);
            }
            // The row and its icon both pass the item's id to the activity, so tapping the icon
            // acts the same as tapping the row.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String mediaId =  item.getMediaId();
                    context.onClick(mediaId);
                }
            });

            holder.img_fm_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String mediaId =  item.getMediaId();
                    context.onClick(mediaId);
                }
            });


            // The unselected icon is set first so a recycled holder never keeps a filled heart.
            // The query result then decides: null or "0" keeps it unselected and "1" selects it.
            // Any other number, or a non-numeric string whose parse error is caught below, leaves
            // the default.
            holder.img_favourite.setImageResource(R.drawable.ic_favorite_unselected);
            try {
                String isFavourite = db.checkWhetherFavoriteAdded(TITLE);
                if(isFavourite == null || Integer.parseInt(isFavourite) == 0)
                {
                    holder.img_favourite.setImageResource(R.drawable.ic_favorite_unselected);
                }
                else if(Integer.parseInt(isFavourite) == 1)
                {
                    holder.img_favourite.setImageResource(R.drawable.ic_favorite_selected1);
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            // Removes the favourite by title. deleteFavorite returns how many rows were removed,
            // so 0 means the title was not stored. The fragment gets the holder's current adapter
            // position rather than the bound position, which can be stale after drags.
            holder.img_favourite.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    int success = db.deleteFavorite(TITLE);
                    if (success >= 1) {
                        holder.img_favourite.setImageResource(R.drawable.ic_favorite_unselected);
                        fragmentFavourite.notifyItemRemoved(holder.getAdapterPosition());
                        Toast.makeText(context, "Removed From Favorite", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "Unable To Remove", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        // Playing shows the animated equalizer, paused shows a still one, and playable hides it
        // and resets the text colours. STATE_NONE changes nothing here.
        int itemState = getMediaItemState(item.isPlayable(),mediaId);
        if(itemState == STATE_PLAYING)
        {
            // Grid tiles tint the animation with a fixed colour and leave the text alone, since
            // they have no language view. List rows use the accent tint and also recolour both
            // texts.
            if(getItemViewType(position) == VIEW_TYPE_GRID) {
                ColorStateList sColorStateNotPlaying = ColorStateList.valueOf(Color.parseColor("#FF9800"));
                AnimationDrawable animation = (AnimationDrawable) ContextCompat.getDrawable(context, R.drawable.ic_equalizer_white_36dp);
                if (animation != null) {
                    DrawableCompat.setTintList(animation, sColorStateNotPlaying);
                    animation.start();
                }
                holder.img_equalizer.setImageDrawable(animation);
                holder.img_equalizer.setVisibility(View.VISIBLE);
                holder.rl_equalizer.setVisibility(View.VISIBLE);
            }
            else {
                AnimationDrawable animation = (AnimationDrawable) ContextCompat.getDrawable(context, R.drawable.ic_equalizer_white_36dp);
                if (animation != null) {
                    DrawableCompat.setTintList(animation, sColorStatePlaying);
                    animation.start();
                }
                holder.img_equalizer.setImageDrawable(animation);
                holder.img_equalizer.setVisibility(View.VISIBLE);
                holder.rl_equalizer.setVisibility(View.VISIBLE);
                holder.tv_fmName.setTextColor(Color.parseColor("#E14B76"));
                holder.tv_language.setTextColor(Color.parseColor("#E14B76"));
            }
        } else if(itemState == STATE_PAUSED)
        {
            Drawable pauseDrawable = ContextCompat.getDrawable(context, R.drawable.ic_equalizer1_white_36dp);
            if (pauseDrawable != null) {
                DrawableCompat.setTintList(pauseDrawable, sColorStatePlaying);
            }
            holder.img_equalizer.setImageDrawable(pauseDrawable);
            holder.img_equalizer.setVisibility(View.VISIBLE);holder.rl_equalizer.setVisibility(View.VISIBLE);
        } else if(itemState == STATE_PLAYABLE)
        {
            // Hides the indicator and restores the default colours, since a reused or rebound
            // holder may still carry the playing look.
            holder.img_equalizer.setVisibility(View.GONE);
            holder.tv_fmName.setTextColor(Color.parseColor("#ffffff"));
            // the grid layout has no language text
            if (holder.tv_language != null) {
                holder.tv_language.setTextColor(Color.parseColor("#FF858080"));
            }
        }

        // Only the list layout has a drag handle. This if guards just the next statement, so the
        // icon's long-press listener below is set in both layouts.
        if(gridLayoutManager.getSpanCount()==1)
            holder.img_dragDrop.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mStartDragListener.requestDrag(holder);
                    return false;
                }
            });

        holder.img_fm_icon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long click unconsumed after the drag has been
                // requested.
                mStartDragListener.requestDrag(holder);
                return false;
            }
        });

    }

    /**
     * Example: a playable item whose id matches the controller's current item gives the state
     * mapped from playback, such as STATE_PLAYING while playing. The same item gives
     * STATE_PLAYABLE when another item is current, and a non-playable item always gives
     * STATE_NONE.
     */
    private int getMediaItemState(boolean isPlayable,String MEDIA_ID) {
        int state = STATE_NONE;

        if (isPlayable)
        {
            state = STATE_PLAYABLE;
            if (isMediaItemPlaying(MEDIA_ID)) {
                state = getStateFromController();
            }
        }

        return state;
    }

    private boolean isMediaItemPlaying(String MEDIA_ID) {

        // Compares against the controller's current metadata, which names the loaded item whether
        // it is playing or not. Ids match case-insensitively, and a missing controller or missing
        // metadata means no match.
        if (controller != null && controller.getMetadata() != null) {
            String currentPlayingId =  controller.getMetadata().getDescription().getMediaId();

            return currentPlayingId != null && currentPlayingId.equalsIgnoreCase(MEDIA_ID);
        } else {
            return false;
        }
    }

    private int getStateFromController() {
        // Only reached after isMediaItemPlaying found a non-null controller. An absent or error
        // state gives STATE_NONE and playing gives STATE_PLAYING; buffering and every other state,
        // such as paused or stopped, give STATE_PAUSED.
        PlaybackStateCompat pbState = controller.getPlaybackState();
        if (pbState == null ||
                pbState.getState() == PlaybackStateCompat.STATE_ERROR) {
            return STATE_NONE;
        } else if (pbState.getState() == PlaybackStateCompat.STATE_PLAYING) {
            return STATE_PLAYING;
        } else if (pbState.getState() == PlaybackStateCompat.STATE_BUFFERING) {
            return STATE_PAUSED;
        } else {
            return STATE_PAUSED;
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }




    @Override
    public void onRowMoved(int fromPosition, int toPosition) {
        // Adjacent swaps shift everything between the two positions by one. For example, moving
        // from 1 to 3 swaps (1,2) and then (2,3), so the moved item lands at 3 and the items that
        // were at 2 and 3 move up to 1 and 2.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(data, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(data, i, i - 1);
            }
        }

        notifyItemMoved(fromPosition, toPosition);

        // store the favourites again in their new order, once every item's metadata can be read
        for (MediaBrowserCompat.MediaItem item : data) {
            // Every item is checked before anything is deleted. If any metadata is missing, the
            // old table stays intact instead of being wiped and only partly rewritten.
            if (MusicLibrary.getMetadata(item.getDescription().getMediaId()) == null) return;
        }
        // Rows are rewritten from scratch in the new list order, each stored with flag 1, the
        // value onBindViewHolder reads as selected.
        db.deleteAllFavorite();

        for (int i = 0; i < data.size(); i++) {
            String mediaId = data.get(i).getDescription().getMediaId();
            MediaMetadataCompat metadata= MusicLibrary.getMetadata(mediaId);
            // The check above makes sure every item has metadata.
            String TITLE = metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
            String ARTIST = metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
            String ALBUM_ART_URI = metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI);
            // The stored music address comes from MusicLibrary by media id rather than from the
            // metadata.
            String musicUrl =  MusicLibrary.getMusicFilename(mediaId);
            db.addFavoriteFm(TITLE,ALBUM_ART_URI,musicUrl,1);
        }


    }



    @Override
    public void onRowSelected(MyViewHolder myViewHolder) {
        // Gray marks the row while ItemMoveCallback reports it as selected for dragging.
        // onRowClear sets colour 0, which is fully transparent, when the drag ends.
        myViewHolder.rowView.setBackgroundColor(Color.GRAY);
    }

    @Override
    public void onRowClear(MyViewHolder myViewHolder) {
        myViewHolder.rowView.setBackgroundColor(0);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_fmName;
        TextView tv_language;
        ImageView img_fm_icon;
        ImageView img_equalizer;
        ImageView img_favourite;
        ImageView img_dragDrop;
        RelativeLayout rl_equalizer;
        View rowView;

        /**
         * Only the list layout has the language text and the drag handle. In grid holders those
         * fields stay null, so the adapter touches them only for list rows or after a null check.
         */
        MyViewHolder(View v,int viewType) {
            super(v);
            if(viewType == VIEW_TYPE_LIST)
            {
                rl_equalizer = v.findViewById(R.id.rl_equalizer);
                img_equalizer = v.findViewById(R.id.img_equalizer);
                img_fm_icon = v.findViewById(R.id.img_fm_icon);
                img_favourite = v.findViewById(R.id.img_favourite);
                img_dragDrop = v.findViewById(R.id.img_dragDrop);
                tv_fmName = v.findViewById(R.id.tv_fmName);
                tv_language = v.findViewById(R.id.tv_language);
                tv_language.setTypeface(tf_normal);
            }
            else {
                rl_equalizer = v.findViewById(R.id.rl_equalizer);
                img_equalizer = v.findViewById(R.id.img_equalizer);
                img_fm_icon = v.findViewById(R.id.img_fm_icon);
                img_favourite = v.findViewById(R.id.img_favourite);
                tv_fmName = v.findViewById(R.id.tv_fmName);
            }
            tv_fmName.setTypeface(tf_medium);
            // The selected state lets a marquee ellipsize, if the layout sets one, scroll a long
            // title.
            tv_fmName.setSelected(true);

            // The whole item view, kept so onRowSelected and onRowClear can recolour its
            // background.
            rowView = v;
        }
    }

}
