/*
 * Shows all photos or all videos of one menu as a grid. onViewReady builds a header, a
 * MediaListLoader for the menu's type, a MediaListAdapter with two or three columns, and
 * swipe-to-refresh. markResumed registers resultListener and loads when the loader is empty;
 * markPaused removes it, so results arriving while paused only update the loader. Otto events open
 * the media viewer, open the source post, or scroll to an item chosen elsewhere. onViewReady needs
 * menu, which restoreState reads from the arguments set by newInstance.
 */
package com.naver.plug.moot.ui.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.articles.ArticleTextHighlighter;
import com.naver.plug.cafe.ui.parent.PlugListFragmentView;
import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.cafe.util.DisplayUtils;
import com.naver.plug.cafe.util.JackpotLogger;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.ui.viewer.ImageViewerLauncher;
import com.naver.plug.moot.ui.viewer.MootMediaViewerDialog;
import com.naver.plug.moot.ui.viewer.source.AllMediaSource;
import com.squareup.otto.Subscribe;

public class MootAllMediaFragmentView extends PlugListFragmentView {

    private Menu menu;
    private int columnCount;

    private MediaListLoader mediaLoader;
    private SwipeRefreshLayout refreshLayout;

    /**
     * A non-null response redraws the grid and a null one shows the error. Either way the swipe
     * spinner stops. Next-page errors never arrive here, since they go to
     * MediaErrorIgnoringListener.
     */
    private MediaListLoader.MediaLoadListener resultListener = new MediaListLoader.MediaLoadListener() {
        @Override
        public void onResult(MootResponses.MootMediaResponse responses, PlugError error) {
            if (responses != null) {
                getListAdapter().notifyDataSetChanged();
            } else {
                showError(error);
            }

            refreshLayout.setRefreshing(false);
        }
    };

    public MootAllMediaFragmentView(Context context) {
        super(context);
    }

    /**
     * A null menu or a type other than IMAGES or VIDEOS logs nothing.
     */
    private void logSceneEnter() {
        if (menu != null) {
            if (menu.getType()== Menu.Type.IMAGES) {
                JackpotLogger.logSceneEnter(JackpotEvent.SCENE_ENTER.MEDIA_IMAGE_LIST);
            } else if (menu.getType() == Menu.Type.VIDEOS) {
                JackpotLogger.logSceneEnter(JackpotEvent.SCENE_ENTER.MEDIA_VIDEO_LIST);
            }
        }
    }

    final void logPostClick() {
        if (menu != null) {
            if (menu.getType()== Menu.Type.IMAGES) {
                JackpotLogger.logClick(JackpotEvent.CLICK.MEDIA_IMAGE_LIST_POST);
            } else if (menu.getType() == Menu.Type.VIDEOS) {
                JackpotLogger.logClick(JackpotEvent.CLICK.MEDIA_VIDEO_LIST_POST);
            }
        }
    }

    /**
     * Converts an item index into a list row. For example, with 2 columns, index 5 is row 2; with
     * one header view, the list position is 3. An item that is already selected is skipped, so
     * repeated events do not scroll again.
     */
    private void setSelectedItem(MootResponses.MootMediaResponse.Data selectedItem) {
        if(selectedItem != null && !selectedItem.equals(getListAdapter().getSelectedItem())) {
            getListAdapter().setSelectedItem(selectedItem);
            int rowPosition = mediaLoader.indexOf(selectedItem)/columnCount;
            int actualListPosition = getListView().getHeaderViewsCount() + rowPosition;
            getListView().setSelection(actualListPosition);
        }
    }

    @Override
    public void markPaused() {
        super.markPaused();

        // Removed here and re-added in markResumed, so a paused view gets no adapter or error
        // callbacks.
        mediaLoader.removeListener(resultListener);
    }

    @Override
    public void refresh() {
        // Reload clears the items at once, and the grid fills again when resultListener gets the
        // first page.
        mediaLoader.reload();
    }

    @Override
    public void onSelected() {
        // Refreshes only when attached; a tab that is not attached yet loads in markResumed.
        if(!isAttachedToWindow()) {
            return;
        }

        refresh();

        // Logged after the reload starts, on every selection of an attached tab.
        logSceneEnter();
    }

    /********************************
     * overrides                      *
     ********************************/

    public static MootAllMediaFragmentView newInstance(Context context, Menu menu) {
        MootAllMediaFragmentView f = new MootAllMediaFragmentView(context);
        Bundle args = new Bundle();
        // The same key is read back in restoreState.
        args.putParcelable("com.naver.glink.ARG_MENU", menu);
        f.setArguments(args);
        return f;
    }

