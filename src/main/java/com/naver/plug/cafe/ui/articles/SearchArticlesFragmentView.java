/*
 * Searches articles by keyword, either in the whole cafe or in the menu passed through the
 * arguments bundle. newInstance stores the menu, restoreState reads it back, and onViewReady wires
 * the keyword field, the search button and the sort button to search, then attaches an
 * ArticlesAdapter to the list. search first asks for the cafe's live status, then hands the
 * adapter the menu id, keyword, order and cafe type; the adapter's callback switches the screen
 * between error, content and empty views. The adapter is registered on the bus in markResumed and
 * unregistered in markPaused.
 */
package com.naver.plug.cafe.ui.articles;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
 * Article search, in the whole cafe (the search tab) or in one menu (with a back button). The
 * results mark the keyword and can be sorted newest first or best match first.
 */
public class SearchArticlesFragmentView extends PlugListFragmentView {
    /** The order of the results; SortMenuListener changes it. */
    ArticlesAdapter.SORT_BY sortBy = ArticlesAdapter.SORT_BY.NEWEST;
    /** The keyword searched last, or null before the first search. */
    String keyword;

    /** The menu searched in, or null for the whole cafe. */
    private Menu menu;
    /**
     * Made and attached to the list in onViewReady; search hands it each query, and its callback
     * reports every page loaded.
     */
    private ArticlesAdapter adapter;
    private EditText keywordView;
    /**
     * Stays false until the first page loads without an error, so the "no result" empty view is
     * installed at most once.
     */
    private boolean emptyViewSet;

    public SearchArticlesFragmentView(Context context) {
        super(context);
    }

    public static SearchArticlesFragmentView newInstance(Context context) {
        // A null menu means the whole cafe: the back button is set up as hidden and the menu id
        // sent is 0.
        return newInstance(context, null);
    }

    public static SearchArticlesFragmentView newInstance(Context context, Menu menu) {
        SearchArticlesFragmentView view = new SearchArticlesFragmentView(context);
        Bundle bundle = new Bundle();
        // restoreState reads the menu back with this same key, so the two must change together; a
        // null menu is stored as it is.
        bundle.putParcelable("com.naver.glink.ARG_MENU", menu);
        view.setArguments(bundle);
        return view;
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        // Without arguments the menu stays null, which searches the whole cafe.
        if (getArguments() != null) {
            menu = getArguments().getParcelable("com.naver.glink.ARG_MENU");
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_search_articles, null, false);
    }

    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);

        // Whether the back button shows is driven by whether a menu is searched, not by the
        // arguments.
        ArticleTextHighlighter.setupBackButton(view.findViewById(R.id.back), menu != null);
        if (menu != null) {
            TextView menuNameView = (TextView) view.findViewById(R.id.search_menu_name);
            menuNameView.setText(menu.getMenuName());
            menuNameView.setVisibility(View.VISIBLE);
        }

        keywordView = (EditText) view.findViewById(R.id.search_keyword);
        // The keyboard's search action and the search button both send the trimmed text with the
        // current order; any other editor action returns false, so the field handles it as usual.
        keywordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(keywordView.getText().toString().trim(), sortBy);
                    return true;
                }
                return false;
            }
        });
        view.findViewById(R.id.search_button).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                search(keywordView.getText().toString().trim(), sortBy);
            }
        });

        TextView sortView = (TextView) view.findViewById(R.id.sort_button);
        // SortMenuListener is given this view and the button, which lets it change sortBy.
        sortView.setOnClickListener(new SortMenuListener(this, sortView));

        adapter = new ArticlesAdapter(getContext());
        adapter.setCallback(new ArticlesAdapter.LoadCallback() {
            @Override
            public void onLoad(int pageNo, Responses.ArticlesResponse response, PlugError error) {
                // A request error and an error inside the response both end in the error view; the
                // request error is checked first and wins when both exist.
                if (error != null || response.getError() != null) {
                    showError(error != null ? error : response.getError());
                    return;
                }
                showContentView();
                // Set after the first results, so an untouched search shows no "not found".
                if (!emptyViewSet) {
                    setEmptyView(0, R.string.search_no_result);
                    emptyViewSet = true;
                }
            }
        });
        adapter.attachList(getListView());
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

    /**
     * Searches the keyword again.
     */
    @Override
    public void refresh() {
        // Before the first search the keyword is null, so search returns at once and refresh does
        // nothing.
        search(keyword, sortBy);
    }

    /**
     * Lists the articles that hold the keyword, in the order given; an empty keyword does
     * nothing. The cafe's status comes first, since its type decides whether the rows show their
     * counts.
     */
    void search(final String keyword, final ArticlesAdapter.SORT_BY sortBy) {
        // A blank keyword returns before keyword is overwritten, so refresh keeps repeating the
        // previous search.
        if (TextUtils.isEmpty(keyword) || !isAttachedToWindow()) {
            return;
        }
        // Stored before any request, so refresh repeats this keyword even when the status request
        // fails.
        this.keyword = keyword;
        hideKeyboard();
        showLoading();
        CafeRequests.requestLiveStatus(getContext(), new RequestListener<Response>() {
            @Override
            public void onSuccess(Response response) {
                // Clears the checked row of the previous results before the adapter loads new
                // ones.
                getListView().clearChoices();
                // The menu id is 0 when no menu is set; the cafe type from the status response
                // goes along so the rows can show or hide their counts.
                adapter.search(menu != null ? menu.getMenuId() : 0, keyword, sortBy,
                        ((Responses.LiveStatusResponse) response).cafeType);
            }

            @Override
            public void onFailure(PlugError error) {
                // When the status fails, the adapter is never asked, and the list keeps what it
                // showed before.
                showError(error);
            }
        });
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // Only rows that are ArticleItem open an article; a tap on any other row does nothing.
        if (listView.getItemAtPosition(position) instanceof ArticlesAdapter.ArticleItem) {
            TabsHelper.showArticle(((ArticlesAdapter.ArticleItem) listView.getItemAtPosition(position)).article.articleId);
        }
    }
}
