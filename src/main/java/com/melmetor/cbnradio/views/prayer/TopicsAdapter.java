/*
 * Binds a list of topics to rows that show each topic's label and forwards row taps to a
 * TopicSelectionListener. Each view holder keeps the topic it was last bound to, so after
 * recycling a tap reports the row's current topic.
 */
package com.melmetor.cbnradio.views.prayer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.models.PrayerTopics;

import java.util.List;

class TopicsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<PrayerTopics.Topic> topics;
    private TopicSelectionListener myListener;

    TopicsAdapter(List<PrayerTopics.Topic> items,TopicSelectionListener listener) {
        myListener=listener;
        // Stores the list reference it is given, not a copy.
        topics = items;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topic, parent, false);
        return new TopicsAdapter.TopicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates TopicViewHolder.
        TopicsAdapter.TopicViewHolder vh = ((TopicViewHolder)holder);
        vh.setData(topics.get(position));
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    private class TopicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        PrayerTopics.Topic item;
        private TextView tvHeading;

        TopicViewHolder(View itemView) {
            super(itemView);
            tvHeading = itemView.findViewById(R.id.tv_topic);
            // The whole row is clickable, not only the label.
            itemView.setOnClickListener(this);
        }

        void setData(PrayerTopics.Topic item) {
            // Replaced on every bind so onClick sends the topic now shown in this row.
            this.item = item;
            tvHeading.setText(item.getLabel());
        }

        @Override
        public void onClick(View v) {
            myListener.onTopicSelected(item);
        }
    }

    public interface TopicSelectionListener {
        void onTopicSelected(PrayerTopics.Topic item);
    }
}
