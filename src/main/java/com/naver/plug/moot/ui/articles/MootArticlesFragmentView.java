/*
 * Shows the posts of one board as a list, with pull to refresh, a header naming the board and a
 * write button. newInstance stores the board number and back button flag, and restoreState reads
 * them back. onViewReady builds the header, the adapter and the refresh layout. refresh first
 * requests community info and then has the adapter load the board's posts. The adapter reports
 * back through onArticlesLoaded, which shows the header and the list. The adapter is registered on
 * the bus only between markResumed and markPaused. setMenuId switches boards and clears
 * headerAdded so the header is bound again.
 */
package com.naver.plug.moot.ui.articles;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.requests.CafeRequests;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.articles.ArticleMenuDialog;
import com.naver.plug.cafe.ui.articles.ArticleTextHighlighter;
import com.naver.plug.cafe.ui.parent.PlugListFragmentView;
import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.cafe.util.DisplayUtils;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.bus.BusHelper;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.lounge.Board;

public class MootArticlesFragmentView extends PlugListFragmentView {
    /**
     * Board number used to load posts, to look up the header's board, to target the write button
     * and to open articles. A value of -1 makes refresh show the no-menu message instead of
     * loading.
     */
    int menuId;
    MootArticlesAdapter adapter;
    View headerView;
    /**
     * True once the header is bound for the current board. onArticlesLoaded sets it and setMenuId
     * clears it.
     */
    boolean headerAdded;
    SwipeRefreshLayout swipeRefreshLayout;

    private boolean showBackButton;

    public MootArticlesFragmentView(Context context) {
        super(context);
    }

    /**
     * Arguments travel in a Bundle under the same keys that restoreState reads back, so the two
     * places must stay in step.
     */
    public static MootArticlesFragmentView newInstance(Context context, int menuId, boolean showBackButton) {
        MootArticlesFragmentView view = new MootArticlesFragmentView(context);
        Bundle bundle = new Bundle();
        bundle.putInt("com.naver.glink.ARG_MENU_ID", menuId);
        bundle.putBoolean("com.naver.glink.ARG_BACK_BUTTON", showBackButton);
        view.setArguments(bundle);
        return view;
    }

    /**
     * Looks up the current board asynchronously and hands the result to a fresh
     * OpenBoardTabListener.
     */
    final void openMenuList() {
        BoardLoader.load(
                getContext(),
                menuId,
                OpenBoardTabListener.create()
        );
    }

    @Override
    public void markPaused() {
        super.markPaused();
        // Pairs with the register call in markResumed, so the adapter is off the bus while the
        // view is paused.
        BusHelper.unregister(adapter);
    }

    @Override
    public void refresh() {
        // A detached view sends no request. The refresh that setMenuId triggers from markResumed
        // is also dropped in that case.
        if (!isAttachedToWindow()) {
            return;
        }
        CafeRequests.requestCommunityInfo(
                getContext(),
                new RequestListener<Response>() {
                    @Override
                    public void onFailure(PlugError error) {
                        showError(error);
                    }

                    @Override
                    public void onSuccess(Response response) {
                        // The -1 check only runs after the community info request has succeeded.
                        if (menuId == -1) {
                            showError(R.string.no_menu_setting_message);
                            return;
                        }

                        // The header and list stay hidden until onArticlesLoaded shows them again,
                        // and clearChoices drops the previous board's selection.
                        headerView.setVisibility(View.GONE);
                        getListView().setVisibility(View.GONE);
                        getListView().clearChoices();

                        adapter.load(menuId);
                    }
                }
        );

    }

    /**
     * Binds the board name asynchronously and hooks up the menu list button. It is called once for
     * each board, guarded by headerAdded.
     */
    private void setupHeader(View view) {
        BoardLoader.load(getContext(), menuId, MenuNameBinder.create(this, view));
        view.findViewById(R.id.menu_list_button).setOnClickListener(MenuListClickListener.create(this));
    }

    @Override
    public void restoreState(Bundle args) {
        super.restoreState(args);
        // Without arguments, menuId stays 0 and showBackButton stays false, the field defaults.
        if (getArguments() != null) {
            menuId = getArguments().getInt("com.naver.glink.ARG_MENU_ID");
            showBackButton = getArguments().getBoolean("com.naver.glink.ARG_BACK_BUTTON");
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View createView(LayoutInflater inflater) {
        // The view is inflated without a parent; the lint warning about that is suppressed.
        return inflater.inflate(R.layout.fragment_articles, null, false);
    }

    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);

        // The list is passed as the parent only to get fitting layout params; the header joins the
        // list through addHeaderView.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.item_articles_header, getListView(), false);
        getListView().addHeaderView(headerView);
        adapter = new MootArticlesAdapter(getContext());
        adapter.setOnPostsLoadedListener(ArticlesLoadedListener.create(this));
        adapter.attach(getListView());

        // Pull to refresh goes through onRefresh, which reloads posts without the community info
        // request.
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(AppSdk.getTheme().primaryColor);
        swipeRefreshLayout.setOnRefreshListener(ArticlesRefreshListener.create(this));

        bindActionButtons(view);
    }

