/*
 * A click offers two sort options, recent and accuracy, in a list titled "Sort" through the search
 * view's showItems. Each option's action calls back into one of the static sort methods here,
 * which rewrite the label and search again.
 */
package com.naver.plug.moot.ui.articles;

import android.support.v4.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.util.SafeClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Sort chooser. Each option relabels the sort text, keeps its order for later searches and
 * searches again with the current keyword.
 */
class SortMenuListener extends SafeClickListener {
    /**
     * The search view whose sortBy and keyword the sort methods read and write.
     */
    final MootSearchArticlesFragmentView searchView;
    /**
     * Label showing the chosen sort; each sort method sets its text.
     */
    final TextView textView;

    SortMenuListener(MootSearchArticlesFragmentView searchView, TextView textView) {
        super();
        this.searchView = searchView;
        this.textView = textView;
    }

    static void sortByRecent(SortMenuListener listener, TextView view) {
        view.setText(listener.searchView.getString(R.string.search_recent));
        MootSearchArticlesFragmentView searchView = listener.searchView;
        // sortBy is updated before search is called, and the search reuses the current keyword.
        searchView.sortBy = MootSearchArticlesFragmentView.SORT_RECENT;
        searchView.search(searchView.keyword);
    }

    @Override
    public void onSafeClick(final View view) {
        // The options are label and action pairs in a fixed order: recent first, then accuracy.
        final List list = new ArrayList<>();
        list.add(new Pair(searchView.getString(
                R.string.search_recent),
                RecentSortAction.create(this, textView)
        ));
        list.add(new Pair(
                searchView.getString(R.string.search_correct),
                AccuracySortAction.create(this, textView)
        ));
        searchView.showItems("Sort", list);
    }

    static void sortByAccuracy(SortMenuListener listener, TextView view) {
        view.setText(listener.searchView.getString(R.string.search_correct));
        MootSearchArticlesFragmentView searchView = listener.searchView;
        // Same steps as sortByRecent, with the accuracy label and order.
        searchView.sortBy = MootSearchArticlesFragmentView.SORT_ACCURACY;
        searchView.search(searchView.keyword);
    }
}
