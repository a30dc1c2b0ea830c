/*
 * Shows popular streamers as a sideways-scrolling row inside one list item and opens a streamer's
 * profile when a cell is tapped. setStreamers copies the list into the inner RecyclerView adapter
 * and redraws it. Each cell holder receives that adapter as its click listener. A tap therefore
 * passes the cell's adapter position back to the adapter, which looks up the streamer and calls
 * TabsHelper.showProfile with its id.
 */
package com.naver.plug.cafe.ui.streaming.streamings.holder;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.streaming.StreamingHomeResponse;
import com.naver.plug.cafe.ui.tabs.TabsHelper;

import java.util.ArrayList;
import java.util.List;

public class PopularStreamersHolder {
    private final RecyclerView recyclerView;
    private final PopularStreamersAdapter adapter;

    public PopularStreamersHolder(final Context context, final View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.popular_streamers);
        // A horizontal, non-reversed layout, so the cells scroll sideways within the single list
        // row.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new PopularStreamersAdapter(context);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Replaces all cells and redraws them. The caller's list is copied, so later changes to it are
     * not seen until the next call.
     */
    public void setStreamers(final List<StreamingHomeResponse.Streamer> streamers) {
        adapter.replaceStreamers(streamers);
        adapter.notifyDataSetChanged();
    }

    private static class PopularStreamersAdapter extends RecyclerView.Adapter<PopularStreamerViewHolder> implements PopularStreamerViewHolder.OnStreamerClickListener {
        private Context context;
        private List<StreamingHomeResponse.Streamer> streamers;

        public PopularStreamersAdapter(final Context context) {
            this.context = context;
            streamers = new ArrayList<>();
        }

        /**
         * Copies the elements instead of keeping the reference. Passing null throws
         * NullPointerException from addAll, after the old items have already been cleared.
         */
        public void replaceStreamers(final List<StreamingHomeResponse.Streamer> streamers) {
            this.streamers.clear();
            this.streamers.addAll(streamers);
        }

        @Override
        public PopularStreamerViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(final PopularStreamerViewHolder holder, final int position) {
            bindHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            return streamers.size();
        }

        /**
         * Receives a position already checked against NO_POSITION. The streamer's id is passed to
         * showProfile with false as the second argument.
         */
        @Override
        public void onStreamerClick(final int position) {
            StreamingHomeResponse.Streamer streamer = getStreamer(position);
            TabsHelper.showProfile(streamer.streamerId, false);
        }

        public StreamingHomeResponse.Streamer getStreamer(final int position) {
            return streamers.get(position);
        }

        /**
         * Every cell uses the same layout, so viewType is ignored. The adapter itself is passed in
         * as each cell's click listener.
         */
        public PopularStreamerViewHolder createHolder(final ViewGroup parent, final int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_streamings_popular_streamer, parent, false);
            return new PopularStreamerViewHolder(view, this);
        }

        public void bindHolder(final PopularStreamerViewHolder holder, final int position) {
            StreamingHomeResponse.Streamer streamer = getStreamer(position);
            holder.bind(context, streamer);
        }
    }

    private static class PopularStreamerViewHolder extends RecyclerView.ViewHolder {
        private final ImageView profileImage;
        private final View liveBadge;
        private final View liveCircle;
        private final TextView nickname;
        /**
         * Set once in the constructor. It is the adapter that created this holder.
         */
        private PopularStreamerViewHolder.OnStreamerClickListener clickListener;

        public PopularStreamerViewHolder(final View itemView,
                                         final OnStreamerClickListener clickListener) {
            super(itemView);
            this.clickListener = clickListener;
            profileImage = (ImageView) itemView.findViewById(R.id.streamer_profile);
            liveBadge = itemView.findViewById(R.id.live_on);
            liveCircle = itemView.findViewById(R.id.live_on_circle);
            nickname = (TextView) itemView.findViewById(R.id.streamer_nickname);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // getAdapterPosition returns NO_POSITION (-1) while the adapter is being
                    // updated; such a tap names no streamer and is dropped.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        PopularStreamerViewHolder.this.clickListener.onStreamerClick(position);
                    }
                }
            });
        }

        /**
         * A null streamer leaves the cell showing its previous content. A failed image load shows
         * the default profile drawable.
         */
        public void bind(final Context context, final StreamingHomeResponse.Streamer streamer) {
            if (streamer != null) {
                Glide.with(context).load(streamer.profileImageUrl)
                        .error(R.drawable.gl_ls_img_profilephoto).into(profileImage);
                // The badge and the circle both follow streamer.live: visible when live, and
                // invisible but still taking up space otherwise.
                liveBadge.setVisibility(streamer.live
                        ? View.VISIBLE : View.INVISIBLE);

                liveCircle.setVisibility(!streamer.live
                        ? View.INVISIBLE : View.VISIBLE);
                nickname.setText(streamer.nickName);
            }
        }

        /**
         * Implemented by PopularStreamersAdapter; receives the adapter position of the tapped
         * cell.
         */
        interface OnStreamerClickListener {
            void onStreamerClick(final int position);
        }
    }
}
