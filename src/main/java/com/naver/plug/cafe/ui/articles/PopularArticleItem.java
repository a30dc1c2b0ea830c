package com.naver.plug.cafe.ui.articles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.CafeRequests;
import com.naver.plug.cafe.model.Article;
import com.naver.plug.cafe.ui.articles.holders.PopularViewHolder;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of the popular strip above the main article list. It loads the popular articles as soon
 * as it is made and shows the first few; when there are more, a last "more" cell (an entry
 * without an article) leads to the whole popular list.
 */
public class PopularArticleItem extends BaseAdapter {
    /** How many popular articles the strip shows. */
    private static final int SHOWN_COUNT = 3;

    /**
     * View type values must stay in 0 to getViewTypeCount() - 1.
     */
    private static final int TYPE_ARTICLE = 0;
    private static final int TYPE_MORE = 1;

    /**
     * Hears each load of the popular articles: the response, or null and the error.
     */
    public interface OnLoadListener {
        void onLoad(Responses.PopularArticlesResponse response, PlugError error);
    }

    /**
     * One cell of the strip; the "more" cell has a null article.
     */
    public static class PopularArticleWrapper {
        public final Article article;

        PopularArticleWrapper(Article article) {
            this.article = article;
        }
    }

    private final Context context;
    private final List<PopularArticleWrapper> items = new ArrayList<>();
    /**
     * Also tells bind whether the cells reach the right edge.
     */
    private boolean hasMore;
    private OnLoadListener onLoadListener;

    public PopularArticleItem(Context context) {
        this.context = context;
        // Loading starts here, so a listener set afterwards hears only answers that come later.
        load();
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    /**
     * Fetches the popular articles again; a failure empties the strip.
     */
    public void load() {
        CafeRequests.fetchPopularArticles(context, new RequestListener<Response>() {
            @Override
            public void onSuccess(Response response) {
                Responses.PopularArticlesResponse popular = (Responses.PopularArticlesResponse) response;
                // Each load replaces the cells rather than adding to them.
                items.clear();
                // min keeps subList in range when fewer come. For example, 7 articles give 3 cells
                // plus "more", 3 give 3 cells and no "more", and 0 give an empty strip.
                for (Article article : popular.articles.subList(0, Math.min(SHOWN_COUNT, popular.articles.size()))) {
                    items.add(new PopularArticleWrapper(article));
                }
                hasMore = popular.articles.size() > SHOWN_COUNT;
                if (hasMore) {
                    // A null article marks the "more" cell.
                    items.add(new PopularArticleWrapper(null));
                }
                notifyDataSetChanged();
                if (onLoadListener != null) {
                    onLoadListener.onLoad(popular, null);
                }
            }

            @Override
            public void onFailure(PlugError error) {
                // A failure empties the strip and drops the "more" cell.
                items.clear();
                hasMore = false;
                notifyDataSetChanged();
                if (onLoadListener != null) {
                    onLoadListener.onLoad(null, error);
                }
            }
        });
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PopularArticleWrapper getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id; no ids are declared stable.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).article == null ? TYPE_MORE : TYPE_ARTICLE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_MORE) {
            // The "more" cell shows nothing from the data, so a recycled one is reused as it is.
            // Its view type keeps it from getting an article cell.
            return convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(R.layout.item_popular_more, parent, false);
        }
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_popular_article, parent, false);
            view.setTag(new PopularViewHolder(view));
        }
        // Tablets show the big cells; the cells reach the right edge when no "more" cell follows.
        ((PopularViewHolder) view.getTag()).bind(context, getItem(position), AppSdk.isTablet(), !hasMore);
        return view;
    }
}
