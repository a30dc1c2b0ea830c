package com.naver.plug.moot.ui.articles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.article.ArticleActions;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootCancelableRequest;
import com.naver.plug.moot.api.request.MootRequests;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.Paging;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.ui.articles.viewholder.ArticleViewHolder;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The rows of a lounge post list: one board's posts (all boards for menu id 0) or the results of a
 * search. It loads page after page as the list is scrolled near its end, and drops a post that is
 * deleted while it is registered on the bus.
 */
public class MootArticlesAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
    /** How close to the last row the list may come before the next page is asked for. */
    private static final int LOAD_MORE_THRESHOLD = 3;

    private final Context context;
    private final List<PostItem> items = new ArrayList<>();
    private OnPostsLoadedListener onPostsLoadedListener;
    private AbsListView.OnScrollListener onScrollListener;

    /**
     * 0 stands for all boards. It is used only while keyword and userPostsType are both null.
     */
    private int menuId;
    /** Set while the rows are search results; their titles then highlight it. */
    private String keyword;
    private String sort;
    /** Set while the rows are a member's posts: which of their lists (see MootRequests.getUserPosts). */
    private String userPostsType;
    private long userNo;
    private Paging paging = Paging.FIRST_PAGE;
    /** The page request on its way, at most one. */
    private MootCancelableRequest<MootResponses.MootBoardPostsResponse> pendingRequest;

    public MootArticlesAdapter(Context context) {
        this.context = context;
    }

    public void setOnPostsLoadedListener(OnPostsLoadedListener listener) {
        this.onPostsLoadedListener = listener;
    }

    /** Scroll events of the attached list are passed on to this listener too. */
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    /** Shows the rows in the list and follows its scrolling. */
    public void attach(ListView listView) {
        listView.setAdapter(this);
        // This replaces any scroll listener already on the list. Other listeners must go through
        // setOnScrollListener to keep getting scroll events.
        listView.setOnScrollListener(this);
    }

    /** Replaces the rows with the first page of the board's posts. */
    public void load(int menuId) {
        // Clearing first cancels the old list's pending page, so it cannot be appended to the new
        // rows.
        clear();
        this.menuId = menuId;
        this.keyword = null;
        // Null params ask for the first page.
        requestPage(null);
    }

    /** Replaces the rows with the first page of the posts that hold the keyword. */
    public void search(String keyword, String sort) {
        clear();
        this.keyword = keyword;
        this.sort = sort;
        requestPage(null);
    }

    /** Replaces the rows with the first page of the member's posts of the type. */
    public void loadUserPosts(long userNo, String type) {
        clear();
        this.userNo = userNo;
        this.userPostsType = type;
        requestPage(null);
    }

    /** Empties the list; a page still on its way is dropped. */
    public void clear() {
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }
        items.clear();
        paging = Paging.FIRST_PAGE;
        notifyDataSetChanged();
    }

    /**
     * The kind of list follows from the fields: keyword wins, then userPostsType, otherwise the
     * board of menuId. The new request always replaces pendingRequest.
     */
    private void requestPage(Map<String, String> params) {
        int loungeNo = AppSdk.getChannelConfig().getLoungeNo();
        if (keyword != null) {
            pendingRequest = MootRequests.searchPosts(loungeNo, keyword, sort, params,
                    BoardPostsResponseListener.create(this), this::onBoardPostsError);
        } else if (userPostsType != null) {
            pendingRequest = MootRequests.getUserPosts(userNo, userPostsType, params,
                    BoardPostsResponseListener.create(this), this::onBoardPostsError);
        } else {
            pendingRequest = MootRequests.getBoardPosts(loungeNo, menuId, params,
                    BoardPostsResponseListener.create(this), this::onBoardPostsError);
        }
    }

    /** Adds a page of posts to the rows. */
    static void onBoardPostsResponse(MootArticlesAdapter adapter, MootResponses.MootBoardPostsResponse response) {
        // Clearing this lets onScroll ask for the next page again.
        adapter.pendingRequest = null;
        // Rows are appended in the order the response gives them, after those already loaded.
        for (Post post : response.data) {
            adapter.items.add(new PostItem(post));
        }
        // A response without paging falls back to FIRST_PAGE.
        adapter.paging = response.paging != null ? response.paging : Paging.FIRST_PAGE;
        adapter.notifyDataSetChanged();
        if (adapter.onPostsLoadedListener != null) {
            adapter.onPostsLoadedListener.onArticlesLoaded(response, null);
        }
    }

    private void onBoardPostsError(PlugError error) {
        // Paging is left as it was, so a later scroll near the end asks for the same page again.
        pendingRequest = null;
        if (onPostsLoadedListener != null) {
            onPostsLoadedListener.onArticlesLoaded(null, error);
        }
    }

    @Subscribe
    public void onArticleDeleted(ArticleActions.ArticleDeletedEvent event) {
        // Removing through the iterator avoids a ConcurrentModificationException. Every row with
        // that post number goes, and the list is redrawn even if none matched.
        for (Iterator<PostItem> it = items.iterator(); it.hasNext(); ) {
            if (it.next().post.getPostNo() == event.articleNo) {
                it.remove();
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PostItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when a row is deleted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: the holder is made once per inflated view and kept in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_moot_article, parent, false);
            convertView.setTag(new ArticleViewHolder(convertView));
        }
        ((ArticleViewHolder) convertView.getTag()).bind(context, getItem(position).post, keyword);
        return convertView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The header rows count in totalItemCount, so the end is the list's end, not the posts'.
        if (pendingRequest == null && paging.hasNextPage()
                && firstVisibleItem + visibleItemCount >= totalItemCount - LOAD_MORE_THRESHOLD) {
            requestPage(paging.getNextPageParams());
        }
        // The forwarded listener sees the scroll after any page request has started.
        if (onScrollListener != null) {
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /** Hears each page that arrives, or the error of one that failed (the response is then null). */
    public interface OnPostsLoadedListener {
        void onArticlesLoaded(MootResponses.MootBoardPostsResponse response, PlugError error);
    }

    /** One row: a post. */
    public static class PostItem {
        public final Post post;

        PostItem(Post post) {
            this.post = post;
        }
    }
}