    @Override
    public MediaListAdapter getListAdapter() {
        // The cast holds because onViewReady installs a MediaListAdapter.
        return (MediaListAdapter) super.getListAdapter();
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);

        if(getArguments() != null) {
            this.menu = getArguments().getParcelable("com.naver.glink.ARG_MENU");
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_all_media, null, false);
    }

    @Override
    public void onViewReady(View v, Bundle savedInstanceState) {
        super.onViewReady(v, savedInstanceState);

        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.item_media_header, getListView(), false);
        ViewGroup.LayoutParams params = headerView.getLayoutParams();
        // The header is 64dp tall on tablets and 56dp on phones.
        params.height = DisplayUtils.dpToPx(AppSdk.isTablet() ? 64.0f : 56.0f);
        getListView().addHeaderView(headerView);

        //List - Empty layout
        columnCount = AppSdk.isTablet()? 3 : 2;
        // menu comes from the arguments in restoreState; this fails if the view was made without a
        // menu.
        mediaLoader = new MediaListLoader(getContext(), menu.getType());
        MediaListAdapter mediaListAdapter = new MediaListAdapter(getContext(), columnCount, mediaLoader);
        setListAdapter(mediaListAdapter);

        setEmptyView(R.drawable.cf_icon_error_info, R.string.article_empty);
        // The empty view is made invisible right after being set, so before the first page arrives
        // no empty message shows.
        getListView().getEmptyView().setVisibility(View.INVISIBLE);

        //SwipeRefreshLayout
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeColors(AppSdk.getTheme().primaryColor);
        refreshLayout.setOnRefreshListener(MediaRefreshListener.create(this));
        // The refresh spinner moves from 48dp to 112dp from the top.
        refreshLayout.setProgressViewOffset(false, DisplayUtils.dpToPx(48.0f), DisplayUtils.dpToPx(112.0f));

        //header button
        setupButtons(v);
    }

    private void setupButtons(View v) {
        //Header Button - Back
        View backButton = v.findViewById(R.id.back);
        ArticleTextHighlighter.setupBackButton(backButton, false);

        //Header Button - Write
        View writeButton = v.findViewById(R.id.article_write);
        // A tap on the write button also logs a post click through MediaArticleListener.
        ArticleTextHighlighter.setupWriteButton(writeButton, Color.WHITE, MediaArticleListener.create(this));
    }

    @Override
    public void markResumed() {
        super.markResumed();

        mediaLoader.addListener(resultListener);

        // isEmpty holds on the first resume, after a failed reload, and after an empty page.
        if (mediaLoader.isEmpty()) {
            refresh();
        }
        logSceneEnter();
    }

    /********************************
     * Otto Listeners                *
     ********************************/

    @SuppressWarnings("unused")
    @Subscribe
    public void onMediaItemClicked(MediaListAdapter.MediaItemClickEvent event) {
        // indexOf gives -1 when the clicked item is no longer in the loader, for example after a
        // reload replaced the list; then no viewer opens.
        int selectedIndex = mediaLoader.indexOf(event.data);
        if(selectedIndex != -1) {
            // The viewer's source wraps this same loader, so it reads the same item list and can
            // trigger the same next-page loads.
            AllMediaSource imageSpec = new AllMediaSource(mediaLoader);
            ImageViewerLauncher.show(MootMediaViewerDialog.newInstance(getContext(), MootMediaViewerDialog.From.ALL_MEDIA, imageSpec, selectedIndex));
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onMediaInfoClicked(MediaListAdapter.MediaItemInfoEvent event) {

        if (event == null || event.data == null) {
            return;
        }

        // The two checks are independent, so an item that reports both types opens both posts in
        // turn.
        if (event.data.isPhotoItem()) {
            TabsHelper.showArticle(event.data.postImage.postNo);
        }

        if (event.data.isVideoItem()) {
            TabsHelper.showArticle(event.data.postVideo.postNo);
        }

    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onSelectItem(MediaSelectEvent event) {
        // Items absent from this loader, such as ones selected in a viewer opened from another
        // list, are ignored.
        if(this.mediaLoader.containsItem(event.data)) {
            setSelectedItem(event.data);
        }
    }

    /********************************
     * MediaSelectEvent             *
     ********************************/

    public static class MediaSelectEvent {
        /**
         * The item to select and scroll to.
         */
        final MootResponses.MootMediaResponse.Data data;

        public MediaSelectEvent(MootResponses.MootMediaResponse.Data data) {
            this.data = data;
        }
    }
}
