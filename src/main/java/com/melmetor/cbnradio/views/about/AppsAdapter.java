/*
 * RecyclerView adapter that always shows ten app rows, each loading the same remote image into its
 * ImageView through Glide. The heading view is looked up but never filled, and the position is
 * ignored. Row taps are forwarded to an ItemListener, which can be replaced with setListener and
 * is skipped when null.
 */
package com.melmetor.cbnradio.views.about;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.helpers.CBNKeys;

public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.ViewHolder> implements CBNKeys {

    private final Context context;
    private ItemListener myListener;

    AppsAdapter(Context _context, ItemListener _listener) {
        context = _context;
        myListener = _listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row layout is inflated with the parent's context but not attached, since
        // RecyclerView adds it itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cbn_app, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position is not passed on, so every row binds the same content.
        holder.setData();
    }

    public void setListener(ItemListener _listener) {
        myListener = _listener;
    }

    @Override
    public int getItemCount() {
        // Fixed at ten rows, because the adapter is not backed by any data list.
        return 10;
    }

    /**
     * An inner, non-static class, so each holder reads the adapter's context and current listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView image;
        private final TextView tvHeading;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_image);
            tvHeading = itemView.findViewById(R.id.tv_heading);
            itemView.setOnClickListener(this);
        }

        void setData() {
            // Glide is tied to the adapter's context, and the same image URL is loaded into every
            // row.
            Glide.with(context).load("https://pbs.twimg.com/profile_images/826532827072184324/W3DA7ye8_400x400.jpg").into(image);
        }

        @Override
        public void onClick(View v) {
            // The listener is read at tap time, so a setListener call made after binding still
            // takes effect.
            if (myListener != null) {
                myListener.onItemClick();
            }
        }
    }

    public interface ItemListener {
        void onItemClick();
    }

}
