package com.naver.plug.cafe.ui.articles;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.model.Article;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.cafe.ui.widget.HorizontalListView;
import com.naver.plug.cafe.util.DisplayUtils;
import com.naver.plug.core.api.PlugError;

/**
 * The notice tab: the strip of popular articles on top, then the menu's name with a button to
 * open another board, then the menu's articles with the cafe's notices pinned above them. Menu 0
 * lists the articles of every board.
 */
public class ArticlesMainFragmentView extends ArticlesFragmentView {
    private PopularArticleItem popularAdapter;
    private HorizontalListView popularList;

    public ArticlesMainFragmentView(Context context) {
        super(context);
    }

    public static ArticlesMainFragmentView newInstance(Context context, int menuId) {
        Bundle bundle = new Bundle();
        // No all-tab flag is written, so it reads as false and the back button stays hidden.
        bundle.putInt("com.naver.glink.ARG_MENU_ID", menuId);
        ArticlesMainFragmentView view = new ArticlesMainFragmentView(context);
        view.setArguments(bundle);
        return view;
    }

    /** The popular strip goes above the menu's header. */
    @Override
    protected void addHeaders() {
        ViewGroup popularHeader = (ViewGroup) LayoutInflater.from(getContext())
                .inflate(R.layout.item_articles_main_header, getListView(), false);
        // Set up before the strip is added as a header.
        setupPopularList(popularHeader);
        // Added before super's header, so the strip sits above the menu name; both go in before
        // the adapter is set.
        getListView().addHeaderView(popularHeader);
        super.addHeaders();
    }

    /** The tab stays on its menu: another board opens in its own list. */
    @Override
    protected void openMenu(Menu menu) {
        TabsHelper.showArticles(menu.getMenuId(), true, false);
    }

    @Override
    protected void onPullToRefresh() {
        // The strip and the list reload separately; neither waits for the other.
        popularAdapter.load();
        super.onPullToRefresh();
    }

    /**
     * A tap on a popular article opens it, on the "more" cell the whole popular list. While the
     * strip is swiped sideways, pull-to-refresh and the list keep off its touches.
     */
    private void setupPopularList(View headerView) {
        popularList = (HorizontalListView) headerView.findViewById(R.id.popular_list);
        // Hidden until a load shows there is something popular.
        popularList.setVisibility(View.GONE);
        popularList.setDividerWidth(DisplayUtils.dpToPx(2.0F));
        popularList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The strip has no headers, so position is the adapter's own.
                Article article = ((PopularArticleItem.PopularArticleWrapper) popularList.getItemAtPosition(position)).article;
                if (article != null) {
                    TabsHelper.showArticle(article.articleId);
                } else {
                    TabsHelper.showPopularArticles(false);
                }
            }
        });
        // The adapter starts its first load as it is made; the listener is set right after, in the
        // same pass.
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
                // Pull-to-refresh is off while the strip moves and comes back once it is idle.
                swipeRefreshLayout.setEnabled(scrollState == ScrollState.SCROLL_STATE_IDLE);
            }
        });
        popularList.setOnCustomTouchEvent(new HorizontalListView.OnCustomTouchEvent() {
            @Override
            public void onTouchEvent(MotionEvent event) {
                // Every touch on the strip asks its parents, the list and the refresh layout, not
                // to take the gesture over.
                popularList.requestDisallowInterceptTouchEvent(true);
            }
        });
    }
}
