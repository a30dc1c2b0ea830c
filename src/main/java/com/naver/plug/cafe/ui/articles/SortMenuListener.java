/*
 * Click handler for the search screen's sort control. It offers two sort choices, and when one is
 * picked it updates the label, stores the order on the fragment and reruns the search with the
 * fragment's current keyword.
 */
package com.naver.plug.cafe.ui.articles;

import android.support.v4.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.util.SafeClickListener;

import java.util.ArrayList;
import java.util.List;

class SortMenuListener extends SafeClickListener {
    /**
     * Shared state lives on the fragment: sortBy is written and keyword is read directly on it.
     */
    final SearchArticlesFragmentView fragment;
    final TextView sortLabel;

    SortMenuListener(SearchArticlesFragmentView fragment, TextView sortLabel) {
        this.fragment = fragment;
        this.sortLabel = sortLabel;
    }

    private void sortByNewest(TextView label) {
        label.setText(fragment.getString(R.string.search_recent));
        fragment.sortBy = ArticlesAdapter.SORT_BY.NEWEST;
        fragment.search(fragment.keyword, fragment.sortBy);
    }

    @Override
    public void onSafeClick(View v) {
        List<Pair<String, Runnable>> items = new ArrayList<>();

        // Each entry pairs the displayed label with the Runnable that runs when that entry is
        // picked.
        items.add(new Pair<String, Runnable>(fragment.getString(R.string.search_recent), () -> sortByNewest(sortLabel)));
        items.add(new Pair<String, Runnable>(fragment.getString(R.string.search_correct), () -> sortByAccuracy(sortLabel)));
        fragment.showItems("Sort", items);
    }

    private void sortByAccuracy(TextView label) {
        label.setText(fragment.getString(R.string.search_correct));
        fragment.sortBy = ArticlesAdapter.SORT_BY.ACC;
        fragment.search(fragment.keyword, fragment.sortBy);
    }
}
