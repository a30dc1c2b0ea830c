package com.naver.plug.cafe.ui.articles;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.CafeRequests;
import com.naver.plug.cafe.model.Article;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.parent.PlugListFragmentView;
import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.cafe.ui.widget.HorizontalListView;
import com.naver.plug.cafe.util.DisplayUtils;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.bus.BusHelper;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;

/**
 * The notice tab: the strip of popular articles on top, then the menu's name with a button to
 * open another board, then the menu's articles with the cafe's notices pinned above them. Menu 0
 * lists the articles of every board.
 */
public class ArticlesMainFragmentView extends PlugListFragmentView {
    private int menuId;

    private ArticlesAdapter adapter;
    private PopularArticleItem popularAdapter;
    private HorizontalListView popularList;
    private View menuHeaderView;
    private SwipeRefreshLayout swipeRefreshLayout;

    public ArticlesMainFragmentView(Context context) {
        super(context);
    }

    public static ArticlesMainFragmentView newInstance(Context context, int menuId) {
        Bundle bundle = new Bundle();
        bundle.putInt("com.naver.glink.ARG_MENU_ID", menuId);
        ArticlesMainFragmentView view = new ArticlesMainFragmentView(context);
        view.setArguments(bundle);
        return view;
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        if (getArguments() != null) {
            menuId = getArguments().getInt("com.naver.glink.ARG_MENU_ID", 0);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View createView(LayoutInflater inflater) {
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
                popularAdapter.load();
                refresh();
            }
        });

        // The headers go in before the adapter is set, as a ListView needs.
        ViewGroup popularHeader = (ViewGroup) LayoutInflater.from(getContext())
                .inflate(R.layout.item_articles_main_header, getListView(), false);
        setupPopularList(popularHeader);
        getListView().addHeaderView(popularHeader);

        menuHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.item_articles_header, getListView(), false);
        menuHeaderView.setVisibility(View.GONE);
        menuHeaderView.findViewById(R.id.menu_list_button).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                ArticleMenuDialog.show(getContext(), menuId, new ArticleMenuDialog.MenuCallback() {
                    @Override
                    public void onMenuSelected(Menu menu) {
                        TabsHelper.showArticles(menu.getMenuId(), true, false);
                    }
                });
            }
        });
        getListView().addHeaderView(menuHeaderView);

        adapter = new ArticlesAdapter(getContext());
        adapter.setCallback(new ArticlesAdapter.LoadCallback() {
            @Override
            public void onLoad(int pageNo, Responses.ArticlesResponse response, PlugError error) {
                swipeRefreshLayout.setRefreshing(false);
                if (error != null || response.getError() != null) {
                    showError(error != null ? error : response.getError());
                    return;
                }
                showContentView();
                if (pageNo == 1) {
                    ((TextView) menuHeaderView.findViewById(R.id.menu_name)).setText(response.menu.getMenuName());
                    menuHeaderView.setVisibility(View.VISIBLE);
                }
            }
        });
        adapter.attachList(getListView());

        ArticleTextHighlighter.setupBackButton(view.findViewById(R.id.back), false);
        View writeButton = view.findViewById(R.id.article_write);
        writeButton.setVisibility(View.VISIBLE);
        ArticleTextHighlighter.setupWriteButton(writeButton, menuId, null);

        showLoading();
        refresh();
    }

    /**
     * A tap on a popular article opens it, on the "more" cell the whole popular list. While the
     * strip is swiped sideways, pull-to-refresh and the list keep off its touches.
     */
    private void setupPopularList(View headerView) {
        popularList = (HorizontalListView) headerView.findViewById(R.id.popular_list);
        popularList.setVisibility(View.GONE);
        popularList.setDividerWidth(DisplayUtils.dpToPx(2.0F));
        popularList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Article article = ((PopularArticleItem.PopularArticleWrapper) popularList.getItemAtPosition(position)).article;
                if (article != null) {
                    TabsHelper.showArticle(article.articleId);
                } else {
                    TabsHelper.showPopularArticles(false);
                }
            }
        });
        popularAdapter = new PopularArticleItem(getContext());
        popularList.setAdapter(popularAdapter);
        popularAdapter.setOnLoadListener(new PopularArticleItem.OnLoadListener() {
            @Override
            public void onLoad(Responses.PopularArticlesResponse response, PlugError error) {
                // The strip is hidden on an error or when nothing is popular.
                popularList.setVisibility(response != null && !response.articles.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
        popularList.setOnScrollStateChangedListener(new HorizontalListView.OnScrollStateChangedListener() {
            @Override
            public void onScrollStateChanged(ScrollState scrollState) {
                swipeRefreshLayout.setEnabled(scrollState == ScrollState.SCROLL_STATE_IDLE);
            }
        });
        popularList.setOnCustomTouchEvent(new HorizontalListView.OnCustomTouchEvent() {
            @Override
            public void onTouchEvent(MotionEvent event) {
                popularList.requestDisallowInterceptTouchEvent(true);
            }
        });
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
        if (!isAttachedToWindow()) {
            return;
        }
        CafeRequests.requestLiveStatus(getContext(), new RequestListener<Response>() {
            @Override
            public void onSuccess(Response response) {
                getListView().clearChoices();
                adapter.load(menuId, ((Responses.LiveStatusResponse) response).cafeType);
            }

            @Override
            public void onFailure(PlugError error) {
                swipeRefreshLayout.setRefreshing(false);
                showError(error);
            }
        });
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        if (listView.getItemAtPosition(position) instanceof ArticlesAdapter.ArticleItem) {
            TabsHelper.showArticle(((ArticlesAdapter.ArticleItem) listView.getItemAtPosition(position)).article.articleId);
        }
    }
}
