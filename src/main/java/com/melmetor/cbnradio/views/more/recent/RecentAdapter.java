/*
 * Shows recently played songs as rows with title, artist, album and cover art, and gives each row
 * a popup menu whose share item is passed back to a listener. The adapter keeps the list reference
 * it was given, so the owner changes rows by editing that list and calling notifyDataSetChanged.
 * Each bind clears the row's previous image request and sets a placeholder. It may then start a
 * new bitmap load, whose target is kept on the holder so the next bind can clear it.
 */
package com.melmetor.cbnradio.views.more.recent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.helpers.CBNKeys;
import com.melmetor.cbnradio.helpers.PreferenceManager;
import com.melmetor.cbnradio.models.Song;
import com.melmetor.cbnradio.models.Station;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class RecentAdapter extends RecyclerView.Adapter<RecentAdapter.ViewHolder> implements CBNKeys {

    private ItemListener myListener;
    /**
     * This is the same list object the caller passed in, so the caller's edits show up after a
     * notify.
     */
    private List<Song> songs;
    private Context context;
    private Station station;

    RecentAdapter(List<Song> items, ItemListener myListener, Context context, Station station) {
        this.songs = items;
        this.myListener = myListener;
        this.context = context;
        this.station = station;
    }

    public void setListener(ItemListener listener){
        myListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recent_songs, parent, false));
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Song song = this.songs.get(position);
        holder.tvSong.setText(song.getTitle());
        holder.tvArtist.setText(song.getArtist());
        holder.tvAlbum.setText(song.getAlbum());

        holder.ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks up the song by the holder's adapter position at click time, not the
                // position at bind time, so it follows rows that moved after binding.
                showMenu(v, songs.get(holder.getAdapterPosition()));
            }
        });
        // A rebound row drops its earlier image request and shows the placeholder until its own
        // image arrives or fails.
        Glide.with(context).clear(holder.target);
        holder.image.setImageResource(R.drawable.ic_song_place_holder_radio);
        // An image is loaded if its trimmed URL ends with the jpg or png suffix string, or the
        // untrimmed URL ends with the jpeg one, or whenever a logged-in response is stored.
        // Otherwise the placeholder stays; for example, a URL with none of the suffixes and no
        // stored login keeps the placeholder.
        if(song.getImage() != null && (song.getImage().trim().endsWith(context.getString(R.string.jpg))
                || song.getImage().trim().endsWith(context.getString(R.string.png))
                || song.getImage().endsWith(context.getString(R.string.jpeg)))
                || PreferenceManager.getInstance(context).getLoggedInResponse() != null
        ){
            // Keeping the returned target lets the next bind of this holder clear this request, so
            // the old song's image does not land on the reused row.
            holder.target = Glide.with(context).asBitmap()
                    .load(song.getImage())
                    .error(R.drawable.ic_song_place_holder_radio)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull final Bitmap resource, Transition<? super Bitmap> transition) {
                            holder.image.setImageBitmap(resource);
                            holder.image.buildDrawingCache();
                        }
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            // Shows the error drawable set above, which is the same placeholder
                            // resource.
                            holder.image.setImageDrawable(errorDrawable);
                        }
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
        }
    }

    /**
     * Builds and shows the row's popup menu, themed with RecentTheme and anchored to the tapped
     * view.
     */
    @SuppressLint("RestrictedApi")
    private void showMenu(View v, final Song song) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.RecentTheme);
        PopupMenu popup = new PopupMenu(wrapper, v, Gravity.END);
        // Force the popup helper to show item icons
        try {
            // Finds PopupMenu's declared mPopup field by reflection and calls
            // setForceShowIcon(true) on its helper. Any exception, such as a missing field or
            // method, is printed, and the menu is shown without forced icons.
            Field[] fields = popup.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    // Field names are unique within a class, so the search can stop at the first
                    // match.
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Every item click is reported as handled, but only the share item reaches the
                // listener.
                if(item.getItemId() == R.id.item_share){
                    myListener.onShareClick(song);
                }
                return true;
            }
        });
        popup.setGravity(Gravity.TOP | Gravity.END);
        popup.getMenuInflater().inflate(R.menu.recent_menu_radio, popup.getMenu());
        popup.show();
    }

    /**
     * Looks up the row's views once per inflated layout; target is replaced by each bind that
     * starts an image load.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView image;
        private CustomTarget<Bitmap> target;
        private final TextView tvAlbum;
        private final TextView tvArtist;
        public Song item;
        private final ImageView ivMore;
        private final TextView tvSong;

        ViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.iv_song);
            tvSong = v.findViewById(R.id.tv_song);
            tvAlbum = v.findViewById(R.id.tv_album);
            tvArtist = v.findViewById(R.id.tv_artist);
            ivMore = v.findViewById(R.id.iv_more);
        }
    }

    /**
     * Implemented by the owner to act on a song chosen for sharing.
     */
    public interface ItemListener {
        void onShareClick(Song item);
    }
}
