/*
 * Shows a home list of live streams and recorded videos, either for everyone or for a single user,
 * depending on the userId argument. onViewReady reads the arguments, adds the spacers, adapter,
 * scroll and refresh listeners, and then calls refresh. refresh first makes sure the live-status
 * response is cached, then fetches the home data and stores its live and VOD parts. Those stored
 * responses carry the paging cursors used by loadMoreStreamings, triggered from the adapter's
 * load-more button, and by loadMoreVods, triggered by scrolling near the end. Each keeps its
 * running request in a field so only one page of each kind loads at a time. The sortBy field,
 * NEWEST at start, is sent with both the home and VOD requests.
 */
package com.naver.plug.cafe.ui.streaming.streamings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.CafeRequests;
import com.naver.plug.cafe.api.streaming.StreamingApi;
import com.naver.plug.cafe.api.streaming.StreamingHomeResponse;
import com.naver.plug.cafe.api.streaming.StreamingVideosResponse;
import com.naver.plug.cafe.api.streaming.StreamingsResponse;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.ui.parent.PlugListFragmentView;
import com.naver.plug.cafe.ui.streaming.StreamingManager;
import com.naver.plug.cafe.ui.streaming.viewer.StreamingViewerDialog;
import com.naver.plug.cafe.ui.streaming.viewer.StreamingViewerPresenter;
import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.cafe.util.DisplayUtils;
import com.naver.plug.cafe.util.JackpotLogger;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * 라이브 방송 목록 Fragment 입니다.
 */
public class StreamingsFragmentView extends PlugListFragmentView {

    /**
     * Chosen once in newInstance from whether userId is empty; it decides between the create
     * button and the back control with its 48 dp offsets.
     */
    enum Type {
        ALL_STREAMING, PROFILE_STREAMING
    }

    /**
     * The int type is the sort code sent to the home and VOD requests: NEWEST sends 0 and VIEWS
     * sends 1.
     */
    public enum SORT_BY {
        NEWEST(0), VIEWS(1);

        final int type;

