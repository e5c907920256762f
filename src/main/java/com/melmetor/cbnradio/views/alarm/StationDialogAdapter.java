/*
 * Shows each Station's name as one item_topic row in a RecyclerView, and passes the tapped row's
 * Station to a StationSelectionListener.
 */
package com.melmetor.cbnradio.views.alarm;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.models.Station;

import java.util.List;

class StationDialogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Station> topics;
    private StationSelectionListener myListener;

    /**
     * The list is kept as given, not copied; getItemCount and binding read it on every call.
     */
    StationDialogAdapter(List<Station> topics, StationSelectionListener listener) {
        this.topics = topics;
        this.myListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.item_topic, parent, false);
        return new StationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        ((StationViewHolder) holder).setData(topics.get(i));
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    /**
     * Each holder keeps the Station it was last bound to, so a tap reports that object directly
     * without looking up the adapter position.
     */
    private class StationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tvHeading;
        Station item;

        StationViewHolder(@NonNull View itemView) {
            super(itemView);
            tvHeading = itemView.findViewById(R.id.tv_topic);
            itemView.setOnClickListener(this);
        }

        void setData(Station item) {
            this.item = item;
            tvHeading.setText(item.getStationName());
        }

        @Override
        public void onClick(View view) {
            myListener.onStationSelected(item);
        }
    }


    public interface StationSelectionListener {
        void onStationSelected(Station item);
    }
}
