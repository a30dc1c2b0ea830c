/*
 * Flattens a streaming home response into one list of typed rows and draws each row type with its
 * own layout. The row types are section subtitles, live and replay items, a load-more row, popular
 * streamers, empty rows and message rows. setHomeData rebuilds the whole list for the tab type
 * fixed at construction. appendStreamings, appendVideos and removeStreaming then edit that list in
 * place, and each of them calls notifyDataSetChanged. The load-more and sort-order listeners are
 * stored here and attached to rows when those rows are bound.
 */
package com.naver.plug.cafe.ui.streaming.streamings;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.streaming.StreamingHomeResponse;
import com.naver.plug.cafe.api.streaming.StreamingVideosResponse;
import com.naver.plug.cafe.api.streaming.StreamingsResponse;
import com.naver.plug.cafe.ui.streaming.streamings.holder.PopularStreamersHolder;
import com.naver.plug.cafe.ui.streaming.streamings.holder.StreamingItemViewHolder;
import com.naver.plug.cafe.util.CountFormatter;
import com.naver.plug.cafe.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 전체 방송, 프로필 방송 화면 어댑터
 * StreamingsResponse.streamings, StreamingVideosResponse.streamingVideos 의 데이터를 리스트에 출력하기 위한 어댑터.
 */
class StreamingsAdapter extends BaseAdapter {
    /**
     * View type ids must stay within 0..9 because getViewTypeCount returns 10. BaseAdapter keeps a
     * separate recycled-view pool for each id, so a new type needs both a new constant and a
     * larger count.
     */
    private static final int TYPE_LIVE_SUBTITLE = 0;
    private static final int TYPE_VOD_SUBTITLE = 1;
    private static final int TYPE_STREAMING = 2;
    private static final int TYPE_LOAD_MORE = 3;
    private static final int TYPE_POPULAR_SUBTITLE = 4;
    private static final int TYPE_POPULAR_STREAMERS = 5;
    private static final int TYPE_EMPTY = 6;
    private static final int TYPE_PROFILE_EMPTY = 7;
    private static final int TYPE_LIVE_MESSAGE = 8;
    private static final int TYPE_DIVIDER = 9;

    private final Context context;

    /**
     * Rows in display order. Each ItemData pairs a view type with the object getView casts for it:
     * a String, a Streaming, a StreamingVideo, a streamer list, or null.
     */
    private List<ItemData> items;

    private View.OnClickListener loadMoreListener;
    private View.OnClickListener orderClickListener;

    /**
     * Selects the layout rule in setHomeData. The switch there handles only ALL_STREAMING and
     * PROFILE_STREAMING, so any other value leaves the list empty.
     */
    private final StreamingsFragmentView.Type type;
    /**
     * The sort order shown as the label on the VOD subtitle row. It is replaced on every
     * setHomeData call and never reorders the rows held here.
     */
    private StreamingsFragmentView.SORT_BY sortBy;

    StreamingsAdapter(final Context context, final StreamingsFragmentView.Type type) {
        this.context = context;
        this.type = type;

        items = new ArrayList<>();
        sortBy = StreamingsFragmentView.SORT_BY.NEWEST;
    }

    /**
     * Wraps each live streaming as a TYPE_STREAMING row. When the metadata says more pages remain,
     * it ends the list with one TYPE_LOAD_MORE row, which appendStreamings later replaces.
     */
    private List<ItemData> toStreamingItems(StreamingsResponse streamingsResponse) {
        List<ItemData> _streamings = new ArrayList<>();
        for (StreamingsResponse.Streaming streaming : streamingsResponse.streamings) {
            _streamings.add(new ItemData(TYPE_STREAMING, streaming));
        }
        if (!streamingsResponse.metadata.last) {
            _streamings.add(new ItemData(TYPE_LOAD_MORE, null));
        }
        return _streamings;
    }

