/*
 * Shows the popular-articles screen as a list with a header row and pull-to-refresh. onViewReady
 * builds the header, the ArticlesAdapter with its load callback, and the swipe layout. markResumed
 * registers the adapter on the event bus and calls refresh, and markPaused unregisters it. refresh
 * fetches popular articles, hides the header and list, then asks the adapter to load. The
 * adapter's callback then either shows the error or shows the list, filling the header from the
 * first page's menu, and in both cases stops the swipe spinner.
 */
package com.naver.plug.cafe.ui.articles;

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

public class PopularArticlesFragment extends PlugListFragmentView {

    private View headerView;

    private ArticlesAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;


    public PopularArticlesFragment(Context context) {
        super(context);
    }

    /**
     * Factory that gives each new instance an empty argument Bundle.
     */
    public static PopularArticlesFragment newInstance(Context context) {
        PopularArticlesFragment instance = new PopularArticlesFragment(context);
        Bundle args = new Bundle();
        instance.setArguments(args);
        return instance;
    }


    @Override
    public void refresh() {
        // Does nothing while the view is detached from its window; the next markResumed call runs
        // refresh again.
        if (!isAttachedToWindow()) return;

        CafeRequests.fetchPopularArticles(getContext(), new RequestListener<Response>() {
            @Override
            public void onFailure(PlugError error) {
                showError(error);
            }

            @Override
            public void onSuccess(Response response) {
                // The fetched response is not read here. The header and list are hidden and
                // selections cleared, then the adapter reloads with the same arguments the swipe
                // handler uses, and its callback makes them visible again.
                headerView.setVisibility(View.GONE);
                getListView().setVisibility(View.GONE);
                getListView().clearChoices();

                adapter.load(-4, "A");
            }
        });

    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);

    }

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_articles, null, false);
    }

    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);

        headerView = LayoutInflater.from(getContext()).inflate(R.layout.item_articles_header, getListView(), false);
        getListView().addHeaderView(headerView);

        adapter = new ArticlesAdapter(getContext());
        // The callback reads swipeRefreshLayout when it runs, so it depends on the lookup further
        // down in this method having completed before any load finishes.
        adapter.setCallback(new ArticlesAdapter.LoadCallback() {
            @Override
            public void onLoad(int pageNo, Responses.ArticlesResponse response, PlugError error) {

                // Error case: an error inside the response or a transport error. If only the
                // response carries the error, showError receives the response's error.
                if (response != null && response.getError() != null || error != null) {
                    showError(error != null ? error : response.getError());
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }

                //success
                hideLoading();
                // Only the first page rebinds and shows the header, so later pages keep the menu
                // bound from page 1.
                if (pageNo == 1) {
                    bindMenu(headerView, response);
                    headerView.setVisibility(View.VISIBLE);
                }

                getListView().setVisibility(View.VISIBLE);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        adapter.attachList(getListView());

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(AppSdk.getTheme().primaryColor);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears any checked row before reloading, as the success path in refresh does.
                getListView().clearChoices();
                adapter.load(-4, "A");
            }
        });

        setupButtons(view);
    }

    @Override
    public void markPaused() {
        super.markPaused();
        // Pairs with the register in markResumed, so the adapter receives bus events only while
        // the screen is resumed.
        BusHelper.unregister(adapter);
    }

    private void setupButtons(View view) {
        View backView = view.findViewById(R.id.back);
        ArticleTextHighlighter.setupBackButton(backView, true);

        View writeView = view.findViewById(R.id.article_write);
        writeView.setVisibility(View.VISIBLE);
        ArticleTextHighlighter.setupWriteButton(writeView, -1, null);
    }

    @Override
    public void markResumed() {
        super.markResumed();
        BusHelper.register(adapter);
        // Every resume triggers a fresh fetch.
        refresh();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // ListView positions include the header row, which getItemAtPosition accounts for; the
        // instanceof check ignores the header and any item that is not an article.
        if (l.getItemAtPosition(position) instanceof ArticlesAdapter.ArticleItem) {
            TabsHelper.showArticle(((ArticlesAdapter.ArticleItem) l.getItemAtPosition(position)).article.articleId);
        }
    }

    private void bindMenu(View view, final Responses.ArticlesResponse response) {

        TextView nameText = (TextView) view.findViewById(R.id.menu_name);
        // response.menu is dereferenced, so a first-page response must carry a menu.
        nameText.setText(response.menu.getMenuName());

        View menuListButton = view.findViewById(R.id.menu_list_button);
        menuListButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Picking a menu in the dialog opens that menu's article list through TabsHelper.
                ArticleMenuDialog.show(getContext(), -1, new ArticleMenuDialog.MenuCallback() {
                    @Override
                    public void onMenuSelected(Menu menu) {
                        TabsHelper.showArticles(menu.getMenuId(), true, false);
                    }
                });
            }
        });

    }

    static class Marker {
    }

}