    // Shows the header once the first page of posts has arrived.
    static void onArticlesLoaded(MootArticlesFragmentView view, MootResponses.MootBoardPostsResponse response,
            PlugError error) {
        // On error the header stays hidden and the refresh spinner stops.
        if (error != null) {
            view.showError(error);
            view.swipeRefreshLayout.setRefreshing(false);
            return;
        }
        // From here on the load succeeded, so the loading state is cleared before the list is
        // shown.
        view.hideLoading();
        // The header is bound only on the first successful load of a board, so a refresh does not
        // repeat the board lookup.
        if (!view.headerAdded) {
            view.setupHeader(view.headerView);
            view.headerView.setVisibility(View.VISIBLE);
            view.headerAdded = true;
        }
        view.getListView().setVisibility(View.VISIBLE);
        view.swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Unlike refresh, this skips the community info request and the attached check, and reloads
     * the current board directly.
     */
    static void onRefresh(MootArticlesFragmentView view) {
        view.getListView().clearChoices();
        view.adapter.load(view.menuId);
    }

    /**
     * The back button follows the showBackButton argument. The write button is made visible here,
     * and setMenuId binds it again whenever the board changes.
     */
    private void bindActionButtons(View rootView) {
        View backButton = rootView.findViewById(R.id.back);
        ArticleTextHighlighter.setupBackButton(backButton, showBackButton);

        View writeButton = rootView.findViewById(R.id.article_write);
        writeButton.setVisibility(View.VISIBLE);
        ArticleTextHighlighter.setupWriteButton(writeButton, menuId, WriteArticleCallback.create());
    }

    @Override
    public void markResumed() {
        super.markResumed();
        BusHelper.register(adapter);
        // Passing the current id makes this a reload only when the adapter is empty. On the first
        // resume the count is 0, so refresh runs. On a later resume with posts loaded it returns
        // at once.
        setMenuId(menuId);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // Header rows and any other non-post items are ignored.
        if (listView.getItemAtPosition(position) instanceof MootArticlesAdapter.PostItem) {
            MootArticlesAdapter.PostItem itemAtPosition = (MootArticlesAdapter.PostItem) listView.getItemAtPosition(position);
            // The lounge number comes from the channel config, and the long post number is
            // narrowed to int.
            TabsHelper.showArticleAt(AppSdk.getChannelConfig().getLoungeNo(), menuId, (int) itemAtPosition.post.getPostNo());
        }
    }

    public void setMenuId(int menuId) {
        boolean hasItems = adapter.getCount() > 0;
        // Choosing the board already shown while it has posts does nothing. A different id, or an
        // empty list, always goes on to a reload.
        if (hasItems && this.menuId == menuId) {
            return;
        }
        this.menuId = menuId;
        // The board's name and its write button are bound anew.
        headerAdded = false;
        ArticleTextHighlighter.setupWriteButton(findViewById(R.id.article_write), menuId, WriteArticleCallback.create());
        refresh();
    }

    static void bindMenuName(MootArticlesFragmentView view, View header, Board board) {
        TextView menuName = (TextView) header.findViewById(R.id.menu_name);
        menuName.setText(board.getBoardName());
        // The name becomes a board chooser with a down arrow only when the menu list is enabled,
        // with 6 dp between the text and the arrow.
        if (AppSdk.isMenuListEnabled()) {
            menuName.setCompoundDrawablePadding(DisplayUtils.dpToPx(6.0F));
            menuName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cf_blt_arrow_down, 0);
            menuName.setOnClickListener(new MenuChooserOpener(view));
        }
    }

    static void onMenuListClick(MootArticlesFragmentView view, View clicked) {
        view.openMenuList();
    }

    static void openBoardTab(Board board) {
        TabsHelper.showArticles((int) board.getBoardNo(), true, false);
    }

    static void onWriteArticle() {}

    /**
     * Opens ArticleMenuDialog for the current board, and the board picked there goes to setMenuId.
     * The click parameter shadows the field, so the field is read through this.view.
     */
    static class MenuChooserOpener extends SafeClickListener {
        final MootArticlesFragmentView view;

        MenuChooserOpener(final MootArticlesFragmentView view) {
            super();
            this.view = view;
        }

        @Override
        public void onSafeClick(final View view) {
            ArticleMenuDialog.show(
                    this.view.getContext(),
                    this.view.menuId,
                    MenuSelectedListener.create(this)
            );
        }

        /**
         * Picking the board already shown with posts loaded changes nothing, because setMenuId
         * returns early.
         */
        static void onMenuSelected(MenuChooserOpener listener, Menu menu) {
            listener.view.setMenuId(menu.getMenuId());
        }
    }

}