    /**
     * Replaces every row. For ALL_STREAMING the order is: live subtitle, then live rows (or an
     * empty row), then load more if any, then the popular section, then the VOD subtitle with
     * replays (or an empty row). Example: 3 live items with more pages, no popular streamers and 0
     * VODs gives subtitle, 3 streamings, load more, VOD subtitle, empty.
     */
    void setHomeData(StreamingHomeResponse homeData, StreamingsFragmentView.SORT_BY sortBy) {
        this.sortBy = sortBy;
        items.clear();
        List<ItemData> _homeItems = new ArrayList<>();

        switch (type) {
            case ALL_STREAMING:
                int liveTotalCount = homeData.live.metadata.totalCount;
                // The zero check uses metadata.totalCount, not the size of the returned page. A
                // zero total gets a bare subtitle and an empty row instead of a count suffix.
                if (liveTotalCount == 0) {
                    _homeItems.add(new ItemData(TYPE_LIVE_SUBTITLE, AppSdk.getString(R.string.live_inprogress)));
                    _homeItems.add(new ItemData(TYPE_EMPTY, null));
                } else {
                    _homeItems.add(new ItemData(TYPE_LIVE_SUBTITLE, AppSdk.getString(R.string.live_inprogress) + " "
                            + CountFormatter.formatCount(context, liveTotalCount)));
                    _homeItems.addAll(toStreamingItems(homeData.live));
                }

                StreamingHomeResponse.StreamingMembers popularStreamer = homeData.popularStreamer;
                // The popular section is skipped when the field is null or has no streamers, so
                // its subtitle never appears with nothing under it.
                if (popularStreamer != null && !popularStreamer.streamers.isEmpty()) {
                    _homeItems.add(new ItemData(TYPE_POPULAR_SUBTITLE, AppSdk.getString(R.string.live_popular_streamer)));
                    _homeItems.add(new ItemData(TYPE_POPULAR_STREAMERS, popularStreamer.streamers));
                }

                int vodTotalCount = homeData.vod.metadata.totalCount;
                if (vodTotalCount == 0) {
                    _homeItems.add(new ItemData(TYPE_VOD_SUBTITLE, AppSdk.getString(R.string.live_end)));
                    _homeItems.add(new ItemData(TYPE_EMPTY, null));
                } else {
                    _homeItems.add(new ItemData(TYPE_VOD_SUBTITLE, AppSdk.getString(R.string.live_end) + " "
                            + CountFormatter.formatCount(context, vodTotalCount)));
                    // Replay rows get no load-more row, so later VOD pages are added at the end of
                    // the list by appendVideos.
                    _homeItems.addAll(toVideoItems(homeData.vod));
                }
                break;
            case PROFILE_STREAMING:
                if (homeData.live.streamings.isEmpty()) {
                    _homeItems.add(new ItemData(TYPE_LIVE_MESSAGE, context.getString(R.string.empty_live_message)));
                } else {
                    _homeItems.add(new ItemData(TYPE_LIVE_MESSAGE, context.getString(R.string.on_live_message)));
                }

                // When the profile has no content, a single profile-empty row replaces the live
                // and replay rows. Otherwise those rows follow, preceded by a divider row in
                // landscape.
                if (homeData.isEmpty()) {
                    _homeItems.add(new ItemData(TYPE_PROFILE_EMPTY, null));
                } else {
                    if (AppSdk.isLandscape()) {
                        _homeItems.add(new ItemData(TYPE_DIVIDER, null));
                    }
                    _homeItems.addAll(toStreamingItems(homeData.live));
                    _homeItems.addAll(toVideoItems(homeData.vod));
                }
                break;
        }

        items.addAll(_homeItems);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(final int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(final int position) {
        // Ids are positions, so they shift whenever rows are inserted or removed.
        return position;
    }

    @Override
    public int getItemViewType(final int position) {
        return getItemAt(position).viewType;
    }

    @Override
    public int getViewTypeCount() {
        return 10;
    }

    /**
     * A recycled convertView always comes from the same view type, so each branch inflates only
     * when convertView is null and then rebinds the row's own content.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case TYPE_LIVE_SUBTITLE:
            case TYPE_VOD_SUBTITLE:
            case TYPE_POPULAR_SUBTITLE:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_streamings_subtitle, parent, false);
                }

                String subtitle = (String) getItemAt(position).data;
                TextView subtitleView = (TextView) convertView.findViewById(R.id.subtitle);
                subtitleView.setText(subtitle);

                TextView orderView = (TextView) convertView.findViewById(R.id.streaming_order);
                View dividerView = convertView.findViewById(R.id.divider);
                // The first margin argument is 16dp converted to pixels in landscape and -1
                // otherwise; -1 is passed for the other three.
                DisplayUtils.setMargins(dividerView, AppSdk.isLandscape() ? DisplayUtils.dpToPx(16.0F) : -1, -1, -1, -1);

                // The three subtitle types are recycled separately. The popular subtitle only
                // hides its divider and sets no visibility on the order text.
                if (viewType == TYPE_POPULAR_SUBTITLE) {
                    dividerView.setVisibility(View.INVISIBLE);
                } else if (viewType == TYPE_VOD_SUBTITLE) {
                    orderView.setVisibility(View.VISIBLE);
                    // The label defaults to the recent-order string, and the switch sets it for
                    // VIEWS and NEWEST. The click listener is attached only once one has been set.
                    String orderText = AppSdk.getString(R.string.search_recent);
                    switch (sortBy) {
                        case VIEWS:
                            orderText = AppSdk.getString(R.string.live_vod_sort_viewcount);
                            break;
                        case NEWEST:
                            orderText = AppSdk.getString(R.string.search_recent);
                            break;
                    }
                    orderView.setText(orderText);
                    if (orderClickListener != null) {
                        orderView.setOnClickListener(orderClickListener);
                    }
                } else {
                    orderView.setVisibility(View.GONE);
                }
                break;
            case TYPE_STREAMING:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_streamings_streaming, parent, false);
                }

                // The holder is cached in the view tag, so its findViewById lookups run once for
                // each inflated view.
                StreamingItemViewHolder itemViewHolder = (StreamingItemViewHolder) convertView.getTag();
                if (itemViewHolder == null) {
                    itemViewHolder = new StreamingItemViewHolder(convertView);
                    convertView.setTag(itemViewHolder);
                }

                // This row type serves both live items and replays. The runtime class of the data
                // picks the binder; data of any other class leaves the view as it was.
                Object data = getItemAt(position).data;
                if (data instanceof StreamingsResponse.Streaming) {
                    itemViewHolder.bindStreaming(context, (StreamingsResponse.Streaming) data);
                } else if (data instanceof StreamingVideosResponse.StreamingVideo) {
                    itemViewHolder.bindVideo(context, (StreamingVideosResponse.StreamingVideo) data);
                }
                break;
            case TYPE_LOAD_MORE:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_streamings_load_more, parent, false);
                }
                // The listener is reassigned on every bind, so a recycled row picks up the current
                // loadMoreListener, even when it is null.
                convertView.findViewById(R.id.load_more).setOnClickListener(loadMoreListener);
                break;
            case TYPE_POPULAR_STREAMERS:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_streamings_popular_streamers, parent, false);
                }
                PopularStreamersHolder holder = (PopularStreamersHolder) convertView.getTag();
                if (holder == null) {
                    holder = new PopularStreamersHolder(context, convertView);
                    convertView.setTag(holder);
                }
                // The cast is unchecked; setHomeData stores only a streamer list under this type.
                holder.setStreamers((List<StreamingHomeResponse.Streamer>) getItemAt(position).data);
                break;
            case TYPE_EMPTY:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_streamings_empty, parent, false);
                }
                break;
            case TYPE_PROFILE_EMPTY:
                if (convertView == null) {
                    // The top padding is computed once, at inflation, from the parent's height at
                    // that moment: one twelfth in landscape or one quarter in portrait, plus 20dp.
                    // Example: a 1200px-tall parent in portrait gives 300px plus 20dp in pixels. A
                    // recycled view keeps that padding.
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_streamings_profile_empty, parent, false);
                    TextView textView = (TextView) convertView.findViewById(R.id.live_empty_text);
                    int padding = AppSdk.isLandscape() ? parent.getHeight() / 12 : parent.getHeight() / 4;
                    textView.setPadding(0, padding +
                            DisplayUtils.dpToPx(20.0F), 0, 0);
                }
                break;
            case TYPE_LIVE_MESSAGE:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_streamings_live_message, parent, false);
                }
                TextView messageText = (TextView) convertView.findViewById(R.id.text);
                Object message = getItemAt(position).data;
                if (message instanceof String) {
                    // The message string is parsed as HTML, so markup in the resource is rendered
                    // rather than shown as text.
                    messageText.setText(Html.fromHtml((String) message));
                }
                break;
            case TYPE_DIVIDER:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_streamings_divider, parent, false);
                }
                break;
            // Reached only by a row whose view type is outside the ten constants.
            default:
                throw new IllegalStateException("지원하지 않는 view type 입니다.");
        }

        return convertView;
    }

    private List<ItemData> toVideoItems(final StreamingVideosResponse streamingVideosResponse) {
        List<ItemData> _videos = new ArrayList<>();
        for (StreamingVideosResponse.StreamingVideo video : streamingVideosResponse.streamingVideos) {
            _videos.add(new ItemData(TYPE_STREAMING, video));
        }
        return _videos;
    }

    /**
     * Linear scan that returns the first position holding the given view type, or -1 when there is
     * none.
     */
    private int findViewTypePosition(final int viewTypeToFind) {
        for (int position = 0, count = getCount(); position < count; ++position) {
            if (getItemViewType(position) == viewTypeToFind) {
                return position;
            }
        }
        return -1;
    }

    /**
     * Returns the first row whose live streaming or replay has the given streamingId.
     * TextUtils.equals also counts two nulls as equal. Rows holding other data are skipped, and
     * null means no match.
     */
    private ItemData findStreamingItem(final String streamingId) {
        for (ItemData item : items) {
            Object data = item.data;
            if (data instanceof StreamingsResponse.Streaming) {
                if (TextUtils.equals(streamingId, ((StreamingsResponse.Streaming) data).streamingId)) {
                    return item;
                }
            } else if (data instanceof StreamingVideosResponse.StreamingVideo) {
                if (TextUtils.equals(streamingId, ((StreamingVideosResponse.StreamingVideo) data).streamingId)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * [전체 방송] 탭의 최신순, 조회수순, ... 같은 정렬 기준을 바꿀 수 있는 텍스트를 클릭했을 때 호출할 listener 를 설정한다.
     *
     * @param listener 설정할 listener
     */
    void setOrderClickListener(final View.OnClickListener listener) {
        this.orderClickListener = listener;
    }

    /**
     * 리스트의 '더보기' 아이템 자리에 라이브 방송 리스트를 넣는다.
     *
     * @param liveResponse 라이브 방송 정보가 들어있는 api response
     */
    void appendStreamings(final StreamingsResponse liveResponse) {
        // Without a load-more row there is no slot marking the end of the live rows, so the
        // response is dropped.
        int loadMorePosition = findViewTypePosition(TYPE_LOAD_MORE);
        if (loadMorePosition == -1) {
            return;
        }

        // Swaps the load-more row for the new page at the same index, which keeps live rows inside
        // the live section. Example: [subtitle, s1, s2, load more, VOD subtitle] plus a two-item
        // page that is not the last becomes [subtitle, s1, s2, s3, s4, load more, VOD subtitle].
        items.remove(loadMorePosition);
        items.addAll(loadMorePosition, toStreamingItems(liveResponse));
        notifyDataSetChanged();
    }

    /**
     * 리스트의 끝에 이전 방송 리스트를 append 한다.
     *
     * @param vodResponse vod api response
     */
    void appendVideos(final StreamingVideosResponse vodResponse) {
        // Appending at the end keeps replays last, matching where setHomeData places the VOD
        // section.
        items.addAll(items.size(), toVideoItems(vodResponse));
        notifyDataSetChanged();
    }

    /**
     * 리스트에서 streamingId 가 일치하는 방송을 하나 제거한다.
     *
     * @param streamingId 지울 streamingId
     */
    void removeStreaming(final String streamingId) {
        // Only the first match is removed. ItemData does not override equals, so List.remove drops
        // that exact row object. An unknown id changes nothing and skips the notify.
        ItemData liveItem = findStreamingItem(streamingId);
        if (liveItem != null) {
            items.remove(liveItem);
            notifyDataSetChanged();
        }
    }

    /**
     * 리스트의 '더보기' 아이템을 클릭했을 때를 핸들링할 listener 를 설정한다.
     *
     * @param listener 설정할 listener
     */
    void setLoadMoreListener(final View.OnClickListener listener) {
        this.loadMoreListener = listener;
    }

    public ItemData getItemAt(int position) {
        return items.get(position);
    }

    /**
     * An immutable row: viewType selects the layout in getView, and data is the object cast for
     * that layout.
     */
    static class ItemData {
        public final int viewType;
        public final Object data;

        ItemData(int viewType, Object data) {
            this.viewType = viewType;
            this.data = data;
        }
    }
}
