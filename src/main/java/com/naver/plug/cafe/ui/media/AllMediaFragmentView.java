/*
 * Shows a paged grid of a cafe's images or videos, chosen by the Menu passed through newInstance's
 * arguments. restoreState reads the menu. onViewReady then builds the header, the MediaPager and
 * its adapter. markResumed attaches the load listener and loads the first page when the list is
 * empty. refresh checks cafe info before reloading the pager, and bus events from the adapter open
 * the viewer, open an article or move the selection.
 */
package com.naver.plug.cafe.ui.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.CafeRequests;
import com.naver.plug.cafe.api.response.ArticleMedia;
import com.naver.plug.cafe.api.response.MediaResponse;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.articles.ArticleTextHighlighter;
import com.naver.plug.cafe.ui.parent.PlugListFragmentView;
import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.cafe.ui.viewer.MediaViewerDialog;
import com.naver.plug.cafe.ui.viewer.MediaViewerLauncher;
import com.naver.plug.cafe.ui.viewer.source.MediaViewerSource;
import com.naver.plug.cafe.util.DisplayUtils;
import com.naver.plug.cafe.util.JackpotLogger;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.squareup.otto.Subscribe;

public class AllMediaFragmentView extends PlugListFragmentView {

    private MediaPager mediaList;
    private SwipeRefreshLayout swipeRefresh;
    private Menu menu;
    private int spanCount;
    /**
     * The same instance is added in markResumed and removed in markPaused. A null response means
     * the load failed and the error is shown. In both cases the swipe spinner is stopped.
     */
    private MediaPager.LoadListener loadListener = new MediaPager.LoadListener() {
        @Override
        public void onLoaded(MediaResponse response, PlugError errorInfo) {
            if (response != null) {
                getListAdapter().notifyDataSetChanged();
            } else {
                showError(errorInfo);
            }
            swipeRefresh.setRefreshing(false);
        }
    };

    public AllMediaFragmentView(Context context) {
        super(context);
    }

    /**
     * Logs only for IMAGES or VIDEOS menus; any other type, or a null menu, logs nothing.
     */
    private void logSceneEnter() {
        if (menu != null) {
            if (menu.getType() == Menu.Type.IMAGES) {
                JackpotLogger.logSceneEnter(JackpotEvent.SCENE_ENTER.MEDIA_IMAGE_LIST);
            } else if (menu.getType() == Menu.Type.VIDEOS) {
                JackpotLogger.logSceneEnter(JackpotEvent.SCENE_ENTER.MEDIA_VIDEO_LIST);
            }
        }
    }

    /**
     * Package-private so AllMediaWriteClickListener can log the write-button click with the event
     * that matches the menu type.
     */
    final void logPostClick() {
        if (menu != null) {
            if (menu.getType() == Menu.Type.IMAGES) {
                JackpotLogger.logClick(JackpotEvent.CLICK.MEDIA_IMAGE_LIST_POST);
            } else if (menu.getType() == Menu.Type.VIDEOS) {
                JackpotLogger.logClick(JackpotEvent.CLICK.MEDIA_VIDEO_LIST_POST);
            }
        }
    }

    /**
     * Ignores null and the already-selected item. The target row is the item index divided by
     * spanCount, shifted past header rows, so with spanCount 2, index 5 and one header the list
     * moves to position 3.
     */
    private void setSelectedItem(ArticleMedia media) {
        if (media == null || media.equals(getListAdapter().getSelectedMedia())) return;
        getListAdapter().setSelectedMedia(media);
        int index = (mediaList.indexOf(media) / spanCount) + getListView().getHeaderViewsCount();
        getListView().setSelection(index);
    }

    @Override
    public void onSelected() {
        // Skips loading while the view is detached from its window.
        if (!isAttachedToWindow()) return;
        refresh();
        logSceneEnter();
    }

    public static AllMediaFragmentView newInstance(Context context, Menu menu) {
        AllMediaFragmentView view = new AllMediaFragmentView(context);
        Bundle args = new Bundle();
        // restoreState reads the menu back under this same key; onViewReady and refresh both
        // dereference it.
        args.putParcelable("com.naver.glink.ARG_MENU", menu);
        view.setArguments(args);
        return view;
    }

    @Override
    public void markPaused() {
        super.markPaused();
        // Detaching the listener keeps load results from reaching a paused view; markResumed adds
        // it back.
        mediaList.removeListener(loadListener);
    }

