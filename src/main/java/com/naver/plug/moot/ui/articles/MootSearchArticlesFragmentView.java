/*
 * The search screen reads a keyword from the input and runs it through a MootArticlesAdapter in
 * search mode, sorted by sortBy. The adapter's page callback switches the screen between its error
 * and content states. Rows open the tapped post's article. The adapter listens on the bus only
 * between markResumed and markPaused, so only then is a deleted post dropped from the results.
 */
package com.naver.plug.moot.ui.articles;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.parent.PlugListFragmentView;
import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.cafe.util.bus.BusHelper;

/**
 * The lounge's search tab: the posts whose title or text holds the keyword, newest first or by
 * accuracy, with the keyword highlighted in their titles.
 */
public class MootSearchArticlesFragmentView extends PlugListFragmentView {
    /**
     * These values go through adapter.search to MootRequests.searchPosts as the sort order.
     */
    static final String SORT_RECENT = "recent";
    static final String SORT_ACCURACY = "accuracy";

    /** The last keyword searched for; the sort chooser searches it again. */
    String keyword;
    /**
     * Starts as recent, so the sort button first reads the "recent" label.
     */
    String sortBy = SORT_RECENT;

    private EditText keywordInput;
    private MootArticlesAdapter adapter;

    public MootSearchArticlesFragmentView(Context context) {
        super(context);
    }

    public static MootSearchArticlesFragmentView newInstance(Context context) {
        MootSearchArticlesFragmentView view = new MootSearchArticlesFragmentView(context);
        view.setArguments(new Bundle());
        return view;
    }

    @SuppressLint("InflateParams")
    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_search_articles, null, false);
    }

    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);

        keywordInput = (EditText) view.findViewById(R.id.search_keyword);
        // Only the keyboard's search action is handled here; any other action returns false and
        // keeps its default handling.
        keywordInput.setOnEditorActionListener((input, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                return false;
            }
            onViewClicked(this, input);
            return true;
        });
        View searchButton = view.findViewById(R.id.search_button);
        searchButton.setOnClickListener(SearchViewClickListener.create(this));
        AppSdk.getTheme().applyThemeColor(searchButton);

        TextView sortText = (TextView) view.findViewById(R.id.sort_button);
        // The label follows sortBy, and any value other than accuracy shows as recent.
        sortText.setText(getString(SORT_ACCURACY.equals(sortBy) ? R.string.search_correct : R.string.search_recent));
        sortText.setOnClickListener(new SortMenuListener(this, sortText));

        adapter = new MootArticlesAdapter(getContext());
        // Each page, and each failed page, ends the loading state: an error shows the error view,
        // and anything else shows the list.
        adapter.setOnPostsLoadedListener((response, error) -> {
            if (error != null) {
                showError(error);
            } else {
                showContentView();
            }
        });
        adapter.attach(getListView());

        setEmptyView(R.drawable.cf_icon_error_info, R.string.article_empty);
        // Hidden until the first search has answered, so the screen does not open on "no posts".
        getListView().getEmptyView().setVisibility(View.INVISIBLE);
    }

    /** The search button or the keyboard's search key: searches the keyword typed. */
    static void onViewClicked(MootSearchArticlesFragmentView view, View clicked) {
        // Surrounding spaces are trimmed, so a keyword of only spaces counts as empty.
        view.search(view.keywordInput.getText().toString().trim());
    }

    /** Shows the first page of the posts that hold the keyword; an empty keyword searches nothing. */
    void search(String keyword) {
        // Stored before the empty check, so an empty search also clears the keyword that refresh
        // and the sort chooser would reuse, and a refresh then does nothing.
        this.keyword = keyword;
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        hideKeyboard();
        showLoading();
        // adapter.search cancels any page still on its way and empties the rows before it asks for
        // the first page.
        adapter.search(keyword, sortBy);
    }

    @Override
    public void refresh() {
        search(keyword);
    }

    @Override
    public void markResumed() {
        super.markResumed();
        // Registered only while resumed, so a post deleted while the screen is paused stays in the
        // results.
        BusHelper.register(adapter);
    }

    @Override
    public void markPaused() {
        super.markPaused();
        BusHelper.unregister(adapter);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // Only post rows open an article; any other item at the position is ignored.
        if (listView.getItemAtPosition(position) instanceof MootArticlesAdapter.PostItem) {
            MootArticlesAdapter.PostItem item = (MootArticlesAdapter.PostItem) listView.getItemAtPosition(position);
            // The board and post numbers are longs on the post but are cast to int here.
            TabsHelper.showArticleAt(AppSdk.getChannelConfig().getLoungeNo(), (int) item.post.getBoardNo(),
                    (int) item.post.getPostNo());
        }
    }
}
