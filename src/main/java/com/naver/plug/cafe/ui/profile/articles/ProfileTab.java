/*
 * Keeps one tab's type, radio button id and member id, and builds the tab's content the first time
 * show is called. Streaming content is a StreamingsFragmentView added through PlugFragmentManager.
 * The other types inflate a list, which load fills either from the articles request through
 * ArticleRowsAdapter or, in the lounge, through loadPosts and MootArticlesAdapter. contentView is
 * the only mutable state: it stays null until the first show, so hide has no effect before then
 * and each tab is loaded at most once.
 */
package com.naver.plug.cafe.ui.profile.articles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.RequestBuilders;
import com.naver.plug.cafe.model.Article;
import com.naver.plug.cafe.ui.articles.holders.ArticleViewHolder;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.streaming.streamings.StreamingsFragmentView;
import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.ui.articles.MootArticlesAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One tab of a member's profile page: the kind of list it shows, the radio button that shows it,
 * and its list, made and loaded the first time the tab is shown. The streaming tab lists the
 * member's broadcasts; the others list articles.
 */
public class ProfileTab {

    /**
     * Each constant carries the name that load and loadPosts send as the list type.
     */
    public enum Type {
        WRITE("write"),
        COMMENT("comment"),
        LIKE("like"),
        STREAMING("live");

        private final String typeName;

        Type(String typeName) {
            this.typeName = typeName;
        }

        /** The list's name in the API, e.g. "write" for the articles the member wrote. */
        public String getTypeName() {
            return typeName;
        }
    }

    public final Type type;
    public final int buttonId;
    /** The member whose articles are listed; "me" for the signed-in member. */
    private final String memberId;
    /**
     * Doubles as the built-once flag for show; for the streaming tab it is the
     * StreamingsFragmentView itself.
     */
    private View contentView;

    ProfileTab(Type type, int buttonId, String memberId) {
        this.type = type;
        this.buttonId = buttonId;
        this.memberId = memberId;
    }

    /** Shows the tab's list in the container, loading it the first time. */
    void show(ViewGroup container) {
        if (contentView == null && type == Type.STREAMING) {
            StreamingsFragmentView streamingsView = StreamingsFragmentView.newInstance(container.getContext(), memberId);
            contentView = streamingsView;
            // The streaming view is placed through a fragment transaction into
            // profile_tab_contents rather than with addView, and it is tagged from the enum's
            // name, e.g. "plug.sdk.profile.STREAMING".
            PlugFragmentManager.getInstance().beginTransaction()
                    .add(streamingsView, "plug.sdk.profile." + type, container, R.id.profile_tab_contents)
                    .commit();
        } else if (contentView == null) {
            // Inflating with attachToRoot false returns the inflated root itself, which is kept as
            // contentView and then added by hand.
            contentView = LayoutInflater.from(container.getContext()).inflate(R.layout.view_profile_tab_list, container, false);
            container.addView(contentView);
            load(container.getContext());
        }
        // Runs on every show, including later ones, and undoes an earlier hide.
        contentView.setVisibility(View.VISIBLE);
    }

    void hide() {
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
    }

    private void load(final Context context) {
        final ListView listView = (ListView) contentView.findViewById(R.id.profile_tab_list);
        final TextView emptyView = (TextView) contentView.findViewById(R.id.profile_tab_empty);
        final ArticleRowsAdapter adapter = new ArticleRowsAdapter(context);
        listView.setAdapter(adapter);
        // The empty text only shows once the answer is there, so the list is not called empty
        // while it loads.
        emptyView.setVisibility(View.GONE);
        // The lounge path returns before the click listener and request below are set, so the
        // adapter made above does no loading.
        if (AppSdk.getChannelConfig().isMoot()) {
            loadPosts(context, listView, emptyView);
            return;
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is used directly as an index into the adapter's article list.
                TabsHelper.showArticle(adapter.getItem(position).articleId);
            }
        });

        Map<String, String> params = new HashMap<>();
        params.put("type", type.getTypeName());
        // For example, memberId "me" and WRITE request GET /members/me/articles with type=write.
        RequestBuilders.COMMON.get("/members/" + memberId + "/articles", params, Responses.ArticlesResponse.class)
                .execute(context, new RequestListener<Responses.ArticlesResponse>() {
                    @Override
                    public void onSuccess(Responses.ArticlesResponse response) {
                        adapter.setArticles(response.articles);
                        emptyView.setText(R.string.profile_articles_empty);
                        // The empty view is attached only once there is an answer; from then on
                        // the ListView shows it whenever the adapter has no rows.
                        listView.setEmptyView(emptyView);
                    }

                    @Override
                    public void onFailure(PlugError error) {
                        emptyView.setText(error.hasErrorMessage() ? error.errorMessage : context.getString(R.string.network_error));
                        // On failure the adapter stays empty, so the attached empty view shows the
                        // error text in place of the list.
                        listView.setEmptyView(emptyView);
                    }
                });
    }

    /** In the lounge: the member's posts, drawn like a board's; memberId is their user number. */
    private void loadPosts(final Context context, final ListView listView, final TextView emptyView) {
        final MootArticlesAdapter adapter = new MootArticlesAdapter(context);
        adapter.attach(listView);
        listView.setOnItemClickListener((parent, view, position, id) ->
                TabsHelper.showArticle((int) adapter.getItem(position).post.getPostNo()));
        // Success and failure arrive in one callback, and a null error means success.
        adapter.setOnPostsLoadedListener((response, error) -> {
            if (error == null) {
                emptyView.setText(R.string.profile_articles_empty);
            } else {
                emptyView.setText(error.hasErrorMessage() ? error.errorMessage : context.getString(R.string.network_error));
            }
            listView.setEmptyView(emptyView);
        });
        // memberId is parsed as the lounge user number, and the type name picks which of that
        // user's posts to load.
        adapter.loadUserPosts(Long.parseLong(memberId), type.getTypeName());
    }

    /** The rows of the list, drawn like the rows of a board. */
    private static class ArticleRowsAdapter extends BaseAdapter {
        private final Context context;
        private final List<Article> articles = new ArrayList<>();

        ArticleRowsAdapter(Context context) {
            this.context = context;
        }

        /**
         * Clearing first means each call replaces the rows rather than adding to them, and a null
         * list leaves the adapter empty; notifyDataSetChanged then redraws the list.
         */
        void setArticles(List<Article> articles) {
            this.articles.clear();
            if (articles != null) {
                this.articles.addAll(articles);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return articles.size();
        }

        @Override
        public Article getItem(int position) {
            return articles.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The article id serves as the row id, so the id passed to the click listener is the
            // article's.
            return articles.get(position).articleId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only new rows are inflated; a recycled row reuses the ArticleViewHolder stored in
            // its tag, and the row is bound to the current article.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_articles_article, parent, false);
                convertView.setTag(new ArticleViewHolder(convertView));
            }
            ((ArticleViewHolder) convertView.getTag()).bind(context, getItem(position), null, null);
            return convertView;
        }
    }
}