        SORT_BY(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Set to NEWEST in onViewReady before the first refresh; refresh and loadMoreVods both
     * dereference it.
     */
    SORT_BY sortBy;
    /**
     * Holds the latest live page received, from the home response or a later page; its metadata is
     * the cursor for the next page.
     */
    public StreamingsResponse liveStreamings;
    public StreamingVideosResponse vodStreamings;

    private String userId;
    private Type streamingType;

    private StreamingsAdapter listAdapter;
    private SwipeRefreshLayout swipeRefresh;
    private View createStreamingButton;

    /**
     * Non-null while a page request is running, which lets repeated clicks or scroll callbacks
     * return early instead of starting a second request.
     */
    private Request<StreamingsResponse> liveRequest;
    private Request<StreamingVideosResponse> vodRequest;

    public StreamingsFragmentView(Context context) {
        super(context);
    }

    // Called by the pull-to-refresh listener.
    static void refreshList(StreamingsFragmentView view) {
        // Clears any checked row before reloading, so a selection is not kept against the new
        // rows.
        view.getListView().clearChoices();
        view.refresh();
    }

    /**
     * Fetches the next live page from metadata.lastStreamingId. It returns without a request when
     * one is already running, when nothing has loaded yet, or when the last page was reached.
     */
    private void loadMoreStreamings() {
        if (liveRequest != null) {
            return;
        }

        StreamingsResponse response = liveStreamings;
        if (response == null) {
            return;
        }

        final StreamingsResponse.Metadata metadata = response.metadata;
        if (metadata == null || metadata.last) {
            return;
        }

        liveRequest = StreamingApi.fetchStreamings(userId, metadata.lastStreamingId);
        liveRequest.execute(getContext(), new RequestListener<StreamingsResponse>() {
            @Override
            public void onSuccess(StreamingsResponse response) {
                // The stored response is replaced, not merged, so the next call pages from this
                // response's cursor while the adapter keeps all appended rows.
                liveStreamings = response;
                listAdapter.appendStreamings(response);
            }

            @Override
            public void onFinally(StreamingsResponse response, PlugError error) {
                // Releasing the lock here lets the next load-more call start a request.
                liveRequest = null;
            }
        });
    }

    /**
     * Pages recorded videos the same way loadMoreStreamings pages live streams, and also passes
     * the current sort code so later pages follow the order of the first.
     */
    private void loadMoreVods() {
        if (vodRequest != null) {
            return;
        }

        StreamingVideosResponse response = vodStreamings;
        if (response == null) {
            return;
        }

        final StreamingVideosResponse.Metadata metadata = response.metadata;
        if (metadata == null || metadata.last) {
            return;
        }

        vodRequest = StreamingApi.fetchStreamingVideos(userId, metadata.lastStreamingId,
                sortBy.getType());
        vodRequest.execute(getContext(), new RequestListener<StreamingVideosResponse>() {
            @Override
            public void onSuccess(StreamingVideosResponse response) {
                vodStreamings = response;
                listAdapter.appendVideos(response);
            }

            @Override
            public void onFinally(StreamingVideosResponse response, PlugError error) {
                vodRequest = null;
            }
        });
    }

    @Override
    public void onSelected() {
        super.onSelected();

        // Logs a scene entry each time this view is selected.
        JackpotLogger.logSceneEnter(JackpotEvent.SCENE_ENTER.STREAMING_LIST);
    }

    /**
     * 모든 라이브 방송 목록을 보여주는 Fragment 인지, 아니면 단일 사용자의 방송을 보여주는 Fragment 인지 결정하는 userId
     * 값을 실어 생성하는데 사용합니다.
     *
     * @param userId 단일 사용자의 방송 목록을 보여주는 Fragment 를 만들 때에는 사용자 id 를 전달해야 합니다.
     * @return 라이브 방송 목록을 보여주는 Fragment 입니다.
     */
    public static StreamingsFragmentView newInstance(Context context, String userId) {
        final StreamingsFragmentView fragment = new StreamingsFragmentView(context);
        Bundle args = new Bundle();
        // A null or empty userId gives ALL_STREAMING. userId is stored either way, so profile
        // requests carry the id and the all-streams list passes null or empty.
        args.putSerializable("com.naver.glink.ARG_TYPE",
                TextUtils.isEmpty(userId) ? Type.ALL_STREAMING : Type.PROFILE_STREAMING);
        args.putString("com.naver.glink.ARG_USER_ID", userId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * 모든 방송 목록을 보여주는 전체 방송 목록 Fragment 를 만들 때 사용합니다.
     *
     * @return 라이브 방송 목록을 보여주는 Fragment 입니다.
     */
    public static StreamingsFragmentView newAllStreamingsInstance(Context context) {
        // Passing null selects ALL_STREAMING through the empty check in newInstance.
        return newInstance(context, null);
    }

    private void startLiveStreaming() {
        StreamingManager.startStreaming(getContext(), false);
    }

    public void showSortMenu() {
        // Each pair holds a menu label and the Runnable to run when that label is chosen.
        List<Pair<String, Runnable>> items = new ArrayList<>();
        items.add(new Pair<>(getString(R.string.search_recent), ReloadRunnable.create(this)));
        items.add(new Pair<>(getString(R.string.live_vod_sort_viewcount), LoadRunnable.create(this)));
        showItems("Sort", items);
    }

    // Called when "newest" is chosen in the sort menu.
    static void sortByNewest(StreamingsFragmentView view) {
        // Changing sortBy alone changes nothing on screen; refresh refetches the first page with
        // the new code.
        view.sortBy = SORT_BY.NEWEST;
        view.refresh();
    }

    @Override
    public void refresh() {
        // Without an available publisher nothing is fetched and the list stays as it is.
        if (!StreamingManager.isPublisherAvailable()) {
            return;
        }

        // The live-status response must be cached first because the create button depends on
        // liveAuthority; after fetching, refresh runs again, now on the cached path. If the fetch
        // fails, nothing retries and the pull-to-refresh spinner stops.
        if (CafeRequests.forStreamingCafeRequest.getCachedResponse() == null) {
            CafeRequests.forStreamingCafeRequest.execute(getContext(),
                    new RequestListener<Responses.LiveStatusResponse>() {
                        @Override
                        public void onSuccess(Responses.LiveStatusResponse response) {
                            refresh();
                        }

                        @Override
                        public void onFailure(PlugError error) {
                            swipeRefresh.setRefreshing(false);
                        }
                    });
            return;
        }

        // Only the all-streams list has a create button, and it is shown only on Lollipop or later
        // when the cached live status grants liveAuthority.
        if (streamingType == Type.ALL_STREAMING) {
            boolean liveAvailable = StreamingManager.isLollipopOrLater() &&
                    CafeRequests.forStreamingCafeRequest.getCachedResponse().liveAuthority;
            createStreamingButton.setVisibility(liveAvailable ? View.VISIBLE : View.GONE);
            AppSdk.getTheme().applyTint(createStreamingButton, R.drawable.cf_btn_flvideo);
            // The listener is set again on each refresh, and each new one replaces the old, so
            // clicks do not stack.
            createStreamingButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    startLiveStreaming();

                    JackpotLogger.logClick(JackpotEvent.CLICK.STREAMING_LIST_LIVE_START);
                }
            });
        }

        // Loads the first page of both lists with the current sort code; later pages come from the
        // two load-more methods, using the cursors saved below.
        StreamingApi.fetchStreamingHome(userId, sortBy.getType()).showProgress(true)
                .execute(getContext(), new RequestListener<StreamingHomeResponse>() {
                    @Override
                    public void onSuccess(StreamingHomeResponse response) {
                        listAdapter.setHomeData(response, sortBy);
                        // Saving both parts resets the paging cursors, so after a refresh or a
                        // sort change load-more continues from the new first page.
                        liveStreamings = response.live;
                        vodStreamings = response.vod;
                        showContentView();
                    }

                    @Override
                    public void onFinally(StreamingHomeResponse response, PlugError error) {
                        // Stops the pull-to-refresh spinner once the home request is done.
                        swipeRefresh.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(PlugError error) {
                        showError(error);
                    }
                });
    }

    @SuppressLint("InflateParams")
    @Override
    public View createView(LayoutInflater inflater) {
        // Inflated with no parent view, which is why the InflateParams lint warning is suppressed.
        return inflater.inflate(R.layout.fragment_streamings, null, false);
    }

    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);

