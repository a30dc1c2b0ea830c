package com.naver.plug.cafe.ui.articles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.RequestFactory;
import com.naver.plug.cafe.model.Article;
import com.naver.plug.cafe.ui.article.ArticleActions;
import com.naver.plug.cafe.ui.articles.holders.ArticleViewHolder;
import com.naver.plug.cafe.ui.articles.holders.NoticeViewHolder;
import com.naver.plug.cafe.util.ArticleUtils;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The rows of an article list: a menu's articles, or the results of a search, loaded a page at a
 * time. The first page starts with the notices pinned above the articles (those the user closed
 * are left out). The next page loads when the list is scrolled to its end. Registered on the bus,
 * it drops the rows of a deleted article or a closed notice.
 */
public class ArticlesAdapter extends BaseAdapter {
    /**
     * A page with fewer rows than this counts as the last page.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * View type values must stay in 0 to getViewTypeCount() - 1, which is 0 to 1.
     */
    private static final int TYPE_NOTICE = 0;
    private static final int TYPE_ARTICLE = 1;

    /**
     * The order of search results: newest first, or best match first.
     */
    public enum SORT_BY {
        /**
         * The name() is sent with the search, so renaming a constant changes the request.
         */
        NEWEST, ACC
    }

    /**
     * Hears each page: its number (1 for the first) and the response, or null and the error.
     */
    public interface LoadCallback {
        void onLoad(int pageNo, Responses.ArticlesResponse response, PlugError error);
    }

    /**
     * An article row; a tap on it is left to the list's screen.
     */
    public static class ArticleItem {
        public final Article article;

        ArticleItem(Article article) {
            this.article = article;
        }
    }

    /**
     * A pinned notice row, which opens its article and hides itself on its own.
     */
    static class NoticeItem {
        final Article article;

        NoticeItem(Article article) {
            this.article = article;
        }
    }

    private final Context context;
    /**
     * Holds NoticeItem and ArticleItem only; articleOf treats anything else as an ArticleItem.
     */
    private final List<Object> items = new ArrayList<>();
    private LoadCallback callback;

    private int menuId;
    /** The board type given to the rows; "R" hides their counts. */
    private String boardType;
    /** The search keyword, or null for a menu's list. */
    private String keyword;
    private SORT_BY sortBy;
    /** The last page loaded. */
    private int page;
    /**
     * Starts true, so no next page is asked for before the first page is in.
     */
    private boolean lastPage = true;
    /** The page being loaded, or null. */
    private Request<Responses.ArticlesResponse> request;

    public ArticlesAdapter(Context context) {
        this.context = context;
    }

    public void setCallback(LoadCallback callback) {
        this.callback = callback;
    }

    /**
     * Loads the first page of the menu's articles (menu 0: every menu; -4: the popular articles).
     */
    public void load(int menuId, String boardType) {
        this.menuId = menuId;
        this.boardType = boardType;
        // Drops the keyword of an earlier search so that loadPage asks for the menu list.
        this.keyword = null;
        loadPage(1);
    }

    /**
     * Loads the first page of the articles in the menu (0: every menu) that hold the keyword.
     */
    public void search(int menuId, String keyword, SORT_BY sortBy, String boardType) {
        this.menuId = menuId;
        this.keyword = keyword;
        // Must not be null: loadPage calls sortBy.name() whenever a keyword is set.
        this.sortBy = sortBy;
        this.boardType = boardType;
        loadPage(1);
    }

    /**
     * Shows the rows in the list, and loads the next page whenever the list reaches its end.
     */
    public void attachList(ListView listView) {
        listView.setAdapter(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads one page at a time, and never before the first page. onScroll fires often,
                // and without request == null each call would cancel and restart the load.
                // totalItemCount counts the list's headers too.
                if (!lastPage && request == null && !items.isEmpty()
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    // page is the last page added, so this asks for the one after it.
                    loadPage(page + 1);
                }
            }
        });
    }

    /**
     * A page replaces the one still loading, so a new list never gets the rows of an old one.
     */
    private void loadPage(final int pageNo) {
        // The rows stay until a first page comes in, so the old list shows while the new one
        // loads.
        if (request != null) {
            request.cancel();
        }
        request = keyword == null
                ? RequestFactory.articles(menuId, pageNo, PAGE_SIZE)
                : RequestFactory.searchArticles(menuId, keyword, sortBy.name(), pageNo, PAGE_SIZE);
        request.execute(context, new RequestListener<Responses.ArticlesResponse>() {
            @Override
            public void onSuccess(Responses.ArticlesResponse response) {
                // Cleared on every answer, even one that holds an error, so scrolling can ask for
                // a page again.
                request = null;
                // An answer with an error adds no rows and keeps page and lastPage. The callback
                // still gets the response and reads the error from it.
                if (response.getError() == null) {
                    addPage(pageNo, response);
                }
                if (callback != null) {
                    callback.onLoad(pageNo, response, null);
                }
            }

            @Override
            public void onFailure(PlugError error) {
                request = null;
                if (callback != null) {
                    callback.onLoad(pageNo, null, error);
                }
            }
        });
    }

    private void addPage(int pageNo, Responses.ArticlesResponse response) {
        // Only the first page replaces the rows and brings the notices; later pages are added at
        // the end.
        if (pageNo == 1) {
            items.clear();
            if (response.notices != null) {
                for (Article notice : response.notices) {
                    if (!ArticleUtils.isNoticeHidden(context, notice.articleId)) {
                        items.add(new NoticeItem(notice));
                    }
                }
            }
        }
        // articles must not be null, unlike notices, which are checked.
        for (Article article : response.articles) {
            items.add(new ArticleItem(article));
        }
        page = pageNo;
        // For example, 20 rows mean another page may follow and 13 mean this was the last. A full
        // last page costs one more request, which comes back short.
        lastPage = response.articles.size() < PAGE_SIZE;
        notifyDataSetChanged();
    }

    /**
     * A deleted article, or a closed notice, leaves the list.
     */
    @Subscribe
    public void onArticleDeleted(ArticleActions.ArticleDeletedEvent event) {
        boolean removed = false;
        for (Iterator<Object> iterator = items.iterator(); iterator.hasNext(); ) {
            // Every row with the id goes, so an article listed both as a notice and as a row
            // leaves twice.
            if (articleOf(iterator.next()).articleId == event.articleNo) {
                iterator.remove();
                removed = true;
            }
        }
        // The list is only redrawn when a row actually went.
        if (removed) {
            notifyDataSetChanged();
        }
    }

    private static Article articleOf(Object item) {
        return item instanceof NoticeItem ? ((NoticeItem) item).article : ((ArticleItem) item).article;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The article id is the row id that onListItemClick receives.
        return articleOf(items.get(position)).articleId;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, so a recycled view only comes back to a row of its own kind; the tag casts in
        // getView depend on this.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof NoticeItem ? TYPE_NOTICE : TYPE_ARTICLE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        Article article = articleOf(items.get(position));
        if (getItemViewType(position) == TYPE_NOTICE) {
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_articles_notice, parent, false);
                view.setTag(new NoticeViewHolder(view));
            }
            ((NoticeViewHolder) view.getTag()).bind(context, article);
        } else {
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_articles_article, parent, false);
                view.setTag(new ArticleViewHolder(view));
            }
            ((ArticleViewHolder) view.getTag()).bind(context, article, keyword, boardType);
        }
        return view;
    }
}