    /**
     * Reloads the pager only after the cafe info request succeeds; on failure the error is shown
     * and the current items are kept.
     */
    @Override
    public void refresh() {
        CafeRequests.requestCafeInfo(getContext(), new RequestListener<Response>() {
            @Override
            public void onFailure(PlugError errorInfo) {
                showError(errorInfo);
            }

            @Override
            public void onSuccess(Response response) {
                showContentView();
                mediaList.refresh();
            }
        });

        // When the menu has no name, fills it from the menu metadata: the all-photos label for
        // IMAGES and the all-videos label for any other type.
        if (TextUtils.isEmpty(menu.getMenuName())) { // get Menu Name.
            CafeRequests.menusRequest.execute(getContext(), new RequestListener<Responses.MenuResponse>() {
                @Override
                public void onSuccess(Responses.MenuResponse response) {
                    onMenuLoaded(response);
                }

                void onMenuLoaded(Responses.MenuResponse response) {
                    menu.setMenuName(menu.getType() == Menu.Type.IMAGES ?
                            response.metadata.allPhotos
                            : response.metadata.allVideos
                    );
                }
            });
        }
    }

    @Override
    public MediaAdapter getListAdapter() {
        // The cast holds because onViewReady installs a MediaAdapter.
        return (MediaAdapter) super.getListAdapter();
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);

        // Without arguments menu stays null, and onViewReady would then fail on menu.getType().
        if (getArguments() != null) {
            menu = getArguments().getParcelable("com.naver.glink.ARG_MENU");
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_all_media, null, false);
    }

    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);

        // The header is 64 dp tall on tablets and 56 dp otherwise.
        View header = LayoutInflater.from(getContext()).inflate(R.layout.item_media_header, getListView(), false);
        header.getLayoutParams().height = DisplayUtils.dpToPx(AppSdk.isTablet() ? 64 : 56);
        getListView().addHeaderView(header);

        // Tablets get three items per row and phones two; setSelectedItem uses the same count to
        // turn an item index into a row.
        spanCount = AppSdk.isTablet() ? 3 : 2;
        mediaList = new MediaPager(getContext(), menu.getType());
        setListAdapter(new MediaAdapter(getContext(), spanCount, mediaList));

        setEmptyView(R.drawable.cf_icon_error_info, R.string.article_empty);
        // Hidden at first so the empty message does not show before the first page arrives.
        getListView().getEmptyView().setVisibility(INVISIBLE);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeColors(AppSdk.getTheme().primaryColor);
        swipeRefresh.setOnRefreshListener(AllMediaRefreshListener.create(this));
        // Sets the spinner's start and end offsets to 48 dp and 112 dp.
        swipeRefresh.setProgressViewOffset(false, DisplayUtils.dpToPx(48), DisplayUtils.dpToPx(112));

        bindButtons(view);
    }

    private void bindButtons(View view) {
        ArticleTextHighlighter.setupBackButton(view.findViewById(R.id.back), false);
        ArticleTextHighlighter.setupWriteButton(view.findViewById(R.id.article_write), Color.WHITE,
                AllMediaWriteClickListener.create(this));
    }

    @Override
    public void markResumed() {
        super.markResumed();
        // addListener skips duplicates, so repeated resumes register the listener once. Only an
        // empty pager triggers a refresh; otherwise the loaded items are kept.
        mediaList.addListener(loadListener);

        if (mediaList.isEmpty()) {
            refresh();
        }

        logSceneEnter();
    }

    @Subscribe
    public void onMediaClick(MediaAdapter.MediaClickEvent event) {
        // Drops clicks on media that is not in the list or is restricted. The viewer opens at the
        // item's index over the whole pager list.
        if (!mediaList.contains(event.media)
                || event.media.isRestricted(false)) return;

        int position = mediaList.indexOf(event.media);
        MediaViewerSource source = new MediaViewerSource(mediaList);
        MediaViewerLauncher.show(
                MediaViewerDialog.newInstance(getContext(), MediaViewerDialog.From.ALL_MEDIA, source, position));
    }

    @Subscribe
    public void onMediaPostClick(MediaAdapter.MediaPostClickEvent event) {
        // Uses the same membership check, but tests restriction with true before opening the
        // media's article.
        if (!mediaList.contains(event.media)
                || event.media.isRestricted(true)) return;

        TabsHelper.showArticle(event.media.articleId);
    }

    @Subscribe
    public void onSelectMedia(SelectMediaEvent event) {
        // Selection requests for media outside the current list are dropped.
        if (!mediaList.contains(event.media)) return;
        setSelectedItem(event.media);
    }

    /**
     * Event carrying the media to select; onSelectMedia handles it.
     */
    public static class SelectMediaEvent {

        final ArticleMedia media;

        public SelectMediaEvent(ArticleMedia media) {
            this.media = media;
        }
    }
}