        // sortBy must be set before refresh, which reads sortBy.getType().
        streamingType = (Type) getArguments().getSerializable("com.naver.glink.ARG_TYPE");
        userId = getArguments().getString("com.naver.glink.ARG_USER_ID");
        sortBy = SORT_BY.NEWEST;

        // An 8 dp transparent spacer ends the list, added as not selectable (false).
        getListView().addFooterView(DisplayUtils.createSpacer(getContext(), getListView(),
                DisplayUtils.dpToPx(8f), android.R.color.transparent), null, false);
        if (streamingType == Type.PROFILE_STREAMING) {
            // The 48 dp header leaves room for the back bar on profile lists; it too goes in
            // before setListAdapter, as versions before KitKat require.
            getListView().addHeaderView(DisplayUtils.createSpacer(getContext(), getListView(),
                    DisplayUtils.dpToPx(48f), android.R.color.transparent), null, false);
        }

        listAdapter = new StreamingsAdapter(getContext(), streamingType);
        // The adapter's load-more button pages live streams only; VODs page on their own through
        // the scroll listener below.
        listAdapter.setLoadMoreListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                loadMoreStreamings();
            }
        });
        listAdapter.setOrderClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                showSortMenu();
            }
        });
        setListAdapter(listAdapter);
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Loads more VODs when fewer than 10 rows remain below the visible ones: with 30
                // rows, first 15 and 6 visible, 30 < 31, so it fires. onScroll fires often, and
                // the vodRequest lock plus the last-page check keep it to one request.
                if (totalItemCount < firstVisibleItem + visibleItemCount + 10) {
                    loadMoreVods();
                }
            }
        });

        // Found before refresh below, which sets this button's visibility.
        createStreamingButton = view.findViewById(R.id.create_streaming);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeColors(AppSdk.getTheme().primaryColor);
        swipeRefresh.setOnRefreshListener(RefreshListener.create(this));

        if (streamingType == Type.PROFILE_STREAMING) {
            // The refresh spinner is offset to travel from 48 dp to 112 dp so it starts below the
            // back bar.
            swipeRefresh.setProgressViewOffset(false, DisplayUtils.dpToPx(48f),
                    DisplayUtils.dpToPx(112f));
        }
        if (streamingType == Type.PROFILE_STREAMING) {
            View back = view.findViewById(R.id.back);
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    TabsHelper.selectLastChild();
                }
            });
        }

        // Runs after every view and listener used by refresh is set up.
        refresh();
    }

    @Override
    public void onListItemClick(ListView listView, View itemView, int position, long id) {
        // Every list row is expected to be an ItemData; the header and footer spacers are added
        // unselectable, so no click on them reaches this cast.
        Object data = ((StreamingsAdapter.ItemData) listView.getItemAtPosition(position)).data;
        // Live items open the live viewer and recorded videos open the VOD viewer, both by
        // streamingId; any other data type is ignored.
        if (data instanceof StreamingsResponse.Streaming) {
            String streamingId = ((StreamingsResponse.Streaming) data).streamingId;
            StreamingViewerDialog.showStreaming(getContext(), streamingId);
        } else if (data instanceof StreamingVideosResponse.StreamingVideo) {
            String streamingId = ((StreamingVideosResponse.StreamingVideo) data).streamingId;
            StreamingViewerDialog.showVod(getContext(), streamingId);
        }
    }

    @Subscribe
    public void onStreamingDeleted(StreamingViewerPresenter.StreamingDeletedEvent event) {
        // Drops the deleted stream's row by id without refetching the list.
        listAdapter.removeStreaming(event.streamingId);
    }

    @Subscribe
    public void onLoginChanged(LoginHelper.LoginChangedEvent event) {
        // Reloads the list when login changes. The create button still reads the cached live
        // status, which refresh does not fetch again once it is cached.
        refresh();
    }

    // Called when "view count" is chosen in the sort menu.
    static void sortByViews(StreamingsFragmentView view) {
        // Works like sortByNewest but with VIEWS, whose code 1 goes to the home and VOD requests.
        view.sortBy = SORT_BY.VIEWS;
        view.refresh();
    }
}
