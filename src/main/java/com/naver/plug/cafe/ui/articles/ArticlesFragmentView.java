/*
 * Lists a board's articles. restoreState reads the board id and the back-button flag from the
 * arguments, and onViewReady builds the pull-to-refresh layout, the headers, the adapter and the
 * buttons before it calls refresh. Each refresh first asks for the cafe's live status and passes
 * its cafe type to the adapter, which loads the first page and reports every page through the
 * callback set here. That callback stops the spinner and shows either the error, or the content
 * and, on page 1, the header. Subclasses change the headers, the board switch and pull-to-refresh
 * through the three protected hooks.
 */
package com.naver.plug.cafe.ui.articles;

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
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.CafeRequests;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.parent.PlugListFragmentView;
import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.bus.BusHelper;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;

/**
 * The articles of one board, under a header with the board's name and a button to switch boards.
 * The cafe's status comes first, since its type decides whether the rows show their counts.
 */
public class ArticlesFragmentView extends PlugListFragmentView {
    /**
     * The board listed, which is also the board the write button writes in and the one marked in
     * the board list; setMenuId changes it after the view is built.
     */
    protected int menuId;
    /** Opened from another list, so a back button leads back to it. */
    private boolean allTab;

    /**
     * Registered on the bus only between markResumed and markPaused, so it drops deleted articles
     * only while the screen is resumed.
     */
    protected ArticlesAdapter adapter;
    /**
     * Hidden until the first page of a load arrives, when its menu_name text takes the name from
     * the response.
     */
    private View headerView;
    protected SwipeRefreshLayout swipeRefreshLayout;

    public ArticlesFragmentView(Context context) {
        super(context);
    }

    /**
     * restoreState reads these two keys back, so the keys here and there must match.
     */
    public static ArticlesFragmentView newInstance(Context context, int menuId, boolean allTab) {
        ArticlesFragmentView view = new ArticlesFragmentView(context);
        Bundle bundle = new Bundle();
        bundle.putInt("com.naver.glink.ARG_MENU_ID", menuId);
        bundle.putBoolean("com.naver.glink.ARG_ALL_TAB", allTab);
        view.setArguments(bundle);
        return view;
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        // Without arguments, menuId stays 0 (every menu, for the adapter) and allTab stays false.
        if (getArguments() != null) {
            menuId = getArguments().getInt("com.naver.glink.ARG_MENU_ID");
            allTab = getArguments().getBoolean("com.naver.glink.ARG_ALL_TAB");
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View createView(LayoutInflater inflater) {
        // A null root means the layout's root gets no layout parameters from a parent, which is
        // what the suppressed lint check warns about.
        return inflater.inflate(R.layout.fragment_articles, null, false);
    }

    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(AppSdk.getTheme().primaryColor);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onPullToRefresh();
            }
        });

        // The headers go in before the adapter is set, as a ListView needs.
        addHeaders();

        adapter = new ArticlesAdapter(getContext());
        adapter.setCallback(new ArticlesAdapter.LoadCallback() {
            @Override
            public void onLoad(int pageNo, Responses.ArticlesResponse response, PlugError error) {
                swipeRefreshLayout.setRefreshing(false);
                // An error comes either as a failure, with a null response, or inside a response
                // that carries it; error is checked first because response is null in the first
                // case.
                if (error != null || response.getError() != null) {
                    showError(error != null ? error : response.getError());
                    return;
                }
                showContentView();
                // Only the first page sets the header, so later pages of the same board leave it
                // as it is.
                if (pageNo == 1) {
                    ((TextView) headerView.findViewById(R.id.menu_name)).setText(response.menu.getMenuName());
                    headerView.setVisibility(View.VISIBLE);
                }
                getListView().setVisibility(View.VISIBLE);
            }
        });
        adapter.attachList(getListView());

        // The back button shows only when allTab is true.
        ArticleTextHighlighter.setupBackButton(view.findViewById(R.id.back), allTab);
        View writeButton = view.findViewById(R.id.article_write);
        writeButton.setVisibility(View.VISIBLE);
        ArticleTextHighlighter.setupWriteButton(writeButton, menuId, null);

        // The loading view stays up until the adapter's callback shows the content or an error.
        showLoading();
        refresh();
    }

    /**
     * The header with the menu's name, shown once the first page is in, and a button to open
     * another board.
     */
    protected void addHeaders() {
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.item_articles_header, getListView(), false);
        headerView.setVisibility(View.GONE);
        getListView().addHeaderView(headerView);
        headerView.findViewById(R.id.menu_list_button).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // menuId is read at tap time, so after setMenuId the list marks the new board.
                ArticleMenuDialog.show(getContext(), menuId, new ArticleMenuDialog.MenuCallback() {
                    @Override
                    public void onMenuSelected(Menu menu) {
                        openMenu(menu);
                    }
                });
            }
        });
    }

    /** A board chosen in the board list is listed here. */
    protected void openMenu(Menu menu) {
        setMenuId(menu.getMenuId());
    }

    protected void onPullToRefresh() {
        refresh();
    }

    @Override
    public void markResumed() {
        super.markResumed();
        BusHelper.register(adapter);
    }

    @Override
    public void markPaused() {
        super.markPaused();
        BusHelper.unregister(adapter);
    }

    @Override
    public void refresh() {
        // Before the view is attached to a window, no request is made.
        if (!isAttachedToWindow()) {
            return;
        }
        CafeRequests.requestLiveStatus(getContext(), new RequestListener<Response>() {
            @Override
            public void onSuccess(Response response) {
                getListView().clearChoices();
                // Before the rows are replaced, the list's choices are cleared; the cafe type
                // becomes the rows' board type, and load starts again at page 1 with no keyword.
                adapter.load(menuId, ((Responses.LiveStatusResponse) response).cafeType);
            }

            @Override
            public void onFailure(PlugError error) {
                swipeRefreshLayout.setRefreshing(false);
                showError(error);
            }
        });
    }

    /**
     * Lists another board; the write button then writes in it.
     */
    private void setMenuId(int menuId) {
        this.menuId = menuId;
        // The old listener still holds the previous id, so a new one is set for the new board.
        ArticleTextHighlighter.setupWriteButton(findViewById(R.id.article_write), menuId, null);
        showLoading();
        refresh();
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // getItemAtPosition is used because list positions count the header rows; a header or a
        // notice row is not an ArticleItem, so a tap on one opens nothing here.
        if (listView.getItemAtPosition(position) instanceof ArticlesAdapter.ArticleItem) {
            TabsHelper.showArticle(((ArticlesAdapter.ArticleItem) listView.getItemAtPosition(position)).article.articleId);
        }
    }
}
